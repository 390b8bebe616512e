package com.belrovel.belrovel.modelComponents.enumerators;

import java.io.Serializable;

/**
 * Format for a GameState value, 0-6, defines the valid values coorelating to different turns
 * between two players
 */
public enum GameState implements Serializable {
    /**
     * Values 0 to 3 are turns in progress and 4 to 6 are finished results. Each value equals its
     * ordinal().
     */
    YOUR_TURN_PLAY(0), YOUR_TURN_WAIT(1), OPPONENT_TURN_PLAY(2), OPPONENT_TURN_WAIT(3), WIN(4),
        TIE(5), LOSS(6);

    /**
     * Added to prevent implementor from generating a new serial UID.
     */
    private static final long serialVersionUID = 1;

    private int value;

    GameState(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
