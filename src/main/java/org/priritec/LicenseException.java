package org.priritec;

/**
 * Unchecked exception for a license that is missing, invalid or expired; the message is the text
 * shown to the user.
 */
public class LicenseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * The message reaches the user unchanged, so write it as user text.
	 */
	public LicenseException(String message) {
		super(message);
	}
}
