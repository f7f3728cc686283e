/*
 * Builds a row-style button from the btn_guide layout: an image on the left, a main text, an extra
 * text and an image on the right, all inside one inner layout that is made clickable. Click
 * listeners and background resources are forwarded to that inner layout, so the whole row acts as
 * the button. When their view was not found, the setters log a debug message and do nothing. The
 * getters hand out the child views for direct changes. Each defaultSettings method overwrites the
 * margins, and in the third case the weights, of some children with a fixed preset; the last call
 * wins for the children it touches.
 */
package zenvetra.library.common.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenvetra.library.common.R;
import zenvetra.library.common.base.Logger;
import zenvetra.library.common.utils.CommonFun;

public class GuideButton extends LinearLayout
{
    /**
     * Container that receives the forwarded click listener and background resource.
     */
    private LinearLayout    _layoutItem;

    private TextView        _textMiddle;
    private ImageView       _imageLeft;
    
    private TextView        _textOther;
    private ImageView       _imageRight;
    
    /**
     * 构造方法
     */
	public GuideButton(Context context) {
		super(context);
		initView(context);
	}
	public GuideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * 初始化view
	 * @param context 上下文
	 */
	private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.btn_guide, this);
        _layoutItem = (LinearLayout) findViewById(R.id.btnguide_layout_item);
        _imageLeft = (ImageView) findViewById(R.id.btnguide_image_left);
        _textMiddle = (TextView) findViewById(R.id.btnguide_text_middle);
        _textOther = (TextView) findViewById(R.id.btnguide_text_other);
        _imageRight = (ImageView) findViewById(R.id.btnguide_image_right);
        // Marks the container clickable so that it receives touch events for the forwarded
        // listener.
        _layoutItem.setClickable(true);
	}
	
	/**
	 * 设置按钮标题以及字体颜色
	 * 
	 * @param title 标题
	 * @param color 标题颜色
	 */
    public void setText(String title, int color) {
    	if(_textMiddle == null) {
            // A missing child only logs under the CommonLibrary tag; the call is otherwise
            // ignored.
            Logger.showDebugMsg("CommonLibrary", "_textMiddle is null");
    	} else {
        	_textMiddle.setText(title);
        	_textMiddle.setTextColor(color);
    	}
    }
    
    /**
	 * 设置按钮标题
	 * 
	 * @param title 标题
	 */
    public void setText(String title) {
    	if(_textMiddle == null) {
            Logger.showDebugMsg("CommonLibrary", "_textMiddle is null");
    	} else {
        	_textMiddle.setText(title);
    	}
    }
    
    /**
     * 获取按钮标题
     * @return 按钮标题
     */
    public String getText() {
    	return _textMiddle.getText().toString();
    }
    
    /**
     * 设置左侧图片
     * 
     * @param resId 图片ID
     */
    public void setLeftImage(int resId) {
    	if(_imageLeft == null) {
            Logger.showDebugMsg("CommonLibrary", "_imageLeft is null");
    	} else {
    		// An id of 0 hides the image with GONE. A nonzero id sets the image but does not
    		// change visibility, so after a 0 the view stays hidden.
    		if(resId == 0) {
    			_imageLeft.setVisibility(View.GONE);
    		} else {
    			_imageLeft.setImageResource(resId);
    		}
    	}
    }
    
    /**
     * 设置右侧图片
     * 
     * @param resId 图片ID
     */
    public void setRightImage(int resId) {
    	if(_imageRight == null) {
            Logger.showDebugMsg("CommonLibrary", "_imageRight is null");
    	} else {
    		if(resId == 0) {
    			_imageRight.setVisibility(View.GONE);
    		} else {
    			_imageRight.setImageResource(resId);
    		}
    	}
    }

    /**
     * 添加监听器
     * @param l OnClick监听
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
    	// Overridden so the listener sits on the inner container, which covers the row; the outer
    	// layout itself gets no listener.
    	_layoutItem.setOnClickListener(l);
    }
    
    /**
     * 获取标题TextView
     * @return 标题
     */
    public TextView getMiddleTextView() {
    	return _textMiddle;
    }
    
    /**
     * 获取附加文本TextView
     * @return 附加文本
     */
    public TextView getOtherTextView() {
    	return _textOther;
    }
    
    /**
     * 获取左侧图片View
     * @return 左侧图片View
     */
    public ImageView getLeftImageView() {
    	return _imageLeft;
    }
    
    /**
     * 获取右侧图片View
     * @return 右侧图片View
     */
    public ImageView getRightImageView() {
    	return _imageRight;
    }
    
    /**
     * 设置背景图片
     * @param resId 背景图片ID
     */
    @Override
	public void setBackgroundResource(int resId) {
    	// Overridden so that the background goes on the inner container instead of the outer
    	// layout.
    	_layoutItem.setBackgroundResource(resId);
    }
    
    /**
     * 重新设置按钮默认样式
     */
    public void defaultSettings() {
		float margindp = 10;
    	// Both images get the same 10dp margin on all four sides, converted once to pixels.
    	int marginpx = CommonFun.dip2px(getContext(), margindp);
    	
    	// The cast requires each image's parent to be a LinearLayout; setting the params back is
    	// what applies the new margins.
    	LinearLayout.LayoutParams ps = (LayoutParams) _imageLeft.getLayoutParams();
    	ps.setMargins(marginpx, marginpx, marginpx, marginpx);
    	_imageLeft.setLayoutParams(ps);

    	LinearLayout.LayoutParams ps2 = (LayoutParams) _imageRight.getLayoutParams();
    	ps2.setMargins(marginpx, marginpx, marginpx, marginpx);
    	_imageRight.setLayoutParams(ps2);
    }
    
    /**
     * 重新设置按钮的默认样式
     */
    public void defaultSettings2() {
    	// Left image gets 15dp before it and 10dp after it, with none above or below; right image
    	// gets 10dp on both sides, with none above or below.
    	int left = CommonFun.dip2px(getContext(), 15);
    	int right = CommonFun.dip2px(getContext(), 10);
    	int top = CommonFun.dip2px(getContext(), 0);
    	int bottom = CommonFun.dip2px(getContext(), 0);
    	
    	LinearLayout.LayoutParams ps = (LayoutParams) _imageLeft.getLayoutParams();
    	ps.setMargins(left, top, right, bottom);
    	_imageLeft.setLayoutParams(ps);

    	LinearLayout.LayoutParams ps2 = (LayoutParams) _imageRight.getLayoutParams();
    	ps2.setMargins(right, top, right, bottom);
    	_imageRight.setLayoutParams(ps2);
    }
    
    /**
     * 重新设置按钮默认样式3
     */
    public void defaultSettings3() {
    	float margindp = 15;
    	int marginpx = CommonFun.dip2px(getContext(), margindp);
    	
    	// Weight 0 lets the main text keep its own width after a 15dp left margin. Weight 1 gives
    	// the extra text the remaining space of the row, with 15dp on each side.
    	LinearLayout.LayoutParams ps1 = (LayoutParams) _textMiddle.getLayoutParams();
    	ps1.setMargins(marginpx, 0, 0, 0);
    	ps1.weight = 0.0f;
    	_textMiddle.setLayoutParams(ps1);

    	LinearLayout.LayoutParams ps2 = (LayoutParams) _textOther.getLayoutParams();
    	ps2.setMargins(marginpx, 0, marginpx, 0);
    	ps2.weight = 1.0f;
    	_textOther.setLayoutParams(ps2);
    }
}
