package org.priritec;

import java.io.IOException;

/**
 * Unchecked exception for a message that could not be built or sent to the debugger client or the
 * page.
 */
public class SendException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SendException(String message) {
		super(message);
	}

	/**
	 * Keeps the IOException as the cause, with its message and stack trace.
	 */
	public SendException(IOException cause) {
		super(cause);
	}
}
