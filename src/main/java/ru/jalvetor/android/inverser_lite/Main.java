/*
 * Shows a splash screen for three seconds, then opens MenuActivity and finishes. On creation it
 * makes the records folder and probes AudioRecord with the configured channel and encoding. If
 * 8000 Hz is accepted, SampleRate keeps its value. Otherwise the first of 16000, 22050, 44100 and
 * 48000 that is accepted is stored, or 0 when none is.
 */
package ru.jalvetor.android.inverser_lite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioRecord;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity  
{
	private Timer _timer;	// opens the menu after the splash; cancelled when the splash stops
	
// Старт -------------------------------
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		CreateFolders();	// создадим папку для хранения файлов звукозаписи
		
		// Example: if 8000 and 16000 both return ERROR_BAD_VALUE but 22050 does not, SampleRate
		// becomes 22050.
		if (GetMinBufSize(8000) == AudioRecord.ERROR_BAD_VALUE)
		{
			if (GetMinBufSize(16000) == AudioRecord.ERROR_BAD_VALUE)
			{
				if (GetMinBufSize(22050) == AudioRecord.ERROR_BAD_VALUE)
				{
					if (GetMinBufSize(44100) == AudioRecord.ERROR_BAD_VALUE)
					{
						if (GetMinBufSize(48000) == AudioRecord.ERROR_BAD_VALUE)
						{
							StaticVariables.SampleRate = 0;
						}
						else
							StaticVariables.SampleRate = 48000;
					}
					else
						StaticVariables.SampleRate = 44100;
				}
				else
					StaticVariables.SampleRate = 22050;
			}
			else
				StaticVariables.SampleRate = 16000;
		}
		// The task runs on the timer's thread after 3000 ms and calls GoToMenu from there.
		_timer = new Timer();
		TimerTask task = new TimerTask() 
		{	
	        public void run () 
	        {
				GoToMenu();
			}
	    };
	    _timer.schedule(task, 3000);
	}
	
	// The user left during the splash: no menu opens behind their back
	@Override
	protected void onStop()
	{
		super.onStop();
		_timer.cancel();
	}
	
	// Back to the splash: its 3-s wait starts again
	@Override
	protected void onRestart()
	{
		super.onRestart();
		_timer = new Timer();
		_timer.schedule(new TimerTask() 
		{	
	        public void run () 
	        {
				GoToMenu();
			}
	    }, 3000);
	}

	/**
	 * Returns the minimum buffer size in bytes for this rate, or an error code such as
	 * ERROR_BAD_VALUE.
	 */
	private int GetMinBufSize(int sampleRate)
	{	
		return AudioRecord.getMinBufferSize(	
			sampleRate, StaticVariables.ChannelConfiguration, StaticVariables.AudioEncoding);
	}
	
	public void GoToMenu()
	{
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}
		
	public void CreateFolders()
	{
		File recordsDirectory = new File(StaticVariables.AbsPath);
		// mkdirs also creates any missing parent folders.
		if (!recordsDirectory.exists())
			recordsDirectory.mkdirs();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is swallowed during the splash; other keys go to the superclass.
		boolean rez = false;
		
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            	return true;
            default: rez = super.onKeyDown(keyCode, event);
        }
       
        return rez;
    }
}
