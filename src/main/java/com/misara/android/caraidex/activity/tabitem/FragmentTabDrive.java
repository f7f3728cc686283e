/*
 * Lets the user request a designated driver and follows that order until a driver is assigned or
 * the order fails. The search button hands off to the main activity, startSearchDriver sends the
 * create-order request, and the shared _network callback records the new order on the activity's
 * _orderStatusInfo before starting a Timer. That timer posts a message to _handler every 5
 * seconds, and postData reads the status to decide whether to poll again, finish or reset. Looping
 * sound and two animations run while the app waits for a driver, and they are stopped after 15
 * seconds, on failure, on pause and on completion.
 */
package com.misara.android.caraidex.activity.tabitem;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.activity.mycenter.ActivityOrder;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.customtool.DriveAnimationView;
import com.misara.android.caraidex.customtool.NetworkErrorView;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidRequest;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.DriveInfo;
import com.misara.android.caraidex.struct.Order_StatusInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.utils.CommonFun;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment's layout is inflated with no parent, so its views are later looked up through the
 * host activity rather than this fragment's root view.
 */
@SuppressLint("InflateParams")
public class FragmentTabDrive extends BaseFragment 
{
	//loading界面
	private AnimationDrawable _animCircle;
	//控件
	private ActivityMain	_rootActivity;
	private CarAidApplication _app;
	private Button _btnSearch;
	private TextView _textHint;
	private DriveAnimationView _animationView;
	private NetworkErrorView _customNetworkError;
	private CustomTitle _customTitle;
	private LinearLayout _layoutNormal;
	private ImageView _imageRun;
	//handler
	private HandlerDriveFragment _handler;
	//加载声音
	private SoundPool _sound;
	private int _soundCompleteID=0;
	private int _soundClickID=0;
	/**
	 * A value of 0 means no sound stream is playing; startAnimation and stopAnimation test it
	 * before stopping a stream and reset it afterwards.
	 */
	private int _playID=0;
	
	/**
	 * Created by startTimer and cancelled and nulled by stopTimer, so calling stopTimer more than
	 * once is harmless.
	 */
	private TimerTask _task = null;
	private Timer _timer = null;
	
	private static final String s_btnSearchText1 = "寻找代驾";
	private static final String s_btnSearchText2 = "创建订单中...";
	private static final String s_btnSearchText3 = "调配司机中...";
	
	private static final String s_textHint1 = "订单发送成功,调配司机中...";
	private static final String s_textHint2 = "无法调配司机,创建失败...";
	
	/**
	 * How long after the order's CreateTime a status poll that finds no network still keeps the
	 * polling going.
	 */
	private static final int s_orderTimeOut = 60000;
	//两次请求间隔
	private static final int s_sleepTime = 5000;
	//播放代驾动画的时间
	private static final int s_soundPlayTime = 15000;
	
	/**
	 * Opens the order screen on the my-orders view, with the result going back to the main
	 * activity under the drive item's request code.
	 */
	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(_rootActivity, ActivityOrder.class);
			intent.putExtra(ActivityOrder.s_initType, ActivityOrder.s_myorder);
			_rootActivity.startActivityForResult(intent, ActivityMain.s_drive_item);
		}
	};
	
	private View.OnClickListener _titleRightListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if(_app.enableStartServer())
			{
				_rootActivity.jumpToDriverList();
			}
		}
	};
	
	/**
	 * Only swaps the error view back to the normal layout; it does not resend any request.
	 */
	private View.OnClickListener _errorRefreshListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			showNormal();
		}
	};
	
	private View.OnClickListener _errorCallServiceListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			ConstFun.jumpTocall(_rootActivity, "4000000000");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.tabhost_drive_view,null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// The host must be an ActivityMain, because the order state and navigation methods used
		// throughout are on that class.
		_rootActivity = (ActivityMain) getActivity();
		_app = (CarAidApplication)_rootActivity.getApplication();
		// initView must run first, because initData uses the views it looks up.
		initView();
		initData();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		if(_rootActivity._orderStatusInfo != null)
		{
			if(_rootActivity._orderStatusInfo.Status == Order_StatusInfo.s_statusWait)
			{
				long nowTime = Calendar.getInstance().getTimeInMillis();
				// Restores the waiting state after the fragment resumes. For an order created at
				// t=0, resuming at 20000 ms gives 20000 > 15000, so the animation stays stopped;
				// resuming at 10000 ms restarts the animation and its looping sound.
				if(nowTime - _rootActivity._orderStatusInfo.CreateTime > s_soundPlayTime)
				{
					stopAnimation();
				}
				else
				{
					startAnimation();
				}

				_textHint.setText(s_textHint1);
			}
			else if(_rootActivity._orderStatusInfo.Status == Order_StatusInfo.s_statusAccept)
			{
				// Once a driver has accepted, the button is usable again, so the user can start
				// another search.
				_textHint.setText("司机:"+ _rootActivity._orderStatusInfo.Driver.TrueName+",为你服务");
				_btnSearch.setEnabled(true);
				_btnSearch.setText(s_btnSearchText1);
			}
		}
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Only the sound and animation stop here; any polling timer keeps running until stopTimer
		// is called.
		if(_rootActivity._orderStatusInfo != null)
		{
			stopAnimation();
		}
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onDestroy() 
	{
		// Polling and the sound pool end with the fragment.
		stopTimer();
		if(_sound != null)
		{
			_sound.release();
		}
		super.onDestroy();
	}
	
	private void initView() 
	{
		_customTitle = (CustomTitle)_rootActivity.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("找代驾");
		_customTitle.setLeftButton("预约",0);
		_customTitle.getRightButton().setText("列表");
		_customTitle.getRightButton().setOnClickListener(_titleRightListener);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		
		_customNetworkError = (NetworkErrorView)_rootActivity.findViewById(R.id.common_networkerror);
		_customNetworkError.useDefault();
		_customNetworkError.setRefreshListener(_errorRefreshListener);
		_customNetworkError.setCallService(_errorCallServiceListener);
		
		_layoutNormal = (LinearLayout) _rootActivity.findViewById(R.id.drive_layout_normal);
		_animationView = (DriveAnimationView)_rootActivity.findViewById(R.id.drive_image_animPic);
		_imageRun = (ImageView) _rootActivity.findViewById(R.id.drive_image_run);
		_btnSearch = (Button)_rootActivity.findViewById(R.id.drive_btn_searchdriver);
		_textHint = (TextView) _rootActivity.findViewById(R.id.drive_text_hint);
		// Makes the animation view exactly as tall as its background; the new height takes effect
		// only once setLayoutParams is called.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) _animationView.getLayoutParams(); 
		linearParams.height = _animationView.getBackBGHeight();
		_animationView.setLayoutParams(linearParams); //要使设置的高度生效需要调用setLayoutParams
		_btnSearch.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 	
			{
				jumpToDriveOrder();
			}
		});
	}

	private void initData() 
	{
		_layoutNormal.setVisibility(View.VISIBLE);
		_customNetworkError.setVisibility(View.GONE);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		_animationView.setAnimationWidth(dm.widthPixels);
		_animationView.setAnimationStatus(DriveAnimationView.s_animation_pause);
		_animCircle = new AnimationDrawable();
		_animCircle.addFrame(_rootActivity.getResources().getDrawable(R.drawable.searchdriver1),500);
		_animCircle.addFrame(_rootActivity.getResources().getDrawable(R.drawable.searchdriver2),500);
		_animCircle.addFrame(_rootActivity.getResources().getDrawable(R.drawable.searchdriver3),500);
		_animCircle.addFrame(_rootActivity.getResources().getDrawable(R.drawable.searchdriver4),500);
		_animCircle.setOneShot(false);
		_imageRun.setImageDrawable(_animCircle);
		_animCircle.stop();
		_handler = new HandlerDriveFragment(this);
		
		// The pool plays at most one stream at a time, on the ring stream.
		_sound = new SoundPool(1, AudioManager.STREAM_RING, 5);
		_soundCompleteID = _sound.load(_rootActivity, R.raw.complete, 1);
		_soundClickID = _sound.load(_rootActivity, R.raw.one_click, 1);
		
		// If a waiting order survives a rebuild of the view, the button comes back disabled and
		// shows the dispatching text instead of the search text.
		if(_rootActivity._orderStatusInfo != null && 
			_rootActivity._orderStatusInfo.Status == Order_StatusInfo.s_statusWait)
		{
			_btnSearch.setEnabled(false);
			_btnSearch.setText(s_btnSearchText3);
		}
	}
	
	/**
	 * Shared ending for the accepted and booked states: polling stops and the completion sound
	 * plays once (loop count 0).
	 */
	private void finishOrder()
	{
		//停止动画，启动声音
		stopAnimation();
		stopTimer();
		_playID = _sound.play(_soundCompleteID, 1, 1, 0, 0, 1f); 
		_btnSearch.setEnabled(true);
		_btnSearch.setText(s_btnSearchText1);
	}
	
	/**
	 * 启动定时器的时候，每隔5秒钟进行判断
	 */
	public void postData() 
	{
		// Does nothing when there is no order. Status 0 covers a failed creation as well as the
		// reset that _network makes after a failed poll.
		if(_rootActivity._orderStatusInfo != null)
		{
			if(_rootActivity._orderStatusInfo.Status == 0)//创建订单失败，
			{
				stopAnimation();
				stopTimer();
				_btnSearch.setEnabled(true);
				_btnSearch.setText(s_btnSearchText1);
			}
			else if(_rootActivity._orderStatusInfo.Status == Order_StatusInfo.s_statusWait)//正在接单
			{
				long nowTime = Calendar.getInstance().getTimeInMillis();
				// Past 15 seconds only the animation and sound stop; polling goes on every tick
				// until the status changes.
				if(nowTime - _rootActivity._orderStatusInfo.CreateTime > s_soundPlayTime)
				{
					stopAnimation();
				}
				_app.getUserOrderInfoRQ(_rootActivity._orderStatusInfo.OrderNo,_network);
			}
			else if(_rootActivity._orderStatusInfo.Status == Order_StatusInfo.s_statusAccept)//已分配司机
			{
				finishOrder();
				_textHint.setText("司机:"+ _rootActivity._orderStatusInfo.Driver.TrueName+"为你服务");
			}
			else if(_rootActivity._orderStatusInfo.Status == Order_StatusInfo.s_statusSend)//已预定
			{
				finishOrder();
				_textHint.setText("你已经预约成功.");
			}
			else //其他情况，没有司机
			{
				stopAnimation();
				stopTimer();
				// Any unhandled status counts as no driver: the order is dropped from the user's
				// current list and cleared, so onResume and initData no longer treat it as active.
				_app._user._nowOrderList.remove(_rootActivity._orderStatusInfo);
				_rootActivity._orderStatusInfo.clear();
				_btnSearch.setEnabled(true);
				_btnSearch.setText(s_btnSearchText1);
				_textHint.setText(s_textHint2);
			}
		}
	}	
	private void startAnimation()
	{
		_animCircle.start();
		_animationView.setAnimationStatus(DriveAnimationView.s_animation_start);
		// Stops any earlier stream first, so that only one click loop plays at a time.
		if(_playID != 0)
		{
			_sound.stop(_playID);
			_playID = 0;
		}
		// A loop value of -1 repeats the click sound until it is stopped, and setRate 0.5 plays it
		// at half speed.
		_playID = _sound.play(_soundClickID, 1, 1, 0, -1, 1f);
		_sound.setRate(_playID, 0.5f);
	}
	
	private void stopAnimation()
	{
		if(_playID != 0)
		{
			_sound.stop(_playID);
			_playID = 0;
		}
		_animCircle.stop();
		_animationView.setAnimationStatus(DriveAnimationView.s_animation_pause);
	}
	
	private void startTimer()
	{
		// TimerTask runs on the timer's background thread, so it only sends message 1 to _handler
		// instead of touching views. A delay of 0 fires the first tick at once, then one every
		// 5000 ms.
		_timer = new Timer();
		_task = new TimerTask()
			{
				public void run()
				{
					Message message = new Message();
					message.what = 1;
					_handler.sendMessage(message);
					Log.d("TimerTask", "run");
				}
			};

		_timer.schedule(_task, 0, s_sleepTime);
	}
	
	private void stopTimer()
	{
		if(_timer != null)
		{
			_timer.cancel();
			_timer = null;
		}
		
		if(_task != null)
		{
			_task.cancel();
			_task = null;
		}
	}
	
	/**
	 * Disables the button and starts the animation at once, before the server answers; _network
	 * undoes both if the request fails.
	 */
	public void startSearchDriver(DriveInfo driveInfo)
	{
		_app.createDriveOrderRQ(driveInfo,_network);
		_btnSearch.setEnabled(false);
		_btnSearch.setText(s_btnSearchText2);
		startAnimation();
	}
	
	public void cancelSearchDriver()
	{
		// Restores the button that jumpToDriveOrder disabled.
		if(!_btnSearch.isEnabled())
		{
			_btnSearch.setEnabled(true);
		}
	}
	
	/**
	 * One callback serves both the create-order and order-status requests, and checkMethod tells
	 * them apart.
	 */
	private CarAidNetworkNotify _network = new CarAidNetworkNotify() 
	{
		@Override
		public void onSuccess(int typeCode, Object result) 
		{
			CarAidResponseEx ret = (CarAidResponseEx) result;
			// Error code -1000 means the account was signed in somewhere else; the dialog's OK
			// button logs the user out.
			if(ret.getSuccess() == false&&ConstFun.getErrorInt(ret.getErrorCode()) == -1000)
			{
				MessageDlgFragment dlg = MessageDlgFragment.showOneBtnDlg(_rootActivity, "登录异常", "你的帐号已在其他地方登录,请注意安全!");
				dlg.setOkLinstener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View arg0) 
					{
						_rootActivity.jumpToLogout();
					}
				});
			}
			else if(ret.getSuccess() == true)
			{
				if(ret.checkMethod("CreateDriveOrder"))
				{
					// An existing status object is reused: the old order is removed from the
					// user's current list and cleared before it takes the new order number.
					if(_rootActivity._orderStatusInfo == null)
					{
						_rootActivity._orderStatusInfo = new Order_StatusInfo();
					}
					else
					{
						_app._user._nowOrderList.remove(_rootActivity._orderStatusInfo);
						_rootActivity._orderStatusInfo.clear();
					}

					_rootActivity._orderStatusInfo.OrderNo = ret.getResult();
					_rootActivity._orderStatusInfo.Status = Order_StatusInfo.s_statusWait;
					// CreateTime starts the 15-second animation window and the 60-second timeout
					// window.
					_rootActivity._orderStatusInfo.CreateTime = Calendar.getInstance().getTimeInMillis();
					// The new order number is also stored in the app config.
					_app._config.addOrderNo(_rootActivity._orderStatusInfo.OrderNo);
					_btnSearch.setText(s_btnSearchText3);
					_textHint.setText(s_textHint1);
					//发送成功，开启定时器
					startTimer();
				}
				else if(ret.checkMethod("GetUserOrderInfo"))
				{
					// The poll result is merged into the shared status object, and the next
					// postData tick acts on it.
					_rootActivity._orderStatusInfo.jsonToObject(ret.getResult());
				}
			}
			else
			{
				if(ret.checkMethod("CreateDriveOrder"))
				{
					_btnSearch.setEnabled(true);
					_btnSearch.setText(s_btnSearchText1);
					stopAnimation();
					// showNetworkError also stops the animation and timer and hides the normal
					// layout.
					showNetworkError(ret.getErrorDes());
				}
				else if(ret.checkMethod("GetUserOrderInfo"))
				{
					stopAnimation();
					stopTimer();
					// no longer waiting, so a rebuilt view does not restore the waiting button
					_rootActivity._orderStatusInfo.Status = 0;
					_btnSearch.setEnabled(true);
					_btnSearch.setText(s_btnSearchText1);
				}
			}
		}
		
		@Override
		public void onNoNetwork(int typeCode, Object object) 
		{
			CarAidRequest msg = (CarAidRequest) object;
			if(msg.checkMethod("CreateDriveOrder"))
			{
				_btnSearch.setEnabled(true);
				_btnSearch.setText(s_btnSearchText1);
				stopAnimation();
				showNetworkError("网络中断了?没关系");
			}
			else if(msg.checkMethod("GetUserOrderInfo"))
			{
				CommonFun.showDebugMsg(null, "no network");
				long nowTime = Calendar.getInstance().getTimeInMillis();
				// A lost connection while polling is tolerated for 60 seconds. An order created
				// 70000 ms ago gives 70000 > 60000, so polling stops; one created 30000 ms ago
				// keeps polling on later ticks.
				if(( nowTime - _rootActivity._orderStatusInfo.CreateTime > s_orderTimeOut))
				{
					stopAnimation();
					stopTimer();
					// no longer waiting, so a rebuilt view does not restore the waiting button
					_rootActivity._orderStatusInfo.Status = 0;
					_btnSearch.setEnabled(true);
					_btnSearch.setText(s_btnSearchText1);
				}
			}
			
			// This timeout hint is shown for both request kinds, whichever branch ran above.
			CommonFun.showHintMsg(_app, "与服务器连接超时,请稍候再重试...");
		}
		
		@Override
		public void onError(int typeCode, Object object) 
		{
			CommonFun.showHintMsg(_app, object.toString());
		}
	};
	
	private void jumpToDriveOrder()
	{
		if(_app.enableStartServer())
		{
			// The button is disabled before the hand-off, so a second tap cannot open the order
			// screen twice.
			_btnSearch.setEnabled(false);
			_rootActivity.jumpToDriveOrderInfo(this);
		}
	}
	
	/**
	 * Along with swapping the views, this halts the sound, animation and polling, so a failed
	 * request leaves nothing running in the background.
	 */
	private void showNetworkError(String labelText)
	{
		_customNetworkError.setTextViewDes(labelText);
		_customNetworkError.setVisibility(View.VISIBLE);
		_layoutNormal.setVisibility(View.GONE);
		stopAnimation();
		stopTimer();
	}
	
	private void showNormal()
	{
		_customNetworkError.setVisibility(View.GONE);
		_layoutNormal.setVisibility(View.VISIBLE);
	}
}
