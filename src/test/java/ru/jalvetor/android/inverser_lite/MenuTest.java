/*
 * Checks the menu's buttons: Settings and Help start their screens, About shows a dialog and
 * leaves the menu open, and Exit closes it once OK is pressed. With SampleRate at 0, Play must
 * only show an alert. The rate is static, so it is put back to 8000 after each test; Play with a
 * valid rate is covered by HelpSettingsTipTest.PlayFromMenu.
 */
package ru.jalvetor.android.inverser_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@After
	public void resetRate() {
		// Runs after each test, since playWithoutSampleRateAlertsAndStartsNothing sets the static
		// rate to 0.
		StaticVariables.SampleRate = 8000;
	}

	private MenuActivity OpenMenu() {
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	@Test
	public void eachButtonReachesItsScreenOrDialog() {
		MenuActivity menu = OpenMenu();
		assertEquals("Play", menu.<android.widget.Button>findViewById(R.id.game_Button).getText().toString());

		menu.findViewById(R.id.settings_Button).performClick();
		assertEquals(".SettingsActivity", TestSupport.NextStartedName());
		menu.findViewById(R.id.help_Button).performClick();
		assertEquals(".HelpActivity", TestSupport.NextStartedName());
		menu.findViewById(R.id.about_Button).performClick();
		TestSupport.Alert(menu, R.string.about_text);
		// About only shows a dialog; the menu stays open.
		assertFalse(menu.isFinishing());

		menu.findViewById(R.id.exit_Button).performClick();
		// The menu closes only after OK is pressed in the exit dialog.
		TestSupport.Answer(TestSupport.Alert(menu, R.string.exit_text), DialogInterface.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
		// Play: HelpSettingsTipTest.PlayFromMenu
	}

	@Test
	public void playWithoutSampleRateAlertsAndStartsNothing() {
		// Set before the menu is built; onClick reads it when Play is pressed.
		StaticVariables.SampleRate = 0;
		MenuActivity menu = OpenMenu();
		menu.findViewById(R.id.game_Button).performClick();
		TestSupport.Alert(menu, R.string.notSupportSampleRateAlert2);
		// Nothing is started and the menu stays open.
		assertNull(TestSupport.NextStarted());
		assertFalse(menu.isFinishing());
	}
}
