/*
 * Shows a tip screen over a blurred background, built from R.layout.tip with a custom font and, on
 * tall displays, extra top margins. A swipe in any direction, the back key, or any other key saves
 * whether the tip should show again. The swipes and the back key also close the screen with a
 * fade. The choice is stored as the ShowTip boolean in the shared preferences named
 * StaticVariables.PREFS_NAME, and it is true unless the checkbox is ticked. Touches go through a
 * GestureDetector whose listeners are this activity itself, and the four direction methods
 * override CustomActivity.
 */
package ru.jalvetor.android.inverser.core;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.jalvetor.android.inverser_lite.R;
import ru.jalvetor.android.inverser_lite.StaticVariables;

public class TipTranslucentBlurActivity extends CustomActivity {

	private GestureDetector _gesturedetector = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		setContentView(R.layout.tip);

		setRequestedOrientation(90);

		_gesturedetector = new GestureDetector(this, this);
		_gesturedetector.setOnDoubleTapListener(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Displays at least 800 pixels tall get top margins of 70 and 30 pixels on the two layout
		// blocks; shorter screens keep the margins from the layout file.
		if (displaymetrics.heightPixels >= 800){

			LinearLayout ll1 = (LinearLayout)findViewById(R.id.layout01);
			// Copying the current params keeps width and height, so only the margins change.
			LinearLayout.LayoutParams mll1 = new LinearLayout.LayoutParams(
					ll1.getLayoutParams());
			mll1.setMargins(0, 70, 0, 0);
			ll1.setLayoutParams(mll1);

			LinearLayout ll2 = (LinearLayout)findViewById(R.id.layout02);
			LinearLayout.LayoutParams mll2 = new LinearLayout.LayoutParams(
					ll2.getLayoutParams());
			mll2.setMargins(0, 30, 0, 0);
			ll2.setLayoutParams(mll2);
		}

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/PragmaticaC.otf");

		TextView tv1 = (TextView) findViewById(R.id.tip1);
		tv1.setTypeface(tf);

        TextView tv2 = (TextView) findViewById(R.id.tip2);
        tv2.setTypeface(tf);

		TextView tv4 = (TextView) findViewById(R.id.tip_checkBox);
		tv4.setTypeface(tf);


    }
	
	//Save Parameters
    private void SaveParam() {
    	

    	CheckBox chB = (CheckBox) findViewById(R.id.tip_checkBox);
    	
    	SharedPreferences settings = getSharedPreferences(StaticVariables.PREFS_NAME, MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	// Ticked means do not show again, so ShowTip stores the inverse of the checkbox.
    	if (chB.isChecked() ){
    	editor.putBoolean("ShowTip", false);
    	}
    	else {
    	editor.putBoolean("ShowTip", true);
    	}
    	// commit writes synchronously, so the saved choice is in place before finish() closes the
    	// screen.
    	editor.commit();
    
    	
    }

	@Override
	public void Up() {
		SaveParam(); 
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void Down() {
		SaveParam(); 
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	@Override
	public void Left() {
		SaveParam(); 
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	@Override
	public void Right() {
		SaveParam(); 
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector, and its result is returned, so touches it does
		// not handle report false.
		return this._gesturedetector.onTouchEvent(event); 
	}
	
	//Key Press Event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
		// Saves on every key, not only back; other keys then fall through to the default handling,
		// and the screen stays open.
		SaveParam(); 
		boolean result;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
	        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	        result = true;
	    }
	    else {
	        result = super.onKeyDown(keyCode, event); 
	    }
	    
	    return result;
	}

}
