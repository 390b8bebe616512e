package com.belrovel.belrovel.exceptions;

/**
 * An action could not be built from its type, data and move number; the message is the code.
 */
public class FactoryException extends Exception {
    /**
     * Constructs an instance of <code>FactoryException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public FactoryException(String msg) {
        // Only the code text is kept; no cause or failing action is attached here.
        super(msg);
    }
}
