/*
 * Shows the user's car-booking orders in a ViewPager and lets a page cancel one. initView sends a
 * GetUserOrders request through the application object. The shared _network callback then refills
 * _list and hands it to the adapter, and after a successful UserCancelOrder it asks for the list
 * again so the pages refresh. showDlg and hideDlg wrap one reused progress dialog around each
 * request. An error code that converts to -1000 ends the activity with that result code.
 */
package com.misara.android.caraidex.activity.usecar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.misara.android.caraidex.activity.mycenter.ActivityMyCenter;
import com.misara.android.caraidex.adapter.Adapter_UseCarOrderInfo;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.Order_UseCarInfo;
import com.misara.android.zdj.R;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.dialog.ProgressDlgFragment;
import zenvetra.library.common.utils.CommonFun;

import java.util.ArrayList;
import java.util.List;

public class ActivityUseCarOrderInfo extends BaseActivity
{
	public static final String s_initType = "ActivityUseCarOrderInfo";
	public int _num = 1;

	private CarAidApplication _app;
	private CustomTitle _customTitle;
	private ViewPager _viewPager;
	private Adapter_UseCarOrderInfo _adapter;
	private ProgressDlgFragment _dlg;

	/**
	 * Reused across refreshes: it is cleared and refilled in place on each successful
	 * GetUserOrders reply, then passed to the adapter again.
	 */
	private List<Order_UseCarInfo> _list = new ArrayList<Order_UseCarInfo>();
	private String _orderNO;

	private View.OnClickListener _titleLeftListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
	private View.OnClickListener _titleRightListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(ActivityUseCarOrderInfo.this, ActivityMyCenter.class);
			// Opens the user center on its history page through the s_history extra.
			intent.putExtra(ActivityMyCenter.s_initType, ActivityMyCenter.s_history);
			startActivity(intent);
		}
	};

	private CarAidNetworkNotify _network = new CarAidNetworkNotify()
	{
		@Override
		public void onSuccess(int type, Object ret)
		{
			// Every reply closes the progress dialog first, even a cancel success that at once
			// sends another request without reopening it.
			hideDlg();
			CarAidResponseEx response = (CarAidResponseEx) ret;
			// A failure whose error code converts to -1000 is passed to the caller as result code
			// -1000, and the activity closes before any method-specific handling.
			if (!response.getSuccess() && ConstFun.getErrorInt(response.getErrorCode()) == -1000)
			{
				ActivityUseCarOrderInfo.this.setResult(-1000);
				finish();
				return;
			}

			if (response.checkMethod("GetUserOrders"))
			{
				if (response.getSuccess())
				{
					_list.clear();
					// Only a successful reply replaces the list, so a failed order query leaves
					// the current pages unchanged.
					response.getUseCarOrderInfo(_list);
					_adapter.setList(_list);
					_adapter.notifyDataSetChanged();
				}
			}
			else if (response.checkMethod("UserCancelOrder"))
			{
				if (response.getSuccess())
				{
					CommonFun.showHintMsg(_app, "取消订单成功");
					// Reloads the order list with the same arguments as initView, so the pages
					// show the state after the cancel.
					_app.getUserOrdersRQ(_orderNO, 2, _network);
				}
				else
				{
					hideDlg();
					CommonFun.showHintMsg(_app, response.getErrorDes());
				}
			}
		}

		@Override
		public void onNoNetwork(int type, Object ret)
		{
			hideDlg();
			CommonFun.showHintMsg(_app, "与服务器连接超时,请稍候再重试...");
		}

		@Override
		public void onError(int type, Object ret)
		{
			hideDlg();
			CommonFun.showDebugMsg(null, ret.toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_drive_orderinfo);
		_app = (CarAidApplication) getApplication();
		initView();
	}

	/**
	 * 初始化组件
	 */
	private void initView()
	{
		// Default result, so a plain back or title-button exit reports cancelled; only the -1000
		// path overrides it.
		setResult(RESULT_CANCELED);
		_customTitle = (CustomTitle) findViewById(R.id.common_customtitle);
		_viewPager = (ViewPager) findViewById(R.id.driveorderinfo_viewpager);
		_customTitle.setTitle("预约订单");
		_customTitle.setLeftButton("返回", R.drawable.icon_back);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		_customTitle.setRightButton("历史订单", 0);
		_customTitle.getRightButton().setOnClickListener(_titleRightListener);
		showDlg("读取订单中...");
		_app.getUserOrdersRQ(_orderNO, 2, _network);

		_adapter = new Adapter_UseCarOrderInfo(getBaseFragmentManager());
		_viewPager.setAdapter(_adapter);
	}

	/**
	 * Shows the progress dialog and sends the cancel request; the outcome comes back to _network
	 * under the UserCancelOrder method.
	 */
	public void cancelOrder(String order)
	{
		showDlg("取消订单中...");
		_app.userCancelOrderRQ(order, _network);
	}

	/**
	 * If the dialog is already on screen, only its text changes; otherwise a fresh one is built
	 * and shown. For example, cancelOrder while the loading dialog is still visible just swaps in
	 * the cancel text.
	 */
	public void showDlg(String content)
	{
		if (_dlg == null || !_dlg.isVisible())
		{
			_dlg = new ProgressDlgFragment();
		}
		else
		{
			_dlg.setContent(content);
			return;
		}
		_dlg.setContent(content);
		_dlg.showProgressBar(true);
		_dlg.show(this);
	}

	public void hideDlg()
	{
		// Does nothing when no dialog was made or it is already hidden, so every callback path can
		// call it whether or not a dialog is showing.
		if (_dlg != null && _dlg.isVisible())
		{
			_dlg.dismiss();
		}
	}
}
