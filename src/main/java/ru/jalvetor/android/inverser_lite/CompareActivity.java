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

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import ru.jalvetor.android.inverser.core.AsyncTaskManager;
import ru.jalvetor.android.inverser.core.Buffer;
import ru.jalvetor.android.inverser.core.CustomActivity;
import ru.jalvetor.android.inverser.core.OnTaskCompleteListener;
import ru.jalvetor.android.inverser.core.Player;
import ru.jalvetor.android.inverser.core.Task;

/**
 * CompareActivity - plays back two loaded buffers, one per player button.
 */
public class CompareActivity  extends CustomActivity implements OnTaskCompleteListener
{
	/**
	 * _mAsyncTaskManager - Method for create Asynctask in your Activity, its 
	 * protect from activity restart.
	 */
	private AsyncTaskManager _mAsyncTaskManager;
	/**
	 * _gesturedetector - Detector of the touch screen gestures in applications.
	 */
	private GestureDetector _gesturedetector = null; 
	/**
	 * _pmbFirst - Original music buffer.
	 */
	private short[] _pmbFirst;
	/**
	 * _pmbSecond - Music buffer of the recording audio.
	 */
	private short[] _pmbSecond;
	/**
	 * _btnFlags - State of the player buttons: 0 - nothing plays,
	 * 1 - first player plays, 2 - second player plays.
	 */
	private int _btnFlags = 0;
	/**
	 * _buttonId - This contains Id of any Button in layout.
	 */
	private int _buttonId;
	/**
	 * _pictId - Background image id applied to _buttonId by the Handler.
	 */
	private int _pictId;
	/**
	 * _playerInstance - Object for control and playback buffers with sound 
	 * samples.
	 */
	private Player _playerInstance;
	/**
	 * _nowRecTime - Current playback second.
	 */
	private int _nowRecTime;
	/**
	 * _firstTimer - First timer of the player.
	 */
	private Timer _firstTimer;
	/**
	 * _secondTimer - Second timer of the player.
	 */
	private Timer _secondTimer;
	/**
	 * _lblText - This contains text for labels on the layout. Timer labels.
	 */
	private String _lblText;
	/**
	 * _lblTextViewId - This contains Id of any TextView in layout.
	 */
	private int _lblTextViewId;
	/**
	 * _firstBuffer - Individual buffer for load single audio sample.
	 */
	private Buffer _firstBuffer;
	/**
	 * _secondBuffer - Individual buffer for load single audio sample.
	 */
	private Buffer _secondBuffer;
	/**
	 * _firstPlayButton - This is play button object for player 1.
	 */
	private View _firstPlayButton;
	/**
	 * _secondPlayButton - This is play button object for player 2.
	 */
	private View _secondPlayButton;
	/**
	 * _phoneStateListener - Stops playback when the phone rings; unregistered in onDestroy.
	 */
	private PhoneStateListener _phoneStateListener;
	
	/**
	 * _lblHandler sets _lblText to the TextView _lblTextViewId on the UI thread.
	 * Used from the timer threads.
	 */
	private final Handler _lblHandler = new Handler() 
	{
        public void handleMessage(Message msg) 
        {
        	// Reads _lblTextViewId and _lblText when the message is handled on the UI thread; the
        	// timer tasks set both fields before each send.
        	TextView lblTextView = (TextView)findViewById(_lblTextViewId);
        	lblTextView.setText(_lblText);
        }
    };
    
	/**
	 * _btnHandler sets the background _pictId to the Button _buttonId on the UI thread.
	 * Used from the timer threads.
	 */
    private final Handler _btnHandler = new Handler() 
    {
        public void handleMessage(Message msg) 
        {
        	// Like _lblHandler, this reads _buttonId and _pictId at handling time, not at send
        	// time.
        	View btnView = findViewById(_buttonId);  
        	btnView.setBackgroundResource(_pictId);
        }
    };
		
    /**
     * Called when the activity is first created.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//Load XML layout for this Activity. And set view.
		setContentView(R.layout.compare);
		//Request garbage collection.
		System.gc();
		//Adjust margins on tall displays.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if(metrics.heightPixels >= 800)
		{
			TableLayout table = (TableLayout) findViewById(R.id.compare_TableLayout);
			TableLayout.LayoutParams lp = new TableLayout.LayoutParams(table.getLayoutParams());
			lp.setMargins(15, 16, 0, 0);
			table.setLayoutParams(lp);
		}
		//(854 - 800)/2 = 27
		if(metrics.heightPixels >= 854)
		{
			LinearLayout line = (LinearLayout) findViewById(R.id.compare_layout);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(line.getLayoutParams());
			lp.setMargins(0, 27, 0, 0);
			line.setLayoutParams(lp);
		}

		//Font
		Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/PragmaticaC-Bold.otf");
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/PragmaticaC.otf");
		//TextViews
		TextView tv1 = (TextView)findViewById(R.id.game4_title1_TextView);
		tv1.setTypeface(tf1);
		TextView tv2 = (TextView)findViewById(R.id.game4_text1_TextView);
		tv2.setTypeface(tf2);
		TextView tv3 = (TextView)findViewById(R.id.game4_title2_TextView);
		tv3.setTypeface(tf1);
		TextView tv4 = (TextView)findViewById(R.id.game4_text2_TextView);
		tv4.setTypeface(tf2);
		//Gesture action detector.
		_gesturedetector = new GestureDetector(this, this);
		_gesturedetector.setOnDoubleTapListener(this);
		//Listener for button of first player.
		_firstPlayButton = findViewById(R.id.firstPlayerPlay_Button);
		_firstPlayButton.setOnClickListener(this);
		//Listener for button of second player.
		_secondPlayButton = findViewById(R.id.secondPlayerPlay_Button);
		_secondPlayButton.setOnClickListener(this);
		//TextView for show length for the first player. 
		String bufferTime = "00:";
		TextView timer1_TextView = (TextView)findViewById(R.id.game4_player1TimerLength_TextView);
		// Same format as the playback timer, "00:" plus two-digit seconds, so 5 gives "/00:05".
		if(StaticVariables.FirstRecordSec < 10)
			bufferTime += "0"+Integer.toString(StaticVariables.FirstRecordSec);
		else
			bufferTime += Integer.toString(StaticVariables.FirstRecordSec);
		timer1_TextView.setText("/"+bufferTime);
		
		bufferTime = "00:";
		//TextView for show length for the second player. 
		TextView timer2_TextView = (TextView)findViewById(R.id.game4_player2TimerLength_TextView);
		if(StaticVariables.SecondRecordSec < 10)
			bufferTime += "0"+Integer.toString(StaticVariables.SecondRecordSec);
		else
			bufferTime += Integer.toString(StaticVariables.SecondRecordSec);
		timer2_TextView.setText("/"+bufferTime);
		//Load objects for playback from the file systems.
		_firstBuffer = new Buffer(new File(StaticVariables.AbsPath+"main.pcm"),0);
		// Both files are read on the UI thread during onCreate. Only the short arrays are kept,
		// and the Buffer objects are dropped right after.
		_firstBuffer.run();
	    _secondBuffer = new Buffer(new File(StaticVariables.AbsPath+"finish.pcm"),1);
	    _secondBuffer.run();
	    
		_pmbFirst = _firstBuffer.GetMusicBuffer();
		_pmbSecond = _secondBuffer.GetMusicBuffer();
		
		_firstBuffer = null;
		_secondBuffer = null;
		//This is AsyncTaskManager for control before and after methods of the custom Activity.
		_mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Picks up a task kept by onRetainNonConfigurationInstance before a restart;
        // getLastNonConfigurationInstance returns null when there is none.
        _mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        //Listener for PhoneStateChanged. Stops audio playback when the phone rings.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    _phoneStateListener = new PhoneStateListener() 
	    {
	        @Override
	        public void onCallStateChanged(int state, String incomingNumber) 
	        {
	            // Only the ringing state is handled. The flag is cleared first, then the running
	            // player is stopped, and the timer task then sees the stopped player and restores
	            // the button and label.
	            if(state == TelephonyManager.CALL_STATE_RINGING)
	            {
	            	//The phone is ringing.
	            	//Close the player.
	            	if(_btnFlags == 1)
	            	{
	            		_btnFlags = 0;
	            		StopFirst();
	            	}
	            	//Close the player.
	            	else if(_btnFlags == 2)
	            	{
	            		_btnFlags = 0;
	            		StopSecond();
	            	}
	            }
	        }
	    };
	    tm.listen(_phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * Unregisters the call listener, so that the system service lets go of this Activity.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(_phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	/**
	 * onRetainNonConfigurationInstance - upbind the current task from the Activity.
	 * It's return Task and assign to new Activity extends invalidate Activity.
	 * @return Task.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		return _mAsyncTaskManager.retainTask();
	}
	
	/**
	 * onTaskComplete - Finishes this Activity when the task is complete.
	 */
	@Override
	public void onTaskComplete(Task task) 
	{
		// Called when the task set up in Right completes.
		finish();
	}

	/**
	 * Handler for onClick event.
	 */
	public void onClick(View v) 
	{
		switch(v.getId()) 
		{
	      case R.id.firstPlayerPlay_Button:
	    	  // Playback needs external storage to be mounted. Otherwise only an alert is shown
	    	  // and _btnFlags stays unchanged.
	    	  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    	  {
		    	  //Only when nothing plays or the first player plays.
		    	  if(_btnFlags == 0 || _btnFlags == 1)
		    	  {
		    		if(_btnFlags == 0)
		    		{
			    		// The flag is set before PlayFirst is called, so it stays 1 even if
			    		// PlayFirst throws. Only the timer task, the ringing listener or a second
			    		// press clears it.
			    		_btnFlags = 1;
			    		try
			    		{
			    			PlayFirst();
			    		} 		
			    		catch (Exception e) 
			    		{
			    			e.printStackTrace();
			    		}
		    		}
		    		else
		    		{
			    		_btnFlags = 0;
			    		StopFirst();
		    		}
		    	  }	    		    	  
	    	  }
	    	  //SDCard not mounted
	    	  else
	    	  {
	    		  new AlertDialog.Builder(this)
	             		.setIcon(android.R.drawable.ic_dialog_alert)
	             		.setMessage(R.string.sd_alert)
	             		.setPositiveButton(R.string.ok, null)
	             		.show();
	    	  }
	          break;
	      case R.id.secondPlayerPlay_Button:
	    	  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    	  {
		    	  //Only when nothing plays or the second player plays.
		    	  if(_btnFlags == 0 || _btnFlags == 2)
		    	  {
		    		if(_btnFlags == 0) 
		    		{
		    			// The flag is set before PlaySecond is called, so it stays 2 even if
		    			// PlaySecond throws.
		    			_btnFlags = 2;
			    		try 
			    		{
			    			PlaySecond();
			    		} 
			    		catch (Exception e) 
			    		{
			    			e.printStackTrace();
			    		}
		    		}
		    		else
		    		{
			    		_btnFlags = 0;
			    		StopSecond();
		    		}
		    	  }	    		    	  
		    	  
	    	  }
	    	  //SDCard not mounted
	    	  else
	    	  {
	    		  new AlertDialog.Builder(this)
	             		.setIcon(android.R.drawable.ic_dialog_alert)
	             		.setMessage(R.string.sd_alert)
	             		.setPositiveButton(R.string.ok, null)
	             		.show();
	    	  }
	          break;
	    }
	}
	
	/**
	 * Run when user click on button named as first player.
	 * <p>
	 * Play method of the Player class generate exception, need 
	 * to encompass  try-catch block.
	 * <p>
	 * Second part of this method repaints the image on the button.
	 * Thread timer counted when player playback is ended for returning
	 * image button at start position, its means not play. Timer 
	 * checks status of player and then player ended playback,
	 * its cancel Timer thread stop and cleaning.
	 */
	public void PlayFirst() throws InterruptedException 
	{
		// Reset so that the first tick with a nonzero period updates the label; while the period
		// is still 0 the label is left as it is.
		_nowRecTime = 0;
		
		final Thread thread = new Thread(new Runnable() 
		{
		    public void run() 
		    {
		    	_buttonId = R.id.firstPlayerPlay_Button;
		    	_pictId = R.drawable.game_small_button_play_off;
		    	// The Handler reads _buttonId and _pictId when it handles the message, not when it
		    	// is sent, so both fields must be set before each send and a later write replaces
		    	// an earlier one.
		    	_btnHandler.sendEmptyMessage(0);
		    	//Timer is repeating task.
				_firstTimer = new Timer();
				TimerTask tt = new TimerTask() 
				{
				    public void run() 
				    {
				    	// Playback counts as finished once getStatus() returns false. The label
				    	// update below still runs on that tick, before the button and label are
				    	// reset.
				    	boolean stoped = false;
				    	//Set boolean status.
				    	if(_playerInstance.getStatus() == true)
				    		stoped = false;
				    	else
				    		//Player ended.
				    		stoped = true;
				    	
				    	//If time is any other, then in TextView
				    	if(_nowRecTime != _playerInstance.GetPeriod())
				    	{
					    	//Get current position for timer
					    	_nowRecTime = _playerInstance.GetPeriod();
					    	//Add current
					    	String bufferTime = "00:";
					    	String bufferSec;
							// Minutes are fixed at "00" and only the seconds are padded to two
							// digits: 7 gives "00:07", 42 gives "00:42" and 75 gives "00:75".
							if(_nowRecTime < 10)
							{
								bufferSec = "0"+Integer.toString(_nowRecTime);
								bufferTime += bufferSec;
							}
							else
							{
								bufferSec = Integer.toString(_nowRecTime);
								bufferTime += bufferSec;
							}
					    	_lblTextViewId = R.id.game4_player1Timer_TextView;
							_lblText = bufferTime;
					    	_lblHandler.sendEmptyMessage(0);
				    	}
				    	//Player ended, restart all thread, button bitmap.
				    	if(stoped)
				    	{
				    		//Set play button to its original state
					    	_buttonId = R.id.firstPlayerPlay_Button;
					    	_pictId = R.drawable.game_small_button_play1_on;
					    	_btnHandler.sendEmptyMessage(0);
				    		//Timer refresh start
				    		_lblTextViewId = R.id.game4_player1Timer_TextView;
							_lblText = "00:00";
					    	_lblHandler.sendEmptyMessage(0);
					    	// Returning the flag to 0 here lets the play buttons, Left, Right, the
					    	// back key and the menu act again after playback ends on its own.
					    	_btnFlags = 0;
					        // Cancel stops further ticks and purge drops the cancelled task from
					        // the queue. A cancelled Timer cannot be scheduled again, so each
					        // PlayFirst call creates a new one.
					        _firstTimer.cancel();
					        _firstTimer.purge();	
				    	}
				    }
				};
				// The first check runs 300 ms after scheduling and then every 200 ms. Each tick
				// reads _playerInstance, which is assigned below on the calling thread after this
				// thread starts.
				_firstTimer.schedule(tt, 300, 200);
		    }
		});
		thread.start();
		
		try 
		{
	    	// One Player field serves both buttons. Whichever player was created last is the one
	    	// that StopFirst and StopSecond reach.
	    	_playerInstance = new Player(_pmbFirst); 
	    	Thread thb = new Thread(_playerInstance);
	    	thb.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Stop first player and release it.
	 * <p>
	 * There is use some try-catch block, because methods
	 * of the Player class generate exception.
	 */
	public void StopFirst() 
	{
		// Guards a press when no player was ever created. Exceptions from stop or release are
		// printed and swallowed, so the caller's flag change stands.
		if(_playerInstance!=null)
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
	 * Method is runing when user click on the button named the second player.
	 * <p>
	 * Play method of the Player class generate exception, need 
	 * to encompass  try-catch block.
	 * <p>
	 * Second part of this method repaints the image on the button.
	 * Thread timer counted when player playback is ended for returning
	 * image button at start position, its means not play. Timer 
	 * checks status of player and then player ended playback,
	 * its cancel Timer thread stop and cleaning.
	 */
	public void PlaySecond() throws InterruptedException 
	{
		_nowRecTime = 0;
		
		final Thread thread = new Thread(new Runnable() 
		{
		    public void run() 
		    {
		    	_buttonId = R.id.secondPlayerPlay_Button;
		    	_pictId = R.drawable.game_small_button_play_off;
		    	_btnHandler.sendEmptyMessage(0);
		    	//Timer is repeating task.
				_secondTimer = new Timer();
				TimerTask tt = new TimerTask() 
				{
				    public void run() 
				    {
				    	boolean stoped = false;
				    	//Set boolean status.
				    	if(_playerInstance.getStatus() == true)
				    		stoped = false;
				    	else
				    		stoped = true;
				    	
				    	//If time is any other, then in TextView
				    	if(_nowRecTime != _playerInstance.GetPeriod())
				    	{
					    	//Get current position for timer
					    	_nowRecTime = _playerInstance.GetPeriod();
					    	//Add current
					    	String bufferTime = "00:";
					    	String bufferSec;
							if(_nowRecTime < 10)
							{
								bufferSec = "0"+Integer.toString(_nowRecTime);
								bufferTime += bufferSec;
							}
							else
							{
								bufferSec = Integer.toString(_nowRecTime);
								bufferTime += bufferSec;
							}
					    	_lblTextViewId = R.id.game4_player2Timer_TextView;
							_lblText = bufferTime;
					    	_lblHandler.sendEmptyMessage(0);
					    	
				    	}
				    	//Player ended, restart all thread, button bitmap.
				    	if(stoped)
				    	{
				    		//Set play button to its original state
					    	_buttonId = R.id.secondPlayerPlay_Button;
					    	// The second button returns to play2_on, the first to play1_on.
					    	_pictId = R.drawable.game_small_button_play2_on;
					    	_btnHandler.sendEmptyMessage(0);
				    		//Timer refresh start
				    		_lblTextViewId = R.id.game4_player2Timer_TextView;
							_lblText = "00:00";
					    	_lblHandler.sendEmptyMessage(0);
					    	_btnFlags = 0;
					        _secondTimer.cancel();
					        _secondTimer.purge();	
				    	}
				    }
				};
				// Same timing as the first player's timer: first check after 300 ms, then every
				// 200 ms.
				_secondTimer.schedule(tt, 300, 200);
		    }
		});
		thread.start();
		
		try 
		{
	    	_playerInstance = new Player(_pmbSecond); 
	    	Thread thb = new Thread(_playerInstance);
	    	thb.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Stop second playback and release the player.
	 * There is exception in the method of the PLayer class, because
	 * using some try-catch block.
	 */
	public void StopSecond() 
	{
		// Like StopFirst, this acts on whichever player was created last.
		if(_playerInstance!=null)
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
	 * When nothing plays, asks for confirmation and returns to MenuActivity.
	 */
	@Override
	public void Left() 
	{
		System.gc();
		//Click switching to new Activity.
		if(_btnFlags == 0)
		{
			// Only shown when nothing plays. The buffers are dropped only if the user confirms.
			new AlertDialog.Builder(CompareActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.exit_game_title)
				.setMessage(R.string.exit_game_text)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
				{
		    	public void onClick(DialogInterface dialog, int which) 
		    	{
			    	// Drop the sample arrays before leaving so they can be collected.
			    	_pmbFirst = null;
			    	_pmbSecond = null;
			    	Intent i = new Intent();
			    	i.setClass(CompareActivity.this, MenuActivity.class);
			    	startActivity(i);
			    	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			    	finish();	
		    	}			
			}).show();
		}
	}

	/**
	 * When nothing plays, starts GuessActivity through the AsyncTaskManager.
	 */
	@Override
	public void Right() 
	{
		// Ignored while a player runs. The buffers are dropped before the task starts, and
		// onTaskComplete then finishes this Activity.
		if(_btnFlags==0)
		{
			_pmbFirst = null;
			_pmbSecond = null;
			_mAsyncTaskManager.setupTask(new Task(getResources().getString(R.string.waitingProgressBar), CompareActivity.this, GuessActivity.class, R.anim.fade_in, R.anim.fade_out));
		}
	}
	
	/**
	 * Passes touch events to the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
        // Touches go only to the gesture detector, and its result is what the Activity reports.
        return _gesturedetector.onTouchEvent(event);
	}
	
	/**
	 * Override onKeyDown, because using this._btnFlags variable.
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// While a player runs, every key is reported unhandled without calling super. With nothing
		// playing, Back goes through Right to GuessActivity instead of the default handling.
		if(_btnFlags == 0)
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				Right();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	/************************************************************************/
	/*						M E N U   P A R T                               */
	/************************************************************************/
	 
	/**
	 * Creating the options menu.
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	//MenuInflater - Inflate menu from XML resource.
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.menu, menu);
    	return (super.onCreateOptionsMenu(menu));
    }

    /**
     * Checking menu for an touch to any icon.  
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// All menu items are ignored while a player runs. menu_back calls Right and menu_forward
    	// calls Left.
    	if(_btnFlags == 0)
    	{
	    	switch(item.getItemId()) 
	    	{
		    	case R.id.menu_back:	    		
		    		Right();
		    		return true;
		    	case R.id.menu_forward:
		    		Left();
		    		return true;
		    	case R.id.menu_help:
		    		Intent i = new Intent();
			    	i.setClass(CompareActivity.this, HelpActivity.class);
			    	startActivity(i);
			    	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		    		return true;
		    	case R.id.menu_close:
		    		//Click switching to new Activity.
		    		new AlertDialog.Builder(CompareActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
			        .setTitle(R.string.exit_game_title)
			        .setMessage(R.string.exit_game_text)
			        .setNegativeButton(R.string.cancel, null)
			        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
			        {
		                public void onClick(DialogInterface dialog, int which) 
		                {
		                	// Same confirmation path as Left: the buffers are dropped and
		                	// MenuActivity is started before this Activity finishes.
		                	_pmbFirst = null;
		                	_pmbSecond = null;
		                	Intent i = new Intent();
			    	    	i.setClass(CompareActivity.this, MenuActivity.class);
			    	    	startActivity(i);
			    	    	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			    	    	finish();
	                    }
	               }).show();
		    		return true;
	    	}	
    	}
    	return false;
     }
}
