/*
 * Shows the drive price table for the current area. onCreateView finds the widgets.
 * onActivityCreated then binds the host ActivityMore and the application, sets the title and sends
 * a charge-rule request with _network as the callback. On a successful GetChargeRule2 reply,
 * _network parses the JSON, retitles the page with the area name, adds one row per start-charge
 * entry and fills the description text. The service-call button and the title's back button
 * forward to the host activity's call dialog and back handling.
 */
package com.misara.android.caraidex.activity.more;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.DrivePriceInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDrivePrice extends BaseFragment {
	/**
	 * Set in onActivityCreated; the click listeners and _network use it, so they rely on that
	 * having run.
	 */
	private ActivityMore _rootActivity;
	private CarAidApplication _app;
	
	private CustomTitle _customTitle;
	private LinearLayout _layoutPrice;
	private TextView _textNO1;
	private Button _btnServiceCall;
	
	/**
	 * Title fallback used until a reply supplies AreaName, which then overwrites this field.
	 */
	private String _city = "价格表";
	/**
	 * Rebuilt on each successful reply with the parsed entries, in reply order.
	 */
	private List<DrivePriceInfo> _referList; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_more_driveprice, container, false);
		
		initView(view);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		_rootActivity = (ActivityMore) getActivity();
		_app = (CarAidApplication)_rootActivity.getApplication();
		
		initData();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}

	//================================================================================
	//初始化
	private void initView(View view) {
		_customTitle = (CustomTitle)view.findViewById(R.id.common_customtitle);
		_layoutPrice = (LinearLayout)view.findViewById(R.id.driveprice_layout_price);
		_textNO1 = (TextView)view.findViewById(R.id.driveprice_text_no1);
		_btnServiceCall = (Button)view.findViewById(R.id.services_btn_call);
		
		//设置电话号码
		_btnServiceCall.setText("4000000000");
		_btnServiceCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_rootActivity.showCallDlg();
			}
		});
	}
	
	private void initData() {
		// Prefers the city from the app's stored location; a null or empty city falls back to
		// _city.
		if (StringUtils.isNullOrEmpty(_app._myLocation.getCity())) {
			_customTitle.setTitle(_city);
		}else {
			_customTitle.setTitle(_app._myLocation.getCity());
		}
		
		_customTitle.setLeftButton("更多", R.drawable.icon_back);
		_customTitle.hideRightButton();
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		
		//绑定客服电话
		_btnServiceCall.setText("4000000000");
		_btnServiceCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_rootActivity.showCallDlg();
			}
		});
		
		//查询价格
		_app.getChargeRuleRQ("01", _network);
	}
	
	/**
	 * Adds one centred row. Example: StartTime "08:00", EndTime "22:00", Money 39 gives "时间段
	 * 08:00-22:00        39元".
	 */
	private void initPrice(DrivePriceInfo info) {
		// setTextSize takes sp and setPadding takes pixels, following the platform defaults for
		// these calls.
		TextView text = new TextView(_rootActivity);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		text.setTextSize(16);
		text.setPadding(0, 10, 0, 10);
		text.setText("时间段       " + info.StartTime + "-" + info.EndTime + "        " + info.Money + "元");
		
		// Rows are appended to _layoutPrice, so each successful reply adds rows after any already
		// there.
		_layoutPrice.addView(text);
	}
	
//=====================================================================================
	//监听器
	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			_rootActivity.backClick();			
		}
	};
	
	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {
		
		@Override
		public void onSuccess(int type, Object ret) {
			CarAidResponseEx response = (CarAidResponseEx)ret;
			// Replies for other methods, and unsuccessful GetChargeRule2 replies, are dropped with
			// no message.
			if (response.checkMethod("GetChargeRule2") && response.getSuccess()) {
				String jsonStr = response.getResult();
				try {
					_referList = new ArrayList<DrivePriceInfo>();
					JSONObject jsonObj = new JSONObject(jsonStr);
					// getJSONArray throws if StartCharges is missing, and the catch below turns
					// that into a hint.
					JSONArray jsonArr = jsonObj.getJSONArray("StartCharges");
					
					_city = CommonFun.getString(jsonObj, "AreaName");
					_customTitle.setTitle(_city);
					
					// Each row is added as soon as its entry parses, so if a later entry or
					// ChargeDes fails, the earlier rows stay on screen beside the error hint.
					for (int i=0; i<jsonArr.length(); i++) {
						JSONObject obj1 = jsonArr.getJSONObject(i);
						DrivePriceInfo info = new DrivePriceInfo();
						info.jsonToObject(obj1);
						initPrice(info);
						_referList.add(info);
					}
					
					// getString throws when ChargeDes is absent, after all rows have been added.
					String desc = jsonObj.getString("ChargeDes");
					_textNO1.setText(desc);
					
					_layoutPrice.invalidate();
					
				} catch (Exception e) {
					// Catches any exception from parsing or from the view updates above.
					CommonFun.showHintMsg(_rootActivity, "JSON解析错误!");
				}
			}		
		}
		
		@Override
		public void onNoNetwork(int type, Object ret) {
			CommonFun.showHintMsg(_rootActivity, "与服务器连接超时,请稍候再重试...");			
		}
		
		@Override
		public void onError(int type, Object ret) {
			// Shows the error object's text as given.
			CommonFun.showHintMsg(_rootActivity, ret.toString());
		}
	};
	
}
