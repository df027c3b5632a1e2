/*
 * Shows a six-row list of invite channels and, on a tap, sends the user into one of them: a
 * Facebook requests dialog, a Facebook wall post, a tweet, a Google+ share, an SMS or an email
 * carrying SHARE_APP_URL. The Facebook rows first open or extend the active Session through
 * FacebookUtils and continue in its callbacks. The Twitter row may detour through TwitterActivity
 * and resume through the showTwitterDialog flag in onResume, and the Google+ row connects
 * mPlusClient and shares from onConnected. onActivityResult routes results back to either the Plus
 * resolution or the Facebook session, and analytics sessions are opened in onStart and closed in
 * onStop.
 */
package com.calnotra.musicgeek;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calnotra.musicgeek.analytics.FlurryAnalytics;
import com.calnotra.musicgeek.analytics.FlurryEvent;
import com.calnotra.musicgeek.facebook.FacebookStatusCallbackAction;
import com.calnotra.musicgeek.facebook.FacebookUtils;
import com.calnotra.musicgeek.fragments.SocialShareMessageDialogFragment;
import com.calnotra.musicgeek.utils.TwitterUtils;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.GooglePlusUtil;
import com.google.android.gms.plus.PlusClient;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@SuppressLint("NewApi")
public class InviteFriendsActivity extends SherlockFragmentActivity implements
		AdapterView.OnItemClickListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private static final String TAG = "InviteFriendActivity";
	private static final String TITLE = "Invite Friends";
	private static final String GOOGLE_PLUS_APP_PACKAGE = "com.google.android.apps.plus";
	/**
	 * Read once, when this class is first loaded, from MusicGeekApplication's properties, so those
	 * must already be loaded by then; it is the link put into the SMS, email, tweet and Google+
	 * messages.
	 */
	public static final String SHARE_APP_URL = MusicGeekApplication
			.getMusicGeekProperties().getProperty("shareAppUrl");
	/**
	 * Request code passed to startResolutionForResult in onConnectionFailed; onActivityResult
	 * compares against it to tell a Google+ resolution apart from a Facebook login result.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	/**
	 * Permissions postToFacebookWall needs before posting, checked with isSubsetOf against the
	 * session's granted list.
	 */
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");

	/**
	 * Created in onCreate, connected on demand from the Google+ row or after a resolution, and
	 * disconnected in onStop only when the activity is finishing.
	 */
	private PlusClient mPlusClient;
	private ProgressDialog mConnectionProgressDialog;
	/**
	 * Set when the Twitter row sends an unauthorised user to TwitterActivity, so that onResume, on
	 * return, can open the tweet dialog; onResume clears it whether or not authorisation worked.
	 */
	private boolean showTwitterDialog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API levels above Gingerbread, permitAll applies no StrictMode thread rule to this
		// thread from here on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Called for its styling of the support action bar; the returned bar isn't used.
		getSherlockActionBar();
		setContentView(R.layout.invite_friend_layout);
		ListView lv = (ListView) findViewById(R.id.invite_list_view);
		// The row order of invite_title_array has to match both InviteAdapter's icon order and the
		// position cases in onItemClick.
		lv.setAdapter(new InviteAdapter(this, getResources().getStringArray(
				R.array.invite_title_array)));
		lv.setOnItemClickListener(this);
		// Requests the plus.me scope; this activity is both the connection and the failure
		// listener, so connect() ends in onConnected or onConnectionFailed.
		mPlusClient = new PlusClient(this, this, this,
				"https://www.googleapis.com/auth/plus.me");
		mConnectionProgressDialog = new ProgressDialog(this);
		mConnectionProgressDialog.setMessage("Signing in...");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (showTwitterDialog) {
			if (TwitterUtils.getInstance(this).isUserAuthorised()) {
				showTwitterDialog();
			}
			showTwitterDialog = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		onStartAnalytics();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Disconnecting only when finishing keeps the Plus connection through a stop that is not
		// the end of the activity, such as leaving for another app and coming back.
		if (isFinishing() && mPlusClient.isConnected()) {
			mPlusClient.disconnect();
		}
		onStopAnalytics();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful Google+ resolution reconnects, and a cancelled one ends there; every
		// other result goes to the Facebook session, and a null session or any error there ends
		// in the toast.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
			if (resultCode == RESULT_OK) {
				mPlusClient.connect();
			}
		} else {
			try {
				Session.getActiveSession().onActivityResult(this, requestCode,
						resultCode, data);
			} catch (Exception e) {
				Toast.makeText(this,
						"Error logging in Facebook. Please try again later",
						Toast.LENGTH_SHORT).show();
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// Home was pressed
		case android.R.id.home:
			finish();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	/**
	 * Sets the title background, hides the text title and shows the logo with up navigation, whose
	 * tap onOptionsItemSelected handles by finishing the activity.
	 */
	protected ActionBar getSherlockActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.music_geek_title_bg));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		return actionBar;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Each case matches one row of invite_title_array, positions 0 to 5.
		switch (position) {
		// FB Dialog
		case 0:
			FlurryAnalytics.logEvent(FlurryEvent.createEvent(this,
					"main/invite_friend/facebook"));
			// Without an open session FacebookUtils opens one first, and the dialog is built only
			// in the callback once the session is open; an already open session goes straight to
			// the dialog.
			if (Session.getActiveSession() == null
					|| !Session.getActiveSession().isOpened()) {
				FacebookUtils.performFacebookAction(this,
						new FacebookStatusCallbackAction() {
							@Override
							public void onSessionOpened(Session session) {
								if (session.isOpened()) {
									prepareFacebookRequestDialog();
								}
							}
						});
			} else {
				prepareFacebookRequestDialog();
			}
			break;

		// FB Wall
		case 1:
			FlurryAnalytics.logEvent(FlurryEvent.createEvent(this,
					"main/invite_friend/facebook_wall"));
			// check for valid session and permissions
			if (Session.getActiveSession() == null
					|| !FacebookUtils.hasPermissions(
							Session.getActiveSession(), "publish_actions")) {
				// Ask for publish permissions
				FacebookUtils.performFacebookAction(this,
						new FacebookStatusCallbackAction() {
							@Override
							public void onSessionOpened(Session session) {
								// A session that already holds publish_actions posts at once;
								// otherwise publish permission is asked for, and the post follows
								// only if the re-opened session then holds it, so a refusal posts
								// nothing.
								if (session.isOpened()
										&& FacebookUtils.hasPermissions(
												session, "publish_actions")) {
									postToFacebookWall();
								} else {
									FacebookUtils.askForPublishPermission(
											InviteFriendsActivity.this,
											session,
											new FacebookStatusCallbackAction() {
												@Override
												public void onSessionOpened(
														Session session) {
													if (session.isOpened()
															&& FacebookUtils
																	.hasPermissions(
																			session,
																			"publish_actions")) {
														postToFacebookWall();
													}
												}
											}, "publish_actions");
								}
							}
						});
			} else {
				postToFacebookWall();
			}
			break;

		// Tweet
		case 2:
			FlurryAnalytics.logEvent(FlurryEvent.createEvent(this,
					"main/invite_friend/twitter"));
			// An unauthorised user goes to TwitterActivity first; onResume then opens the dialog
			// if authorisation succeeded.
			if (TwitterUtils.getInstance(this).isUserAuthorised()) {
				showTwitterDialog();
			} else {
				showTwitterDialog = true;
				Intent intent = new Intent(this, TwitterActivity.class);
				startActivity(intent);
			}
			break;

		// Google plus
		case 3:
			// A first tap only connects, and the share then runs from onConnected; the analytics
			// event for this row is logged in shareWithGooglePlus, not here.
			if (mPlusClient.isConnected()) {
				shareWithGooglePlus();
			} else {
				mPlusClient.connect();
			}
			break;

		// SMS
		case 4:
			FlurryAnalytics.logEvent(FlurryEvent.createEvent(this,
					"main/invite_friend/sms"));
			// If no app handles the sms: view intent, startActivity throws and the error is only
			// logged.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
				intent.putExtra("sms_body", getString(R.string.share_sms_message,
								SHARE_APP_URL));
				startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			break;


			// Email
        case 5:
            FlurryAnalytics.logEvent(FlurryEvent.createEvent(this,
                    "main/invite_friend/email"));

            Intent intent = new Intent(Intent.ACTION_SEND);
            // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the chosen mail activity to be cleared
            // from this task on a task reset, so relaunching the app returns here rather than to
            // the composer.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setType("text/plain");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    getString(R.string.share_email_subject));
            intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(
                    R.string.share_email_message, SHARE_APP_URL));
            startActivity(intent);
            break;
		}
	}

	/**
	 * Opens the Facebook requests dialog on the active session with the invite message;
	 * onItemClick calls it only after checking that the session is open.
	 */
	private void prepareFacebookRequestDialog() {
		// Facebook
		Bundle params = new Bundle();
		String message = getString(R.string.facebook_invite_msg);
		params.putString("message", message);
		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,
				Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						// A cancel reported as an error and a completion with no request id both
						// show Request cancelled; any other error shows Network Error.
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								Toast.makeText(getApplicationContext(),
										"Request cancelled", Toast.LENGTH_SHORT)
										.show();
								Log.e(TAG, error.getMessage(), error);
							} else {
								Toast.makeText(getApplicationContext(),
										"Network Error", Toast.LENGTH_SHORT)
										.show();
								Log.e(TAG, error.getMessage(), error);
							}
						} else {
							// The success event is logged whenever no error came back, before the
							// request id is checked.
							FlurryAnalytics.logEvent(FlurryEvent.createEvent(
									InviteFriendsActivity.this,
									"video_share_on_fb_success").addParameters(
									"source",
									"main/invite_friend/facebook/invite_sent"));
							final String requestId = values
									.getString("request");
							if (requestId != null) {
								Toast.makeText(getApplicationContext(),
										"Request sent", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(getApplicationContext(),
										"Request cancelled",
										Toast.LENGTH_SHORT).show();
							}
						}
					}

				}).build();

		requestsDialog.show();
	}

	/**
	 * Shares a text naming SHARE_APP_URL through the Google+ app only, since setPackage limits the
	 * intent to that package; it does nothing while mPlusClient is disconnected.
	 */
	private void shareWithGooglePlus() {
		if (mPlusClient.isConnected()) {
			try {
				FlurryAnalytics.logEvent(FlurryEvent.createEvent(this,
						"main/invite_friend/googleplus"));
				Intent shareIntent = ShareCompat.IntentBuilder.from(this)
						.setType("text/plain")
						.setText(getString(R.string.googleplus_msg, SHARE_APP_URL))
						.getIntent()
						.setPackage(GOOGLE_PLUS_APP_PACKAGE);
				startActivity(shareIntent);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				// When starting the share fails, for example with the Google+ app absent,
				// checkGooglePlusApp decides whether to show its error dialog.
				int errCode = GooglePlusUtil.checkGooglePlusApp(this);
				if (errCode != ConnectionResult.SUCCESS) {
					GooglePlusUtil.getErrorDialog(errCode, this, 0).show();
				}
			}
		}
	}

	/**
	 * Shows the tweet composer, reusing a dialog already found under the twitterDialog tag so a
	 * second call doesn't stack another; the result listener is set on either one, and a non-null
	 * tweet is posted through TwitterUtils.
	 */
	private void showTwitterDialog() {
		try {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			SocialShareMessageDialogFragment twitterDialog = (SocialShareMessageDialogFragment) getSupportFragmentManager()
					.findFragmentByTag("twitterDialog");
			if (twitterDialog == null) {
				twitterDialog = SocialShareMessageDialogFragment.newInstance();
				Bundle args = new Bundle();
				args.putString("title", "Tweet About It");
				args.putString(
						"message",
						getString(R.string.twitter_msg, SHARE_APP_URL));
				args.putString("action", "Tweet It !");
				twitterDialog.setArguments(args);
				// show commits ft; when an existing dialog is reused the transaction is left
				// unused.
				twitterDialog.show(ft, "twitterDialog");
			}

			twitterDialog
					.setDialogResult(new SocialShareMessageDialogFragment.TwitterDialogResult() {
						@Override
						public void finish(final String tweet) {
							if (tweet != null) {
								TwitterUtils.getInstance(
										InviteFriendsActivity.this).tweetMessage(
										tweet);
							}
						}
					});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Builds a feed post from the wall_post string resources and sends it to me/feed as an
	 * asynchronous POST. The callback toasts the Graph error message, or on success logs analytics
	 * and toasts wall_post_completed. Nothing is sent without an active session.
	 */
	private void postToFacebookWall() {
		try {
			Session session = Session.getActiveSession();
			if (session != null) {
				Bundle postParams = new Bundle();
				postParams.putString("name", getString(R.string.wall_post_title));
				postParams.putString("caption",
						getString(R.string.wall_post_caption));
				postParams.putString("description",
						getString(R.string.wall_post_decription));
				postParams.putString("link", getString(R.string.wall_post_link));
				postParams.putString("picture",
						getString(R.string.wall_post_image));

				// check web ask for permission
				List<String> permissions = session.getPermissions();
				// publish_actions is requested when the granted list lacks it; the post below is
				// still built and sent within this same call.
				if (!isSubsetOf(PERMISSIONS, permissions)) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
							this, PERMISSIONS);
					session.requestNewPublishPermissions(newPermissionsRequest);
				}

				Request.Callback callback = new Request.Callback() {
					public void onCompleted(Response response) {
						// The returned post id is read only so that a missing or malformed body is
						// logged at info level; the value isn't kept, and success is judged from
						// getError below.
						try {
							response.getGraphObject().getInnerJSONObject()
									.getString("id");
						} catch (Exception e) {
							Log.i(TAG, "JSON error " + e.getMessage());
						}
						FacebookRequestError error = response.getError();
						if (error != null) {
							Toast.makeText(getApplicationContext(),
									error.getErrorMessage(), Toast.LENGTH_SHORT)
									.show();
						} else {
							FlurryAnalytics
									.logEvent(FlurryEvent
											.createEvent(
													InviteFriendsActivity.this,
													"video_share_on_fb_success")
											.addParameters(
													"source",
													"main/invite_friend/facebook_wall"));
							Toast.makeText(getApplicationContext(),
									getString(R.string.wall_post_completed),
									Toast.LENGTH_SHORT).show();

						}
					}
				};

				Request request = new Request(session, "me/feed", postParams,
						HttpMethod.POST, callback);

				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Returns true when every element of subset is in superset, with one contains check per
	 * element; an empty subset gives true. Example: [publish_actions] against [email,
	 * publish_actions] gives true, against [email] false.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only a failure with a resolution is acted on, by starting it under
		// REQUEST_CODE_RESOLVE_ERR; if that intent can't be sent the client connects again, and a
		// failure with no resolution is dropped.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				// Try connecting again.
				mPlusClient.connect();
			}
		}
	}

	@Override
	public void onConnected() {
		// Reached after connect() from the Google+ row or after a successful resolution, so
		// sharing here completes the tap that started the connection.
		String accountName = mPlusClient.getAccountName();
		Toast.makeText(this, accountName + " is connected.",
				Toast.LENGTH_LONG).show();
		shareWithGooglePlus();
	}

	@Override
	public void onDisconnected() {
		Log.d(TAG, "disconnected");
	}

	/**
	 * Uses ArrayAdapter's invite_friend_item row with the title in tv_title, and adds the icon for
	 * the same position.
	 */
	private static class InviteAdapter extends ArrayAdapter<String> {

		private static final int[] ICON_ARRAY = { R.drawable.icon_fb,
				R.drawable.icon_fb, R.drawable.icon_twitter,
				R.drawable.icon_googleplus, R.drawable.icon_sms,
				R.drawable.icon_email };

		public InviteAdapter(Context context, String objects[]) {
			super(context, R.layout.invite_friend_item, R.id.tv_title, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			ImageView icon = (ImageView) v.findViewById(R.id.iv_icon);
			// A position past ICON_ARRAY's six entries would throw ArrayIndexOutOfBoundsException,
			// so the title array must not have more rows than there are icons.
			icon.setImageResource(ICON_ARRAY[position]);
			return v;
		}
	}

	/**
	 * Paired with onStopAnalytics through onStart and onStop; any exception from the analytics
	 * library is logged and doesn't stop the activity.
	 */
	protected void onStartAnalytics() {
		try {
			FlurryAnalytics.startSession(this);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	protected void onStopAnalytics() {
		try {
			FlurryAnalytics.endSession(this);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
