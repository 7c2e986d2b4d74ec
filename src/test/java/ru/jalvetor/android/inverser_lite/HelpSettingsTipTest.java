/*
 * Checks the Help, Settings and tip screens, reading the stored preferences through Prefs to see
 * what each screen saved and when. Help must close by a swipe, by Back and by its menu item.
 * Settings must show the values read when it was created, and write the tip box only when it
 * stops, not when it finishes. The tip test plays from the menu twice to show that ticking the
 * tip's box stops the tip from opening the next time.
 */
package ru.jalvetor.android.inverser_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.jalvetor.android.inverser.core.TipTranslucentBlurActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpSettingsTipTest {

	/**
	 * Mode 0 is MODE_PRIVATE, the same file and mode that MenuActivity reads "ShowTip" from.
	 */
	private static SharedPreferences Prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(StaticVariables.PREFS_NAME, 0);
	}

	@Test
	public void helpShowsTextAndSwipeBackAndMenuBackCloseIt() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(help.getString(R.string.help_text6), TestSupport.Text(help, R.id.help_TextView6));
		// Each close is tried on a new Help screen, since a finished one cannot be reused.
		TestSupport.Swipe(help, 300, 20);
		assertTrue(help.isFinishing());

		help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(help.isFinishing());

		help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertTrue(shadowOf(help).clickMenuItem(R.id.menu_back));
		assertTrue(help.isFinishing());
	}

	@Test
	public void settingsShowValuesAndSaveTheBoxWhenLeft() {
		StaticVariables.SampleRate = 16000;
		Prefs().edit().putBoolean("ShowTip", false).commit();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		// Changing the rate after setup shows the screen keeps the value it read at creation: it
		// still reads "16000". The change also puts back the 8000 other tests expect.
		StaticVariables.SampleRate = 8000;
		assertEquals("16000", TestSupport.Text(settings, R.id.sampleRate_TextView));
		assertEquals("15", TestSupport.Text(settings, R.id.maxRecLen_TextView));
		assertEquals("5", TestSupport.Text(settings, R.id.segmentLength_TextView));
		CheckBox box = settings.findViewById(R.id.showTip_CheckBox);
		assertFalse(box.isChecked());

		// The click turns the box on, yet "ShowTip" stays false after the swipe finishes the
		// screen; only pausing and stopping it writes true, together with MaxRecordLength 15.
		box.performClick();
		TestSupport.Swipe(settings, 20, 300);
		assertTrue(settings.isFinishing());
		assertFalse(Prefs().getBoolean("ShowTip", true));
		controller.pause().stop();
		assertTrue(Prefs().getBoolean("ShowTip", false));
		assertEquals(15, Prefs().getInt("MaxRecordLength", 0));
	}

	/** Presses Play; returns the screen started last, which shows on top. */
	private String PlayFromMenu() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.game_Button).performClick();
		// Play closes the menu whether or not the tip opens.
		assertTrue(menu.isFinishing());
		String top = TestSupport.NextStarted().getComponent().getClassName();
		// When the tip is on top, step 1 must be the start made before it.
		if (top.equals(TipTranslucentBlurActivity.class.getName())) {
			assertEquals(".FullRecordActivity", TestSupport.NextStartedName());
		}
		return top;
	}

	@Test
	public void tipOpensOverStepOneWhileOnAndSwipeSavesTheBoxInverted() {
		// A fresh test has no "ShowTip" stored, so it reads as true and the tip opens.
		assertEquals(TipTranslucentBlurActivity.class.getName(), PlayFromMenu());

		TipTranslucentBlurActivity tip = Robolectric.buildActivity(TipTranslucentBlurActivity.class).setup().get();
		((CheckBox) tip.findViewById(R.id.tip_checkBox)).setChecked(true);
		TestSupport.Swipe(tip, 300, 20);
		assertTrue(tip.isFinishing());
		assertFalse(Prefs().getBoolean("ShowTip", true));

		// With "ShowTip" false, Play opens step 1 alone.
		assertEquals(FullRecordActivity.class.getName(), PlayFromMenu());
	}
}
