/*
 * Checks the splash screen Main: the sample rate it keeps, the recordings folder it creates, that
 * Back does nothing, and that the menu follows after a wait. Only44100 is a Robolectric shadow
 * that makes the recorder refuse every rate but 44100, to show that Main keeps the first rate the
 * recorder accepts. Both tests put the rate back to 8000 for the tests that follow.
 */
package ru.jalvetor.android.inverser_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void splashKeepsRateMakesFolderIgnoresBackThenOpensMenu() throws Exception {
		// Removing the folder first shows that Main itself creates it.
		new File(StaticVariables.AbsPath).delete();
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		assertEquals(8000, StaticVariables.SampleRate);
		assertTrue(new File(StaticVariables.AbsPath).isDirectory());
		// Back is consumed (true) and the splash stays open, with nothing started yet.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());
		assertNull(TestSupport.NextStarted());

		// A real sleep, after which the menu has been started and the splash is finishing.
		Thread.sleep(3300);
		assertEquals(".MenuActivity", TestSupport.NextStartedName());
		assertTrue(main.isFinishing());
	}

	/** A recorder that takes 44100 Hz alone. */
	@Implements(AudioRecord.class)
	public static class Only44100 {
		@Implementation
		protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
			// Every other rate returns ERROR_BAD_VALUE, so 44100 is the only rate with a usable
			// buffer size.
			return sampleRate == 44100 ? 4096 : AudioRecord.ERROR_BAD_VALUE;
		}
	}

	@Test
	@Config(shadows = Only44100.class)
	public void keepsTheFirstRateTheRecorderAccepts() {
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(44100, StaticVariables.SampleRate);
		// Puts back the rate that other tests expect.
		StaticVariables.SampleRate = 8000;
	}
}
