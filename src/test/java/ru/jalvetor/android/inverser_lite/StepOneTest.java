/*
 * Checks step 1 (FullRecordActivity), which records the microphone into main.pcm under
 * StaticVariables.AbsPath and sets FirstRecordSec when it stops. Helpers pace the presses, since
 * the record button ignores a press within a second, and wait for the recorder's state to show in
 * the button picture. The tests cover recording, the question asked before overwriting when a
 * piece exists, a missing SD card, a stop by an incoming call, and leaving by Back or the menu.
 * FirstRecordSec is static and reset after each test.
 */
package ru.jalvetor.android.inverser_lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StepOneTest {

	private FullRecordActivity _step1;

	@Before
	public void openStepOne() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The recordings folder must exist before step 1 records into it.
		new File(StaticVariables.AbsPath).mkdirs();
		_step1 = Robolectric.buildActivity(FullRecordActivity.class).setup().get();
	}

	@After
	public void forgetRecording() {
		StaticVariables.FirstRecordSec = 0;
	}

	/** The button ignores a press within a second of the last one. */
	private void PressRecord() {
		TestSupport.Pause(1000);
		_step1.findViewById(R.id.fullRecord_Button).performClick();
		TestSupport.WaitFor(() -> true);
	}

	/** Waits for the recording under way to take the microphone's input, then stops it. */
	private void FinishRecording() {
		// The picture turns on once recording has started; only then is draining the microphone
		// meaningful.
		TestSupport.WaitFor(() -> TestSupport.Picture(_step1, R.id.fullRecord_Button) == R.drawable.game_rec_button_on);
		TestSupport.WaitFor(TestSupport::MicrophoneDrained);
		PressRecord();
		// FirstRecordSec is set after the stop, so both the picture and a nonzero length are
		// awaited.
		TestSupport.WaitFor(() -> TestSupport.Picture(_step1, R.id.fullRecord_Button) == R.drawable.game_rec_button_off && StaticVariables.FirstRecordSec != 0);
	}

	@Test
	public void recordsMainPcmAsksBeforeOverwritingThenGoesOn() throws Exception {
		// 2 s and 1000 samples: with no per-second callbacks the code counts the part second alone
		short[] phrase = TestSupport.Samples(17000, 3);
		TestSupport.Microphone(phrase);
		PressRecord();
		FinishRecording();
		assertArrayEquals(phrase, TestSupport.ReadPcm("main.pcm"));
		// 17000 samples at 8000 Hz are 2.125 s, yet the length is 1 and the timer reads "00:01".
		assertEquals(1, StaticVariables.FirstRecordSec);
		assertEquals("00:01", TestSupport.Text(_step1, R.id.game1_timer_TextView));

		// With a piece present, the next press asks before recording; No leaves main.pcm as it
		// was.
		TestSupport.WritePcm("part1.pcm", phrase);
		PressRecord();
		TestSupport.Answer(TestSupport.Alert(_step1, R.string.game1_question1), DialogInterface.BUTTON_NEGATIVE);
		assertArrayEquals(phrase, TestSupport.ReadPcm("main.pcm"));

		short[] again = TestSupport.Samples(9000, 5);
		TestSupport.Microphone(again);
		PressRecord();
		// Yes deletes the piece and records anew, replacing main.pcm with the new samples.
		TestSupport.Answer(TestSupport.Alert(_step1, R.string.game1_question1), DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(StaticVariables.AbsPath + "part1.pcm").exists());
		FinishRecording();
		assertArrayEquals(again, TestSupport.ReadPcm("main.pcm"));

		// A left swipe goes on to step 2, SegmentRecordActivity.
		TestSupport.Swipe(_step1, 300, 20);
		TestSupport.WaitFor(_step1::isFinishing);
		assertEquals(".SegmentRecordActivity", TestSupport.NextStartedName());
	}

	@Test
	public void withoutSdCardAlertsAndRecordsNothing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Deleting first means the file's absence below shows that nothing was written.
		new File(StaticVariables.AbsPath + "main.pcm").delete();
		PressRecord();
		TestSupport.Alert(_step1, R.string.sd_alert);
		// No recorder is made without the card.
		assertNull(_step1._recorderInstance);
		assertFalse(new File(StaticVariables.AbsPath + "main.pcm").exists());
	}

	@Test
	public void incomingCallStopsTheRecording() throws Exception {
		short[] phrase = TestSupport.Samples(9000, 7);
		TestSupport.Microphone(phrase);
		PressRecord();
		TestSupport.WaitFor(TestSupport::MicrophoneDrained);
		// The call stops the recording: 9000 samples (1.125 s) give a length of 1, and the file
		// holds all of them.
		TestSupport.Ring(_step1);
		TestSupport.WaitFor(() -> TestSupport.Picture(_step1, R.id.fullRecord_Button) == R.drawable.game_rec_button_off && StaticVariables.FirstRecordSec == 1);
		assertArrayEquals(phrase, TestSupport.ReadPcm("main.pcm"));
	}

	@Test
	public void backAndMenuCloseAskThenReturnToMenu() {
		assertTrue(_step1.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Back asks first; No keeps step 1 open.
		TestSupport.Answer(TestSupport.Alert(_step1, R.string.exit_game_text), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(_step1.isFinishing());

		// The menu's close item asks the same question; OK leads to the menu.
		assertTrue(shadowOf(_step1).clickMenuItem(R.id.menu_close));
		TestSupport.Answer(TestSupport.Alert(_step1, R.string.exit_game_text), DialogInterface.BUTTON_POSITIVE);
		TestSupport.WaitFor(_step1::isFinishing);
		assertEquals(".MenuActivity", TestSupport.NextStartedName());
	}
}
