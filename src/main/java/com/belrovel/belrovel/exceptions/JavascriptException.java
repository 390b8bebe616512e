package com.belrovel.belrovel.exceptions;

/**
 * Checked exception with the four standard constructors and no extra state.
 */
public class JavascriptException extends Exception {
    /**
     * Creates a new instance of <code>JavascriptException</code> without detail message.
     */
    public JavascriptException() {
    }

    /**
     * Constructs an instance of <code>JavascriptException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public JavascriptException(String msg) {
        super(msg);
    }

    /**
     * Constructs an instance of <code>JavascriptException</code> with the
     * specified detail message and nested <code>Throwable</code>.
     *
     * @param msg   the detail message.
     * @param cause the nested <code>Throwable</code>
     */
    public JavascriptException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructs an instance of <code>JavascriptException</code> with the
     * specified  nested <code>Throwable</code>.
     *
     * @param cause the nested <code>Throwable</code>
     */
    public JavascriptException(Throwable cause) {
        super(cause);
    }
}
