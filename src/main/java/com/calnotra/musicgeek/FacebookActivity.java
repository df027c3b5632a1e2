/*
 * Shows a Facebook login button that asks for the publish_actions permission and passes the login
 * result back to the active session. After a successful handoff the activity closes. Any exception
 * shows a short toast, is logged, and leaves the screen open so the user can retry.
 */
package com.calnotra.musicgeek;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

public class FacebookActivity extends BaseActionBarActivity {
	private static final String TAG = "FacebookActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.facebook_layout);

		LoginButton authButton = (LoginButton) findViewById(R.id.auth_button);
		authButton.setPublishPermissions(Arrays.asList("publish_actions"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
			finish();
		} catch (Exception e) {
			Toast.makeText(this,
					"Error logging in Facebook. Please try again later",
					Toast.LENGTH_SHORT).show();
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
