/*
 * A header that opens to a given height and records whether a release should trigger a refresh.
 * Heights come from ExListView during a drag and from its Scroller while animating. At or above
 * the threshold (48 by default) the state becomes run, and needUpdate requires that state together
 * with the requested height.
 */
package zenvetra.library.common.customui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenvetra.library.common.R;

public class ExListViewHead extends LinearLayout {

	private LinearLayout _layoutMain;
	
	private ImageView _imageLoading;
	
	private TextView _textTime;
	
	/**
	 * Refresh threshold in pixels, changed by setUpdateHeight.
	 */
	private int _minUpdateHead;
	
	private int _state;
	
	public static final int s_stateDown = 1;
	public static final int s_stateRun = 2;
	public static final int s_stateFinish = 3;
	
	public ExListViewHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ExListViewHead(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context)
	{
		// Starts collapsed at height 0.
		LayoutParams mainParams = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		_layoutMain = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.exlistview_head, null);
		addView(_layoutMain, mainParams);
		_imageLoading = (ImageView)findViewById(R.id.exlistviewhead_image_loading);
		_textTime = (TextView)findViewById(R.id.exlistviewhead_text_time);
		_textTime.setVisibility(View.GONE);
		_imageLoading.setVisibility(View.GONE);
		_minUpdateHead = 48;
	}
	
	public void setContent(String strTime)
	{
		if(_textTime != null){
			// Unlike the footer, setting text here also makes the text visible.
			_textTime.setVisibility(View.VISIBLE);
			_textTime.setText(strTime);
		}
	}
	
	public void useHeadContent()
	{
		_textTime.setVisibility(View.VISIBLE);
		_imageLoading.setVisibility(View.VISIBLE);
	}
	
	public void setUpdateHeight(int height)
	{
		_minUpdateHead = height;
	}
	
	
	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0.
		if(height < 0)height = 0;
		LinearLayout.LayoutParams params = (LayoutParams) _layoutMain.getLayoutParams();
		params.height = height;
		_layoutMain.setLayoutParams(params);
		// Example with threshold 48: a height of 0 gives finish, 30 gives down, and 60 gives run.
		if(height == 0)
		{
			_state = s_stateFinish;
		}
		else if(height >= _minUpdateHead)
			_state = s_stateRun;
		else
			_state = s_stateDown;
	}
	
	public int getVisiableHeight() {
		// The laid-out height, not the requested one, so it can trail setVisiableHeight until
		// layout runs.
		return _layoutMain.getHeight();
	}
	
	public int getMinUpdateHeight()
	{
		return _minUpdateHead;
	}
	
	public void setHintText(String str)
	{
		// Null leaves the current text unchanged.
		if(str != null)_textTime.setText(str);
	}
	
	public boolean needUpdate()
	{
		// Reads the requested height from the layout params rather than getHeight, so it reflects
		// the last setVisiableHeight at once.
		LinearLayout.LayoutParams params = (LayoutParams) _layoutMain.getLayoutParams();
		return params.height >= _minUpdateHead && _state == s_stateRun;
	}
	
	public void stopAnimation()
	{
		_imageLoading.clearAnimation();
	}
		
}
