package com.belrovel.belrovel.modelComponents.enumerators;

import java.io.Serializable;

/**
 * Format for a bonus value, 0-5, defines the valid values.
 */
@SuppressWarnings("unused")
public enum Bonus implements Serializable {
    /**
     * Values match declaration order (0 to 5), so each equals ordinal(). Inserting a constant in
     * the middle breaks that match.
     */
    NONE (0), START (1), DOUBLE_LETTER (2), TRIPLE_LETTER (3), DOUBLE_WORD (4), TRIPLE_WORD (5);

    /**
     * Added to prevent implementor from generating a new serial UID.
     */
    private static final long serialVersionUID = 1;


    private int value;

    Bonus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
