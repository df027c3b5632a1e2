/*
 * Sends one status Message with an optional Bundle to a Messenger, doing nothing when the
 * Messenger is null and logging send failures.
 */
package com.calnotra.musicgeek.utils;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Sends loader status codes (1 done, 2 loading, 3 error, 4 empty, 5 progress) to a Messenger.
 */
public class MessengerUtils {
	private static final String TAG = "MessengerUtils";

	public static void sendMessage(Messenger messenger, int what) {
		sendMessage(messenger, what, null);
	}

	public static void sendMessage(Messenger messenger, int what, Bundle data) {
		// With no messenger the status is dropped without notice.
		if (messenger == null) {
			return;
		}
		// The message comes from the shared pool and carries only the code and any data.
		Message message = Message.obtain(null, what);
		if (data != null) {
			message.setData(data);
		}
		try {
			messenger.send(message);
		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
