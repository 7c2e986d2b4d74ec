package ru.jalvetor.android.inverser_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@After
	public void resetRate() {
		StaticVariables.SampleRate = 8000;
	}

	private MenuActivity OpenMenu() {
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	private String AlertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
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
		assertEquals(menu.getString(R.string.about_text), AlertMessage());
		assertFalse(menu.isFinishing());

		menu.findViewById(R.id.exit_Button).performClick();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.exit_text), AlertMessage());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.WaitFor(menu::isFinishing);
		// Play: HelpSettingsTipTest.PlayFromMenu
	}

	@Test
	public void playWithoutSampleRateAlertsAndStartsNothing() {
		StaticVariables.SampleRate = 0;
		MenuActivity menu = OpenMenu();
		menu.findViewById(R.id.game_Button).performClick();
		assertEquals(menu.getString(R.string.notSupportSampleRateAlert2), AlertMessage());
		assertNull(TestSupport.NextStarted());
		assertFalse(menu.isFinishing());
	}
}
