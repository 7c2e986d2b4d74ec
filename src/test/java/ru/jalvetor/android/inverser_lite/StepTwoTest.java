/*
 * Drives SegmentRecordActivity with the recording speaker shadow: a known phrase is saved as
 * main.pcm, then each test presses buttons, feeds a fake microphone and swipes, checking played
 * samples, saved piece files, alerts, button pictures and the next started screen. One test walks
 * the whole step in order; the other checks that while a sound plays, the other controls and the
 * back key do nothing until an incoming call stops it.
 */
package ru.jalvetor.android.inverser_lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Speaker.class)
public class StepTwoTest {

	// 12 s and 1000 samples at 8000 Hz: shown as 13 s, so three pieces, the last one 3 s
	private final short[] _phrase = TestSupport.Samples(97000, 3);
	/**
	 * Expected output of the back-play button, and the source each piece is cut from.
	 */
	private final short[] _backwards = TestSupport.Reversed(_phrase);
	private ActivityController<SegmentRecordActivity> _screen;
	private SegmentRecordActivity _step2;

	@Before
	public void openStepTwo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Static state outlives each test, so the played list and the piece count are reset before
		// the screen is built.
		TestSupport.Speaker.Played.clear();
		StaticVariables.RecordsCount = 0;
		TestSupport.WritePcm("main.pcm", _phrase);
		_screen = Robolectric.buildActivity(SegmentRecordActivity.class).setup();
		_step2 = _screen.get();
	}

	@After
	public void forgetPieces() {
		StaticVariables.RecordsCount = 0;
	}

	@Test
	public void playsBackwardsThenRecordsEachPieceAfterListening() throws Exception {
		assertEquals("/00:13", TestSupport.Text(_step2, R.id.game2_fullTimerLength_TextView));
		assertEquals("1", TestSupport.Text(_step2, R.id.segm1_TextView));
		assertEquals("3", TestSupport.Text(_step2, R.id.segm2_TextView));
		assertEquals("/00:05", TestSupport.Text(_step2, R.id.game2_partTimerLength_TextView));

		TestSupport.Press(_step2, R.id.backPlayOnPartActivity_Button, R.drawable.big_play_button_on);
		assertArrayEquals(_backwards, TestSupport.NextPlayed());
		TestSupport.Press(_step2, R.id.backPlayOnPartActivity_Button, R.drawable.big_play_button_off);

		// Recording before the backwards phrase has been heard only raises an alert and leaves the
		// button off.
		_step2.findViewById(R.id.partRecord_Button).performClick();
		TestSupport.Alert(_step2, R.string.notListened_alert);
		assertEquals(R.drawable.game_small_rec_button_off, TestSupport.Picture(_step2, R.id.partRecord_Button));

		for (int piece = 1; piece <= 3; piece++) {
			TestSupport.Press(_step2, R.id.partPlay_Button, R.drawable.game_small_play_button_on);
			int start = (piece - 1) * 40000;
			// For piece 3, start is 80000 and the end is capped at 97000, so it plays the last
			// 17000 samples, shown as 3 s.
			assertArrayEquals(Arrays.copyOfRange(_backwards, start, Math.min(start + 40000, 97000)), TestSupport.NextPlayed());
			TestSupport.Press(_step2, R.id.partPlay_Button, R.drawable.game_small_play_button_off);

			short[] imitation = TestSupport.Samples(3000, piece);
			TestSupport.Microphone(imitation);
			TestSupport.Press(_step2, R.id.partRecord_Button, R.drawable.game_small_stop_button_on);
			// Stopping before the recorder has read the whole 3000-sample input would leave a
			// shorter part file.
			TestSupport.WaitFor(TestSupport::MicrophoneDrained);
			TestSupport.Press(_step2, R.id.partRecord_Button, R.drawable.game_small_rec_button_off);
			assertArrayEquals(imitation, TestSupport.ReadPcm("part" + piece + ".pcm"));
			String next = Integer.toString(Math.min(piece + 1, 3));
			TestSupport.WaitFor(() -> TestSupport.Text(_step2, R.id.segm1_TextView).equals(next));
			if (piece == 1) {
				// A right-to-left swipe while pieces remain unrecorded only raises game2_alert1.
				TestSupport.Swipe(_step2, 300, 20);
				TestSupport.Alert(_step2, R.string.game2_alert1);
			}
		}
		assertEquals("/00:03", TestSupport.Text(_step2, R.id.game2_partTimerLength_TextView));
		assertEquals(3, StaticVariables.RecordsCount);

		// With all three pieces recorded, the same swipe finishes the screen and starts the
		// guessing step.
		TestSupport.Swipe(_step2, 300, 20);
		TestSupport.WaitFor(_step2::isFinishing);
		assertEquals(".GuessActivity", TestSupport.NextStartedName());
	}

	@Test
	public void oneButtonAtATimeUntilACallStopsIt() {
		TestSupport.Press(_step2, R.id.backPlayOnPartActivity_Button, R.drawable.big_play_button_on);
		// Drops the backwards block so that any later sound would show up as a non-empty list.
		TestSupport.NextPlayed();
		_step2.findViewById(R.id.partPlay_Button).performClick();
		_step2.findViewById(R.id.partRecord_Button).performClick();
		assertFalse(_step2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		TestSupport.Pause(500);
		// The pause and one looper pass give any late response to the presses time to appear
		// before the checks.
		TestSupport.WaitFor(() -> true);
		assertTrue(TestSupport.Speaker.Played.isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(R.drawable.game_small_play_button_off, TestSupport.Picture(_step2, R.id.partPlay_Button));
		assertFalse(_step2.isFinishing());

		// A ringing call is expected to stop the backwards playback; only after that is the back
		// key handled, returning to the first step.
		TestSupport.Ring(_step2);
		TestSupport.WaitFor(() -> TestSupport.Picture(_step2, R.id.backPlayOnPartActivity_Button) == R.drawable.big_play_button_off);
		TestSupport.Pause(500);
		assertTrue(_step2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(_step2.isFinishing());
		assertEquals(".FullRecordActivity", TestSupport.NextStartedName());
		// Also checks that the call listener is unregistered on destroy.
		TestSupport.Destroy(_screen);
	}
}
