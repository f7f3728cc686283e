/*
 * The same toggling item as UseCarCheckBox, but based on a RelativeLayout inflated from
 * usecar_checkbox2 and with its own listener interface that receives this class. A click on the
 * item row flips the state, swaps the image background and then notifies the listener if one is
 * set; setCheck changes state and image without notifying. getValue reports the number passed to
 * setContent while checked and 0 otherwise.
 */
package com.misara.android.caraidex.customtool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misara.android.zdj.R;

/**
 * 用车CheckBox2
 * 
 */
public class UseCarCheckBox2 extends RelativeLayout {
	private RelativeLayout _layoutItem;
	private ImageView _imageCheck;
	private TextView _textContent;
	private int _value = 0;
	private boolean _isCheck;
	private UseCarCheckBoxChange _onChange;

	public interface UseCarCheckBoxChange {
		public void onCheckChange(UseCarCheckBox2 view);
	}

	public void setOnChangeNotify(UseCarCheckBoxChange ch) {
		_onChange = ch;
	}

	public UseCarCheckBox2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UseCarCheckBox2(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.usecar_checkbox2, this);
		_layoutItem = (RelativeLayout) findViewById(R.id.usecarcb_layout_item);
		_imageCheck = (ImageView) findViewById(R.id.usecarcb_image_check);
		_textContent = (TextView) findViewById(R.id.usecarcb_text_content);
		_isCheck = false;
		// _listener is set by its field initializer before the constructor body runs, so it is not
		// null here despite being declared below.
		_layoutItem.setOnClickListener(_listener);
	}

	private OnClickListener _listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			_isCheck = !_isCheck;
			if (_isCheck)
				_imageCheck.setBackgroundResource(R.drawable.selected_);
			else
				_imageCheck.setBackgroundResource(R.drawable.unselect_);

			if (_onChange != null)
				_onChange.onCheckChange(UseCarCheckBox2.this);
		}
	};

	/**
	 * 是否选中
	 * 
	 */
	public boolean isCheck() {
		return _isCheck;
	}

	/**
	 * 获得值
	 * 
	 */
	public int getValue() {
		// After setContent("B", icon, 3) this gives 3 when checked and 0 when not, so a value of 0
		// looks the same as unchecked.
		return isCheck() ? _value : 0;
	}

	/**
	 * 设置值
	 * 
	 * @param content
	 *            显示的内容
	 * @param resId
	 *            显示Image的id
	 * @param value
	 *            对应的值
	 */
	public void setContent(String content, int resId, int value) {
		_textContent.setText(content);
		// Resource id 0 in the top slot shows no icon; the other slots are always cleared.
		_textContent.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
		_value = value;
	}

	/**
	 * Updates state and image only; the change listener is not called, so callers must react to
	 * their own changes.
	 */
	public void setCheck(boolean check) {
		_isCheck = check;
		if (_isCheck) {
			_imageCheck.setBackgroundResource(R.drawable.selected_);
		} else {
			_imageCheck.setBackgroundResource(R.drawable.unselect_);
		}
	}
}
