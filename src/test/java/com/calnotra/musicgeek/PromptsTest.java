/*
 * Checks the rate and invite prompts that MainActivity shows as support dialog fragments. Each
 * test seeds the prompt's SharedPreferences file, launches with start, and looks the fragment up
 * by its tag. The "apprater" and "askinvite" files keep launch counts and the first-launch date,
 * and each start adds a launch. Tests therefore set the count just below a threshold and expect
 * the next launch to prompt. afterTurning recreates an activity to check that a prompt shows once
 * after a rotation, and the back test reads the exit dialog's buttons and the AppBrain log tag.
 */
package com.calnotra.musicgeek;

import static com.calnotra.musicgeek.MyScreensTest.idle;
import static com.calnotra.musicgeek.MyScreensTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The rate and ask-to-invite prompts, and the question before leaving. */
public class PromptsTest extends AppTestCase {
	/**
	 * The number of milliseconds in one day, used to backdate the first launch.
	 */
	static final long DAY = 86400000L;

	static SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE, and the names are the same preference files the prompts read and
		// write.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	static DialogFragment prompt(MainActivity activity, String tag) {
		// Idles first, because the prompt is added by a fragment transaction that runs after the
		// launch.
		idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** How many prompts under the tag stand after the screen turns, as a rotation rebuilds it. */
	static int afterTurning(String tag) {
		// This counts as one more launch; recreate then destroys and rebuilds the activity the way
		// a rotation does, restoring its fragments.
		MainActivity turned = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		idle();
		int shown = 0;
		for (android.support.v4.app.Fragment fragment : turned.getSupportFragmentManager().getFragments()) {
			// Null entries and fragments that are no longer added are skipped, so only live
			// prompts with the tag count; a result of 2 would mean the prompt was added again on
			// top of the restored one.
			shown += fragment != null && fragment.isAdded() && tag.equals(fragment.getTag()) ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void rateIsAskedFromTheEighthLaunchTwoDaysOnAndEachButtonWorks() {
		// The stored count is 6 and three days have passed, so the first start makes the 7th
		// launch, which is not yet enough.
		prefs("apprater").edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
		assertNull(prompt(start(), "app_rater")); // the 7th launch
		MainActivity eighth = start();
		DialogFragment rate = prompt(eighth, "app_rater");
		rate.getView().findViewById(R.id.appraterdialog_rate_btn).performClick();
		// Rate opens the store page for the app's package and sets dontshowagain, so no later
		// launch asks again.
		assertEquals("market://details?id=com.calnotra.musicgeek", shadowOf(eighth).getNextStartedActivity().getDataString());
		assertTrue(prefs("apprater").getBoolean("dontshowagain", false));
		assertNull(prompt(start(), "app_rater"));

		// A count of 8 is already at the threshold, so the launch inside afterTurning prompts, and
		// the rebuilt activity must hold exactly one prompt.
		prefs("apprater").edit().clear().putLong("launch_count", 8).putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
		assertEquals(1, afterTurning("app_rater"));

		// Not before two days have passed since the first launch, however many launches.
		prefs("apprater").edit().clear().putLong("launch_count", 20).putLong("date_firstlaunch", System.currentTimeMillis() - DAY).commit();
		assertNull(prompt(start(), "app_rater"));

		// Moving the first launch back two days lets the same count of 20 prompt.
		prefs("apprater").edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY).commit();
		prompt(start(), "app_rater").getView().findViewById(R.id.appraterdialog_remind_btn).performClick();
		// Remind later resets the launch count to 0, so the next launch makes count 1 and does not
		// ask.
		assertEquals(0, prefs("apprater").getLong("launch_count", -1));
		assertNull(prompt(start(), "app_rater"));

		// A count of 9 puts the next launch past the threshold again.
		prefs("apprater").edit().putLong("launch_count", 9).commit();
		prompt(start(), "app_rater").getView().findViewById(R.id.appraterdialog_no_thanks_btn).performClick();
		assertTrue(prefs("apprater").getBoolean("dontshowagain", false));
	}

	@Test
	public void inviteIsAskedFromTheFifthLaunchAndEachButtonWorks() {
		// The invite prompt needs five launches, so the first four are silent.
		for (int launch = 1; launch <= 4; launch++) {
			assertNull(prompt(start(), "ask_invite"));
		}
		MainActivity fifth = start();
		prompt(fifth, "ask_invite").getView().findViewById(R.id.askinvitedialog_ask_btn).performClick();
		assertEquals(InviteFriendsActivity.class.getName(), shadowOf(fifth).getNextStartedActivity().getComponent().getClassName());

		// The launch inside afterTurning still prompts, so choosing Ask does not by itself stop
		// later prompts.
		assertEquals(1, afterTurning("ask_invite"));

		prompt(start(), "ask_invite").getView().findViewById(R.id.askinvitedialog_remind_btn).performClick();
		assertEquals(0, prefs("askinvite").getLong("askinvitelaunch_count", -1));
		assertNull(prompt(start(), "ask_invite"));

		// Seven stored launches bring the count back over the threshold for one more prompt.
		prefs("askinvite").edit().putLong("askinvitelaunch_count", 7).commit();
		prompt(start(), "ask_invite").getView().findViewById(R.id.askinvitedialog_no_thanks_btn).performClick();
		// After No thanks there is no prompt, even though the count keeps growing.
		assertNull(prompt(start(), "ask_invite"));
	}

	@Test
	public void backAsksBeforeLeavingAndYesShowsTheInterstitialFirst() {
		MainActivity activity = start();
		// Back does not finish the activity directly; it shows a confirmation AlertDialog first.
		activity.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button dismisses the dialog and keeps the activity running.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ask.isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button finishes the activity after asking the ad network for an
		// interstitial, which shows up as a log line under the AppBrain tag.
		assertTrue(activity.isFinishing());
		boolean interstitial = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppBrain")) {
			interstitial |= item.msg.contains("interstitial asked for by MainActivity");
		}
		assertTrue(interstitial);
	}
}
