/*
 * Shows help text in the app's regular and bold fonts and closes with a fade on the Back key, the
 * menu back item or the Left and Right actions. onCreate fetches each help TextView and sets its
 * face. The gesture detector gets every touch through dispatchTouchEvent, with this activity as
 * listener. Left and Right, overridden from CustomActivity, both finish the screen.
 */
package ru.jalvetor.android.inverser_lite;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import ru.jalvetor.android.inverser.core.CustomActivity;

public class HelpActivity extends CustomActivity
{
// Переменные ---------------------------------------------------------
	private TextView 			_tv;
	private GestureDetector 	_gesturedetector = null;

// Старт --------------------------------------------------------------
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/PragmaticaC.otf");
        Typeface tfb = Typeface.createFromAsset(getAssets(), "fonts/PragmaticaC-Bold.otf");
	
    	// Bold goes to views 2, 4, 95 and 98; the rest get the regular face.
    	_tv = (TextView)findViewById(R.id.help_TextView1);
    	_tv.setTypeface(tf);
    	_tv = (TextView)findViewById(R.id.help_TextView2);
    	_tv.setTypeface(tfb);
    	_tv = (TextView)findViewById(R.id.help_TextView3);
    	_tv.setTypeface(tf);
    	_tv = (TextView)findViewById(R.id.help_TextView4);
    	_tv.setTypeface(tfb);
    	_tv = (TextView)findViewById(R.id.help_TextView5);
    	_tv.setTypeface(tf);
    	_tv = (TextView)findViewById(R.id.help_TextView6);
    	_tv.setTypeface(tf);
    	_tv = (TextView)findViewById(R.id.help_TextView7);
    	_tv.setTypeface(tf);
    	_tv = (TextView)findViewById(R.id.help_TextView91);
    	_tv.setTypeface(tf);
    	_tv = (TextView)findViewById(R.id.help_TextView92);
    	_tv.setTypeface(tf);
    	_tv = (TextView)findViewById(R.id.help_TextView93);
    	_tv.setTypeface(tf);
    	_tv = (TextView)findViewById(R.id.help_TextView94);
    	_tv.setTypeface(tf);
    	_tv = (TextView)findViewById(R.id.help_TextView95);
    	_tv.setTypeface(tfb);
    	_tv = (TextView)findViewById(R.id.help_TextView96);
    	_tv.setTypeface(tf);
    	_tv = (TextView)findViewById(R.id.help_TextView97);
    	_tv.setTypeface(tf);
    	_tv = (TextView)findViewById(R.id.help_TextView98);
    	_tv.setTypeface(tfb);
    	_tv = (TextView)findViewById(R.id.help_TextView99);
    	_tv.setTypeface(tf);
		
		// The detector reports to this activity, both for gestures and for double taps.
		_gesturedetector = new GestureDetector(this, this);
        _gesturedetector.setOnDoubleTapListener(this);
	}
	
	@Override
	public void Left()
	{
		// The transition is overridden right after finish(), so closing uses the fade animation.
		finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	public void Right()
	{
		finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	// The ScrollView takes every touch, so the detector sees each one before it does.
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) { _gesturedetector.onTouchEvent(event); return super.dispatchTouchEvent(event); }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes with a fade and reports the key handled; any other key goes to the
		// superclass.
		boolean rez = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            	finish();
            	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
            default: rez = super.onKeyDown(keyCode, event);
        }
       
        return rez;
    }

// Event MENU  ================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_lite, menu);	
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Only menu_back is handled; any other item returns false.
		boolean rez = false;
		
		switch (item.getItemId()) 
		{
	    	case R.id.menu_back:
	    	{
	    		finish();
	        	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				return true;
	    	}
		}
        return rez;
	}
}
