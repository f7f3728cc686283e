/*
 * A footer that opens to a given height and records whether a pull-up load should start.
 * ExListView sets its height while dragging and animating; at or above the threshold the state
 * becomes run, which needLoad tests on release.
 */
package zenvetra.library.common.customui.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenvetra.library.common.R;

public class ExListViewFoot extends LinearLayout {

	private LinearLayout _layoutMain;
	
	private ImageView _imageLoading;
	
	private TextView _textContent;
	/**
	 * Load threshold in pixels, 48 by default, changed by setLoadHeight.
	 */
	private int _minLoadSize;
	
	private int _state;
	
	public static final int s_stateDown = 1;
	public static final int s_stateRun = 2;
	public static final int s_stateFinish = 3;
	public static final int s_stateNomore = 4;
	public ExListViewFoot(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context)
	{
		// Height 0 keeps the footer collapsed until a drag opens it.
		LayoutParams mainParams = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		_layoutMain = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.exlistview_foot, null);
		addView(_layoutMain, mainParams);
		_imageLoading = (ImageView)findViewById(R.id.exlistviewfoot_image_loading);
		_textContent = (TextView)findViewById(R.id.exlistviewfoot_text_time);
		_textContent.setVisibility(View.GONE);
		_imageLoading.setVisibility(View.GONE);
		_minLoadSize = 48;
	}
	
	public void setContent(String strTime)
	{
		// Only sets the text; visibility is left to useFootContent.
		if(_textContent != null)_textContent.setText(strTime);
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
		else if(height >= _minLoadSize)
			_state = s_stateRun;
		else
			_state = s_stateDown;
	}
	
	public int getVisiableHeight() {
		// The laid-out height, which can trail the value passed to setVisiableHeight until the
		// next layout pass.
		return _layoutMain.getHeight();
	}
	
	public boolean needLoad()
	{
		int visiable = getVisiableHeight();
		return visiable >= _minLoadSize && _state == s_stateRun;
	}
	
	public int getMinLoadHeight()
	{
		return _minLoadSize;
	}
	
	public void setLoadHeight(int hight)
	{
		_minLoadSize = hight;
	}
	
	public void useFootContent()
	{
		_textContent.setVisibility(View.VISIBLE);
		_imageLoading.setVisibility(View.VISIBLE);
	}
}
