/*
 * Shows one driver chosen from the list (name, rating, photo) and loads that driver's comments
 * from the server into a list, with a text hint standing in while loading, when empty or on error.
 * setDriverInfo must be called before onActivityCreated, because initData reads _driver once and
 * returns to the driver list when it is null. Tapping the phone text registers an SMS content
 * observer and opens a share screen; the observer's handler later calls smsSendResult, which
 * reports a successful share to the server. Every view is looked up through the host activity, so
 * the fragment's layout must already be attached to ActivityDriverList.
 */
package com.misara.android.caraidex.activity.drive;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misara.android.caraidex.adapter.Adapter_DriverDetailDiscuss;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.sms.SmsHandler;
import com.misara.android.caraidex.sms.SmsObserver;
import com.misara.android.caraidex.struct.DiscussInfo;
import com.misara.android.caraidex.struct.DriverInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDriverDetail extends BaseFragment {
	private SmsObserver			_observer;

	private ActivityDriverList	_rootActivity;
	private CarAidApplication	_app;

	private CustomTitle			_customTitle;
	private TextView			_textName;
	private TextView			_textShare;
	private RatingBar			_ratingBar;
	private ImageView			_imageHead;
	private Button				_btnSendOrder;
	private Adapter_DriverDetailDiscuss	_adapter;
	private ListView			_listView;
	private TextView			_textHint;

	/**
	 * Set from outside through setDriverInfo and read by initData and the share click; a null
	 * value is only logged there and handled in initData.
	 */
	private DriverInfo			_driver;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_driverdetail, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The host must be ActivityDriverList; any other activity makes this cast throw.
		_rootActivity = (ActivityDriverList) getActivity();
		_app = (CarAidApplication) _rootActivity.getApplication();

		// initView must run first because initData writes into the views it looks up.
		initView();
		initData();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The observer watches on while the SMS app is in front, and ends with this screen.
		if (_observer != null) {
			_rootActivity.getContentResolver().unregisterContentObserver(_observer);
		}
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Looked up on the activity, not on the fragment's own view; the driver list screen uses
		// the same title id and sets its own text and buttons.
		_customTitle = (CustomTitle) _rootActivity.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("司机详情");
		_customTitle.setLeftButton("找代驾", R.drawable.icon_back);
		_customTitle.hideRightButton();
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);

		_textName = (TextView) _rootActivity.findViewById(R.id.driverdetail_text_name);
		_textShare = (TextView) _rootActivity.findViewById(R.id.driverdetail_text_phone);
		_ratingBar = (RatingBar) _rootActivity.findViewById(R.id.driverdetail_ratingbar_stars);
		_imageHead = (ImageView) _rootActivity.findViewById(R.id.driverdetail_image_head);

		_btnSendOrder = (Button) _rootActivity.findViewById(R.id.driverdetail_btn_sendorder);
		_listView = (ListView) _rootActivity.findViewById(R.id.driverdetail_listview);
		_textHint = (TextView) _rootActivity.findViewById(R.id.driverdetail_text_hint);

		_textShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new observer replaces the previous one on every tap, before the share screen
				// opens, so the SMS sent from it can be seen. The handler gets this fragment so the
				// result can reach smsSendResult.
				if (_observer != null) {
					_rootActivity.getContentResolver().unregisterContentObserver(_observer);
				}
				// Passing this fragment is how smsSendResult is reached when the SMS result is
				// known.
				_observer = new SmsObserver(_rootActivity, new SmsHandler(FragmentDriverDetail.this));
				_observer.set_content(ConstFun.DriverShareContent(_driver.TrueName, _driver.PhoneNo));
				_rootActivity.getContentResolver().registerContentObserver(
				   Uri.parse("content://sms"), true, _observer);
				ConstFun.jumpToShare(_rootActivity, _driver.TrueName, _driver.PhoneNo);
			}
		});

		_btnSendOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order screen opens only when enableStartServer returns true; otherwise the
				// tap does nothing here.
				if (_app.enableStartServer()) {
					_rootActivity.jumpToDriveOrder(R.anim.move_in_right, R.anim.move_out_left);
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// With no driver the views are left unfilled and the screen goes back to the list, passing
		// 0 for both arguments that take animation resources elsewhere.
		if (_driver == null) {
			CommonFun.showDebugMsg(null, "_driver is null");
			if (_rootActivity._selectDriver == null) {
				CommonFun.showDebugMsg(null, "_selectDriver is null");
			}
			_rootActivity.jumpToDriverList(0, 0);
		} else {
			_textName.setText(_driver.TrueName);
			_ratingBar.setRating(_driver.Score);

			// A null or empty picture skips the download, so the image keeps whatever the layout
			// supplies.
			if (!StringUtils.isNullOrEmpty(_driver.Picture)) {
				_app.downloadImage(_driver.Picture, _imageHead);
			}

			// 初始化列表
			_adapter = new Adapter_DriverDetailDiscuss(_rootActivity);
			// The empty adapter is attached before the request so the callback can fill its list;
			// until then the list stays hidden behind the loading hint.
			_listView.setAdapter(_adapter);
			_app.getDriverCommentsRQ(_driver.DriverID, _network);
			_listView.setVisibility(View.GONE);
			_textHint.setVisibility(View.VISIBLE);
			_textHint.setText("加载评论中,请稍候...");
		}
	}

	private View.OnClickListener	_titleLeftListener	= new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												_rootActivity.jumpToDriverList(R.anim.move_in_left, R.anim.move_out_right);
											}
										};

	/** 设置司机信息 */
	public void setDriverInfo(DriverInfo driver) {
		// A null driver is accepted and only logged; initData decides what happens with it.
		this._driver = driver;

		if (this._driver == null) {
			CommonFun.showDebugMsg(null, "_driver is null");
		}
	}

	/**
	 * 发送短信返回的结果
	 * 
	 * @param ret 发送结果,如果是0则表示成功
	 * @param phone 发送的号码
	 */
	public void smsSendResult(int ret, String phone) {
		// Only a result of 0 reports the share, sending the number normalized by getPhone and null
		// in place of a listener.
		if (ret == 0) {
			_app.shareDriverRQ(StringUtils.getPhone(phone), null);
		} else {
			Log.d("给朋友送卷", "失败");
		}
	}

	/** 网络请求的监听 */
	private CarAidNetworkNotify	_network	= new CarAidNetworkNotify() {
												@Override
												public void onSuccess(int ResultId, Object result) {
													CarAidResponseEx resResult = (CarAidResponseEx) result;

													// A null or missing result is logged with its
													// ResultId and nothing on screen changes, so the
													// loading hint stays.
													if (resResult == null) {
														CommonFun.showDebugMsg(null, ResultId + "response is null");
														return;
													}

													if (resResult.getSuccess()) {
														// Successful responses for any other method are
														// ignored.
														if (resResult.checkMethod("GetDriverComments")) {
															// Clearing first makes each response replace the
															// comments instead of appending to them.
															_adapter.getList().clear();

															try {
																// If parsing fails partway, the items already added
																// stay in the list but updateComments is skipped, so
																// the loading hint remains shown.
																JSONArray jsonArr = new JSONArray(resResult.getResult());
																for (int i = 0; i < jsonArr.length(); i++) {
																	JSONObject jsonObj = jsonArr.getJSONObject(i);
																	DiscussInfo di = new DiscussInfo();
																	di.jsonToObject(jsonObj);
																	_adapter.getList().add(di);
																}
																updateComments();
															} catch (Exception e) {
																CommonFun.showDebugMsg(null, e.getMessage());
															}
														}

													} else {
														// For ResultId -1000 the activity gets that code as
														// its result, shows the server message and closes.
														// Any other failure empties the list; updateComments
														// then sets the "no comments" text, which the next
														// line overwrites with the server's error
														// description.
														if (ResultId == -1000) {
															_rootActivity.setResult(ResultId);
															CommonFun.showHintMsg(_app, resResult.getErrorDes());
															_rootActivity.finish();

														} else {
															_adapter.getList().clear();
															updateComments();

															_textHint.setText(resResult.getErrorDes());
														}

													}
												}

												@Override
												public void onNoNetwork(int method, Object info) {
													// A null info means no message came with the
													// failure, so a fixed timeout text is shown instead.
													if (info == null) {
														CommonFun.showHintMsg(_app, "与服务器连接超时,请稍候再重试...");
													} else {
														CommonFun.showHintMsg(_app, info.toString());
													}

													// Only the hint text changes; the list stays hidden
													// as initData left it.
													_textHint.setText("无法连接服务器!");
												}

												@Override
												public void onError(int method, Object info) {
													CommonFun.showHintMsg(_app, info.toString());
												}
											};
	/** 更新评论 */
	private void updateComments() {
		// An empty list hides the ListView and shows the hint with the "no comments" text; the
		// adapter is refreshed only when there is something to show.
		if (_adapter.getList().size() > 0) {
			_listView.setVisibility(View.VISIBLE);
			_textHint.setVisibility(View.GONE);
			_adapter.notifyDataSetChanged();
		} else {
			_listView.setVisibility(View.GONE);
			_textHint.setVisibility(View.VISIBLE);
			_textHint.setText("该司机无评论\n赶快去历史订单给司机评论吧");
		}
	}

}
