/*
 * Splits a loaded main recording into five-second segments and walks the user through them in
 * order: play the whole recording, play the current segment, then record a take of that segment
 * into its own file and move to the next one. onCreate loads the sample array from main.pcm and
 * derives the segment count, segment lengths and labels from its sample count. Buttons, a
 * ringing-call listener, the menu and the back key all read or set the single _btnFlags mode, so
 * only one of full playback, part playback or recording runs at a time. Each run starts a Player
 * or Recorder on its own thread, plus a Timer that polls it and posts label and button-image
 * changes to handlers.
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

import java.io.File;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import ru.jalvetor.android.inverser.core.AsyncTaskManager;
import ru.jalvetor.android.inverser.core.Buffer;
import ru.jalvetor.android.inverser.core.CustomActivity;
import ru.jalvetor.android.inverser.core.OnTaskCompleteListener;
import ru.jalvetor.android.inverser.core.Player;
import ru.jalvetor.android.inverser.core.Recorder;
import ru.jalvetor.android.inverser.core.Task;

// ОБРАТИ ВНИМАНИЕ НА ТО, ЧТО РЕКОРДС ДАУН НЕ ПРОИСХОДИТ В ЭТО КЛАССЕ ПРИ ДОБАВЛЕНИИ НОВОЙ ЗАПИСИ
public class SegmentRecordActivity extends CustomActivity implements OnTaskCompleteListener{
	
	    // общий класс управления задачами 
		private AsyncTaskManager _mAsyncTaskManager;
    
		// обработчик жестов
		private GestureDetector _gesturedetector = null;
		
		// буфер
		private Buffer _bufferInstance;
		
		// массив для хранения основной записи
		private short []_mb;
		
		//Класс проигрывателя.
		private Player _playerInstance;
		
		/**
		 * _segm1 shows the number of the current segment and _segm2 the total count; both are set
		 * in onCreate, and _segm1 is later changed through _lblHandler2.
		 */
		private TextView _segm1;
		private TextView _segm2;
		
		// длина основной записи - в элементах массива _mb
		private int _recordLen;
		// длина основной записи - в секундах
		private int _recordLenInSecond;
		
		// длина под-записи - в элементах массива _mb
		private int _segmentRecLength;
		// длина под-записи - в секундах
		private int _segmentRecLengthInSecond;
		
		
		//Класс записывальщика.
		private Recorder _recorderInstance;
		
		/**
		 * There is one Timer per mode; each is created on a helper thread when its mode starts,
		 * and it cancels itself once the player or recorder it polls reports a stop.
		 */
		private Timer _fullPlayTimer;
		private Timer _partPlayTimer;
		private Timer _recTimer;
		
		/**
		 * Holds the last second count posted to a timer label; the polling tasks post a label
		 * update only when the player's or recorder's period differs from it. Both play modes
		 * reset it to 0 when they start.
		 */
		private int _nowRecTime;
		/**
		 * _pictId and _buttonId are written just before each _btnHandler message and read only
		 * when the handler runs, so the handler applies whichever pair is current at that moment.
		 */
		private int _pictId;
		private int _buttonId;
		
		/**
		 * These are kept to register this activity as their click listener; onClick tells them
		 * apart by view id.
		 */
		private View _fullPlayButton;
  		private View _playButton;
  		private View _recordButton;
		
		//признак окончания записи всех отрезков
		private boolean _recordingFinish = false;
		
		// флаг - активность кнопок/ состояние кнопок
		private int _btnFlags = 0;
		
		// число под-записей основной записи
		private int _audioSegmentsCount = 1;
		// какой отрезок записываем сейчас?
		private int _actualAudioSegment = 1;
		
		// поток записи
		private Thread _recordThread = null;
		
		/**
		 * Set when part playback starts, and cleared when a recording is stopped by the button or
		 * by a call; onClick refuses to record while it is false, so each take must follow a
		 * listen of its segment.
		 */
		private boolean _isListenedPart = false;
		
		// Stops playing and recording on a call; unregistered in onDestroy.
		private PhoneStateListener _phoneStateListener;
		
	
		//Хэндлер, для работы с потоком кнопки.
		final private Handler _btnHandler = new Handler() {
			// A no-argument Handler is bound to the looper of the thread that builds it, here the
			// activity's main thread, so timer and helper threads route every view change through
			// these handlers.
			public void handleMessage(Message msg) {
				View button = findViewById(_buttonId);
				button.setBackgroundResource(_pictId);
			}
		};

		/**
		 * A second text and id pair, used only for the segment-number label, so it does not
		 * overwrite _lblText and _lblTextViewId while a timer is posting.
		 */
		private String _lblText2;
		private int _lblTextViewId2;
		
		//Хэндлер для обновления метки номера текущего отрезка.
		final private Handler _lblHandler2 = new Handler() {
			public void handleMessage(Message msg) {
				TextView txtView = (TextView) findViewById(_lblTextViewId2);
				txtView.setText(_lblText2);
			}
		};

		
		private String _lblText;
		private int _lblTextViewId;
		
		//Хэндлер для обновления текстовых меток таймеров.
		final private Handler _lblHandler = new Handler() {
			public void handleMessage(Message msg) {
				TextView txtView = (TextView) findViewById(_lblTextViewId);
				txtView.setText(_lblText);
			}
		};
		
		/**
		 * Обработчик для выполнений задачки в фоне.
		 * @param task - класс выполнения.
		 */
		@Override
		public void onTaskComplete(Task task) {
			// Ends this screen when the task given to _mAsyncTaskManager completes, such as the
			// one GoGoGo sets up.
			finish();
		}
		
		/**
		 * Создание активности.
		 */
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.partrec);
			
			// Asks for a collection just before the whole recording is loaded into memory below.
			System.gc();
			
			// позиционирование игровых интерфейсных элементов для андроидов с пачками пиксельчиков
			DisplayMetrics displayMetrics = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	
			// Taller screens get extra top margins. A height of 854 or more passes both checks, so
			// such screens receive the 800-pixel margins and also the partrec_layout margin.
			if (displayMetrics.heightPixels >= 800){
				LinearLayout ll = (LinearLayout)findViewById(R.id.LinearLayout01);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ll.getLayoutParams());
				lp.setMargins(0, 15, 0, 0);
				ll.setLayoutParams(lp);
				
				TableLayout tbl = (TableLayout)findViewById(R.id.partPlayAndRec_TableLayout);
				TableLayout.LayoutParams tblp = new TableLayout.LayoutParams( tbl.getLayoutParams());
				tblp.setMargins(42, 15, 0, 0);
				tbl.setLayoutParams(tblp);
			}
			
			if (displayMetrics.heightPixels >= 854){
				LinearLayout ll = (LinearLayout)findViewById(R.id.partrec_layout);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ll.getLayoutParams());
				lp.setMargins(0, 27, 0, 0);
				ll.setLayoutParams(lp);
			}
			

			//Здесь тип шрифта устанавливается.
			Typeface typefaceB = Typeface.createFromAsset(getAssets(), "fonts/PragmaticaC-Bold.otf");
			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/PragmaticaC.otf");
			
			TextView tv = (TextView) findViewById(R.id.game2_title1_TextView);
			tv.setTypeface(typefaceB);
			TextView tv1 = (TextView) findViewById(R.id.game2_text1_TextView);
			tv1.setTypeface(typeface);
			TextView tv2 = (TextView) findViewById(R.id.game2_title2_TextView);
			tv2.setTypeface(typefaceB);
			TextView tv3 = (TextView) findViewById(R.id.game2_text2_TextView);
			tv3.setTypeface(typeface);
			TextView tv4 = (TextView) findViewById(R.id.game2_text3_TextView);
			tv4.setTypeface(typeface);
			_segm1 = (TextView) findViewById(R.id.segm1_TextView);
			_segm1.setTypeface(typeface);
			_segm2 = (TextView) findViewById(R.id.segm2_TextView);
			_segm2.setTypeface(typeface);
			
			// onTouchEvent hands every touch to this detector, with the activity itself receiving
			// the gesture and double-tap callbacks.
			_gesturedetector = new GestureDetector(this,this);
			_gesturedetector.setOnDoubleTapListener(this);
			
			//Устанавливаем страуктуру обработчика для кнопки.
			_fullPlayButton = findViewById(R.id.backPlayOnPartActivity_Button);
			_fullPlayButton.setOnClickListener(this);
			_playButton = findViewById(R.id.partPlay_Button);
			_playButton.setOnClickListener(this);
			_recordButton = findViewById(R.id.partRecord_Button);
			_recordButton.setOnClickListener(this);

			// main.pcm is read synchronously by calling run() here on the main thread; only the
			// resulting sample array is kept, and the Buffer is dropped right after.
			_bufferInstance = new Buffer(new File(StaticVariables.AbsPath+"main.pcm"), 1);
			_bufferInstance.run();
			
			_mb = _bufferInstance.GetMusicBuffer();
			
			// The length is counted in samples, not bytes, and every segment bound below indexes
			// _mb with this unit.
			_recordLen = _mb.length;
			
			_bufferInstance = null;
			
			TextView txtView= (TextView) findViewById(R.id.game2_fullTimerLength_TextView);
			
			//Приводим тип и отбрасываем дробную часть секунд.
			_recordLenInSecond = new BigDecimal((double)_recordLen/StaticVariables.SampleRate).setScale(0,BigDecimal.ROUND_DOWN).intValue();
			
			// Seconds are floored, then raised by one if more than 599 samples are left over: a
			// recording of 5*SampleRate+600 samples reads as 6 s, while one with 500 extra samples
			// reads as 5 s.
			if (_recordLen%StaticVariables.SampleRate > 599){
				_recordLenInSecond++;
			}
			
			String sec;
			// Labels use a 00:ss form with a leading zero below ten seconds; the minutes part is
			// always written as 00.
			if (_recordLenInSecond < 10){
				sec = "0"+Integer.toString(_recordLenInSecond);
			}
			else{
				sec = Integer.toString(_recordLenInSecond);
			}
			
			sec = "00:"+sec;
			
			txtView.setText("/"+sec);
			
			// Segments are fixed at five seconds, and _segmentRecLength is the same span in
			// samples.
			_segmentRecLengthInSecond = 5;
			_segmentRecLength = _segmentRecLengthInSecond*StaticVariables.SampleRate;
			
			// The count is the ceiling of the seconds divided by five: 12 s gives 3 segments, 10 s
			// gives 2 and 4 s gives 1. When the segment length is 0, the guard skips this and the
			// count stays at 1.
			if (_segmentRecLength > 0){
				// сколько записей разбито_audioSegmentsCount;
				_audioSegmentsCount = new BigDecimal((double)_recordLenInSecond/(_segmentRecLengthInSecond)).setScale(0,BigDecimal.ROUND_CEILING).intValue();
			}
			
			_segm1.setText("1");
			_segm2.setText(Integer.toString(_audioSegmentsCount));
			
			txtView = (TextView) findViewById(R.id.game2_partTimerLength_TextView);
			// With a single segment, the part-length label shows the full length; otherwise it
			// shows five seconds until UpdateLastSegmentTime replaces it when the last segment is
			// reached.
			if (_audioSegmentsCount == 1){
				txtView.setText("/"+sec);
			}
			else{
				if (_segmentRecLengthInSecond < 10){
					txtView.setText("/00:0"+Integer.toString(_segmentRecLengthInSecond));
				}
				else{
					txtView.setText("/00:"+Integer.toString(_segmentRecLengthInSecond));
				}
				
			}
			
			// Hands any task kept across a configuration change, as returned by
			// onRetainNonConfigurationInstance, to the new manager.
			_mAsyncTaskManager = new AsyncTaskManager(this, this);
	        _mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
			
			//Следим за состоянием телефона для прерывания проигрывания.
			TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
			// Each stop call below only asks the player or recorder to stop; the matching polling
			// timer then restores the button image and labels.
			_phoneStateListener = new PhoneStateListener() {
						public void onCallStateChanged(int state, String incomingNumber) {
							// On a ringing call, whatever mode _btnFlags holds is stopped, and the
							// flag is returned to 0 before the stop call.
							if(state == TelephonyManager.CALL_STATE_RINGING) {
								if (_btnFlags == 1){
									_btnFlags = 0;
									StopPlayingFullRecord();
								}
								else if (_btnFlags == 2){
									_btnFlags = 0;
									StopActualPart();
								}
								if (_btnFlags == 3){
										_isListenedPart = false;
										_btnFlags = 0;
										StopRecording();
								}
							}
						}
					};
			telephonyManager.listen(_phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);			
		}
		
		/**
		 * Unregisters the call listener, so that the system service lets go of this screen.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
			telephonyManager.listen(_phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		
		/**
		 * Сохранение объекта для передачи его при повороте устройства.
		 */
		public Object onRetainNonConfigurationInstance() {
	        // Pairs with handleRetainedTask in onCreate, which picks this object up in the
	        // recreated activity.
	        return _mAsyncTaskManager.retainTask();
	    }
		
		/**
		 *Обработчик нажатия на кнопку.
		 *@param v - это интерфейсный параметр для работы. Когда вызывается метод setOnClickListener, то его вызов.
		 */
		public void onClick (View v){

			// Each button toggles only its own mode: from idle (0) it starts the mode, and while
			// that mode is active it stops it. In any other mode the click does nothing, and with
			// no mounted SD card an alert is shown instead.
			switch(v.getId()){
		
			case R.id.backPlayOnPartActivity_Button:
				
				//Проверяет наличие доступной SD Card. 
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					if (_btnFlags == 0 || _btnFlags == 1){
					
					if (_btnFlags == 0){
						// The flag is set before playback starts, so the other buttons, the keys
						// and the menu are locked at once.
						_btnFlags = 1;					
						try {
							PlayFullRecord();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					else{
						_btnFlags = 0;
						StopPlayingFullRecord();
					}
				}
			}
				
			else{
				//Предупреждаем о появлении ошибки.
				new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.sd_alert)
					.setPositiveButton(R.string.ok, null)
					.show();
			}
				
				break;
				
			case R.id.partPlay_Button:
				//Проверяет наличие доступной SD Card. 
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					if (_btnFlags == 0 || _btnFlags == 2){
						if (_btnFlags == 0){
							_btnFlags = 2;	
							// Marking the part as listened when playback starts is what unlocks
							// the record button once this playback ends or is stopped.
							_isListenedPart = true;
							try {
								PlayActualPart();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						else{
							_btnFlags = 0;
							StopActualPart();
						}
					}
				}
					
				else{
					//Предупреждаем о появлении ошибки.
					new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.sd_alert)
						.setPositiveButton(R.string.ok, null)
						.show();
				}
				
				
				break;

			case R.id.partRecord_Button:
				
				//Проверяет наличие доступной SD Card. 
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					if (_btnFlags == 0 || _btnFlags == 3){
						if (_btnFlags == 0){
							// для того, чтобы просто запись не включала
							if (!_isListenedPart){
								//Предупреждаем, что отрезок ещё не прослушан.
								new AlertDialog.Builder(this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(R.string.notListened_alert)
									.setPositiveButton(R.string.ok, null)
									.show();
									// This break leaves the switch, so the flag stays 0 and no
									// recording starts.
									break;
							}
							// Setting flag 3 before StartRecording locks the other buttons for the
							// whole take.
							_btnFlags = 3;
							
							StartRecording();
						}
						else{
							// The recorder is only asked to stop here; the recording timer then
							// sees the stop, restores the button and moves to the next segment.
							// Clearing _isListenedPart means the next segment must be played
							// before it can be recorded.
							_isListenedPart = false;
							_btnFlags = 0;
							StopRecording();
						}
					}
				}
					
				else{
					//Предупреждаем о появлении ошибки.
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
		 * Plays the whole _mb on a Player thread. A helper thread swaps the button image and
		 * starts a timer that first runs after 300 ms and then every 200 ms, posting the elapsed
		 * seconds. When the player reports it has finished, the timer restores the image, resets
		 * the label to 00:00, sets _btnFlags back to 0 and cancels itself.
		 */
		public void PlayFullRecord() throws InterruptedException{
			_nowRecTime = 0;
			
			final Thread threadChangeBtn = new Thread(new Runnable() {
				  
				  public void run() {
					  
					  _buttonId = R.id.backPlayOnPartActivity_Button;
	  
						//Подмена кнопки
						_pictId = R.drawable.big_play_button_on;
						_btnHandler.sendEmptyMessage(0);
						
						_fullPlayTimer = new Timer();
						TimerTask task = new TimerTask(){

							@Override
							public void run() {
								
								String sec;
								boolean stoped = false;
								
								//Если проигрыватель закончил работу.
								if(_playerInstance.getStatus() == false){
									stoped = true;
								}
								
								if (_nowRecTime != _playerInstance.GetPeriod()){
									_nowRecTime = _playerInstance.GetPeriod();
									
									if (_nowRecTime < 10){
										sec = "0"+Integer.toString(_nowRecTime);
									}
									else{
										sec = Integer.toString(_nowRecTime);
									}
									
									_lblTextViewId = R.id.game2_fullTimer_TextView;
			  						_lblText = "00:"+sec;
			  						_lblHandler.sendEmptyMessage(0);  						
								}
								
								//Если проигрыватель закончил работу.
								if(stoped){
									
									_buttonId = R.id.backPlayOnPartActivity_Button;
	  
									//Подмена кнопки
									_pictId = R.drawable.big_play_button_off;
									_btnHandler.sendEmptyMessage(0);
									
									_lblTextViewId = R.id.game2_fullTimer_TextView;
			  								_lblText = "00:00";
			  								_lblHandler.sendEmptyMessage(0);
			  								
									_btnFlags = 0;
									
									// Cancelling from inside run stops all later runs of this
									// timer; purge then drops the cancelled task from its queue.
									_fullPlayTimer.cancel();
									_fullPlayTimer.purge();
								}
							}
						};
						// _playerInstance is assigned on the calling thread after this helper
						// starts, so the first poll relies on the 300 ms delay for the new player
						// to be in place.
						_fullPlayTimer.schedule(task, 300, 200);
						
					}
				});
				
				threadChangeBtn.start();

				try{

					// If creating or starting the player fails, the error is only printed.
					_playerInstance = new Player(_mb);
					Thread thb = new Thread(_playerInstance);
					thb.start();
				}
				catch (Exception e){
					e.printStackTrace();
				}
		}

		/**
		 * Метод для обрыва проигрывания на полном отрезке записи.
		 */
		public void StopPlayingFullRecord(){

	  		//Если проигрыватель был инициализирован.
	  		if (_playerInstance != null){
	  			try{
	  				_playerInstance.stop();
					_playerInstance.release();
				}
				catch (Exception e){
					e.printStackTrace();
				}
	  		}
		}
		
		/**
		 * Воспроизведение текущей записи.
		 */
		public void PlayActualPart() throws InterruptedException{
		
			_nowRecTime = 0;
			
			final Thread threadChangeBtn = new Thread(new Runnable() {
				  public void run() {
					  
					  _buttonId = R.id.partPlay_Button;
	  
						//Подмена кнопки
						_pictId = R.drawable.game_small_play_button_on;
						_btnHandler.sendEmptyMessage(0);
						_partPlayTimer = new Timer();
						TimerTask task = new TimerTask(){

							@Override
							public void run() {
								String sec;
								boolean stoped = false;
								
								//Если проигрыватель закончил работу.
								if(_playerInstance.getStatus() == false){
									stoped = true;
								}
								if (_nowRecTime != _playerInstance.GetPeriod()){
									_nowRecTime = _playerInstance.GetPeriod();
									if (_nowRecTime < 10){
										sec = "0"+Integer.toString(_nowRecTime);
									}
									else{
										sec = Integer.toString(_nowRecTime);
									}
									_lblTextViewId = R.id.game2_partTimer_TextView;
			  						_lblText = "00:"+sec;
			  						_lblHandler.sendEmptyMessage(0);   						
								}
								if(stoped){
									_buttonId = R.id.partPlay_Button;
	  
									//Подмена кнопки
									_pictId = R.drawable.game_small_play_button_off;
									_btnHandler.sendEmptyMessage(0);
									_lblTextViewId = R.id.game2_partTimer_TextView;
			  								_lblText = "00:00";
			  								_lblHandler.sendEmptyMessage(0);
			  								
									_btnFlags = 0;
									_partPlayTimer.cancel();
									_partPlayTimer.purge();
								}  								
							}
						};
						_partPlayTimer.schedule(task, 300, 100);
					}
				});
				threadChangeBtn.start();
			
				// For example, if SampleRate were 8000, a segment would be 40000 samples long, and
				// segment 2 would span indexes 40000 to 79999, giving an array of 40000.
				int start = (_actualAudioSegment-1)*_segmentRecLength;
				int end = _actualAudioSegment*_segmentRecLength-1;
				
				short pmb[] = new short[end-start+1];
				
				// The slice is stretched to the end of the recording when its computed end passes
				// that end, when there is only one segment, or when the current segment is the
				// last one. In every other case it keeps its five-second bounds.
				if ((end>_recordLen)||(_audioSegmentsCount==1) || (_audioSegmentsCount==_actualAudioSegment)){
					// Here end becomes an exclusive bound, so the slice length is _recordLen -
					// start. For 5*SampleRate+600 samples in 2 segments, the last slice holds 600
					// samples.
					end = _recordLen;
					pmb = new short[end-start];
				}
				
				int j = 0;
				
				
				try{
					// The slice is copied sample by sample; any index error is caught below and
					// printed, and in that case no new player is started.
					for (int i=start; i<start+pmb.length; i++){
						pmb[j]=_mb[i];
						j++;	
					}
				
	
					_playerInstance = new Player(pmb);
					Thread thb = new Thread(_playerInstance);
					thb.start();
			}
			catch(Exception e){
				
				e.printStackTrace();
			}
		}
		
		/**
		 * Метод для обрыва проигрывания на текущем отрезке записи.
		 */
		public void StopActualPart(){
			// Only stops and releases the player; the part timer ends by itself once the player
			// reports it has finished.
			if (_playerInstance != null){
				try{
					_playerInstance.stop();
					_playerInstance.release();
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		
		
		/**
		 * Метод для начала записи
		 */
		public void StartRecording(){
			if (_actualAudioSegment <= _audioSegmentsCount){
								
				_recordingFinish = false;
				
				_lblTextViewId = R.id.game2_recTimer_TextView;
				_lblText = "00:00";
				_lblHandler.sendEmptyMessage(0);
				
				// When the last segment is being recorded, the run is marked finished and the
				// count is published to StaticVariables.RecordsCount as the take begins, not when
				// it ends.
				if (_actualAudioSegment == _audioSegmentsCount){
					_recordingFinish = true;
					StaticVariables.RecordsCount = _audioSegmentsCount;
				}
				
				final Thread threadChangeBtn = new Thread(new Runnable() {
					  
					  public void run() {
						  //Идентификатор кнопки, для которой будет произведена подмена изображения 
						  _buttonId = R.id.partRecord_Button;
		  
							//Подмена кнопки
							_pictId = R.drawable.game_small_stop_button_on;
							_btnHandler.sendEmptyMessage(0);
							// суём нить изменения таймера в запись
							
							_recTimer = new Timer();
							TimerTask task = new TimerTask(){
	
								@Override
								public void run() {
									String sec;
									boolean stoped = false;
									
									//Если запись остановлена.
									if(_recorderInstance.GetIsStop() == true){
										stoped = true;
									}
									if (_nowRecTime != _recorderInstance.GetPeriod()){
										_nowRecTime = _recorderInstance.GetPeriod();
										if (_nowRecTime < 10){
											sec = "0"+Integer.toString(_nowRecTime);
										}
										else{
											sec = Integer.toString(_nowRecTime);
										}
										_lblText = "00:"+sec;
										_lblTextViewId = R.id.game2_recTimer_TextView;
				  						_lblHandler.sendEmptyMessage(0);   						
									}
									
									if(stoped){
										// The timer is cancelled first, so no later tick runs
										// after the recorder reference is cleared below; the
										// current run still completes.
										_recTimer.cancel();
										
										//Идентификатор кнопки, для которой будет произведена подмена изображения 
		  								_buttonId = R.id.partRecord_Button;
		  								
		  								//Подмена кнопки
		  								_pictId = R.drawable.game_small_rec_button_off;
		  								_btnHandler.sendEmptyMessage(0);
									
		  								try {
											// This 300 ms pause happens on the timer thread, after
											// the image swap and before the recorder is dropped
											// and the segment advanced.
											Thread.sleep(300);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
		  								
		  								_recorderInstance = null;
		  								
		  								// The segment advances only after the recorder reports a
		  								// stop, so the segment index that named the file stays
		  								// current for the whole take.
		  								UpdateLastSegmentTime();
		  								
		  								_btnFlags = 0;
		  								_recTimer.purge();
									}
								}
							};
							_recTimer.schedule(task, 300, 100);
						}
	
	
				});
				threadChangeBtn.start();
				// Each segment gets its own file partN.pcm in the same folder as main.pcm, so
				// recording a segment again overwrites only that segment's file.
				_recorderInstance = new Recorder(new File(StaticVariables.AbsPath+"part"+_actualAudioSegment+".pcm"),10);
				// The previous thread reference is simply dropped before the new recorder thread
				// is created; that earlier thread is not joined.
				if(_recordThread != null){
					_recordThread = null;
				}
				
				_recordThread = new Thread(_recorderInstance);
				_recordThread.start();
				
			}
		}
		
		/**
		 * Метод для остановки записи.
		 */
		public void StopRecording(){
			if (_recorderInstance != null){
				_recorderInstance.StopRecording();
			}
		}
		
		
		/**
		 * On a separate thread, moves to the next segment unless the current one is already the
		 * last. When the new segment is the last one, the part-length label is set to its
		 * remaining seconds: with 12 s and 3 segments, reaching segment 3 gives 12 - 5*2 = 2,
		 * shown as "/00:02".
		 */
		private void UpdateLastSegmentTime(){
			if (_actualAudioSegment != _audioSegmentsCount){
				Thread lastSegmentThread = new Thread(new Runnable() {
		            @Override
		            public void run() {
		            	_actualAudioSegment += 1;
		            	
		            	String sec;

		            	if (_actualAudioSegment == _audioSegmentsCount){
		            		_lblTextViewId = R.id.game2_partTimerLength_TextView;
		            		
		            		int temp = _recordLenInSecond-_segmentRecLengthInSecond*(_actualAudioSegment - 1);
		            		
		            		if (temp < 10){
								sec = "/00:0"+Integer.toString(temp);
							}
							else{
								sec = "/00:"+Integer.toString(temp);
							}
		            		
		            		_lblText = sec;
		            		_lblHandler.sendEmptyMessage(0);
		            	}
		            	// The segment number goes through the second handler pair, so it does not
		            	// clash with timer label updates.
		            	_lblTextViewId2 = R.id.segm1_TextView;
						_lblText2 = Integer.toString(_actualAudioSegment);
						_lblHandler2.sendEmptyMessage(0);
					
		            }
		        });
		        lastSegmentThread.start();
			}
		}
		
		
		/**
		 * Goes forward only when idle, and only if StaticVariables.RecordsCount is positive
		 * (StartRecording sets it when the last segment's take begins) or the last segment is
		 * current with _recordingFinish set. Otherwise an alert reports that not all segments are
		 * recorded.
		 */
		public void Left(){
			if (_btnFlags == 0){
				if (StaticVariables.RecordsCount > 0){
					GoGoGo();
				}
				else if ((_actualAudioSegment == _audioSegmentsCount) && _recordingFinish){
					GoGoGo();
				}
				else{
					//Предупреждаем, что ещё не все отрезки записаны.
					new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.game2_alert1)
						.setPositiveButton(R.string.ok, null)
						.show();
				}
			}
		}
		
		// запуск на проигрывание своих записей
		private void GoGoGo(){
			// Drops the sample array reference, stores the segment count for the next screen, and
			// hands a Task for GuessActivity to the manager; onTaskComplete then finishes this
			// screen.
			_mb = null;
			StaticVariables.RecordsCount = _audioSegmentsCount;
			_mAsyncTaskManager.setupTask(new Task(getResources().getString(R.string.waitingProgressBar), this, GuessActivity.class,
																		R.anim.fade_in,R.anim.fade_out));
		}
		
		
		/**
		 * Goes back to FullRecordActivity and finishes this screen, but only when no mode is
		 * active.
		 */
		public void Right(){
			if (_btnFlags == 0){
				_mb = null;
				Intent intent = new Intent();
				intent.setClass(this, FullRecordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
				finish();
			}
		}
		
		
		/**
		 * Определяет был ли сделан свайп.
		 */
		@Override 
		public boolean onTouchEvent(MotionEvent me) { 
			// The gesture detector's result is returned as the touch handling result.
			return _gesturedetector.onTouchEvent(me); 
		}
		
		/**
		 * Обработчик нажатий кнопок.
		 */
		public boolean onKeyDown (int keyCode, KeyEvent event){
			boolean flg;
			
			// While any mode is active, every key returns false without reaching super, so back
			// and the other keys have no effect. When idle, back goes to FullRecordActivity
			// through Right.
			if (_btnFlags == 0){
				
				//Если была нажата кнопка назад.
				if (keyCode == KeyEvent.KEYCODE_BACK){			
					Right();
					flg = true;
				}
				else{
					flg = super.onKeyDown(keyCode, event);
				}
			}
			else {
				flg = false;
			}
			return flg;
		}
		
		/**
		 * Установка инфлейтера для верхнего меню.
		 */
		public boolean onCreateOptionsMenu(Menu menu) {
		    MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.menu, menu);
		    return super.onCreateOptionsMenu(menu);
		}

		/**
		 *Обработчик для элементов верхнего меню.
		 */
		public boolean onOptionsItemSelected (MenuItem item){
			// Menu items act only when idle; while a mode is active, every item returns false and
			// nothing happens.
			if (_btnFlags == 0){
				switch (item.getItemId()) {
					//Если это кнопка Back.
					case R.id.menu_back:
						Right();
						return true;
		
					//Если это кнопка Forward.
					case R.id.menu_forward:
						Left();
						return true;
		
					//Если это Help.
					case R.id.menu_help:
		
						//Открываем другую активность.
						Intent intent = new Intent();
						intent.setClass(this, HelpActivity.class);
						startActivity(intent);
			
						overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
		
						return true;
					
					//Если это Close.
					case R.id.menu_close:
		
						//Предупреждаем о необратимости действия.
						new AlertDialog.Builder(this)
				          .setIcon(android.R.drawable.ic_dialog_alert)
				          .setTitle(R.string.exit_game_title)
				          .setMessage(R.string.exit_game_text)
				          .setNegativeButton(R.string.cancel, null)
				          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int whichButton) {
				            	  
				            	  // The sample array reference is dropped before switching to
				            	  // MenuActivity and finishing this screen.
				            	  _mb = null;
				            	  
				 				 //После предупреждения переключаемся на активность меню.
								Intent intent = new Intent();
								intent.setClass(SegmentRecordActivity.this, MenuActivity.class);
								startActivity(intent);
							
								overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
								finish();
				              }
						}).show();
		
						return true;
				}
			}
			return false;
			}
}
