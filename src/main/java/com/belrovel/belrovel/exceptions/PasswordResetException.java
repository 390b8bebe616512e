package com.belrovel.belrovel.exceptions;

/**
 * Carries the server's answer to a password reset; the message is its status code.
 */
public class PasswordResetException extends Exception {
    /**
     * Constructs an instance of <code>PasswordResetException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public PasswordResetException(String msg) {
        // The status code is stored as message text; no cause is kept.
        super(msg);
    }
}
