/*
 * Runs a payment or card-binding web flow in a WebView and turns its end page into an activity
 * result. The URL and pay type come from launch extras; without the URL the activity finishes at
 * once. Each finished page URL is compared with fixed success and failure URLs. Success refreshes
 * the user info, returns 1 and finishes; failure returns -1 and finishes. Back needs two presses
 * within one second.
 */
package com.misara.android.caraidex.activity.mycenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.utils.CommonFun;

import java.util.Calendar;

/**
 * 支付操作的web调用界面
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActivityWapPay extends BaseActivity
{
	private WebView _webView;

	/** 支付成功回跳url */
	private static final String s_paySuccessUrl = "http://www.carpay.example/Pay/Success";
	/** 支付失败的url */
	private static final String s_payFailUrl = "http://www.carpay.example/Pay/Fail";

	public static final String s_initType = "ActivityWapPay";

	public static final String s_payType = "PayType";// 支付类型

	public static final int s_payTypeAliPay = 1;// 支付宝充值

	public static final int s_payTypeBindBank = 2;// 绑定信用卡

	private CarAidApplication _app;

	private AlipayWebViewClient _webClient;

	private CustomTitle _customTitle;
	
	/**
	 * Time of the last back press that showed the hint, in milliseconds; 0 means none yet.
	 */
	private long _exitTime = 0;
	
	private String _url;// 支付url

	/**
	 * Used when the pay-type extra is absent; it only chooses the title text.
	 */
	private int _payType = s_payTypeAliPay;// 初始化支付类型

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mycenter_wappay);

		_app = (CarAidApplication) getApplication();

		Intent intent = getIntent();
		if (intent.getExtras().containsKey(s_initType))
		{
			_url = intent.getExtras().getString(s_initType);
			if (intent.getExtras().containsKey(s_payType))
			{
				_payType = intent.getExtras().getInt(s_payType);
			}
			// initView sets the result to canceled, then the next line sets it to -1, so -1 stands
			// until the web flow or a back press changes it.
			initView();
			setResult(-1);
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 初始化视图 */
	private void initView()
	{
		_customTitle = (CustomTitle) findViewById(R.id.common_customtitle);
		// An unknown pay type leaves the title unset.
		switch (_payType)
		{
			case s_payTypeAliPay:
				_customTitle.setTitle("支付宝充值");
				break;
			case s_payTypeBindBank:
				_customTitle.setTitle("信用卡绑定");
				break;
		}
		_customTitle.setLeftButton("返回", R.drawable.icon_back);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		_customTitle.hideRightButton();

		_webView = (WebView) findViewById(R.id.alipay_webview_pay);
		_webClient = new AlipayWebViewClient();
		// Scripts are enabled for the loaded pages. The client sees each finished URL, which is
		// how the end of the flow is detected.
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.setWebViewClient(_webClient);
		_webView.loadUrl(_url);
		_webView.setLongClickable(false);
		setResult(RESULT_CANCELED);
	}

	// 监听android设备后退按钮
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			long nowTime = Calendar.getInstance().getTimeInMillis();
			// Example: the first press at 5000 ms is 5000 ms after _exitTime 0, so the hint shows
			// and 5000 is stored; a second press at 5600 ms is within 1000 ms and finishes.
			if (nowTime - _exitTime > 1000)
			{
				CommonFun.showHintMsg(this, "在按一次退出支付.");
				_exitTime = nowTime;
			}
			else
			{
				finish();
			}
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 页面跳转的监听
	 * 
	 * 
	 */
	private class AlipayWebViewClient extends WebViewClient
	{
		/**
		 * Returning false lets the WebView follow redirects itself, so the success or failure page
		 * still reaches onPageFinished.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// 由WebView自行加载
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			CommonFun.showDebugMsg("Url", url);
			// Exact string match: the same page with a query string or a trailing slash matches
			// neither branch, and the flow stays open.
			if (url.equals(s_paySuccessUrl))
			{
				_app.updateUserInfo();
				setResult(1);
				finish();
			}
			else if (url.equals(s_payFailUrl))
			{
				setResult(-1);
				finish();
			}
		}

	}

	/**
	 * 标题返回按钮
	 */
	private View.OnClickListener _titleLeftListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Refreshes the user info before leaving, whatever the outcome. The result stays as
			// last set.
			_app.updateUserInfo();
			finish();
		}
	};

}
