/*
 * Callback for failed NetworkUtils requests, split into connection errors and other exceptions.
 */
package com.calnotra.musicgeek.network;

import com.foxykeep.datadroid.exception.ConnectionException;

public interface ErrorHandler {
	public void handleRestClientException(ConnectionException exception);
	public void handleOtherException(Exception exception);
}
