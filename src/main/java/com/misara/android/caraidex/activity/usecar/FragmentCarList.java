/*
 * Shows the drivers answering an order while a three-minute countdown runs, and lets the user
 * confirm one driver or cancel. initData starts ClockTask, which ticks once a second on a
 * background thread. Each tick updates the countdown on the UI thread and polls the server for
 * drivers every 5 seconds. Replies come to _network: a driver list swaps the wait view for the
 * list, and a confirmed order opens the order info screen. _running and _orderState are shared
 * between the background loop and the UI thread, which is why they are volatile. _orderState is -1
 * after a user cancel, 0 after a timeout and 1 after a confirm, and onPostExecute acts only on 0.
 */
package com.misara.android.caraidex.activity.usecar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misara.android.caraidex.adapter.Adapter_CarList;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.UseCarInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.utils.CommonFun;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆列表选项卡
 */

public class FragmentCarList extends BaseFragment
{
	/**
	 * Asks for confirmation before cancelling; nothing is shown while the fragment is paused.
	 */
	private View.OnClickListener _titleLeftListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showCancelDlg("订单取消", "你确定要订单取消吗?");
		}
	};
	
	/**
	 * OK handler of the timeout dialog: closes any dialog and leaves the screen.
	 */
	private View.OnClickListener _backListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			hideDlg();
			_rootActivity.backClick();

		}
	};
	
	/**
	 * Confirms the driver and car of the row at _selectID; the reply is handled in the
	 * UserSureOrder branch of _network.
	 */
	private View.OnClickListener _submitClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			UseCarInfo info = _list.get(_selectID);
			_rootActivity._useCarInfo.DriverNo = info.DriverID;
			_rootActivity._useCarInfo.CarNo = info.CarNo;
			_app.userSureOrderRQ(_rootActivity._useCarInfo, _network);
		}
	};
	private View.OnClickListener _cancelClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			//取消
			_running = false;
			// Setting -1 before the loop ends keeps onPostExecute from sending a second cancel;
			// the cancel request passes no listener, so its reply is ignored.
			_orderState = -1;
			_app.userCancelOrderRQ(_rootActivity._useCarInfo.OrderNo, null);
			//退出
			hideDlg();
			_rootActivity.backClick();
		}
	};
	
	private ActivityUseCarDetail _rootActivity;
	private CarAidApplication _app;
	private CustomTitle _customTitle;
	private LinearLayout _layoutNormal;
	private ListView _listview;
	private Adapter_CarList _adapter;
	/**
	 * Filled in place by getOrderSureDrivers, and the same list is handed to the adapter.
	 */
	private List<UseCarInfo> _list = new ArrayList<UseCarInfo>();
	/**
	 * Shared by the confirm and cancel dialogs; _msgDlg2 is kept separate for the timeout notice.
	 */
	private MessageDlgFragment _msgDlg;
	private MessageDlgFragment _msgDlg2;
	private LinearLayout _layoutWait;
	/** 当前是否活跃状态 */
	private boolean _active;
	/** 是否在倒计时中 */
	private volatile boolean _running;
	/** 是否正在与服务器交互中 */
	private boolean _isPost;
	/** 下单完成后的状态 */
	private volatile int _orderState;
	private TextView _textLoad;
	/** 当前选中的ID */
	private int _selectID;
	/** 等待的司机数目 */
	private int _driverNum = 10;
	private TextView _textDriverNum;
	private TextView _textWaitSecond;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflated with attachToRoot false, so the fragment manager adds the view itself.
		View root = inflater.inflate(R.layout.frag_usecar_carlist, container,
				false);
		initView(root);
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		_rootActivity = ((ActivityUseCarDetail) getActivity());
		_app = (CarAidApplication) _rootActivity.getApplication();
		initData();
	}
	
	@Override
	public void onResume()
	{
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
		_active = true;
	}
	
	@Override
	public void onPause()
	{
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
		_active = false;
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(View view)
	{
		_customTitle = (CustomTitle) view.findViewById(R.id.common_customtitle);
		_layoutNormal = (LinearLayout) view.findViewById(R.id.carlist_layout_normal);
		_listview = (ListView) view.findViewById(R.id.carlist_listview);
		_textLoad = (TextView) view.findViewById(R.id.carlist_text_loadContent);
		
		_layoutWait = (LinearLayout) view.findViewById(R.id.carlist_layout_wait);
		_textDriverNum = (TextView) view.findViewById(R.id.carlist_text_drivernum);
		_textWaitSecond = (TextView) view.findViewById(R.id.carlist_text_waitsecond);
		_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				CommonFun.showDebugMsg("click:" + position, null);
				_selectID = position;
				//界面效果:
				//1.第一次点击,选中此项
				//2.第二次点击,提交并等待服务器返回结果
				UseCarInfo info = _list.get(_selectID);
				// The first tap on a row makes it the only selected row, and a second tap on the
				// selected row sends the confirm request with its driver and car numbers.
				if(info.Select == false)
				{
					for(UseCarInfo itr : _list)
					{
						itr.Select = false;
					}
					info.Select = true;
				}else
				{
					_rootActivity._useCarInfo.DriverNo = info.DriverID;
					_rootActivity._useCarInfo.CarNo = info.CarNo;
					_app.userSureOrderRQ(_rootActivity._useCarInfo, _network);
				}
				_adapter.setList(_list);
				_adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData()
	{
		_customTitle.setTitle("车辆列表");
		_customTitle.setLeftButton("取消订单", R.drawable.icon_back);
		_customTitle.hideRightButton();
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		// Shows 0 until the first tick replaces it with _driverNum.
		_textDriverNum.setText(String.valueOf(0));
		showWait();
		
		_adapter = new Adapter_CarList(_rootActivity);
		_listview.setAdapter(_adapter);

		//初始化倒计时线程
		_running = true;
		ClockTask task = new ClockTask();
		task.execute();
	}
	/**
	 * 显示正常视图
	 */
	private void showNormal()
	{
		_layoutWait.setVisibility(View.GONE);
		_layoutNormal.setVisibility(View.VISIBLE);
	}
	/**
	 * 显示等待视图
	 */
	private void showWait()
	{
		_layoutWait.setVisibility(View.VISIBLE);
		_layoutNormal.setVisibility(View.GONE);
	}
	/**
	 * 倒计时
	 */
	private class ClockTask extends AsyncTask<Void, Integer, Integer>
	{
		/**
		 * Written by the background loop and read in onProgressUpdate on the UI thread.
		 */
		private int _useTime = 0;
		/**
		 * 180000 ms, that is 180 one-second ticks.
		 */
		private static final int s_maxWait = 3 * 60 * 1000;
		@Override
		protected Integer doInBackground(Void... params)
		{
			// The loop stops when _running is cleared by a cancel, a confirmed order, a network
			// error or the timeout below.
			while (_running)
			{
				try
				{
					Thread.sleep(1000);
					publishProgress(0);
					_useTime += 1000;
					// After 180 ticks _useTime reaches 180000, so the loop records a timeout in
					// _orderState and stops.
					if (_useTime < s_maxWait)
						continue;
					_orderState = 0;
					_running = false;
					break;
				} catch (Exception e)
				{
					// An interrupted sleep is only logged, and the loop goes on with the next
					// tick.
					CommonFun.showDebugMsg(null, e.getMessage());
				}
			}
			// onPostExecute reads the _orderState field, not this returned value.
			return _orderState;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			//5秒拉一次数据
			if (!_isPost && _running && (_useTime % (5 * 1000) == 0))
			{
				_app.getOrderSureDriversRQ(_rootActivity._useCarInfo.OrderNo, _network);
				_isPost = true;
			}
			// For example, at _useTime 30000 this gives (180000 - 30000) / 1000 = 150 seconds
			// left.
			int second = (s_maxWait - _useTime) / 1000;
			_textLoad.setText("请在" + second + "秒内完成订单");
			_textWaitSecond.setText(second + "秒");
			// 司机个数
			if (_driverNum < 80)
			// 10-80随机 增长
			{
				// The step is 1 to 10 per tick while the count is below 80, so the count stops
				// somewhere between 80 and 89.
				int drivers = (int) (Math.random() * 10 + 1);
				_driverNum += drivers;
			}
			_textDriverNum.setText(String.valueOf(_driverNum));
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// Only a timeout reaches this branch; a user cancel (-1) or a confirmed order (1) does
			// nothing here.
			if (_orderState == 0)
			{
				//自动取消订单
				_app.userCancelOrderRQ(_rootActivity._useCarInfo.OrderNo, null);
				//显示弹窗
				showOneBtnDlg("订单取消", "在规定时间内,没有完成操作,订单取消!\n点击确定返回");
				_textLoad.setText("订单已超时!");
			}
		}
	}
	/**
	 * 显示弹窗
	 * @param title
	 * @param content
	 */
	private void showDlg(String title, String content)
	{
		// Reuses a visible dialog by swapping its text and OK action; otherwise a new dialog is
		// shown.
		if (!_active)
			return;
		if (_msgDlg != null && _msgDlg.isVisible())
		{
			_msgDlg.setTitle(title);
			_msgDlg.setContent(content);
			_msgDlg.setOkLinstener(_submitClick);
		} else
		{
			_msgDlg = new MessageDlgFragment();
			_msgDlg.setTitle(title);
			_msgDlg.setContent(content);
			_msgDlg.setOkLinstener(_submitClick);
			_msgDlg.show(_rootActivity.getBaseFragmentManager(), "msgDlg");
		}
	}
	/**
	 * 显示取消弹窗
	 * @param title
	 * @param content
	 */
	private void showCancelDlg(String title, String content)
	{
		if (!_active)
			return;
		// Uses the same _msgDlg field as showDlg, so a visible confirm dialog is turned into the
		// cancel dialog by replacing its OK listener.
		if (_msgDlg != null && _msgDlg.isVisible())
		{
			_msgDlg.setTitle(title);
			_msgDlg.setContent(content);
			_msgDlg.setOkLinstener(_cancelClick);
		} else
		{
			_msgDlg = new MessageDlgFragment();
			_msgDlg.setTitle(title);
			_msgDlg.setContent(content);
			_msgDlg.setOkLinstener(_cancelClick);
			_msgDlg.show(_rootActivity.getBaseFragmentManager(), "msgCancelDlg");
		}
	}
	/**
	 * 显示点击确认返回
	 * @param title
	 * @param content
	 */
	private void showOneBtnDlg(String title, String content)
	{
		if (!_active)
			return;
		// Reuses a visible dialog by updating only its text, because its OK listener and hidden
		// cancel button were set when it was created.
		if (_msgDlg2 != null && _msgDlg2.isVisible())
		{
			_msgDlg2.setTitle(title);
			_msgDlg2.setContent(content);
		} else
		{
			_msgDlg2 = new MessageDlgFragment();
			_msgDlg2.setTitle(title);
			_msgDlg2.setContent(content);
			_msgDlg2.setOkLinstener(_backListener);
			_msgDlg2.setCancelBtnVisiable(View.GONE);
			_msgDlg2.show(_rootActivity.getBaseFragmentManager(), "msgDlg2");
		}
	}
	/**
	 * 隐藏弹窗
	 */
	private void hideDlg()
	{
		// Dismisses both dialogs, but only while the fragment is resumed.
		if (!_active)
			return;
		if (_msgDlg != null && _msgDlg.isVisible())
		{
			_msgDlg.dismiss();
		}
		if (_msgDlg2 != null && _msgDlg2.isVisible())
		{
			_msgDlg2.dismiss();
		}
	}
	
	// 服务器返回
	private CarAidNetworkNotify _network = new CarAidNetworkNotify()
	{
		@Override
		public void onSuccess(int type, Object ret)
		{
			CarAidResponseEx response = (CarAidResponseEx) ret;
			// Error code -1000 on any method ends the activity with result -1000 before any
			// method-specific handling.
			if (!response.getSuccess()
					&& ConstFun.getErrorInt(response.getErrorCode()) == -1000)
			{
				_rootActivity.setResult(-1000);
				_rootActivity.finish();
			} else
			// 获取车辆列表
			if (response.checkMethod("GetOrderSureDrivers"))
			{
				if (response.getSuccess())
				{
					//成功
					response.getOrderSureDrivers(_list);
					// An empty driver list leaves the wait view on screen.
					if(_list.size() > 0)
					{
						showNormal();
						_adapter.setList(_list);
						_adapter.notifyDataSetChanged();
					}
				} else
				{
					//失败
					CommonFun.showHintMsg(_rootActivity, response.getErrorDes());
				}
				// Cleared on both success and failure, so the next 5-second tick can poll again.
				_isPost = false;
			}else
			if(response.checkMethod("UserSureOrder"))
			{
				// On success, _orderState becomes 1 and the loop stops, so onPostExecute does not
				// cancel the order.
				if (response.getSuccess())
				{
					//成功
					_orderState = 1;
					_running = false;
					hideDlg();
					//确认成功,跳转到订单信息界面
					Intent intent = new Intent(_rootActivity, ActivityUseCarOrderInfo.class);
					_rootActivity.startActivity(intent);
					_rootActivity.finish();
				} else
				{
					//失败
					CommonFun.showHintMsg(_rootActivity, response.getErrorDes());
				}
			}
		}
		
		@Override
		public void onNoNetwork(int type, Object ret)
		{
			// Allows the next 5-second tick to try the poll again.
			_isPost = false;
		}
		
		@Override
		public void onError(int type, Object ret)
		{
			// _orderState is still 0 here unless a cancel or confirm set it, so ending the loop
			// this way leads onPostExecute into the timeout branch.
			_running = false;
			CommonFun.showHintMsg(_rootActivity, ret.toString());
		}
	};
}
