/*
 * Stand-in for DataDroid's ConnectionException, which no registry here serves: thrown by the
 * NetworkConnection replacement when a request fails or answers with a status outside 2xx.
 */
package com.foxykeep.datadroid.exception;

public class ConnectionException extends Exception {
	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectionException(String message) {
		super(message);
	}
}
