/*
 * Detects a vertical swipe from raw touch events: update() must get every event, records the point
 * on ACTION_DOWN, and on ACTION_UP calls the listener when the finger ended more than 20 pixels
 * above where it started.
 */
package com.misara.android.caraidex.struct;

import android.util.Log;
import android.view.MotionEvent;

public class MyGesture {
	
	public interface OnGestureNotify {
		public void onMoveDown();
	}

	private OnGestureNotify _notify;
	private float _startX, _startY;
	private float _endX, _endY;
	
	public MyGesture(OnGestureNotify notify) {
		
		_notify = notify;
	}
	
	public void update(MotionEvent ev) {
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			_startX = ev.getX();
			_startY = ev.getY();
			Log.d("onTouch", "Down x:" + _startX + " y:" + _startY);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			_endX = ev.getX();
			_endY = ev.getY();
			// Screen y grows downward, so start 300 and end 250 gives -50 and fires; a move of
			// exactly 20 pixels does not.
			if ((_endY - _startY) < -20) {
				_notify.onMoveDown();
			}
			Log.d("onTouch", "Up x:" + _endX + " y:" + _endY);
		}
	}
}
