/*
 * Tests the invite screen's six share rows, the Twitter and Facebook sign-in screens, and the main
 * menu's invite, feedback and upgrade actions. invite builds a fresh InviteFriendsActivity and
 * clicks one row, started names what that click launched, and cachedSession builds a Facebook
 * session that is already signed in. Facebook sign-in runs through the SDK's own login intent; the
 * grant is built by reflection and fed back as that activity's result.
 */
package com.calnotra.musicgeek;

import static com.calnotra.musicgeek.MyScreensTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.TokenCachingStrategy;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

/** Invites, Twitter and Facebook sign-in, upgrade and feedback. */
public class InviteTest extends AppTestCase {
	/**
	 * Every share text must contain this store page, and the tweet must end with it.
	 */
	static final String SHARE_URL = "https://play.google.com/store/apps/details?id=com.calnotra.musicgeek";

	/**
	 * Row order as the tests use it: 0 Facebook invite, 1 Facebook wall post, 2 Twitter, 3
	 * Google+, 4 SMS, 5 email. Each call builds a new activity, so every row is tried on a fresh
	 * screen.
	 */
	static InviteFriendsActivity invite(int row) {
		InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.invite_list_view);
		assertEquals(6, list.getAdapter().getCount());
		list.performItemClick(null, row, 0);
		idle();
		return activity;
	}

	/**
	 * Returns the started component's class name, or the intent's action when no component is
	 * named, or null when nothing started; the intent is consumed.
	 */
	static String started(InviteFriendsActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
	}

	/** A session the SDK loads from its token cache, as after an earlier sign-in. */
	static Session cachedSession() {
		final Bundle token = new Bundle();
		TokenCachingStrategy.putToken(token, "token");
		TokenCachingStrategy.putExpirationMilliseconds(token, System.currentTimeMillis() + 3600000);
		TokenCachingStrategy.putLastRefreshMilliseconds(token, System.currentTimeMillis());
		TokenCachingStrategy.putSource(token, AccessTokenSource.WEB_VIEW);
		TokenCachingStrategy.putPermissions(token, Arrays.asList("basic_info"));
		return new Session.Builder(RuntimeEnvironment.getApplication()).setApplicationId("YOUR_FACEBOOK_APP_ID")
				.setTokenCachingStrategy(new TokenCachingStrategy() {
					public Bundle load() {
						return token;
					}

					public void save(Bundle bundle) {
					}

					public void clear() {
					}
				}).build();
	}

	@Test
	public void facebookRowsRunTheSdkToItsSignIn() throws Exception {
		assertEquals("com.facebook.LoginActivity", started(invite(0)));
		// Clears the session the first row made active, so the wall-post row also starts signed
		// out.
		com.facebook.Session.setActiveSession(null);
		assertEquals("com.facebook.LoginActivity", started(invite(1)));

		// A cached sign-in opens at once, and the invite dialog opens once.
		Session.setActiveSession(cachedSession());
		invite(0);
		int dialogs = 0;
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialogs += dialog instanceof WebDialog ? 1 : 0;
		}
		assertEquals(1, dialogs);

		// The wall post asks to publish; the grant reaches the row, which posts once.
		Session.setActiveSession(cachedSession());
		// A session holding only basic_info makes the wall post ask for publish permission, which
		// shows up as another LoginActivity start.
		InviteFriendsActivity activity = invite(1);
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
		// The SDK's result class and its factory are not public, so the grant the login screen
		// would return is built by reflection; the first null passed to invoke is the
		// authorization request.
		Method granted = Class.forName("com.facebook.AuthorizationClient$Result").getDeclaredMethod("createTokenResult",
				Class.forName("com.facebook.AuthorizationClient$AuthorizationRequest"), AccessToken.class);
		granted.setAccessible(true);
		AccessToken token = AccessToken.createFromExistingAccessToken("token", null, null, AccessTokenSource.WEB_VIEW,
				Arrays.asList("basic_info", "publish_actions"));
		// Counted before the result is delivered, so the checks below count only the toasts that
		// the post produces.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
				new Intent().putExtra("com.facebook.LoginActivity:Result", (java.io.Serializable) granted.invoke(null, null, token)));
		// The post has no server to reach and ends in a toast; waiting 500 ms and idling again
		// gives a duplicate post time to show a second toast before the count is checked.
		idleUntil(() -> ShadowToast.shownToastCount() > toasts); // the post's answer: no server here
		Thread.sleep(500);
		idle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void twitterSignsInFirstThenOffersTheTweet() throws Exception {
		// Without stored tokens, the row opens TwitterActivity to sign in.
		assertEquals(TwitterActivity.class.getName(), started(invite(2)));
		// Stores tokens in the twitterPrefs preferences and clears the TwitterUtils singleton so
		// its next instance reads them; the row then shows the tweet dialog. commit writes
		// synchronously.
		RuntimeEnvironment.getApplication().getSharedPreferences("twitterPrefs", 0).edit()
				.putString("accessToken", "token").putString("accessTokenSecret", "secret").commit();
		clear(com.calnotra.musicgeek.utils.TwitterUtils.class, "instance");
		InviteFriendsActivity activity = invite(2);
		android.support.v4.app.DialogFragment tweet = (android.support.v4.app.DialogFragment)
				activity.getSupportFragmentManager().findFragmentByTag("twitterDialog");
		assertTrue(((android.widget.EditText) tweet.getDialog().findViewById(R.id.new_twitter_post)).getText().toString()
				.endsWith(SHARE_URL));
	}

	@Test
	public void googlePlusSharesWhenAnAccountIsOnTheDevice() {
		// With no Google account on the device, the row starts nothing.
		assertNull(started(invite(3)));
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@mail.example", "com.google"));
		InviteFriendsActivity activity = invite(3);
		Intent share = shadowOf(activity).getNextStartedActivity();
		// The share intent is aimed at the Google+ app's package, and a toast names the connected
		// account.
		assertEquals("com.google.android.apps.plus", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(SHARE_URL));
		assertEquals("me@mail.example is connected.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsAndEmailCarryTheShareTexts() {
		Intent sms = shadowOf(invite(4)).getNextStartedActivity();
		// SMS uses an sms: URI with the text in sms_body, while email uses ACTION_SEND with the
		// text in EXTRA_TEXT.
		assertEquals(Uri.parse("sms:"), sms.getData());
		assertTrue(sms.getStringExtra("sms_body").contains(SHARE_URL));
		Intent email = shadowOf(invite(5)).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(SHARE_URL));
	}

	@Test
	public void twitterActivityAsksForATokenAndTakesItsCallback() {
		// The callback URI must resolve to TwitterActivity through the manifest's intent filter,
		// or the sign-in could not come back to the app.
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("tweet-to-twitter-musicgeek-android:///?oauth_verifier=abc"));
		assertEquals(TwitterActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(callback, 0).activityInfo.name);
		org.robolectric.android.controller.ActivityController<TwitterActivity> twitter =
				Robolectric.buildActivity(TwitterActivity.class).setup();
		// Setup already shows the login error; a callback that carries only a verifier then
		// reports a connection error and finishes the screen.
		assertEquals("Twitter Login error, try again later", ShadowToast.getTextOfLatestToast());
		twitter.newIntent(callback);
		assertEquals("Error connecting with Twitter. Please try again later", ShadowToast.getTextOfLatestToast());
		assertTrue(twitter.get().isFinishing());
	}

	@Test
	public void facebookActivityShowsItsLoginButton() {
		FacebookActivity activity = Robolectric.buildActivity(FacebookActivity.class).setup().get();
		LoginButton button = (LoginButton) activity.findViewById(R.id.auth_button);
		assertTrue(button.isShown());
		// The login button hands off to the SDK's LoginActivity.
		button.performClick();
		assertEquals("com.facebook.LoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuInvitesAndSendsFeedbackAndUpgradeOpensTheStore() {
		MainActivity main = MyScreensTest.start();
		shadowOf(main).clickMenuItem(R.id.menu_invite_friends);
		assertEquals(InviteFriendsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.menu_send_feedbacks);
		Intent feedback = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, feedback.getAction());
		assertEquals("Feedback to MusicGeek", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
		// The feedback email's recipients are only checked to be present.
		assertNotNull(feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// The standalone upgrade screen opens the same market address as the upgrade tab in
		// MyScreensTest.
		UpgradeToNewVersionActivity upgrade = Robolectric.buildActivity(UpgradeToNewVersionActivity.class).setup().get();
		upgrade.findViewById(R.id.confirm_btn).performClick();
		assertEquals("market://details?id=com.calnotra.musicgeekpro", shadowOf(upgrade).getNextStartedActivity().getDataString());
	}
}
