/*
 * Runs the login screen: it sets up the title bar, reads phone and password, validates them in
 * checkData and passes the phone with the MD5 digest of the trimmed password to the host
 * ActivityGuide's login. Once the activity exists, initData pre-fills the saved phone and, using
 * application-wide version info and config, either starts a forced update check or logs in
 * automatically. The register and forgot-password buttons, and the title back button, hand control
 * to the host. initView must run before initData because initData writes into the phone field.
 */
package com.misara.android.caraidex.activity.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.Md5;
import zenvetra.library.common.utils.StringUtils;

import java.util.Calendar;

public class FragmentLogin extends BaseFragment {

	private ActivityGuide _rootActivity;
	
	private CarAidApplication _app;
	
	private Button _btnLogin,_btnRegister,_btnGetPwd;
	
	private CustomTitle _customTitle;
	
	private EditText _editPhone,_editPassword;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_guide_login, container,false);
		return v;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    _rootActivity = (ActivityGuide)getActivity();
	    // The application object holds the shared _config, _versionInfo and _initVersionInfo that
	    // initData reads.
	    _app = (CarAidApplication)_rootActivity.getApplication();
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

	private void initView(){
		_customTitle = (CustomTitle)_rootActivity.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("登录");
		_customTitle.setLeftButton("返回",R.drawable.icon_back);
		_customTitle.hideRightButton();
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		
		_btnLogin = (Button)_rootActivity.findViewById(R.id.login_btn_login);
		_btnRegister = (Button)_rootActivity.findViewById(R.id.login_btn_register);
		_btnGetPwd = (Button)_rootActivity.findViewById(R.id.login_btn_getpwd);
		_editPhone = (EditText)_rootActivity.findViewById(R.id.login_edit_phone);
		_editPassword = (EditText)_rootActivity.findViewById(R.id.login_edit_password);
		
		_btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = _editPhone.getText().toString().trim();
				String pwd = _editPassword.getText().toString().trim();
				if(checkData(phone, pwd)){
					// Stamps the host with the click time in milliseconds before the login request
					// starts.
					_rootActivity._loginTime = Calendar.getInstance().getTimeInMillis();
					// Only the MD5 digest of the password is passed on; the phone goes as trimmed
					// text.
					_rootActivity.login(phone, Md5.string2MD5(pwd));
				}
			}
		});
		
		_btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_rootActivity.jumpToRegister(R.anim.move_in_right,R.anim.move_out_left);
			}
		});
		
		_btnGetPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_rootActivity.jumpToForgetPwd(R.anim.move_in_right,R.anim.move_out_left);
			}
		});
	}
	
	/**
	 * Built as a field initializer, so it already exists when initView attaches it to the title's
	 * left button.
	 */
	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			_rootActivity.hideKeyboard();
			_rootActivity.backClick();
		}
	};
	
	private void initData(){
		// Pre-fills the saved phone and puts the cursor at its end, e.g. an 11-digit number gives
		// selection 11.
		if(!StringUtils.isNullOrEmpty(_app._config.getPhoneNo())){
			_editPhone.setText(_app._config.getPhoneNo());
			_editPhone.setSelection(_app._config.getPhoneNo().length());
		}
		// If version info loaded and both a forced update is flagged and an update is needed, only
		// the update check runs and auto-login is skipped. In every other case auto-login runs if
		// the config enables it.
		if(_app._initVersionInfo){
			if(_app._versionInfo.isUpdateForce() && _app._versionInfo.needUPdate()){
				//强制更新
				_app.checkAppUpdate(_rootActivity);
				CommonFun.showDebugMsg(null, "强制更新");
			} else {
				if(_app._config.isAutoLogin()){
					// Passes the stored password as is, without the Md5 step the login button
					// applies.
					_rootActivity.login(_app._config.getPhoneNo(), _app._config.getPassword());
					CommonFun.showDebugMsg(null, "不强制更新,自动登录");
				}
			}
		} else {
			if(_app._config.isAutoLogin()){
				_rootActivity.login(_app._config.getPhoneNo(), _app._config.getPassword());
				CommonFun.showDebugMsg(null, "APP更新失败,自动登录");
			} else {
				CommonFun.showDebugMsg(null, "APP更新失败,自动登录失败");
			}
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows exactly one hint: with an
	 * empty phone and an empty password, only the phone hint appears. The password is only checked
	 * for being non-empty.
	 */
	private boolean checkData(String phone,String pwd){
		boolean ret = false;
		if(StringUtils.isNullOrEmpty(phone)){
			CommonFun.showHintMsg(_app, "电话号码不能为空!");
		}else if(!ConstFun.isMobileNo(_app, phone)){
			CommonFun.showHintMsg(_app, "请输入正确的电话号码!");
		}else if(StringUtils.isNullOrEmpty(pwd)){
			CommonFun.showHintMsg(_app, "密码不能为空!");
		}else{
			ret = true;
		}
		return ret;
	}
}
