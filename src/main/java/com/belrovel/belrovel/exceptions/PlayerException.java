package com.belrovel.belrovel.exceptions;

/**
 * A player does not hold the tile asked for ("-1"); a kind of GameException.
 */
public class PlayerException extends GameException {
    /**
     * Constructs an instance of <code>PlayerException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public PlayerException(String msg) {
        // Passed up unchanged, so a handler catching GameException also receives this one.
        super(msg);
    }
}
