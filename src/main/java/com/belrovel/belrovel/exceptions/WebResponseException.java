package com.belrovel.belrovel.exceptions;

/**
 * An HTTP request to the game server failed; the message is shown to the user.
 */
public class WebResponseException extends Exception {
    /**
     * Constructs an instance of <code>WebResponseException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public WebResponseException(String msg) {
        // The text is kept as given, with no cause, and is what the user sees.
        super(msg);
    }
}
