package com.belrovel.belrovel.modelComponents.enumerators;

import java.io.Serializable;

/**
 * Format for a Words value, 0-6, defines the valid values.
 */
@SuppressWarnings("unused")
public enum Words implements Serializable {
	YOUR(0), SENT(1), REPLY(2), EVAL(3), WORK(4), LATEST(5), COMMENT(6);
	
	/**
	 * Added to prevent implementor from generating a new serial UID.
	 */
	private static final long serialVersionUID = 1;
	/**
	 * This field is package-private, so code in this package can read it directly. It equals
	 * ordinal().
	 */
	int value;
	Words(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
}
