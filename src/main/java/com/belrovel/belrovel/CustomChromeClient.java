/*
 * Turns each ERROR-level WebView console message into a JavascriptException and hands it to the
 * ACRA error reporter.
 */
package com.belrovel.belrovel;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.belrovel.belrovel.exceptions.JavascriptException;

import org.acra.ErrorReporter;

/**
 * Reports JavaScript console errors, except uncaught ReferenceErrors.
 */
public class CustomChromeClient extends WebChromeClient {
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		if (consoleMessage.messageLevel().equals(ConsoleMessage.MessageLevel.ERROR)) {
			try {
				throw new JavascriptException(consoleMessage.message());
			} catch (JavascriptException e) {
				// toString includes the exception class name before the message text, so the
				// substring test matches the console text anywhere in it.
				if (!e.toString().contains("Uncaught ReferenceError")) {
					ErrorReporter.getInstance().handleException(e);
				}
			}
		}
		// Returning true for every level marks each message as handled by this client.
		return true;
	}
}
