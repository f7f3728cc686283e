/*
 * Draws a moving scene: a background bitmap drifts left while a horse, a small car and a big car
 * cross it from right to left at different speeds along its bottom edge. A thread started in init
 * calls postInvalidate about every 100 ms while the status is s_animation_start, and each onDraw
 * advances the offsets only in that status, so speed follows the frame rate. The status is
 * volatile because that thread reads it while the UI side writes it through setAnimationStatus and
 * the detach callback. Bitmaps are decoded on creation, recycled and nulled on detach, and decoded
 * again on a later attach.
 */
package com.misara.android.caraidex.customtool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.misara.android.zdj.R;

/**
 * 具体的动画处理View
 * 
 */
public class DriveAnimationView extends View implements Runnable {
	private Bitmap _bitmapBg = null;
	private Bitmap _smallCar = null;
	private Bitmap _bigCar = null;
	private Bitmap _horse = null;
	/**
	 * Offsets in pixels: _bgMove is how far the background has scrolled left; the other three are
	 * the x positions of the sprites.
	 */
	private int _bgMove = 0;
	private int _smallMove = 0;
	private int _bigMove = 0;
	private int _horseMove = 0;
	/**
	 * Pixels moved per frame while running; at roughly 10 frames a second the small car moves
	 * about 70 pixels a second.
	 */
	private int _bgStep = 1;
	private int _smallStep = 7;
	private int _bigStep = 4;
	private int _horseStep = 2;
	/**
	 * Visible width used to wrap the sprites and background; stays 480 until setAnimationWidth
	 * passes the real width.
	 */
	private int _bgWidth = 480;

	public static final int s_animation_start = 1; // 开始动画
	public static final int s_animation_pause = 2; // 暂停动画
	public static final int s_animation_stop = 3; // 关闭动画

	/**
	 * Starts paused, so nothing moves until setAnimationStatus(s_animation_start).
	 */
	private volatile int _status = s_animation_pause;

	public DriveAnimationView(Context context) {
		super(context);
		init(context);
	}

	public DriveAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DriveAnimationView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		_bitmapBg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.driverlist_bg);
		_smallCar = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_car);
		_bigCar = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.big_car);
		_horse = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.horse);
		// The thread starts here and returns only after the status becomes s_animation_stop,
		// which a detach sets.
		new Thread(this).start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attached again after a detach: the bitmaps and the thread start anew, paused.
		if (_bitmapBg == null) {
			_status = s_animation_pause;
			init(getContext());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Recycling frees each bitmap's pixel memory at once instead of waiting for the collector.
		if (!_bitmapBg.isRecycled()) {
			_bitmapBg.recycle();
			System.gc();
		}
		if (!_smallCar.isRecycled()) {
			_smallCar.recycle();
			System.gc();
		}
		if (!_bigCar.isRecycled()) {
			_bigCar.recycle();
			System.gc();
		}
		if (!_horse.isRecycled()) {
			_horse.recycle();
			System.gc();
		}
		// onDraw skips null bitmaps, and the thread ends.
		_bitmapBg = null;
		_smallCar = null;
		_bigCar = null;
		_horse = null;
		_status = s_animation_stop;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (_smallCar == null || _bitmapBg == null || _bigCar == null
				|| _horse == null)
			return;

		// Offsets advance only while running; when paused or stopped a redraw shows the scene
		// where it is.
		if (_status == s_animation_start) {
			_bgMove += _bgStep;
			_smallMove -= _smallStep;
			_bigMove -= _bigStep;
			_horseMove -= _horseStep;
		}

		// A sprite wholly past the left edge restarts 50 pixels beyond the right edge; with width
		// 480, a car 100 pixels wide jumps from -101 to 530.
		if (_smallMove < -_smallCar.getWidth()) {
			_smallMove = _bgWidth + 50;
		}
		// The background goes back to 0 before its right edge can come into view; a 1000-pixel
		// background with width 480 resets when _bgMove reaches 519.
		if (_bitmapBg.getWidth() - _bgMove <= _bgWidth + 1) {
			_bgMove = 0;
		}
		if (_bigMove < -_bigCar.getWidth()) {
			_bigMove = _bgWidth + 50;
		}
		if (_horseMove < -_horse.getWidth()) {
			_horseMove = _bgWidth + 50;
		}

		canvas.drawBitmap(_bitmapBg, -_bgMove, 0, null);

		// 画小马
		int h = _bitmapBg.getHeight() - _horse.getHeight();
		// Each sprite's y is chosen so its bottom lines up with the bottom of the background.
		canvas.drawBitmap(_horse, _horseMove, h, null);

		// 画小车
		h = _bitmapBg.getHeight() - _smallCar.getHeight();
		canvas.drawBitmap(_smallCar, _smallMove, h, null);

		// 画大车
		h = _bitmapBg.getHeight() - _bigCar.getHeight();
		canvas.drawBitmap(_bigCar, _bigMove, h, null);
	}

	/**
	 * @param width
	 *            The current width of this view.
	 */
	public void setAnimationWidth(int width) {
		// Also parks all three sprites at the right edge, so they enter from the right.
		_bgWidth = width;
		_smallMove = _bgWidth;
		_bigMove = _bgWidth;
		_horseMove = _bgWidth;
	}

	/**
	 * @param status
	 *            The current status of this view.
	 */
	public void setAnimationStatus(int status) {
		_status = status;
		// Pause and stop both send the sprites back to the right edge and redraw once;
		// postInvalidate allows the call from any thread. After stop the thread has returned, and
		// only a detach followed by an attach starts a new one.
		switch (_status) {
		case s_animation_pause:
		case s_animation_stop:
			_smallMove = _bgWidth;
			_bigMove = _bgWidth;
			_horseMove = _bgWidth;
			postInvalidate();
			break;
		case s_animation_start:
			break;
		}
	}

	/**
	 * 获得背景图的高度
	 * 
	 */
	public int getBackBGHeight() {
		// Gives 320 once the bitmaps have been released by a detach.
		return (_bitmapBg == null) ? 320 : _bitmapBg.getHeight();
	}

	@Override
	public void run() {
		// While paused the loop keeps waking every 100 ms without redrawing; it ends only on
		// s_animation_stop.
		while (true) {
			if (_status == s_animation_start) {
				postInvalidate(); // 此方法在线程中可以工作
			} else if (_status == s_animation_stop) {
				return;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt is printed and the loop goes on, so interrupting the thread does
				// not end it.
				e.printStackTrace();
			}
		}
	}
}
