/*
 * A ScrollView that takes over a touch gesture only when its own interception agrees and the
 * gesture reads as mainly vertical. The direction locks: after one horizontal-leaning scroll step,
 * _canScroll stays false until ACTION_UP resets it.
 */
package com.misara.android.caraidex.customtool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 纵向ScrollView，只拦截竖向滑动
 * 
 */
public class VerticalScrollView extends ScrollView {
	private boolean _canScroll = true;
	private GestureDetector _gestureDetector;

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_gestureDetector = new GestureDetector(new YScrollDetector());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			_canScroll = true;
		}
		// Because of the short-circuit, the detector sees only events for which the ScrollView
		// itself would intercept.
		return super.onInterceptTouchEvent(ev)
				&& _gestureDetector.onTouchEvent(ev);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (_canScroll) {
				// A step of 3 pixels across and 5 down keeps scrolling allowed; 5 across and 3
				// down blocks it for the rest of the gesture.
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					_canScroll = true;
				} else {
					_canScroll = false;
				}
			}
			return _canScroll;
		}
	}
}
