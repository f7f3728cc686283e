/*
 * Third step of the guide flow. It collects a password and display name for the phone number
 * confirmed earlier, then sends either a registration or a password-update request, depending on
 * _registerInfo.ExecutionType. The submit handler validates input, stores the MD5 hash of the
 * password and the name in the shared _registerInfo, disables the button and shows a progress
 * dialog. The _network callbacks hide the dialog and either re-enable the button and show an
 * error, or save login settings and jump to the login screen.
 */
package com.misara.android.caraidex.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.misara.android.caraidex.activity.more.ActivityMore;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.RegisterInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.Md5;
import zenvetra.library.common.utils.StringUtils;

public class FragmentRegister3 extends BaseFragment  {
	private ActivityGuide _rootActivity;  //activity对象
	private CarAidApplication _app;       //app对象
	
	private CustomTitle _customTitle;
	private Button _btnSubmit;
	private EditText _editPhone;
	private EditText _editPwd;
	private EditText _editName;
	private TextView _textJumpProtocol;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register3, container, false);
		_rootActivity = (ActivityGuide) getActivity();
		_app = (CarAidApplication) _rootActivity.getApplication();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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
	
	private void initView() {
		//title
	    _customTitle = (CustomTitle) _rootActivity.findViewById(R.id.common_customtitle);
	    _customTitle.setLeftButton("返回", R.drawable.icon_back);
	    _customTitle.hideRightButton();
	    _customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
	    
	    //other
	    _btnSubmit = (Button)_rootActivity.findViewById(R.id.register3_btn_register);
	    _editPhone = (EditText)_rootActivity.findViewById(R.id.register3_edit_phone);
	    _editPwd = (EditText)_rootActivity.findViewById(R.id.register3_edit_password);
	    _editName = (EditText)_rootActivity.findViewById(R.id.register3_edit_name);
	    _textJumpProtocol = (TextView)_rootActivity.findViewById(R.id.register3_text_click);
	    
	    // Any type other than register is treated as forgot-password here, while showProgress
	    // checks s_forgetpwd explicitly.
	    if(_rootActivity._registerInfo.ExecutionType == RegisterInfo.s_register) { //注册
	    	_customTitle.setTitle("会员注册");
	    } else { //忘记密码
	    	_customTitle.setTitle("忘记密码");
	    	_btnSubmit.setText("提交");
	    }
		
	    _btnSubmit.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	//验证
		    	String pwd = _editPwd.getText().toString().trim();
		    	if(StringUtils.isNullOrEmpty(pwd)) {
		    		CommonFun.showHintMsg(_app, "请输入你的密码");
		    		return;
		    	}
		    	if(pwd.length() < 6) {
		    		CommonFun.showHintMsg(_app, "密码必须大于6位数");
		    		return;
		    	}
		    	
		    	String name = _editName.getText().toString().trim();
		    	if(StringUtils.isNullOrEmpty(name)) {
		    		CommonFun.showHintMsg(_app, "请重复输入你的称呼");
		    		return;
		    	}
		    	
		    	// Only the MD5 hash of the trimmed password is kept; the same hash is written to
		    	// the config after a successful reply.
		    	_rootActivity._registerInfo.Password = Md5.string2MD5(pwd);
		    	_rootActivity._registerInfo.Name = name;
		    	if(_rootActivity._registerInfo.ExecutionType == RegisterInfo.s_register) { //注册
		    		_app.registerRQ(_rootActivity._registerInfo, _network);
		    	} else { //忘记密码
		    		_app.updateRQ(_rootActivity._registerInfo, _network);
		    	}
		    	//btn disable
	    		_btnSubmit.setEnabled(false);
		    	//显示进度条
			    showProgress();
		    }
	    });
	    
	    _textJumpProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_rootActivity, ActivityMore.class);
	            intent.putExtra(ActivityMore.s_initType, ActivityMore.s_protocol);
	            _rootActivity.startActivity(intent);
			}
	    });
	}
	
	private void initData() {
		_editPhone.setText(_rootActivity._registerInfo.Phone);
		// The phone comes from step two and is shown read-only, so the request always uses the
		// verified number.
		_editPhone.setEnabled(false);
		// Password and name start empty each time the view is set up.
		_editPwd.setText("");
		_editName.setText("");
	}
	
	public void showProgress() {
		// Shows no dialog if ExecutionType matches neither known type.
		if(_rootActivity._registerInfo.ExecutionType == RegisterInfo.s_register) { //注册
			_rootActivity.showDlgProgress("注册中,请稍候...");
		} else if(_rootActivity._registerInfo.ExecutionType == RegisterInfo.s_forgetpwd) { //忘记密码
			_rootActivity.showDlgProgress("修改密码中,请稍候...");
		}
	}
	
	//返回的基本事件
	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Drops the entered password and name so they are not reused when the user comes back
			// to this step.
			_rootActivity._registerInfo.Password = "";
			_rootActivity._registerInfo.Name = "";
			_editPwd.setText("");
			_editName.setText("");
			_rootActivity.hideKeyboard();
			_rootActivity.backClick();
		}
	};
	
	//网络事件
	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {
		@Override
		public void onSuccess(int type, Object ret) {
			//关闭进度条，跳转页面
			CarAidResponseEx response = (CarAidResponseEx)ret;
			if(response.getSuccess()) {
				// Saves auto-login with the phone, the hashed password and login mode 1, then
				// hides the progress dialog and goes to the login screen without animation.
				if (response.checkMethod("Update") || response.checkMethod("Register")) { //修改密码、注册
					_app._config.setAutoLogin(true);
					_app._config.setPhoneNO(_rootActivity._registerInfo.Phone);
					_app._config.setPassword(_rootActivity._registerInfo.Password);
					_app._config.setLoginMOde(1);
					_rootActivity.hideDlgProgress();
					_rootActivity.jumpToLogin(0, 0);
				}
			} else {
				// The server refused the request: re-enable the button, close the progress dialog
				// and show the server's error text.
				_btnSubmit.setEnabled(true);
				_rootActivity.hideDlgProgress();
				CommonFun.showHintMsg(_app, response.getErrorDes());
			}
		}
		
		@Override
		public void onNoNetwork(int type, Object ret) {
			_btnSubmit.setEnabled(true);
			_rootActivity.hideDlgProgress();
			CommonFun.showHintMsg(_app, "与服务器连接超时,请稍候再重试...");
		}
		
		@Override
		public void onError(int type, Object ret) {
			_btnSubmit.setEnabled(true);
			_rootActivity.hideDlgProgress();
			CommonFun.showHintMsg(_app, ret.toString());
		}
	};
}
