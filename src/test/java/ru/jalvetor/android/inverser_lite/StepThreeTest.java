/*
 * Checks step 3 (GuessActivity), which joins part1.pcm to part3.pcm, the count taken from
 * RecordsCount, into finish.pcm. The joined length is shown on both timers. The big play button
 * plays the join backwards and the inverse button plays it as recorded, one at a time, and an
 * incoming call stops playback. The second test shows a left swipe goes to step 4 and stores the
 * length in SecondRecordSec, Back returns to step 2, and the close item asks before going to the
 * menu.
 */
package ru.jalvetor.android.inverser_lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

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
public class StepThreeTest {

	// three pieces, 17000 samples in all: 2.125 s, shown as 3 s
	private final short[] _first = TestSupport.Samples(9000, 2);
	private final short[] _second = TestSupport.Samples(5000, 3);
	private final short[] _third = TestSupport.Samples(3000, 4);
	private short[] _joined;
	private GuessActivity _step3;

	@Before
	public void openStepThree() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The played list is static, so earlier playback is cleared first.
		TestSupport.Speaker.Played.clear();
		TestSupport.WritePcm("part1.pcm", _first);
		TestSupport.WritePcm("part2.pcm", _second);
		TestSupport.WritePcm("part3.pcm", _third);
		// The expected join: the pieces placed end to end at offsets 0, 9000 and 14000.
		_joined = new short[17000];
		System.arraycopy(_first, 0, _joined, 0, 9000);
		System.arraycopy(_second, 0, _joined, 9000, 5000);
		System.arraycopy(_third, 0, _joined, 14000, 3000);
		// Tells the screen how many piece files to join.
		StaticVariables.RecordsCount = 3;
		_step3 = Robolectric.buildActivity(GuessActivity.class).setup().get();
	}

	@Test
	public void joinsThePiecesAndPlaysThemBackwardsOrAsRecordedOneAtATime() throws Exception {
		// The join is written when the screen is created, before any button is pressed.
		assertArrayEquals(_joined, TestSupport.ReadPcm("finish.pcm"));
		assertEquals("/00:03", TestSupport.Text(_step3, R.id.game3_playTimerLength_TextView));
		assertEquals("/00:03", TestSupport.Text(_step3, R.id.game3_revertPlayTimerLength_TextView));

		TestSupport.Press(_step3, R.id.playGuess_Button, R.drawable.game_big_pause_button);
		// The big play button plays the join backwards.
		assertArrayEquals(TestSupport.Reversed(_joined), TestSupport.NextPlayed());
		// While the join plays, the other button is ignored: nothing more is played and its
		// picture stays off.
		_step3.findViewById(R.id.playGuessInverse_Button).performClick();
		TestSupport.Pause(500);
		assertTrue(TestSupport.Speaker.Played.isEmpty());
		assertEquals(R.drawable.big_play_button_off, TestSupport.Picture(_step3, R.id.playGuessInverse_Button));
		TestSupport.Press(_step3, R.id.playGuess_Button, R.drawable.game_big_play_button);

		TestSupport.Press(_step3, R.id.playGuessInverse_Button, R.drawable.big_play_button_on);
		// The inverse button plays the join as recorded.
		assertArrayEquals(_joined, TestSupport.NextPlayed());
		// A call stops playback and the picture goes back to off.
		TestSupport.Ring(_step3);
		TestSupport.WaitFor(() -> TestSupport.Picture(_step3, R.id.playGuessInverse_Button) == R.drawable.big_play_button_off);
	}

	@Test
	public void leftGoesToStepFourBackToStepTwoMenuCloseAsks() {
		TestSupport.Swipe(_step3, 300, 20);
		TestSupport.WaitFor(_step3::isFinishing);
		assertEquals(".CompareActivity", TestSupport.NextStartedName());
		// Going on stores 3, the same length the timers show, for step 4.
		assertEquals(3, StaticVariables.SecondRecordSec);

		GuessActivity again = Robolectric.buildActivity(GuessActivity.class).setup().get();
		// Back is consumed and returns to step 2, SegmentRecordActivity.
		assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		TestSupport.WaitFor(again::isFinishing);
		assertEquals(".SegmentRecordActivity", TestSupport.NextStartedName());

		ActivityController<GuessActivity> screen = Robolectric.buildActivity(GuessActivity.class).setup();
		GuessActivity closing = screen.get();
		// The close item asks first; OK leads to the menu.
		assertTrue(shadowOf(closing).clickMenuItem(R.id.menu_close));
		TestSupport.Answer(TestSupport.Alert(closing, R.string.exit_game_text), DialogInterface.BUTTON_POSITIVE);
		assertTrue(closing.isFinishing());
		assertEquals(".MenuActivity", TestSupport.NextStartedName());
		// Destroys the screen the controller built once the test is done with it.
		TestSupport.Destroy(screen);
	}
}
