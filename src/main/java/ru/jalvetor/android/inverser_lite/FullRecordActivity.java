/*
 * Runs a timed audio-recording screen. A tap on the record button checks that external storage is
 * mounted, asks before replacing an earlier take, then starts a Recorder on its own thread that
 * writes main.pcm under StaticVariables.AbsPath. A Timer polls that recorder every 100 ms and
 * hands the timer text and button image to two main-thread Handlers through shared fields; when
 * recording stops it stores the shown seconds in StaticVariables.FirstRecordSec. Left moves on to
 * SegmentRecordActivity through an AsyncTaskManager task, while Right, the Back key and the menu's
 * close items offer a way back to MenuActivity. An incoming call stops a running recording.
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
import android.widget.TextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import ru.jalvetor.android.inverser.core.AsyncTaskManager;
import ru.jalvetor.android.inverser.core.CustomActivity;
import ru.jalvetor.android.inverser.core.OnTaskCompleteListener;
import ru.jalvetor.android.inverser.core.Recorder;
import ru.jalvetor.android.inverser.core.Task;

public class FullRecordActivity extends CustomActivity
		implements OnTaskCompleteListener{
	
	private GestureDetector _gesturedetector = null;
	/**
	 * _startRecordFlag is true from an accepted tap until the recording stops or the overwrite
	 * question is declined, and while set it blocks Left, Right and every menu item; _isDownButton
	 * makes onClick ignore taps for about a second after each handled tap.
	 */
	private boolean _startRecordFlag = false, _recordingFinish = false, _isDownButton = false;
	public Recorder _recorderInstance;
	private TextView _timerView;
	private Timer _timer, _buttonDownTimer;
	/**
	 * _buttonId and _buttonPictureId are written before each message to _buttonHandler, which
	 * reads them on the main thread to swap the button background.
	 */
	private int _nowRecTime, _buttonId, _buttonPictureId;
	private Thread _recordThread;
	private View _recordButton;
	private AsyncTaskManager _mAsyncTaskManager;
	/**
	 * Written by the polling timer thread and read by _timerTextHandler, which puts it into the
	 * timer view.
	 */
	private String _timerText;
	private PhoneStateListener _phoneStateListener;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.fullrec);
	    System.gc();
	    
	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    final int SCREEN_HEIGHT = displaymetrics.heightPixels;
	    
	    // Tall screens get extra margins; at 854 pixels or more both adjustments apply, so
	    // LinearLayout01 is shifted 75 left and 15 down and fullrec_layout 27 down.
	    if(SCREEN_HEIGHT >= 800){
	    	LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout01);
		    LinearLayout.LayoutParams layoutParams;
		    layoutParams = new LinearLayout.LayoutParams(ll.getLayoutParams());
	        layoutParams.setMargins(75, 15, 0, 0);
	        ll.setLayoutParams(layoutParams);
	    }
	    
	    if(SCREEN_HEIGHT >= 854){
	    	LinearLayout ll = (LinearLayout) findViewById(R.id.fullrec_layout);
		    LinearLayout.LayoutParams layoutParams;
		    layoutParams = new LinearLayout.LayoutParams(ll.getLayoutParams());
	        layoutParams.setMargins(0, 27, 0, 0);
	        ll.setLayoutParams(layoutParams);
	    }
	    
	    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/PragmaticaC-Bold.otf");
		Typeface fontRegular = Typeface.createFromAsset(getAssets(), "fonts/PragmaticaC.otf");
		TextView tv = (TextView) findViewById(R.id.game1_title1_TextView);
		tv.setTypeface(font);
		tv = (TextView) findViewById(R.id.game1_text1_TextView);
		tv.setTypeface(fontRegular);
		tv = (TextView) findViewById(R.id.game1_title2_TextView);
		tv.setTypeface(font);
		tv = (TextView) findViewById(R.id.game1_text2_TextView);
		tv.setTypeface(fontRegular);
		
		_timerView = (TextView) findViewById(R.id.game1_timer_TextView);
		_timerView.setTypeface(fontRegular);
	    
		// Create an instance of our Gesture Detector and pass it the 
        // GestureListener instance.
        _gesturedetector = new GestureDetector(this, this);
        // This line sets this class as the OnDoubleTapListener for clicking events.  
        _gesturedetector.setOnDoubleTapListener(this);
        
        _recordButton = findViewById(R.id.fullRecord_Button);
		_recordButton.setOnClickListener(this);
		
        // Shows the length of an earlier take as "00:ss", so 7 seconds gives "00:07" and 12 gives
        // "00:12"; with no earlier take the layout's own text stays.
        if(StaticVariables.FirstRecordSec != 0){
			String val = "00:";
			if(StaticVariables.FirstRecordSec < 10){
				val += "0" + Integer.toString(StaticVariables.FirstRecordSec);
			}else{
				val += Integer.toString(StaticVariables.FirstRecordSec);
			}
			_timerView.setText(val);
		}
        
        _mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Hands the object returned by onRetainNonConfigurationInstance before a configuration
        // change back to the manager, so a task already set up by GoGoGo carries over to the new
        // instance.
        _mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        _phoneStateListener = new PhoneStateListener() {
        	
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Stop recording when an incoming call rings
                if(state == TelephonyManager.CALL_STATE_RINGING) {
                    _startRecordFlag = false;
                    // StopRecord checks for a null recorder, so a ringing call while nothing
                    // records has no effect beyond clearing the flag.
                    StopRecord();
                }
            }
        };
        
        tm.listen(_phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/** Unregisters the call listener, so that the system service lets go of this screen. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(_phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
	    return _mAsyncTaskManager.retainTask();
	}
	
	public void onTaskComplete(Task task) {
	    finish();
	}
  
	public void onClick(View v) {
		
		// Taps arriving while the debounce flag is set are dropped entirely, including a tap meant
		// to stop recording.
		if(!_isDownButton){
			switch (v.getId()) {
		    case R.id.fullRecord_Button:{
		    	
		    	if(!_startRecordFlag){
		    		
		    		String state = Environment.getExternalStorageState();

					// Recording starts only with mounted external storage; otherwise a dialog is
					// shown and the flag stays false.
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						_startRecordFlag = true;
						
						StartRecord();
					} else {
					   
						new AlertDialog.Builder(this)
		    	        .setIcon(android.R.drawable.ic_dialog_alert)
		    	        .setMessage(R.string.sd_alert)
		    	        .setPositiveButton(R.string.ok, null)
		    	        .show();
		    		}
		    	}
		    	else{
		    		// A second tap stops the recorder; the polling timer then sees the stop and
		    		// does the remaining cleanup.
		    		_startRecordFlag = false;
		    		StopRecord();
		    	}
		    	
		    	// Ignore further clicks for a short while
		    	_isDownButton = true;
		        _buttonDownTimer = new Timer(); 
		    	TimerTask task = new TimerTask()
		    	{	
		    		public void run(){
		    			_isDownButton = false;
		    			_buttonDownTimer.cancel();
		    			_buttonDownTimer.purge();
		    			_buttonDownTimer = null;
		    		}
		    	};
		    	// The flag is cleared on the timer's own thread after 995 ms, and the timer is
		    	// then discarded so the next tap creates a fresh one.
		    	_buttonDownTimer.schedule(task, 995);
		    	break;
		    }
			}
		}
	}
	
	/**
	 * Deletes each entry listed directly in AbsPath; nothing happens when that path is not a
	 * directory.
	 */
	private void removeFiles(){
		
		File theDir = new File(StaticVariables.AbsPath);
		if (theDir.isDirectory())
		{
		    for (File f : theDir.listFiles())
		    {
		    	f.delete();
		    }
		}
	}
	
	private void StartRecord(){
		
		_nowRecTime = 0;
		// An earlier recording exists, so ask before overwriting. OK clears the files and counters
		// and calls StartRecord again. With FirstRecordSec now 0, that call takes the else branch.
		// Cancel, Back or a tap outside undoes the _startRecordFlag set in onClick.
		if(StaticVariables.FirstRecordSec != 0){
			
			new AlertDialog.Builder(FullRecordActivity.this)
    	        .setIcon(android.R.drawable.ic_dialog_alert)
    	        .setMessage(R.string.game1_question1)
    	        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    	
    	        	public void onClick(DialogInterface dialog, int which) {
    	        		
    	        		_recorderInstance = null;
    					
    	        		//remove previous files
    	        		StaticVariables.FirstRecordSec = 0;
    	        		removeFiles();
    	        		StaticVariables.RecordsCount = 0;
    	        		StartRecord();
    	            }
    	        })
    	        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    	        	
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					_startRecordFlag = false;
    				}
    			})
    	        .setOnCancelListener(new DialogInterface.OnCancelListener() {
    	        	
    				// Back or a tap outside the question cancels it as the Cancel button does.
    				public void onCancel(DialogInterface dialog) {
    					_startRecordFlag = false;
    				}
    			})
    	        .show();
		}
		else{
			
			_timerView.setText("00:00");
			_recordingFinish = false;
			
			// This thread only posts the "on" button image and sets up the polling timer; the
			// recorder itself runs on _recordThread below.
			new Thread(new Runnable(){
				
				public void run(){
				
					_buttonId = R.id.fullRecord_Button;
					_buttonPictureId = R.drawable.game_rec_button_on;
					_buttonHandler.sendEmptyMessage(0);
					
					_timer = new Timer(); 
					TimerTask task = new TimerTask()
					{	
						public void run(){
							
							String sec;
							boolean stoped = false;
							// The stop state is read before the period, so the last period shown
							// is always refreshed once more before the stop handling below runs.
							if(_recorderInstance.GetIsStop()){
								
								stoped = true;
							}
							
							// A new text is posted only when the recorder's period changed, so
							// most 100 ms polls post nothing.
							if(_nowRecTime != _recorderInstance.GetPeriod()){
								
								_nowRecTime = _recorderInstance.GetPeriod();
								if(_nowRecTime < 10){
									
									sec = "0" + Integer.toString(_nowRecTime);
								}
								else{
									
									sec = Integer.toString(_nowRecTime);
								}
								
								_timerText = "00:" + sec;
								_timerTextHandler.sendEmptyMessage(0);
							}
							
							if(stoped){
								
								_timer.cancel();
								// The whole-second quotient drops any part second. When the count
								// shown has not passed that quotient and more than 599 units are
								// left over, the part second counts as one more. For example, with
								// SampleRate 8000 and GetSampleCount() 40600 the quotient is 5 and the
								// remainder 600, so a shown 5 becomes 6.
								if(_nowRecTime <= _recorderInstance.GetSampleCount()/StaticVariables.SampleRate &&
										_recorderInstance.GetSampleCount()%StaticVariables.SampleRate > 599){
									
									_nowRecTime++;
									if(_nowRecTime < 10){
										
										sec = "0" + Integer.toString(_nowRecTime);
									}
									else{
										
										sec = Integer.toString(_nowRecTime);
									}
									
									_timerText = "00:" + sec;
									_timerTextHandler.sendEmptyMessage(0);
								}
								
								_buttonId = R.id.fullRecord_Button;
								_buttonPictureId = R.drawable.game_rec_button_off;
								_buttonHandler.sendEmptyMessage(0);
								
								// The shown seconds become FirstRecordSec, which later makes Left
								// proceed and makes the next StartRecord ask before overwriting.
								StaticVariables.FirstRecordSec = _nowRecTime;
								_recorderInstance = null;
								_startRecordFlag = false;
								_timer.purge();
							}
						}
					};
					// The task reads _recorderInstance, which StartRecord assigns after starting
					// this thread; the first poll waits 300 ms, then polls repeat every 100 ms.
					_timer.schedule(task, 300, 100);
				}
			}).start();

			// Output goes to main.pcm under AbsPath, so AbsPath is expected to end with a path
			// separator.
			_recorderInstance = new Recorder(
					new File(
							StaticVariables.AbsPath + "main.pcm"),
								15);
			
			if(_recordThread != null){
				_recordThread = null;
			}
			_recordThread = new Thread(_recorderInstance);
			_recordThread.start();
		}
		
	}
	
	protected void StopRecord(){
		
		if(_recorderInstance != null){
			
			_recorderInstance.StopRecording();
		}
	}
	
	@Override
	public void Left() {
		// Nothing happens while recording; with no stored take and _recordingFinish unset the user
		// only gets an alert, otherwise GoGoGo starts the move on.
		if(!_startRecordFlag){
			
			if(StaticVariables.FirstRecordSec == 0){
				
				if(!_recordingFinish){
					new AlertDialog.Builder(this)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setMessage(R.string.game1_alert1)
				    .setPositiveButton(R.string.ok, null)
				    .show();
				}
				else{
					
					GoGoGo();
				}
			}
			else{
				
				GoGoGo();
			}
		}
	}
	
	@Override
	public void Right() {
		// Reached also from the Back key; the exit question is offered only when no recording is
		// running.
		if(!_startRecordFlag){
			
			new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setTitle(R.string.exit_game_title)
		    .setMessage(R.string.exit_game_text)
		    .setNegativeButton(R.string.cancel, null)
		    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	
                	// Dropping the recorder reference before leaving; the activity is finished
                	// after MenuActivity is started with a fade.
                	_recorderInstance = null;
                	
        			Intent intent = new Intent();
        	    	intent.setClass(FullRecordActivity.this, MenuActivity.class);
        	    	startActivity(intent);
        	    	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        	    	finish();
                }
            })
		    .show();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
        // All touches go to the gesture detector, whose result decides whether the event counts as
        // handled.
        return this._gesturedetector.onTouchEvent(event);
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			// Returning true consumes Back, so the default finish does not happen and the exit
			// question decides instead.
			Right();
			return true;
		}
		else{
			
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	/*
	 * Event Handling for Individual menu item selected
	 * Identify single menu item by it's id
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// While recording, every menu item is ignored and false is returned.
		if(!_startRecordFlag){
			switch (item.getItemId()) {
	    	        
	    	case R.id.menu_close:
	    	case R.id.menu_back:
	    		
				new AlertDialog.Builder(this)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setTitle(R.string.exit_game_title)
			    .setMessage(R.string.exit_game_text)
			    .setNegativeButton(R.string.cancel, null)
			    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	
	                	_recorderInstance = null;
	                	
	        			Intent intent = new Intent();
	        	    	intent.setClass(FullRecordActivity.this, MenuActivity.class);
	        	    	startActivity(intent);
	        	    	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	        	    	finish();
	                }
	            })
			    .show();
				return true;
	    	case R.id.menu_forward:
	    		
	    		Left();
	    		return true;
	    	case R.id.menu_help:
	    		Intent intent = new Intent();
				intent.setClass(this, HelpActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Built on the main thread during construction, so its messages run there; the timer threads
	 * use it because views may only be changed on that thread.
	 */
	private final Handler _buttonHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
        	
        	View tmpButton = findViewById(_buttonId);
    		tmpButton.setBackgroundResource(_buttonPictureId);
        }
    };
    
    /**
     * Same main-thread role as _buttonHandler, for the timer text written into _timerText.
     */
    private final Handler _timerTextHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
        	
        	TextView tv = (TextView)findViewById(R.id.game1_timer_TextView);
        	tv.setText(_timerText);
        }
    };

	private void GoGoGo(){
		
		// The task shows the waiting text and is expected to open SegmentRecordActivity with
		// fades; onTaskComplete finishes this screen when it ends.
		_recorderInstance = null;
		_mAsyncTaskManager.setupTask(new Task(getResources().getString(R.string.waitingProgressBar), this, SegmentRecordActivity.class, 
				R.anim.fade_in, R.anim.fade_out));
	}
}
