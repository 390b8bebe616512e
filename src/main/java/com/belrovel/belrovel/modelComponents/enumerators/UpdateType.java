package com.belrovel.belrovel.modelComponents.enumerators;

import java.io.Serializable;

/**
 * Associates local model updates with particular prefixes to the string that regards such updates.
 */
@SuppressWarnings("unused")
public enum UpdateType implements Serializable {
	/**
	 * Each string is the constant's name with a "%" prefix; for example, SENDCANCELLING maps to
	 * "%SENDCANCELLING".
	 */
	PLAYING("%PLAYING"), SENDING("%SENDING"), SENDCANCELLING("%SENDCANCELLING"), SHUFFLING("%SHUFFLING"),
		CLEARING("%CLEARING"), PEEKING("%PEEKING"), STARTED("%STARTED"), SENDCONFIRMING("%SENDCONFIRMING"),
		ACCEPTING("%ACCEPTING"), DECLINING("%DECLINING"), CONCEDING("%CONCEDING"), SWAPPING("%SWAPPING"),
		PASSING("%PASSING"), SHARING("%SHARING"), ACCEPTED("%ACCEPTED");

    /**
     * Added to prevent implementor from generating a new serial UID.
     */
    private static final long serialVersionUID = 1;


    private String value;
	UpdateType(String value) {
		this.value = value;
	}

	/**
	 * This getter is package-private, so only code in this package reads the strings.
	 */
	String getValue() {
		return value;
	}
}
