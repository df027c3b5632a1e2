/*
 * Plain stand-in for Google Play services, which no registry here serves in this old form and whose sign-in is not rebuilt: the callbacks of a client.
 */
package com.google.android.gms.common;

public interface GooglePlayServicesClient {
	interface ConnectionCallbacks {
		void onConnected();

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
