package ru.jalvetor.android.inverser.core;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of every screen: it listens to the screen's GestureDetector and its buttons, and turns a
 * fling into Left() (swipe to the left, forward), Right() (back), Up() or Down().
 */
public class CustomActivity extends Activity
		implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, View.OnClickListener {

	public void Left() {
	}

	public void Right() {
	}

	public void Up() {
	}

	public void Down() {
	}

	public void onClick(View v) {
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (Math.abs(dx) >= Math.abs(dy)) {
			if (dx < 0) {
				Left();
			} else {
				Right();
			}
		} else {
			if (dy < 0) {
				Up();
			} else {
				Down();
			}
		}
		return true;
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
