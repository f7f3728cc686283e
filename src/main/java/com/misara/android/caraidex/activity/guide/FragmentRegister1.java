/*
 * First step shared by registration and password recovery; the host's _registerInfo.ExecutionType
 * picks the mode and the title. The title's next button validates the phone, stores it in
 * _registerInfo, disables itself and asks the server through existRQ whether the number exists.
 * The _network callback then either moves to step two or restores the button and shows a hint. In
 * register mode a result of 1 blocks progress, and in forgot-password mode a result of 0 does, so
 * the same request serves both checks. initData runs in onResume, so the title and phone refresh
 * each time the fragment becomes visible.
 */
package com.misara.android.caraidex.activity.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.RegisterInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

public class FragmentRegister1 extends BaseFragment {

	private ActivityGuide _rootActivity;
	
	private CarAidApplication _app;
	
	private CustomTitle _customTitle;
	
	private EditText _editPhone;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_register1, container,false);
		return v;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    _rootActivity = (ActivityGuide)getActivity();
	    _app = (CarAidApplication)_rootActivity.getApplication();
	    initView();
	}
	
	@Override
	public void onResume() {
		// Runs on every resume rather than once, so returning to this step or switching mode on
		// the host updates the title and the pre-filled phone.
		initData();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}
	
	private void initView(){
		_customTitle = (CustomTitle)_rootActivity.findViewById(R.id.common_customtitle);
		_customTitle.setLeftButton("返回",R.drawable.icon_back);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		// Text-only right button; the icon id is 0.
		_customTitle.setRightButton("下一步", 0);
		_customTitle.getRightButton().setOnClickListener(_titleRightListener);
		_editPhone = (EditText)_rootActivity.findViewById(R.id.register1_edit_phone);
	}
	
	private void initData(){
		// Only register mode refills the field from _registerInfo.Phone, and setSelection reads
		// its length, so Phone must be non-null in that mode. Forgot-password mode only changes
		// the title.
		if(_rootActivity._registerInfo.ExecutionType == RegisterInfo.s_register){
			_customTitle.setTitle("会员注册");
			_editPhone.setText(_rootActivity._registerInfo.Phone);
			_editPhone.setSelection(_rootActivity._registerInfo.Phone.length());
		} else if(_rootActivity._registerInfo.ExecutionType == RegisterInfo.s_forgetpwd){
			_customTitle.setTitle("忘记密码");
		}
	}
	
	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clears the typed phone before leaving; in register mode the next onResume refills it
			// from _registerInfo.Phone.
			_editPhone.setText("");
			_rootActivity.hideKeyboard();
			_rootActivity.backClick();
		}
	};
	
	private View.OnClickListener _titleRightListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			_rootActivity.hideKeyboard();
			String phone = _editPhone.getText().toString().trim();
			if(StringUtils.isNullOrEmpty(phone)){
				CommonFun.showHintMsg(_app, "请输入你的电话号码!");
				_editPhone.requestFocus();
			} else if(!ConstFun.isMobileNo(_app, phone)){
				CommonFun.showHintMsg(_app, "请输入正确的电话号码!");
				_editPhone.requestFocus();
			} else {
				// Stored before the request because the callbacks and step two read the phone from
				// _registerInfo.
				_rootActivity._registerInfo.Phone = phone;
				// Disabling the button blocks a second existRQ while one is pending; the
				// rejecting, server-error, no-network and error paths in _network re-enable it and
				// restore the next label.
				_customTitle.getRightButton().setEnabled(false);
				_customTitle.getRightButton().setText("提交中...");
				_app.existRQ(_rootActivity._registerInfo.Phone, _network);
			}
		}
	};
	
	/**
	 * Handles the existRQ reply; type is not examined, and onSuccess acts only when the response
	 * reports success and its method is Exist.
	 */
	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {

		@Override
		public void onSuccess(int type, Object ret) {
			CarAidResponseEx response = (CarAidResponseEx)ret;
			if(response.getSuccess()){
				if(response.checkMethod("Exist")){
					if(_rootActivity._registerInfo.ExecutionType == RegisterInfo.s_register){
						//注册
						if(Integer.valueOf(response.getResult()) == 1){
							CommonFun.showHintMsg(_app, "该号码已经注册过了!");
							_rootActivity._registerInfo.Phone = "";
							_customTitle.getRightButton().setEnabled(true);
							_customTitle.getRightButton().setText("下一步");
						} else {
							
							_rootActivity.jumpToRegister2(R.anim.move_in_right,R.anim.move_out_left);
						}
					} else if(_rootActivity._registerInfo.ExecutionType == RegisterInfo.s_forgetpwd){
						//修改密码 
						if(Integer.valueOf(response.getResult()) == 0){
							CommonFun.showHintMsg(_app, "该号码未注册,请先注册!");
							_rootActivity._registerInfo.Phone = "";
							_customTitle.getRightButton().setEnabled(true);
							_customTitle.getRightButton().setText("下一步");
						} else {
							_rootActivity.jumpToRegister2(R.anim.move_in_right,R.anim.move_out_left);
						}
					}
				}
			} else {
				// A server-side failure shows the server's error text and restores the button,
				// leaving Phone as it was stored.
				CommonFun.showHintMsg(_app, response.getErrorDes());
				_customTitle.getRightButton().setEnabled(true);
				_customTitle.getRightButton().setText("下一步");
			}
		}

		@Override
		public void onNoNetwork(int type, Object ret) {
			_customTitle.getRightButton().setEnabled(true);
			_customTitle.getRightButton().setText("下一步");
			_rootActivity._registerInfo.Phone = "";
			CommonFun.showHintMsg(_app, "与服务器连接超时,请稍候再重试...");
		}

		@Override
		public void onError(int type, Object ret) {
			_customTitle.getRightButton().setEnabled(true);
			_customTitle.getRightButton().setText("下一步");
			// Shows the error object's text directly as the hint.
			CommonFun.showHintMsg(_app, ret.toString());
			_rootActivity._registerInfo.Phone = "";
		}
	};
}
