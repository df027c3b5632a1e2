package com.calnotra.musicgeek;

import static com.calnotra.musicgeek.MyScreensTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.facebook.widget.LoginButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 to 17: invites, Twitter and Facebook sign-in, upgrade and feedback. */
public class InviteTest extends AppTestCase {
	static final String SHARE_URL = "https://play.google.com/store/apps/details?id=com.calnotra.musicgeek";

	static InviteFriendsActivity invite(int row) {
		InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.invite_list_view);
		assertEquals(6, list.getAdapter().getCount());
		list.performItemClick(null, row, 0);
		idle();
		return activity;
	}

	static String started(InviteFriendsActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
	}

	@Test
	public void facebookRowsRunTheSdkToItsSignIn() {
		assertEquals("com.facebook.LoginActivity", started(invite(0)));
		com.facebook.Session.setActiveSession(null);
		assertEquals("com.facebook.LoginActivity", started(invite(1)));
	}

	@Test
	public void twitterSignsInFirstThenOffersTheTweet() throws Exception {
		assertEquals(TwitterActivity.class.getName(), started(invite(2)));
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
		assertNull(started(invite(3)));
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@mail.example", "com.google"));
		InviteFriendsActivity activity = invite(3);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.apps.plus", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(SHARE_URL));
		assertEquals("me@mail.example is connected.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsAndEmailCarryTheShareTexts() {
		Intent sms = shadowOf(invite(4)).getNextStartedActivity();
		assertEquals(Uri.parse("sms:"), sms.getData());
		assertTrue(sms.getStringExtra("sms_body").contains(SHARE_URL));
		Intent email = shadowOf(invite(5)).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(SHARE_URL));
	}

	@Test
	public void twitterActivityAsksForATokenAndTakesItsCallback() {
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("tweet-to-twitter-musicgeek-android:///?oauth_verifier=abc"));
		assertEquals(TwitterActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(callback, 0).activityInfo.name);
		org.robolectric.android.controller.ActivityController<TwitterActivity> twitter =
				Robolectric.buildActivity(TwitterActivity.class).setup();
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
		assertNotNull(feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));

		UpgradeToNewVersionActivity upgrade = Robolectric.buildActivity(UpgradeToNewVersionActivity.class).setup().get();
		upgrade.findViewById(R.id.confirm_btn).performClick();
		assertEquals("market://details?id=com.calnotra.musicgeekpro", shadowOf(upgrade).getNextStartedActivity().getDataString());
	}
}
