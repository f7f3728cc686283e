/*
 * Second step of the guide's registration and forgot-password flow. It asks the server to send a
 * verification code to the phone number in the activity's shared _registerInfo. It then checks
 * what the user types, or what an incoming SMS carries, against the code the server returned.
 * onActivityCreated runs initView, initData and runTask in that order. A matching code is stored
 * in _registerInfo.InputCode and the activity moves to step three. A dialog also offers a phone
 * call as another way to get the code.
 */
package com.misara.android.caraidex.activity.guide;

import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.sms.SmsReceiver;
import com.misara.android.caraidex.struct.RegisterInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.Calendar;

public class FragmentRegister2 extends BaseFragment  {
	
	private ActivityGuide _rootActivity;  //activity对象
	private CarAidApplication _app;       //app对象
	private boolean _active;
    private MessageDlgFragment _msgDlg;
    private SmsReceiver _smsReceiver;
    
    private CustomTitle _customTitle;
    private TextView _textContent;
    private TextView _textSecond;
	private EditText _editCode;
    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_guide_register2, container, false);
		_rootActivity = (ActivityGuide) getActivity();
		_app = (CarAidApplication) _rootActivity.getApplication();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		runTask();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
		_active = true;
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
		_active = false;
	}
	
	@Override
	public void onDestroy() {
		// The receiver is created and registered in initData; the null check covers a fragment
		// destroyed before initData ran.
		if(_smsReceiver != null)
			_rootActivity.unregisterReceiver(_smsReceiver);
		super.onDestroy();
	}
	
	private void initView() {
		//title
	    _customTitle = (CustomTitle) _rootActivity.findViewById(R.id.common_customtitle);
	    _customTitle.setLeftButton("返回", R.drawable.icon_back);
	    _customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
	    _customTitle.setRightButton("下一步", 0);
	    _customTitle.getRightButton().setOnClickListener(_titleRightListener);
		
	    //other
	    _textContent = (TextView) _rootActivity.findViewById(R.id.register2_text_content);
	    _textSecond = (TextView) _rootActivity.findViewById(R.id.register2_text_second);
		_editCode = (EditText) _rootActivity.findViewById(R.id.register2_edit_code);
		
		//set data
		_textContent.setText("验证码已发送到" + _rootActivity._registerInfo.Phone + "。");
	}
	
	private void initData() {
		// Only the two known execution types set a title; any other value leaves the title
		// unchanged.
		if(_rootActivity._registerInfo.ExecutionType == RegisterInfo.s_register) //注册
			_customTitle.setTitle("会员注册");
		else if(_rootActivity._registerInfo.ExecutionType == RegisterInfo.s_forgetpwd) //忘记密码
			_customTitle.setTitle("忘记密码");
		
		// Restores a code typed earlier, for example when coming back from step three, and puts
		// the cursor after it; InputCode must not be null or length() throws.
		_editCode.setText(_rootActivity._registerInfo.InputCode);
		_editCode.setSelection(_rootActivity._registerInfo.InputCode.length());
		
		//sms
		_smsReceiver = new SmsReceiver();
		_smsReceiver.setNotify(_smsNotify);
		IntentFilter filter = new IntentFilter();
		// The highest priority lets this receiver get SMS_RECEIVED before lower-priority receivers
		// when it is delivered as an ordered broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		_rootActivity.registerReceiver(_smsReceiver, filter);
	}
	
	/**
	 * Validates the typed code in three stages: empty input only shows a hint; an empty expected
	 * Code (the server reply has not arrived or failed) sends the user back to login; otherwise an
	 * exact match saves the code and opens step three, and a mismatch shows an error. Example:
	 * expected "1234", typed " 1234 " is trimmed and accepted.
	 */
	private void toNext() {
		String code = _editCode.getText().toString().trim();
		if(StringUtils.isNullOrEmpty(code)) {
			CommonFun.showHintMsg(_app, "请输入你的验证码!");
		} else {
			if(StringUtils.isNullOrEmpty(_rootActivity._registerInfo.Code)) {
				CommonFun.showHintMsg(_app, "验证码过期，请重新获取！");
				_rootActivity.jumpToLogin(R.anim.move_in_left, R.anim.move_out_right);
			} else {
				if(_rootActivity._registerInfo.Code.equals(code)) {
					_rootActivity._registerInfo.InputCode = code;
					_rootActivity.jumpToRegister3(R.anim.move_in_right, R.anim.move_out_left);
				} else {
					CommonFun.showHintMsg(_app, "你输入的验证码不正确");
				}
			}
		}
	}
	
	private void runTask() {
		// The result arrives later in _network; the "no code received" link is enabled at once,
		// not after the reply.
		_app.getValidateCodeRQ(_rootActivity._registerInfo.Phone, _network);
		enableWaitButton();
	}
	
	private void enableWaitButton() {
		// Styles the text as a blue underlined link; clicking it opens the dialog offering a phone
		// call instead of an SMS.
		_textSecond.setEnabled(true);
        _textSecond.setText("收不到验证码?");
        _textSecond.setTextColor(Color.argb(255, 74, 115, 202));
        _textSecond.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        _textSecond.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	showMsgDlg();
		    }
	    });
	}
	
	private void disableWaitButton() {
    	long et = getWaitTime();
    	_textSecond.setEnabled(false);
        if(et > 0) {
    	    _textSecond.setText("验证码过期时间:" + et + "秒");
        } else {
    	    _textSecond.setText("验证码发送中...");
        }
	}
	
	private void showMsgDlg() {
        _msgDlg = new MessageDlgFragment();
        _msgDlg.setTitle("语音获取验证");
        _msgDlg.setContent("验证码将以400电话拨打方式获取请注意接听");
        _msgDlg.setOkButtonText("开始获取");
        _msgDlg.setCancelButtonText("放弃");
        _msgDlg.setOkLinstener(_dlgOkListener);
        _msgDlg.show(_rootActivity);
	}
	
	private long getWaitTime() {
	    long et = _app._config.getSmsCodeTime();
	    et = Calendar.getInstance().getTimeInMillis() - et;
	    et = et / 1000L;
	    et = 60L - et;
	    return et;
	}
	
	//返回的基本事件
	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the typed code so that leaving and returning starts with an empty field.
			_rootActivity._registerInfo.InputCode = "";
			_rootActivity.hideKeyboard();
			_rootActivity.backClick();
		}
	};
	
	private View.OnClickListener _titleRightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toNext();
		}
	};
	
	//dlg ok
	private View.OnClickListener _dlgOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts a call to the fixed number through ConstFun, then closes the dialog if it is
			// still referenced.
			ConstFun.jumpTocall(_rootActivity, "4000000000");
    		if(_msgDlg != null)
    			_msgDlg.dismiss();
		}
	};
	
	
	//sms
	private SmsReceiver.CarAidSmsNotify _smsNotify = new SmsReceiver.CarAidSmsNotify() {
		@Override
		public void OnReceiver(String phone, String content) {
			// Takes the text between '[' and ']' in the message; for example, content
			// "...[5821]..." gives "5821". Only when it equals the expected code is it filled in
			// and submitted through toNext, so unrelated messages are ignored.
			String code = StringUtils.getSubString('[', ']', content, 0);
			if(code.equals(_rootActivity._registerInfo.Code)) {
				_editCode.setText(code);
				toNext();
			} 
		}
	};
	

	//network
	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {
		@Override
		public void onSuccess(int type, Object ret) {
			CarAidResponseEx response = (CarAidResponseEx)ret;
			// Only replies to GetValidateCode are handled here; on success the expected code is
			// kept for toNext and the SMS handler.
			if (response.checkMethod("GetValidateCode")) {
                if (response.getSuccess()) {
                	_rootActivity._registerInfo.Code = response.getValidateCode();
                	// Records in the shared config when the code arrived, in milliseconds.
                	_app._config.setSmsCodeTime(Calendar.getInstance().getTimeInMillis());
                } else {
                	enableWaitButton();
					CommonFun.showHintMsg(_app, response.getErrorDes());
                }
            }
		}
		
		@Override
		public void onNoNetwork(int type, Object ret) {
			// Re-enables the request link and tells the user the connection timed out.
			enableWaitButton();
			CommonFun.showHintMsg(_app, "与服务器连接超时,请稍候再重试...");
		}
		
		@Override
		public void onError(int type, Object ret) {
			CommonFun.showHintMsg(_app, ret.toString());
			enableWaitButton();
		}
	};
	
    //task
	private class ClockTask extends AsyncTask<Void, Long, Long> {
		
		@Override
		protected Long doInBackground(Void... params) {
			try {
				while(_active) {
					Thread.sleep(1000);
				    long et = getWaitTime();
				    if(et <= 0)
				    	return 0L;
				    publishProgress(et);
				}
			} catch(Exception e) {
				return -1L;
			}
			return 0L;
		}
		
		@Override
        protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
			disableWaitButton();
        }

        @Override
        protected void onPostExecute(Long result) {
        	super.onPostExecute(result);
        	enableWaitButton();
        }
	}
}
