/*
 * Checks step 4 (CompareActivity) against PCM files written before each test: main.pcm holds the
 * original and finish.pcm the imitation. The lengths shown come from the static FirstRecordSec and
 * SecondRecordSec, not from the files, and they are reset after each test. The first test shows
 * the original plays as recorded and the imitation backwards, one at a time, and that a call stops
 * playback. The second shows Back goes to step 3 and a left swipe asks, then goes to the menu.
 */
package ru.jalvetor.android.inverser_lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Speaker.class)
public class StepFourTest {

	/**
	 * 11000 and 7000 samples; the lengths on screen come from the statics set below, not from
	 * these counts.
	 */
	private final short[] _original = TestSupport.Samples(11000, 5);
	private final short[] _imitation = TestSupport.Samples(7000, 9);
	private CompareActivity _step4;

	@Before
	public void openStepFour() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The played list is static, so it is emptied to keep playback from earlier tests out of
		// this one.
		TestSupport.Speaker.Played.clear();
		TestSupport.WritePcm("main.pcm", _original);
		TestSupport.WritePcm("finish.pcm", _imitation);
		// Shown as "/00:02" and "/00:12", although at 8000 Hz the files last about 1.4 s and 0.9
		// s.
		StaticVariables.FirstRecordSec = 2;
		StaticVariables.SecondRecordSec = 12;
		_step4 = Robolectric.buildActivity(CompareActivity.class).setup().get();
	}

	@After
	public void forgetLengths() {
		StaticVariables.FirstRecordSec = 0;
		StaticVariables.SecondRecordSec = 0;
	}

	@Test
	public void playsTheOriginalThenYourImitationBackwardsOneAtATime() {
		assertEquals("/00:02", TestSupport.Text(_step4, R.id.game4_player1TimerLength_TextView));
		assertEquals("/00:12", TestSupport.Text(_step4, R.id.game4_player2TimerLength_TextView));

		TestSupport.Press(_step4, R.id.firstPlayerPlay_Button, R.drawable.game_small_button_play_off);
		assertArrayEquals(_original, TestSupport.NextPlayed());
		// While the original plays, the second button is ignored: nothing more is played and its
		// picture stays play2_on.
		_step4.findViewById(R.id.secondPlayerPlay_Button).performClick();
		TestSupport.Pause(500);
		assertTrue(TestSupport.Speaker.Played.isEmpty());
		assertEquals(R.drawable.game_small_button_play2_on, TestSupport.Picture(_step4, R.id.secondPlayerPlay_Button));
		TestSupport.Press(_step4, R.id.firstPlayerPlay_Button, R.drawable.game_small_button_play1_on);

		TestSupport.Press(_step4, R.id.secondPlayerPlay_Button, R.drawable.game_small_button_play_off);
		assertArrayEquals(TestSupport.Reversed(_imitation), TestSupport.NextPlayed());
		// A ringing call stops playback and the button's picture goes back to play2_on.
		TestSupport.Ring(_step4);
		TestSupport.WaitFor(() -> TestSupport.Picture(_step4, R.id.secondPlayerPlay_Button) == R.drawable.game_small_button_play2_on);
	}

	@Test
	public void backGoesToStepThreeLeftAsksThenMenu() {
		// Back is consumed (true) and leads to step 3, GuessActivity.
		assertTrue(_step4.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		TestSupport.WaitFor(_step4::isFinishing);
		assertEquals(".GuessActivity", TestSupport.NextStartedName());

		ActivityController<CompareActivity> screen = Robolectric.buildActivity(CompareActivity.class).setup();
		CompareActivity again = screen.get();
		TestSupport.Swipe(again, 300, 20);
		TestSupport.Answer(TestSupport.Alert(again, R.string.exit_game_text), DialogInterface.BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
		assertEquals(".MenuActivity", TestSupport.NextStartedName());
		// Destroys the screen the controller built once the test is done with it.
		TestSupport.Destroy(screen);
	}
}
