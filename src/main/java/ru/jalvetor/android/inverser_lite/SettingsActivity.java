/*
 * Shows a settings screen: on creation it shows the sample rate and two record lengths in text
 * views and sets the tip checkbox from saved preferences, and on stop it writes the lengths and
 * the checkbox state back to the same preferences file. The back key, the back menu item, Left and
 * Right each finish the activity with a fade transition. Touch events go to a gesture detector
 * that uses this activity as both its gesture and double-tap listener.
 */
package ru.jalvetor.android.inverser_lite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.jalvetor.android.inverser.core.CustomActivity;

public class SettingsActivity extends CustomActivity implements View.OnClickListener {

	private GestureDetector _gesturedetector = null;
	private int _segmentLenInt = 0;
	private int _maxRecLenInt = 0;
	private TextView _maxRecLen;
	private TextView _segmentLen;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        
        System.gc();
        
        _maxRecLen = (TextView)this.findViewById(R.id.maxRecLen_TextView);
        _segmentLen = (TextView)this.findViewById(R.id.segmentLength_TextView);
        
        TextView srtv = (TextView)findViewById(R.id.sampleRate_TextView);
        srtv.setText(Integer.toString(StaticVariables.SampleRate));
        
        _gesturedetector = new GestureDetector(this, this);
        _gesturedetector.setOnDoubleTapListener(this);
        
        LoadParams();
    }
	
	protected void onStop() {
		super.onStop();
		
		SaveParams();
	};
	
	private void SaveParams() {
		SharedPreferences settings = getSharedPreferences(StaticVariables.PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// After LoadParams these text views hold "15" and "5", so those are the numbers stored
		// here.
		editor.putInt("MaxRecordLength", Integer.parseInt((String) _maxRecLen.getText()));
		editor.putInt("SegmentRecordLength", Integer.parseInt((String) _segmentLen.getText()));
		// is showing tip checkbox
		CheckBox chB = (CheckBox)findViewById(R.id.showTip_CheckBox);
		// The checkbox state is saved on every stop, so the next LoadParams restores whatever the
		// user left it at.
		if (chB.isChecked()) {
			editor.putBoolean("ShowTip", true);
		} else {
			editor.putBoolean("ShowTip", false);
		}
		editor.commit();
	}
	
	private void LoadParams() {
		SharedPreferences settings = getSharedPreferences(StaticVariables.PREFS_NAME, MODE_PRIVATE);

		// Lengths are fixed values, not read from preferences
		_maxRecLenInt = 21;
		_segmentLenInt = 5;
		
		// 21 - 6 gives the shown maximum of 15.
		_maxRecLenInt = _maxRecLenInt - 6;
		_maxRecLen.setText(Integer.toString(_maxRecLenInt));
		_segmentLen.setText(Integer.toString(_segmentLenInt));
		
		CheckBox cb = (CheckBox)findViewById(R.id.showTip_CheckBox);
		// Defaults to true when no ShowTip value has been saved yet, so the tip checkbox starts
		// checked.
		cb.setChecked(settings.getBoolean("ShowTip", true));
	}
	
	public void onClick(View v) {
	}
	
	/** Вызывается при нажатии клавиши */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	CloseActivity();
        	res = true;
        	break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	break;
        case KeyEvent.KEYCODE_VOLUME_UP:
        	break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
        	break;
        case KeyEvent.KEYCODE_DPAD_UP:
        	break;
        // Thumb buttons and left/right D-pad presses are consumed with no action, so the base
        // class never receives them.
        case KeyEvent.KEYCODE_BUTTON_THUMBL:
        	res = true;
        	break;
        case KeyEvent.KEYCODE_BUTTON_THUMBR:
        	res = true;
        	break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        	res = true;
        	break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        	res = true;
        	break;
        default:
        	break;
        }
        
        // Keys not consumed above, including volume and up/down D-pad keys, fall through to the
        // default handling.
        if (!res) {
        	res = super.onKeyDown(keyCode, event);
        }
        
        return res;
    }
    
    public boolean onTrackballEvent(MotionEvent event) {
    	// Purely horizontal trackball moves (raw Y zero, raw X nonzero) are consumed and ignored;
    	// all other trackball events go to the base class.
    	if (event.getAction()==MotionEvent.ACTION_MOVE &&
    			event.getRawY()==0 && event.getRawX()!=0) {
    			return true;
    	}
    	return super.onTrackballEvent(event);
    }
    
	public void Left() {
		CloseActivity();
	}
	
	public void Right() {
		CloseActivity();
	}
    
    public boolean onTouchEvent(MotionEvent evt) {
    	// Every touch is routed through the detector, and its result decides whether the event
    	// counts as consumed.
    	return _gesturedetector.onTouchEvent(evt);
    }
    
    // --------------------------------------------------------
	// MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.menu_lite, menu);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_back:
        	CloseActivity();
        	return true;
        }
        // Items other than menu_back are reported as unhandled without calling the base class.
        return false;
    }
    
    private void CloseActivity() {
    	// The fade animations are set right after finish so they replace the default exit
    	// transition.
    	finish();
    	overridePendingTransition (R.anim.fade_in, R.anim.fade_out);
    }
}
