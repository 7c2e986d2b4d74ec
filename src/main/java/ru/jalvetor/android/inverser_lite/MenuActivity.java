/*
 * Builds the main menu and routes its five buttons to onClick, which replaces the empty handler
 * inherited from CustomActivity. Play first checks StaticVariables.SampleRate: at 0 it only shows
 * an alert; otherwise it opens step 1, opens the tip on top of it when the "ShowTip" preference
 * allows, and closes the menu. Settings and Help open their screens over the menu through
 * StartScreen, which gives every start a fade. About and Exit show dialogs, and only Exit's OK
 * closes the menu.
 */
package ru.jalvetor.android.inverser_lite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.jalvetor.android.inverser.core.CustomActivity;
import ru.jalvetor.android.inverser.core.TipTranslucentBlurActivity;

/**
 * Main menu: Play (step 1), Settings, Help, About and Exit.
 */
public class MenuActivity extends CustomActivity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		// Each button uses this activity as its listener, so every press reaches the switch in
		// onClick below.
		findViewById(R.id.game_Button).setOnClickListener(this);
		findViewById(R.id.settings_Button).setOnClickListener(this);
		findViewById(R.id.help_Button).setOnClickListener(this);
		findViewById(R.id.about_Button).setOnClickListener(this);
		findViewById(R.id.exit_Button).setOnClickListener(this);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.game_Button:
				// Main found no sample rate the recorder accepts
				if (StaticVariables.SampleRate == 0)
				{
					new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.notSupportSampleRateAlert2)
						.setPositiveButton(R.string.ok, null)
						.show();
				}
				else
				{
					// Step 1 is started before the tip so that the tip is the newest screen. A
					// missing "ShowTip" preference reads as true, so a first run shows the tip.
					StartScreen(FullRecordActivity.class);
					// the tip opens over step 1, so that closing it shows step 1
					if (getSharedPreferences(StaticVariables.PREFS_NAME, MODE_PRIVATE).getBoolean("ShowTip", true))
					{
						StartScreen(TipTranslucentBlurActivity.class);
					}
					// Only Play closes the menu; Settings and Help leave it under their screen, so
					// closing them returns here.
					finish();
				}
				break;
			case R.id.settings_Button:
				StartScreen(SettingsActivity.class);
				break;
			case R.id.help_Button:
				StartScreen(HelpActivity.class);
				break;
			case R.id.about_Button:
				new AlertDialog.Builder(this)
					.setTitle(R.string.about_title)
					.setMessage(R.string.about_text)
					.setPositiveButton(R.string.ok, null)
					.show();
				break;
			case R.id.exit_Button:
				new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.exit_title)
					.setMessage(R.string.exit_text)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only OK closes the menu; Cancel has no listener and just dismisses
							// the dialog.
							finish();
						}
					})
					.show();
				break;
		}
	}

	private void StartScreen(Class<?> screen)
	{
		Intent intent = new Intent();
		intent.setClass(this, screen);
		startActivity(intent);
		// The fade is applied right after each start, so the tip gets the same fade as step 1.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
