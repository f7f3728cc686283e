/*
 * A title bar that inflates its own layout and exposes a left button, a right button and a title
 * text view for callers to set up. The constructors look up the three children once, and every
 * setter then works on those cached references and does nothing if a lookup gave null. Each button
 * has two modes: a text mode that resets its size to wrap content and may add a side icon, and an
 * image-only mode that makes it a square with the image as background and clears its text. Text
 * mode does not reset a background that image mode set earlier.
 */
package com.misara.android.caraidex.customtool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misara.android.zdj.R;

import zenvetra.library.common.utils.CommonFun;

/**
 * 自定义标题控件
 */
public class CustomTitle extends LinearLayout {
	private Button _btnLeft;
	private Button _btnRight;
	private TextView _textTitle;

	public CustomTitle(Context context) {
		super(context);
		initView(context);
	}

	public CustomTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Inflating with this view as root adds the layout's views as children, so the findViewById
	 * calls below search that layout; an id missing from custom_title leaves its field null.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.custom_title, this);

		_btnLeft = (Button) findViewById(R.id.title_btn_left);
		_btnRight = (Button) findViewById(R.id.title_btn_right);
		_textTitle = (TextView) findViewById(R.id.title_text_title);
	}

	/**
	 * 得到左边Button
	 * 
	 */
	public Button getLeftButton() {
		return _btnLeft;
	}

	/**
	 * 得到右边Button
	 * 
	 */
	public Button getRightButton() {
		return _btnRight;
	}

	/**
	 * 得到大标题TextView
	 * 
	 */
	public TextView getTitle() {
		return _textTitle;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 *            字符串
	 */
	public void setTitle(String title) {
		if (_textTitle != null)
			_textTitle.setText(title);
	}

	/**
	 * 设置左边Button 显示文字,可带左侧图标
	 * 
	 * @param content
	 * @param leftID
	 *            左侧图标的资源id, 0表示不显示
	 */
	public void setLeftButton(String content, int leftID) {
		if (_btnLeft != null) {
			// The cast requires the button to sit inside a RelativeLayout; going back to
			// WRAP_CONTENT undoes the square size that the image-only overload sets.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _btnLeft
					.getLayoutParams();
			params.height = LayoutParams.WRAP_CONTENT;
			params.width = LayoutParams.WRAP_CONTENT;
			_btnLeft.setLayoutParams(params);

			// Makes the button shown again even after hideLeftButton set it to GONE.
			_btnLeft.setVisibility(View.VISIBLE);
			_btnLeft.setText(content);
			// The left icon gets fixed bounds instead of its intrinsic size, and
			// setCompoundDrawables draws it at those bounds; with 0 any icon set before stays in
			// place.
			if (leftID != 0) {
				Drawable img = getResources().getDrawable(leftID);
				img.setBounds(0, 0, 19, 31);
				_btnLeft.setCompoundDrawables(img, null, null, null);
				_btnLeft.setCompoundDrawablePadding(10);
			}
		}
	}

	/**
	 * 设置左边Button 只显示图形的情况, 按钮成正形
	 * 
	 * @param imgRSID
	 */
	public void setLeftButton(int imgRSID) {
		if (_btnLeft != null) {
			_btnLeft.setVisibility(View.VISIBLE);
			_btnLeft.setBackgroundResource(imgRSID);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _btnLeft
					.getLayoutParams();
			// The height comes from CommonFun.dip2px for 30, and the width copies it so the button
			// is square.
			params.height = CommonFun.dip2px(getContext(), 30);
			params.width = params.height;
			_btnLeft.setLayoutParams(params);

			_btnLeft.setText("");// 清除文字
		}
	}

	/**
	 * 设置右边Button 只显示图形的情况, 按钮成正形
	 * 
	 * @param imgRSID
	 */
	public void setRightButton(int imgRSID) {
		if (_btnRight != null) {
			_btnRight.setVisibility(View.VISIBLE);
			_btnRight.setBackgroundResource(imgRSID);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _btnRight
					.getLayoutParams();
			params.height = CommonFun.dip2px(getContext(), 30);
			params.width = params.height;
			_btnRight.setLayoutParams(params);

			_btnRight.setText("");// 清除文字
		}
	}

	/**
	 * 设置右边Button 显示文字,可带右侧图标
	 * 
	 * @param content
	 * @param rightID
	 *            右侧图标的资源id, 0表示不显示
	 */
	public void setRightButton(String content, int rightID) {
		if (_btnRight != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _btnRight
					.getLayoutParams();
			params.height = LayoutParams.WRAP_CONTENT;
			params.width = LayoutParams.WRAP_CONTENT;
			_btnRight.setLayoutParams(params);

			_btnRight.setVisibility(View.VISIBLE);
			_btnRight.setText(content);
			if (rightID != 0) {
				Drawable img = getResources().getDrawable(rightID);
				// Unlike the left icon, the right icon keeps its intrinsic size.
				img.setBounds(0, 0, img.getIntrinsicWidth(),
						img.getIntrinsicHeight());
				_btnRight.setCompoundDrawables(null, null, img, null);
				_btnRight.setCompoundDrawablePadding(10);
			}
		}
	}

	/**
	 * 左边Button 隐藏
	 */
	public void hideLeftButton() {
		// GONE rather than INVISIBLE, so the button takes no space; any set method for this button
		// shows it again.
		if (_btnLeft != null) {
			_btnLeft.setVisibility(View.GONE);
		}
	}

	/**
	 * 右边Button 隐藏
	 */
	public void hideRightButton() {
		if (_btnRight != null) {
			_btnRight.setVisibility(View.GONE);
		}
	}
}
