/*
 * A placeholder page with two inflated panels, one for a lost network and one for an empty result,
 * and exactly one of them is visible at a time. Callers pick the panel with setShowType and wire
 * up its buttons and texts through getters and setters that use child views looked up once in
 * initView. The no-network panel holds a description, a refresh button and a call-service button;
 * the other holds a second description, a jump button and a second refresh button. The listener
 * and text setters skip a null view and send a debug message instead.
 */
package com.misara.android.caraidex.customtool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misara.android.zdj.R;

import zenvetra.library.common.utils.CommonFun;

/**
 * 没有网络或者没单之后 显示的页面
 * 
 */
public class NetworkErrorView extends LinearLayout {
	private LinearLayout _layoutNonetwork; // 没有网络显示的View
	private LinearLayout _layoutNocommon; // 没有单

	private TextView _textDes;
	private TextView _textDes2;
	private Button _btnRefresh;
	private Button _btnRefresh2;

	private Button _btnJump;

	private Button _btnCallService;

	/**
	 * Matches the panel initView shows, so calling setShowType(s_showNoNetwork) on a new view
	 * returns at once.
	 */
	private int _showType = s_showNoNetwork;

	public static final int s_showNoNetwork = 1; // 没网络
	public static final int s_showNoCommon = 2; // 没单数据

	public NetworkErrorView(Context context) {
		super(context);
		initView(context);
	}

	public NetworkErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.custom_networkerror, this);

		// 没有网络
		_layoutNonetwork = (LinearLayout) findViewById(R.id.networkerror_layout_nonetwork);
		_btnRefresh = (Button) findViewById(R.id.networkerror_btn_refresh);
		_btnCallService = (Button) findViewById(R.id.networkerror_btn_call);
		_textDes = (TextView) findViewById(R.id.networkerror_text_content);

		// 没有单
		_layoutNocommon = (LinearLayout) findViewById(R.id.networkerror_layout_common);
		_btnJump = (Button) findViewById(R.id.networkerror_btn_jump);
		_textDes2 = (TextView) findViewById(R.id.networkerror_text_content2);
		_btnRefresh2 = (Button) findViewById(R.id.networkerror_btn_refresh2);

		// 默认是显示网络
		_layoutNonetwork.setVisibility(View.VISIBLE);
		_layoutNocommon.setVisibility(View.GONE);
	}

	/**
	 * 得到刷新Button
	 * 
	 */
	public Button getRefreshButton() {
		return _btnRefresh;
	}

	/**
	 * 得到联系客服Button
	 * 
	 */
	public Button getCallServiceButton() {
		return _btnCallService;
	}

	/**
	 * 得到描述TextView
	 * 
	 */
	public TextView getDesTextView() {
		return _textDes;
	}

	/**
	 * 得到描述TextView2
	 * 
	 */
	public TextView getDesTextView2() {
		return _textDes2;
	}

	/**
	 * 得到跳转Button
	 * 
	 */
	public Button getJumpButton() {
		return _btnJump;
	}

	/**
	 * 设置显示类型
	 * 
	 */
	public void setShowType(int type) {
		// Any type other than s_showNoNetwork shows the empty-result panel, so an unknown number
		// behaves like s_showNoCommon.
		if (_showType == type)
			return;

		_showType = type;
		if (_showType == s_showNoNetwork) {
			_layoutNonetwork.setVisibility(View.VISIBLE);
			_layoutNocommon.setVisibility(View.GONE);
		} else {
			_layoutNonetwork.setVisibility(View.GONE);
			_layoutNocommon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置刷新事件
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void setRefreshListener(OnClickListener listener) {
		// Where useDefault skips a missing view silently, the setters report it through
		// CommonFun.showDebugMsg.
		if (_btnRefresh != null)
			_btnRefresh.setOnClickListener(listener);
		else
			CommonFun.showDebugMsg(null, "_btnRefresh is null");
	}

	/**
	 * 设置刷新事件
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void setRefreshListener2(OnClickListener listener) {
		// This button is in the empty-result panel and has no getter, so this method is the only
		// way to give it a listener.
		if (_btnRefresh2 != null)
			_btnRefresh2.setOnClickListener(listener);
		else
			CommonFun.showDebugMsg(null, "_btnRefresh2 is null");
	}

	/**
	 * 设置联系客服事件
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void setCallService(OnClickListener listener) {
		if (_btnCallService != null)
			_btnCallService.setOnClickListener(listener);
		else
			CommonFun.showDebugMsg(null, "_btnCallService is null");
	}

	/**
	 * 设置提示描述
	 * 
	 * @param text
	 *            提示描述
	 */
	public void setTextViewDes(String text) {
		// Sets only the no-network description; the second one is reached through getDesTextView2.
		if (_textDes != null)
			_textDes.setText(text);
		else
			CommonFun.showDebugMsg(null, "_textDes is null");
	}

	/**
	 * 使用默认文字
	 * 
	 */
	public void useDefault() {
		// Puts back fixed texts on the no-network panel's description and both its buttons; the
		// empty-result panel is left unchanged.
		if (_textDes != null)
			_textDes.setText("\u7f51\u7edc\u4e2d\u65ad\u4e86?\u6ca1\u5173\u7cfb");
		if (_btnCallService != null)
			_btnCallService.setText("\u8054\u7cfb\u5ba2\u670d");
		if (_btnRefresh != null)
			_btnRefresh.setText("\u5237\u65b0");
	}
}
