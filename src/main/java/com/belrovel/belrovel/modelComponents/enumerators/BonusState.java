package com.belrovel.belrovel.modelComponents.enumerators;

import java.io.Serializable;

/**
 * Format for a bonus state, 3 values, associating the bonus with a corresponding if it's been used.
 */
public enum BonusState implements Serializable {
    /**
     * Values run from -1 to 1 while ordinal() runs from 0 to 2, so numeric mappings must use
     * getValue().
     */
    SPENT(-1), PENDING(0), UNSPENT(1);

    /**
     * Added to prevent implementor from generating a new serial UID.
     */
    private static final long serialVersionUID = 1;


    private int value;
    BonusState(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
