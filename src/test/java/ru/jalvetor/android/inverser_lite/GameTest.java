/*
 * Plays a whole game under Robolectric with a fake speaker (TestSupport.Speaker), a fed microphone
 * and mounted storage. No screen starts another here: each started intent is read from TestSupport
 * and built by Open, so the test moves the game forward one screen at a time. Static game state
 * left behind by the run is reset at the end so other tests start from zero.
 */
package ru.jalvetor.android.inverser_lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The whole game, from the start and the menu through steps 1 to 4 and back, each screen opened by its intent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Speaker.class)
public class GameTest {

	/**
	 * Builds the activity class named in the intent's component, hands it the intent and runs
	 * setup, which creates, starts and resumes it.
	 */
	private static Activity Open(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Swipes to the left and opens the screen that the finishing one starts. */
	private static Activity Forward(Activity screen) throws Exception {
		TestSupport.Swipe(screen, 300, 20);
		// The next intent is read only after the screen finishes, so the start it makes has been
		// recorded by then.
		TestSupport.WaitFor(screen::isFinishing);
		return Open(TestSupport.NextStarted());
	}

	@Test
	public void playsFromTheMenuThroughTheFourStepsAndBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(Main.class).setup();
		// Gives the splash time to pass; MainTest shows that the menu is started only after this
		// wait.
		TestSupport.Pause(3300);
		Activity menu = Open(TestSupport.NextStarted());
		menu.findViewById(R.id.game_Button).performClick();
		// NextStarted returns the newest start first, so the tip, which the menu started last,
		// comes out before step 1.
		Activity tip = Open(TestSupport.NextStarted());
		Activity step1 = Open(TestSupport.NextStarted());
		// Swiping the tip away leaves step 1 as the active screen.
		TestSupport.Swipe(tip, 300, 20);

		// 6 s and 1000 samples: two pieces
		short[] phrase = TestSupport.Samples(49000, 3);
		TestSupport.Microphone(phrase);
		TestSupport.Press(step1, R.id.fullRecord_Button, R.drawable.game_rec_button_on);
		// Waits until every fed sample has been read, so the recording holds the whole phrase
		// before it is stopped.
		TestSupport.WaitFor(TestSupport::MicrophoneDrained);
		TestSupport.Pause(500);
		TestSupport.Press(step1, R.id.fullRecord_Button, R.drawable.game_rec_button_off);

		Activity step2 = Forward(step1);
		short[] imitation = TestSupport.Samples(12000, 7);
		// Two rounds, one for each of the two pieces the phrase was cut into.
		for (int piece = 0; piece < 2; piece++) {
			TestSupport.Press(step2, R.id.partPlay_Button, R.drawable.game_small_play_button_on);
			TestSupport.NextPlayed();
			TestSupport.Press(step2, R.id.partPlay_Button, R.drawable.game_small_play_button_off);
			// Piece 0 gets samples 0 to 6000 of the imitation and piece 1 gets 6000 to 12000, so
			// the two recordings together hold the imitation in order.
			TestSupport.Microphone(java.util.Arrays.copyOfRange(imitation, piece * 6000, piece * 6000 + 6000));
			TestSupport.Press(step2, R.id.partRecord_Button, R.drawable.game_small_stop_button_on);
			TestSupport.WaitFor(TestSupport::MicrophoneDrained);
			TestSupport.Press(step2, R.id.partRecord_Button, R.drawable.game_small_rec_button_off);
		}

		Activity step3 = Forward(step2);
		TestSupport.Press(step3, R.id.playGuess_Button, R.drawable.game_big_pause_button);
		// Step 3 plays the joined imitation backwards.
		assertArrayEquals(TestSupport.Reversed(imitation), TestSupport.NextPlayed());
		TestSupport.Press(step3, R.id.playGuess_Button, R.drawable.game_big_play_button);

		Activity step4 = Forward(step3);
		TestSupport.Press(step4, R.id.firstPlayerPlay_Button, R.drawable.game_small_button_play_off);
		// Step 4 plays the original phrase as recorded on the first button and the imitation
		// backwards on the second.
		assertArrayEquals(phrase, TestSupport.NextPlayed());
		TestSupport.Press(step4, R.id.firstPlayerPlay_Button, R.drawable.game_small_button_play1_on);
		TestSupport.Press(step4, R.id.secondPlayerPlay_Button, R.drawable.game_small_button_play_off);
		assertArrayEquals(TestSupport.Reversed(imitation), TestSupport.NextPlayed());
		TestSupport.Press(step4, R.id.secondPlayerPlay_Button, R.drawable.game_small_button_play2_on);

		TestSupport.Swipe(step4, 300, 20);
		// Leaving step 4 asks for confirmation; OK goes to the menu.
		TestSupport.Answer(TestSupport.Alert(step4, R.string.exit_game_text), DialogInterface.BUTTON_POSITIVE);
		assertEquals(".MenuActivity", TestSupport.NextStartedName());
		// These static values survive into later tests in the same run, so they are put back to
		// zero.
		StaticVariables.FirstRecordSec = 0;
		StaticVariables.RecordsCount = 0;
	}
}
