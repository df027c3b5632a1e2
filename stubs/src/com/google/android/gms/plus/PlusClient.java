/*
 * Plain stand-in for Google Play services, which no registry here serves in this old form and whose sign-in is not rebuilt. The Google+ client connects when the device's AccountManager holds a com.google account,
 * and otherwise reports a failure without a resolution; callbacks come on the main looper.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient {
	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String accountName;

	/**
	 * The scopes are ignored here; the real client asks the user for them at sign-in.
	 */
	public PlusClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener, String... scopes) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect() {
		// Takes the first Google account on the device with no sign-in or consent screen, where
		// Play services signs the user in.
		final Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		handler.post(new Runnable() {
			public void run() {
				if (accounts.length > 0) {
					accountName = accounts[0].name;
					callbacks.onConnected();
				} else {
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
				}
			}
		});
	}

	public boolean isConnected() {
		return accountName != null;
	}

	public void disconnect() {
		accountName = null;
		callbacks.onDisconnected();
	}

	public String getAccountName() {
		return accountName;
	}
}
