/*
 * Shows a screen that plays one recorded audio buffer in two variants, one per button, and then
 * hands off to another screen. onCreate builds both buffers once through BufferStream, shows the
 * record length rounded up to whole seconds, and registers a call listener. _btnFlags records
 * which button is playing (0 idle, 1 first, 2 second). The click, call, key and menu handlers all
 * check it, so only one playback runs and navigation works only while idle. Each start spawns a
 * thread that sets the button picture and schedules a timer that polls the Player. UI updates
 * travel through two Handlers that read shared fields set just before each message.
 */
package ru.jalvetor.android.inverser_lite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import ru.jalvetor.android.inverser.core.AsyncTaskManager;
import ru.jalvetor.android.inverser.core.BufferStream;
import ru.jalvetor.android.inverser.core.CustomActivity;
import ru.jalvetor.android.inverser.core.OnTaskCompleteListener;
import ru.jalvetor.android.inverser.core.Player;
import ru.jalvetor.android.inverser.core.Task;

public class GuessActivity extends CustomActivity implements OnTaskCompleteListener
{
	// Переменные ------------------------------------------------------------------
	private BufferStream 		_bufferStreamInstance; 		// Экземпляр класса записи-буфферизации аудио
	private Player				_playerInstance;     		// Экземпляр класса проигрывания аудио
	
	/**
	 * Fed every touch by onTouchEvent; this activity is both its gesture listener and its
	 * double-tap listener.
	 */
	private GestureDetector 	_gesturedetector = null;	
	private short[]				_pmbPlayInverse;    		// Инвертированный буффер
	private short[]				_pmbPlay;   		  		// Неинвертированный буффер
	/**
	 * Both buttons have this activity as click listener, and onClick tells them apart by view id.
	 */
	private View 				_playButton; 	 	 
	private View 				_playButtonInverse;
	
	/**
	 * 0 means idle, 1 the first button is playing, 2 the second; it is written from the UI thread,
	 * the call listener and the timer threads.
	 */
	private int 				_btnFlags = 0; 				// Флаг нажатой кнопки
	private int 				_secondRecordLenInSecond; 	// Длина записи в секундах
	private int					_audioSegmentsCount;   		// Количество фрагментов для воспроизведения
	
	private String				_lblText;					// Текст надписи для обработчика
	private int					_lblTextViewId;				// ID элемента с надписью для обработчика
	private int 				_buttonId;					// ID кнопки для обработчика
	private int 				_pictId;					// ID покального изображения для обработчика
	/**
	 * Copy of the rounded length that Left stores in StaticVariables.SecondRecordSec before
	 * opening the next screen.
	 */
	private int 				_secondRecSec;    		
	/**
	 * Last period value the poller wrote to the label; each start resets it to 0, so the first
	 * changed period redraws the label.
	 */
	private int 				_nowRecTime;   		
	
	private Timer 				_timer;									// Таймер отображения времени - Кнопка 1
	private Timer 				_revertTimer;							// Таймер отображения времени - Кнопка 2
	private AsyncTaskManager 	_mAsyncTaskManager; 					// Для работы с потоками
	private PhoneStateListener	_phoneStateListener;					// Stops playback on a call; unregistered in onDestroy
	
	// Заготовка для обработчика лэйблов - кнопки ----------------------------------
	private final Handler _lblHandler = new Handler()
	{
		// Reads _lblTextViewId and _lblText when the message is handled, not when it was sent, so
		// a later write to them before delivery changes what is shown.
		public void handleMessage(Message msg) 
		{
			TextView _lblCurrentTextView = (TextView)findViewById(_lblTextViewId);
			_lblCurrentTextView.setText(_lblText);
		}
	};
	// Заготовка для обработчика изображения кнопки -------------------
	private final Handler _btnHandler = new Handler()
	{
		// Like _lblHandler, it takes _buttonId and _pictId as they stand at delivery, on the UI
		// thread.
		public void handleMessage(Message msg) 
		{
			View btn = findViewById(_buttonId);
			btn.setBackgroundResource(_pictId);
		}
	};
	// Событие загрузки окна и инициализации всяких переменых ----------------------
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.guess);
		
        System.gc(); 		// запускаем чистильщика
		
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	
    	
    	// Screens 800 px or taller get a 15-px top margin on two blocks. At 854 px and up both
    	// branches run, so guess_layout also gets 27 px.
    	if (displaymetrics.heightPixels >= 800)
    	{
    		LinearLayout ll = (LinearLayout)findViewById(R.id.LinearLayout01);
    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ll.getLayoutParams());
    		layoutParams.setMargins(0, 15, 0, 0);
    		ll.setLayoutParams(layoutParams);

    		LinearLayout ll2 = (LinearLayout)findViewById(R.id.LinearLayout02);
    		// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so this assignment
    		// compiles and keeps the copied width and height.
    		LinearLayout.LayoutParams layoutParams2 = new TableLayout.LayoutParams(ll2.getLayoutParams());
    		layoutParams2.setMargins(0, 15, 0, 0);
    		ll2.setLayoutParams(layoutParams2);
    	}
    	
    	if (displaymetrics.heightPixels >= 854)
    	{
    		LinearLayout ll2 = (LinearLayout)findViewById(R.id.guess_layout);
    		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ll2.getLayoutParams());
    		layoutParams2.setMargins(0, 27, 0, 0);
    		ll2.setLayoutParams(layoutParams2);
    	}
    	
        Typeface tfb = Typeface.createFromAsset(getAssets(), "fonts/PragmaticaC-Bold.otf");
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/PragmaticaC.otf");
        
    	// Titles get the bold face and body texts the regular one.
    	TextView tv = (TextView)findViewById(R.id.game3_title1_TextView);
    	tv.setTypeface(tfb);
    	tv = (TextView)findViewById(R.id.game3_text1_TextView);
    	tv.setTypeface(tf);
    	tv = (TextView)findViewById(R.id.game3_title2_TextView);
    	tv.setTypeface(tfb);
    	tv = (TextView)findViewById(R.id.game3_text2_TextView);
    	tv.setTypeface(tf);
		
		_gesturedetector = new GestureDetector(this, this);
        _gesturedetector.setOnDoubleTapListener(this);
        
        _playButton = findViewById(R.id.playGuess_Button);
		_playButton.setOnClickListener(this);
		
		_playButtonInverse = findViewById(R.id.playGuessInverse_Button);
		_playButtonInverse.setOnClickListener(this);
		
		// The segment count comes from shared static state set by an earlier screen.
		_audioSegmentsCount = StaticVariables.RecordsCount;
		_bufferStreamInstance = new BufferStream(_audioSegmentsCount);
		// run() is called directly, not on a new thread, so both buffers are ready for the getters
		// below before onCreate goes on.
		_bufferStreamInstance.run();
		
		int recordLen = _bufferStreamInstance.GetBufferLength();
		_pmbPlayInverse = _bufferStreamInstance.GetRevertMusicBuffer();
		_pmbPlay = _bufferStreamInstance.GetMusicBuffer();
		// почистим память
		_bufferStreamInstance = null;
		
		// Округляем длину записи вверх до целых секунд
		_secondRecordLenInSecond = new BigDecimal((recordLen/(double)StaticVariables.SampleRate)).setScale(0,BigDecimal.ROUND_CEILING).intValue();
		// Example: 100000 samples at 22050 Hz is about 4.53 s, which rounds up to 5.
		_secondRecSec = _secondRecordLenInSecond; // Заранее заполним для активити
		// Minutes stay "00" and seconds take a leading zero below 10: 5 gives "00:05", 12 gives
		// "00:12", 75 gives "00:75".
		String rl; 
		if (_secondRecordLenInSecond < 10)
			rl = "00:0" + Integer.toString(_secondRecordLenInSecond);
		else
			rl = "00:" + Integer.toString(_secondRecordLenInSecond);
		
		// Both length labels show the same "/00:ss" text.
		tv = (TextView)findViewById(R.id.game3_playTimerLength_TextView);
		tv.setText("/" + rl);
		tv = (TextView)findViewById(R.id.game3_revertPlayTimerLength_TextView);
		tv.setText("/" + rl);
		
		// Picks up a task kept over a configuration change, which onRetainNonConfigurationInstance
		// handed over.
		_mAsyncTaskManager = new AsyncTaskManager(this, this);
		_mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		_phoneStateListener = new PhoneStateListener()
		{ 
			public void onCallStateChanged(int state, String incomingNumber) 
			{ 
				// An incoming call stops whichever playback runs, and the flag is cleared first.
				if (state==TelephonyManager.CALL_STATE_RINGING)
				{ 
					if (_btnFlags == 1)
					{
						_btnFlags = 0;
						StopPlay();
					}
					else
					{
						if (_btnFlags == 2)
						{
							_btnFlags = 0;
							StopPlayInverse();
						}
					}
				} 
			} 
		};
		tm.listen(_phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE); 
	}
	
	// Unregisters the call listener, so that the system service lets go of this screen
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(_phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		// Passes the running task on to the next instance, where handleRetainedTask in onCreate
		// takes it back.
		return _mAsyncTaskManager.retainTask();
	};
	
	public void onTaskComplete(Task task)
	{
		// A navigation task set up by Left or Right has ended, so this screen closes.
		finish();
	};
	
	// Обработчик кнопок Play и Revert Play
	public void onClick(View v) 
	{
		// Each button toggles. From idle it sets its flag and starts, and pressed again it clears
		// the flag and stops. While the other button plays, the click does nothing. Without
		// mounted external storage only an alert shows.
		switch (v.getId()) 
		{
			case R.id.playGuess_Button:
			{
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					if ((_btnFlags == 0) || (_btnFlags == 1))
					{
						if (_btnFlags == 0)
						{
							// The flag is set before starting, so a second tap during startup is
							// read as a stop.
							_btnFlags = 1;
							try
							{
								StartPlay();
							} 
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							_btnFlags = 0;
							StopPlay();
						}
					}
				}
				else
				{
					new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.sd_alert)
						.setPositiveButton(R.string.ok, null).show();
				}
			}
			break;
			
			case R.id.playGuessInverse_Button:
			{
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					if ((_btnFlags == 0) || (_btnFlags == 2))
					{
						if (_btnFlags == 0)
						{
							_btnFlags = 2;
							try
							{
								StartPlayInverse();
							} 
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							_btnFlags = 0;
							StopPlayInverse();
						}
					}
				}
				else
				{
					new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.sd_alert)
						.setPositiveButton(R.string.ok, null).show();
				}
			}
			break;
			
			default:
			break;
		}
	}

	// Воспроизведение файла отлельным потоком
	public void StartPlay() throws InterruptedException
	{
		// StartPlay runs two threads: one sets the pause picture and schedules the poller, the
		// other runs a Player over a buffer.
		_nowRecTime = 0;
		new Thread(new Runnable() 
		{
			public void run() 
			{
  				// Fields first, then the empty message, because the handler reads them on
  				// delivery.
  				_buttonId = R.id.playGuess_Button;
  				_pictId = R.drawable.game_big_pause_button;
  				_btnHandler.sendEmptyMessage(0);
  					
  				_timer = new Timer();
  				TimerTask task = new TimerTask()
  				{
  					public void run() 
  					{
  						// Runs every 200 ms after a 300-ms delay. When the Player's period changes
  						// it writes "00:ss" to the label. Once getStatus() is false it restores
  						// the play picture, resets the label to "00:00", clears _btnFlags and
  						// cancels its own timer.
  						boolean stoped = false;
  						
  						if (!_playerInstance.getStatus())
  							stoped = true;
  						
  						if (_nowRecTime != _playerInstance.GetPeriod())
  						{
  							_nowRecTime = _playerInstance.GetPeriod();
 							String sec;
 							if (_nowRecTime < 10)
 								sec = "0" + Integer.toString(_nowRecTime);
 							else
 								sec = Integer.toString(_nowRecTime);
  							_lblTextViewId = R.id.game3_playTimer_TextView;
  	  						_lblText = "00:" + sec;
  	  						_lblHandler.sendEmptyMessage(0);
  						}
						if (stoped)
						{
			 				_buttonId = R.id.playGuess_Button;
			 				_pictId = R.drawable.game_big_play_button;
			 				_btnHandler.sendEmptyMessage(0);
			 				
							_lblTextViewId = R.id.game3_playTimer_TextView;
	  						_lblText = "00:00";
	  						_lblHandler.sendEmptyMessage(0);
	  						
	  						// Clearing the flag here lets the buttons, Back and the menu work
	  						// again after playback ends by itself.
	  						_btnFlags = 0;
	  						
	  		  				_timer.cancel();
	  		  				_timer.purge();
						}
  					}
  				};
  				_timer.schedule(task, 300, 200);
				
   			}
  			
		}).start();
				
		try
		{
			// The Player runs on its own thread, and the poller reads its status and period
			// through _playerInstance.
			_playerInstance = new Player(_pmbPlayInverse);
			Thread playerThread = new Thread(_playerInstance);
        	playerThread.start();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
 	}
	
	public void StopPlay()
	{
		// Changes no UI and leaves _btnFlags to the caller. The button picture and label are reset
		// only by the poller, once it sees getStatus() false.
		if (_playerInstance != null)
		{
			try
			{
				_playerInstance.stop();
				_playerInstance.release();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void StartPlayInverse() throws InterruptedException
	{
		// Same flow as StartPlay, but with the second button, its own pictures and label,
		// _revertTimer and the other buffer.
		_nowRecTime = 0;
		new Thread(new Runnable()
		{
  			public void run()
  			{
  				_buttonId = R.id.playGuessInverse_Button;
  				_pictId = R.drawable.big_play_button_on;
  				_btnHandler.sendEmptyMessage(0);
  				
  				_revertTimer = new Timer();
  				TimerTask task = new TimerTask()
  				{
  					public void run() 
  					{
  						boolean stoped = false;
  						
  						if (!_playerInstance.getStatus())
  							stoped = true;
  						
  						if (_nowRecTime != _playerInstance.GetPeriod())
  						{
  							_nowRecTime = _playerInstance.GetPeriod();  							
 							String sec;
 							if (_nowRecTime < 10)
 								sec = "0" + Integer.toString(_nowRecTime);
 							else
 								sec = Integer.toString(_nowRecTime);
 							
  							_lblTextViewId = R.id.game3_revertPlayTimer_TextView;
  	  						_lblText = "00:" + sec;
  	  						_lblHandler.sendEmptyMessage(0);
  						}
						if (stoped)
						{
			 				_buttonId = R.id.playGuessInverse_Button;
			 				_pictId = R.drawable.big_play_button_off;
			 				_btnHandler.sendEmptyMessage(0);
			 				
							_lblTextViewId = R.id.game3_revertPlayTimer_TextView;
	  						_lblText = "00:00";
	  						_lblHandler.sendEmptyMessage(0);

	   						// As in StartPlay, this returns the screen to idle after playback ends
	   						// by itself.
	   						_btnFlags = 0;
	  						
	  		  				_revertTimer.cancel();
	  		  				_revertTimer.purge();
						}
  					}
  				};
  				_revertTimer.schedule(task, 300, 200);
  			}
		}).start();
		
		try
		{
			_playerInstance = new Player(_pmbPlay); 
			Thread playerThread = new Thread(_playerInstance);
        	playerThread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
 	}

	/**
	 * Counterpart of StopPlay for the second button: it stops and releases the same shared
	 * _playerInstance.
	 */
	public void StopPlayInverse()
	{
		if (_playerInstance != null)
		{
			try
			{
				_playerInstance.stop();
				_playerInstance.release();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Acts only while idle. It drops the buffers, publishes the rounded length for the next screen
	 * and sets up a task that opens CompareActivity with fades; onTaskComplete then finishes this
	 * screen.
	 */
	public void Left()
	{
		if (_btnFlags == 0)
		{
			_pmbPlay = null;
			_pmbPlayInverse = null;
			_bufferStreamInstance = null;
			
			StaticVariables.SecondRecordSec = _secondRecSec;

			_mAsyncTaskManager.setupTask(	  
				new Task(getResources().getString(R.string.waitingProgressBar), this, CompareActivity.class, R.anim.fade_in, R.anim.fade_out));
		}
	}

	/**
	 * Same as Left, but it opens SegmentRecordActivity and publishes no length; Back and the menu
	 * back item lead here.
	 */
	public void Right()
	{
		if (_btnFlags == 0)
		{
			_pmbPlay = null;
			_pmbPlayInverse = null;
			_bufferStreamInstance = null;
			
			_mAsyncTaskManager.setupTask(	  
				new Task(getResources().getString(R.string.waitingProgressBar), this, SegmentRecordActivity.class, R.anim.fade_in, R.anim.fade_out));
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { return _gesturedetector.onTouchEvent(event); }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While playing, every key returns false without reaching the superclass. When idle, Back
		// goes to Right and other keys go to the superclass.
		boolean rez = false;
		if (_btnFlags == 0)
		{
	        switch (keyCode)
	        {
	            case KeyEvent.KEYCODE_BACK:
	            	Right();
	                return true;
	            default: rez = super.onKeyDown(keyCode, event);
	        }
		}
		return rez;
    }

// Event MENU  ==============================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The options menu is inflated from the menu resource.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);	
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// While playing, every item returns false. When idle, back runs Right, forward runs Left,
		// help opens HelpActivity over this screen, and close asks for confirmation first.
		boolean rez = false;
		
		if (_btnFlags == 0)
		{
			switch (item.getItemId()) 
			{
				case R.id.menu_back:
				{
					Right();
					return true;
				}
				case R.id.menu_forward:
				{
					Left();
					return true;
				}
				case R.id.menu_help:
				{
	    		    Intent intent = new Intent();
	    		    intent.setClass(this, HelpActivity.class);
	    		    startActivity(intent);
	    		    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					return true;
				}
				case R.id.menu_close:
				{
					new AlertDialog.Builder(this)
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setTitle(R.string.exit_game_title)
					    .setMessage(R.string.exit_game_text)
					    .setNegativeButton(R.string.cancel, null)
					    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
					    {
					        public void onClick(DialogInterface dialog, int which) 
					        {
					        	// On OK the buffers are dropped, the menu screen opens and this
					        	// one finishes.
					        	_pmbPlay = null;
					        	_pmbPlayInverse = null;
					        	_bufferStreamInstance = null;
					        	
					            Intent intent = new Intent();
					    		intent.setClass(GuessActivity.this, MenuActivity.class);
					    		startActivity(intent);
					    		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					    		finish();
					        }

					    }).show();
					return true;
				}
			}
		}
		
        return rez;
	}
}
