/*
 * Shows the booking-choice tab: four service buttons each store a UseCarPriceMgr type in
 * _selectType and call jumpToUseCarOrder, which checks for a bound bank card and for an enabled,
 * locally offered service before starting ActivityUseCarDetail with that type as an extra. A fifth
 * button opens the order info screen. The view is built in onCreateView, but the application and
 * host activity are only fetched in onActivityCreated, so click handlers and initData depend on
 * that later step. initData either asks for a location fix or shows the known city on the title's
 * right button.
 */
package com.misara.android.caraidex.activity.tabitem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.activity.mycenter.ActivityMyCenter;
import com.misara.android.caraidex.activity.usecar.ActivityUseCarDetail;
import com.misara.android.caraidex.activity.usecar.ActivityUseCarOrderInfo;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.struct.UseCarPriceMgr;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.dialog.ProgressDlgFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

/**
 * Function:   [预约用车] 
 */
public class FragmentTabUseCar extends BaseFragment {

	private CustomTitle _customTitle;
	
	private Button _btnNeedCar;
	private Button _btnFromAir;
	private Button _btnToAir;
	private Button _btnDayCar;
	
	private Button _btnOrderList;

	private CarAidApplication _app;
	private ActivityMain _rootActivity;
	private ProgressDlgFragment _waitDlg;
	private MessageDlgFragment _msgDlg;
	
	/**
	 * Starts at 0; jumpToUseCarOrder proceeds for any value except -1, and each service button
	 * sets it just before calling.
	 */
	private int _selectType;					// 选中的用车类型
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.tabhost_usecar_view, null);
		initView(view);
		
        return view;
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The cast requires the host to be ActivityMain; _app and _rootActivity stay null until
        // this line runs.
        _rootActivity = (ActivityMain)getActivity();
        _app = (CarAidApplication)_rootActivity.getApplication();
        
        initData();
    }

	@Override
	public void onResume() {
		// Page timing is keyed by the class's simple name, opened here and closed in onPause, so
		// both calls must use the same name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}
	
	private void initView(View view) {
		
		_customTitle = (CustomTitle) view.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("预约选择");
		// Both side buttons start hidden; initData may show the right one again to display the
		// city.
		_customTitle.hideLeftButton();
		_customTitle.hideRightButton();
		
        _btnNeedCar = (Button)view.findViewById(R.id.usecar_btn_anycall);
        _btnFromAir = (Button)view.findViewById(R.id.usecar_btn_fromair);
        _btnToAir = (Button)view.findViewById(R.id.usecar_btn_toair);
        _btnDayCar = (Button)view.findViewById(R.id.usecar_btn_daycar);
        
        _btnOrderList = (Button)view.findViewById(R.id.usecar_btn_orderlist);
        
        // 设置事件
        _btnNeedCar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_selectType = UseCarPriceMgr.s_anyCall;
				jumpToUseCarOrder();
			}
		});
        
        _btnFromAir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_selectType = UseCarPriceMgr.s_fromAir;
				jumpToUseCarOrder();
			}
		});
        
        _btnToAir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_selectType = UseCarPriceMgr.s_toAir;
				jumpToUseCarOrder();
			}
		});
        
        _btnDayCar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_selectType = UseCarPriceMgr.s_dayCar;
				jumpToUseCarOrder();
			}
		});
        
        _btnOrderList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_rootActivity, ActivityUseCarOrderInfo.class);
				// Request code 1 matches the detail launch; since the host activity starts it, the
				// result goes to that activity's onActivityResult, not to this fragment.
				_rootActivity.startActivityForResult(intent, 1);
			}
		});
	}
	
	private void initData() {
		// 尚未定位时开始定位
		if (_app._myLocation == null) {
			// No callback is passed, so the title is not updated when this fix arrives; the city
			// only shows if initData runs again after a location exists.
			_app.getMyLocation(null, false);
		} else {
			// 已定位则在标题右侧显示所在城市
			if (!StringUtils.isNullOrEmpty(_app._myLocation.getCity())){
				_customTitle.getRightButton().setText(_app._myLocation.getCity());
				// The button was hidden in initView.
				_customTitle.getRightButton().setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void jumpToUseCarOrder() {
		if (_selectType != -1){
			// The card check runs first: without a bound card the user gets a dialog whose OK
			// button leads to the card page, and the service checks are skipped.
			if (!_app._user.IsBankBind()){
				showMsgDlg("绑定信用卡", "　　只有绑定了信用卡的会员才能使用用车服务,现在就去绑定您的信用卡吧!");
				return;
			}
			
			// If this returns false, the method ends without opening anything.
			if (_app.enableStartServer()){				// 检测是否能开启服务
				// 限制用车类型
				if (!_app._user.getLocalService().localHaveUseCar()){
					CommonFun.showHintMsg(_app, "你所在的城市,并未开通订车业务");
	        		hideDlg();
					return;
				}
				
				hideDlg();
				
				Intent intent = new Intent(_rootActivity, ActivityUseCarDetail.class);
				// ActivityUseCarDetail reads this int under s_initType to choose its first
				// fragment.
				intent.putExtra(ActivityUseCarDetail.s_initType, _selectType);
				_rootActivity.startActivityForResult(intent, 1);
			}
		}
	}
	
	public void showDlg(String content) {
		// One progress dialog is created on first use and then reused; the text is updated on
		// every call, and show is only called when it is not visible, so repeated calls don't
		// stack dialogs.
		if (_waitDlg == null) {
			_waitDlg = new ProgressDlgFragment();
		}
		_waitDlg.setContent(content);
		
		if (!_waitDlg.isVisible()) {
			_waitDlg.show(_rootActivity.getSupportFragmentManager(), "progressDlg");
		}
	}
	
	public void hideDlg() {
		if (_waitDlg != null && _waitDlg.isVisible()) {
			_waitDlg.dismiss();
		}
	}

	// 显示提示消息框
    private void showMsgDlg(String title, String content) {
    	// A visible dialog is reused with the new text; otherwise a new one gets _okDlgClick as
    	// its OK handler, so OK always leads to the card page.
    	if (_msgDlg != null && _msgDlg.isVisible()){
    		_msgDlg.setTitle(title);
    		_msgDlg.setContent(content);
    		
    	} else {    		
    		_msgDlg = new MessageDlgFragment();
    		_msgDlg.setTitle(title);
    		_msgDlg.setContent(content);
    		
    		_msgDlg.setOkLinstener(_okDlgClick);
    		
    		_msgDlg.show(_rootActivity);
    	}
    }
    
    private void hideMsgDlg() {
    	if (_msgDlg != null && _msgDlg.isVisible()){
    		_msgDlg.dismiss();
    	}
    }

    /**
     * The dialog is closed before ActivityMyCenter opens with s_mycard, which selects the card
     * section there.
     */
    private View.OnClickListener _okDlgClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 关闭当前对话框
			hideMsgDlg();
			
			// 跳转到我的中心
			Intent intent = new Intent(_rootActivity, ActivityMyCenter.class);
			intent.putExtra(ActivityMyCenter.s_initType, ActivityMyCenter.s_mycard);
			_rootActivity.startActivity(intent);
		}
	};
}
