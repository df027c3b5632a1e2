/*
 * Stand-in for DataDroid's ConnectionException, which no registry here serves: thrown by the
 * NetworkConnection replacement when a request fails or answers with a status outside 2xx.
 */
package com.foxykeep.datadroid.exception;

public class ConnectionException extends Exception {
	private final int statusCode;

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
		statusCode = -1;
	}

	public ConnectionException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	/** The HTTP status, or -1 when no answer came. */
	public int getStatusCode() {
		return statusCode;
	}
}
