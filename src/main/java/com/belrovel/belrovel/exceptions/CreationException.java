package com.belrovel.belrovel.exceptions;

/**
 * Carries the server's answer to a user creation; the message is its status code.
 */
public class CreationException extends Exception {
    /**
     * Constructs an instance of <code>CreationException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public CreationException(String msg) {
        // Only the message is kept, with no cause, so the status code travels as text.
        super(msg);
    }
}
