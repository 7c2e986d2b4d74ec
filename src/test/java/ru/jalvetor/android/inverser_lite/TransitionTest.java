/*
 * Checks how FullRecordActivity leaves: swipes with no recording only raise alerts, while with a
 * recording length set, calling Left() runs a task that shows a progress dialog, dismisses it,
 * starts SegmentRecordActivity and finishes, even if the screen is recreated while the task runs.
 */
package ru.jalvetor.android.inverser_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransitionTest {

	@After
	public void forgetRecording() {
		// FirstRecordSec is static, so a value set by one test would carry into the next.
		StaticVariables.FirstRecordSec = 0;
	}

	@Test
	public void swipesReachLeftAndRight() {
		FullRecordActivity step1 = Robolectric.buildActivity(FullRecordActivity.class).setup().get();
		TestSupport.Swipe(step1, 300, 20);
		TestSupport.Alert(step1, R.string.game1_alert1);
		TestSupport.Swipe(step1, 20, 300);
		TestSupport.Alert(step1, R.string.exit_game_text);
		assertNull(TestSupport.NextStarted());
	}

	/**
	 * Shared end check: the given screen must finish, and the latest dialog must be the dismissed
	 * waiting progress dialog.
	 */
	private void AssertProgressShownThenNextScreen(FullRecordActivity finished) {
		TestSupport.WaitFor(finished::isFinishing);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertEquals(finished.getString(R.string.waitingProgressBar), shadowOf((ProgressDialog) dialog).getMessage().toString());
		assertTrue(shadowOf(dialog).hasBeenDismissed());
		assertEquals(".SegmentRecordActivity", TestSupport.NextStartedName());
	}

	@Test
	public void taskShowsProgressOpensNextScreenAndFinishes() {
		StaticVariables.FirstRecordSec = 3;
		FullRecordActivity step1 = Robolectric.buildActivity(FullRecordActivity.class).setup().get();
		step1.Left();
		AssertProgressShownThenNextScreen(step1);
	}

	@Test
	public void taskSurvivesRecreationMidway() {
		StaticVariables.FirstRecordSec = 3;
		ActivityController<FullRecordActivity> controller = Robolectric.buildActivity(FullRecordActivity.class).setup();
		FullRecordActivity old = controller.get();
		old.Left();
		// Recreating while the task runs gives a new instance; the task's ending must reach that
		// instance, not the old one.
		controller.recreate();
		FullRecordActivity recreated = controller.get();
		assertFalse(old == recreated);
		AssertProgressShownThenNextScreen(recreated);
	}
}
