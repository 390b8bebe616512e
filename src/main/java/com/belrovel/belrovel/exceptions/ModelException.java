package com.belrovel.belrovel.exceptions;

/**
 * A model-level failure; the message is the code the UI switches on (1 to 8).
 */
public class ModelException extends Exception {
    /**
     * Constructs an instance of <code>ModelException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public ModelException(String msg) {
        // Only the message is stored; the code stays a string, not a number.
        super(msg);
    }
}
