package com.belrovel.belrovel.exceptions;

/**
 * A move or game action that is not allowed; the message is the code the UI switches on.
 */
public class GameException extends Exception {
    /**
     * Constructs an instance of <code>GameException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public GameException(String msg) {
        // The code is kept as the message text, with no cause attached.
        super(msg);
    }
}
