/*
 * Builds a title bar by inflating the custom_title layout into itself and keeping references to a
 * title row (left button, title text, right button) and a separate no-network row. Construction
 * shows the title row and hides the no-network row. After that, callers change each part through
 * the setters or take the TextViews from the getters. Each button has two modes: text with an
 * optional icon sized to wrap its content, or a 30dp square background image with no text. Each
 * setter resets the size for its own mode.
 */
package zenvetra.library.common.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zenvetra.library.common.R;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

public class CustomTitle extends LinearLayout
{
	/**
	 * Row that holds both buttons and the title; setBackgroundColor and setTitleVisible act on
	 * this row, not on the outer layout.
	 */
	private RelativeLayout	_layoutItem;
	private TextView		_btnLeft;
	private TextView		_btnRight;
	private TextView		_textTitle;
	
	/**
	 * Separate row for the no-network notice, hidden at construction until setNoNetworkVisible
	 * shows it.
	 */
	private LinearLayout	_layoutNoNetwork;
	private TextView		_textNetworkDesc;
	
    /**
     * 构造方法
     */
	public CustomTitle(Context context) {
		super(context);
		initView(context);
	}
	public CustomTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 初始化组件
	 * @param context 上下文
	 */
	private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below only work after this line.
        inflater.inflate(R.layout.custom_title, this);
        _layoutItem = (RelativeLayout) findViewById(R.id.title_layout_item);
        _btnLeft = (TextView) findViewById(R.id.title_text_left);
        _btnRight = (TextView) findViewById(R.id.title_text_right);
        _textTitle = (TextView) findViewById(R.id.title_text_title);
        _layoutItem.setVisibility(View.VISIBLE);
        _layoutNoNetwork =(LinearLayout)findViewById(R.id.title_layout_nonetwork);
        _textNetworkDesc = (TextView)findViewById(R.id.title_text_networkdesc);
        _layoutNoNetwork.setVisibility(View.GONE);
	}
	/**
	 * 设置背景色
	 * @param backgroudColor 背景色
	 */
	@Override
	public void setBackgroundColor(int backgroudColor) {
		// Colors only the inner title row, so the no-network row and the outer layout keep their
		// own background.
		_layoutItem.setBackgroundColor(backgroudColor);
	}
	
	/**
	 * 显示或隐藏标题栏
	 * 
	 * @param visible 是否显示
	 */
	public void setTitleVisible(int visible) {
		// Takes a View visibility constant such as View.VISIBLE or View.GONE, not a boolean.
		_layoutItem.setVisibility(visible);
	}
	
	/**
	 * 设置无网络栏目是否可见以及显示的内容
	 * 
	 * @param visible 是否显示
	 * @param content 显示内容
	 */
	public void setNoNetworkVisible(int visible, String content) {
		_layoutNoNetwork.setVisibility(visible);
		// A null or empty content leaves the previous notice text in place, so passing an empty
		// string toggles visibility alone.
		if(!StringUtils.isNullOrEmpty(content)) {
			_textNetworkDesc.setText(content);
		}
	}
	
	/**
	 * 获取标题左侧按钮设置（关闭按钮、后退按钮）
	 * 
	 * @return 标题左侧按钮
	 */
	public TextView getLeftButton() {
	    return _btnLeft;
	}
    /**
     * 获取标题右侧按钮设置（设定按钮、完成按钮等）
     * @return 标题右侧按钮
     */
    public TextView getRightButton() {
    	return _btnRight;
	}
    /**
     * 获取标题的设置
     * @return 标题
     */
    public TextView getTitle() {
    	return _textTitle;
    }

    /**
     * 设置标题
     * 
     * @param title 标题
     */
	public void setTitle(String title) {
		if(_textTitle != null) {
			_textTitle.setText(title);
		}
	}
	
	/**
	 * 设置标题左侧内容以及按钮图片的ID
	 * 
	 * @param content 标题左侧内容
	 * @param iconID 图片ID
	 */
	public void setLeftButton(String content, int iconID) {
		if (_btnLeft != null) {
			// The cast requires the button's parent in the layout to be a RelativeLayout;
			// resetting to wrap content undoes the 30dp square set by the image-only
			// setLeftButton.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _btnLeft.getLayoutParams();
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			_btnLeft.setLayoutParams(params);
			_btnLeft.setVisibility(View.VISIBLE);
			_btnLeft.setText(content);
			// An id of 0 adds no icon and leaves any earlier compound drawable as it was; a
			// nonzero id is drawn left of the text with 10 px between them.
			if (iconID != 0) {
				_btnLeft.setCompoundDrawablesWithIntrinsicBounds(iconID, 0, 0, 0);
				_btnLeft.setCompoundDrawablePadding(10);
			}
		}
	}

	/**
	 * 设置标题左侧按钮图片的ID
	 * 
	 * @param imgRSID 图片ID
	 */
	public void setLeftButton(int imgRSID) {
		if (_btnLeft != null) {
			_btnLeft.setVisibility(View.VISIBLE);
			_btnLeft.setBackgroundResource(imgRSID);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _btnLeft.getLayoutParams();
			// Fixes the button to a square 30dp high, converted to pixels, and clears the text so
			// only the background image shows.
			params.height = CommonFun.dip2px(getContext(), 30);
			params.width = params.height;
			_btnLeft.setLayoutParams(params);
			_btnLeft.setText("");
		}
	}
	/**
	 * 设置标题右侧按钮图片的ID
	 * @param imgRSID 图片的ID
	 */
	public void setRightButton(int imgRSID) {
		if (_btnRight != null) {
			_btnRight.setVisibility(View.VISIBLE);
			_btnRight.setBackgroundResource(imgRSID);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _btnRight.getLayoutParams();
			params.height = CommonFun.dip2px(getContext(), 30);
			params.width = params.height;
			_btnRight.setLayoutParams(params);
			_btnRight.setText("");
		}
	}
	/**
	 * 设置标题右侧按钮内容以及图片
	 * @param content 内容
	 * @param iconID 图片
	 */
	public void setRightButton(String content, int iconID) {
		if (_btnRight != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _btnRight.getLayoutParams();
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			_btnRight.setLayoutParams(params);
			_btnRight.setVisibility(View.VISIBLE);
			_btnRight.setText(content);
			if (iconID != 0) {
				// Same as the left button, except the icon goes to the right of the text.
				_btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconID, 0);
				_btnRight.setCompoundDrawablePadding(10);
			}
		}
	}
	/**
	 * 隐藏左侧按钮
	 */
	public void hideLeftButton() {
		if (_btnLeft != null)
			_btnLeft.setVisibility(View.GONE);
	}
	/**
	 * 隐藏右侧按钮
	 */
	public void hideRightButton() {
		if(_btnRight !=null) {
			_btnRight.setVisibility(View.GONE);
		}
	}
}
