/*
 * Verifies the phone number from the details step with an SMS code, then places the order. A code
 * request stores the server-returned code on the shared DriveInfo and stamps the request time in
 * app config. A 60-second resend cooldown is derived from that stamp, shown on the resend button
 * and driven by a background ClockTask while the fragment is resumed. Submit compares the typed
 * code with the stored one locally and only sends the order on a match; one network listener
 * serves both request kinds by checking the response's method.
 */
package com.misara.android.caraidex.activity.quickuse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.dialog.ProgressDlgFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.Calendar;

public class FragmentQuickuseCheck extends BaseFragment {
	/**
	 * Static, so only the first visit in the process with no cooldown running requests a code by
	 * itself; later instances wait for a tap.
	 */
	private static boolean s_autoSend = true;

	private CarAidApplication _app;
	private ActivityQuickUse _rootActivity;

	private CustomTitle _customTitle;
	private TextView _textContent;
	private TextView _textDesc;
	private EditText _editCode;
	private Button _btnNext;
	private Button _btnGetCode;
	private Button _btnJumpNext;
	private ProgressDlgFragment _submitDlg;

	/**
	 * True only between onResume and onPause; the countdown loop exits once it turns false.
	 */
	private boolean _active;
	private ClockTask _task = null;
	
	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_rootActivity.jumpToOrderInfo(R.anim.move_in_left, R.anim.move_out_right);	
		}
	};
	
	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {
		@Override
		public void onSuccess(int type, Object ret) {
			CarAidResponseEx response = (CarAidResponseEx) ret;
			if (response.getSuccess()) {
				if (response.checkMethod("GetValidateCode")) {
					// The code is kept on the client for the submit comparison, and the stamp
					// starts the cooldown that runTask turns into a countdown.
					_rootActivity._orderInfo.Code = response.getValidateCode();
					_app._config.setSmsCodeTime(Calendar.getInstance().getTimeInMillis());
					runTask();
				}else if(response.checkMethod("CreateDriveOrder")){
					CommonFun.showHintMsg(_app, "发送成功,请等待司机联系!");
					
					_submitDlg.dismiss();
					// The submit button was disabled on tap and stays disabled here, so the order
					// cannot be sent twice.
					_btnNext.setText("等待司机联系");
				}
			} else {
				if (response.checkMethod("GetValidateCode")) {
					CommonFun.showHintMsg(_app, response.getErrorDes());
					enableWaitButton();
				}else if(response.checkMethod("CreateDriveOrder")){
					_submitDlg.dismiss();
					_btnNext.setEnabled(true);
					CommonFun.showHintMsg(_app, response.getErrorDes());
				}
			}
		}

		@Override
		public void onNoNetwork(int type, Object ret) {
			CommonFun.showHintMsg(_app, "与服务器连接超时,请稍候再重试...");
			enableWaitButton();
			
			// 获取验证码时提交对话框尚未创建
			if (_submitDlg != null) {
				_submitDlg.dismiss();
			}
			_btnNext.setEnabled(true);
		}

		@Override
		public void onError(int type, Object ret) {
			CommonFun.showHintMsg(_app, ret.toString());
			enableWaitButton();
			if (_submitDlg != null) {
				_submitDlg.dismiss();
			}
			_btnNext.setEnabled(true);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register2, container,
				false);
		// Views are looked up through the activity in onActivityCreated, once this view is
		// attached; only references are cached here.
		_rootActivity = (ActivityQuickUse) getActivity();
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
		super.onResume();
		
		_active = true;
		runTask();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		_active = false;
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	private void initView() {
		_customTitle = (CustomTitle) _rootActivity.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("验证手机号码");
		_customTitle.setLeftButton("上一步",R.drawable.icon_back);
		_customTitle.hideRightButton();
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		
		_textContent = (TextView) _rootActivity.findViewById(R.id.register2_text_content);
		_textDesc = (TextView) _rootActivity.findViewById(R.id.register2_text_desc);
		
		_btnNext = (Button) _rootActivity.findViewById(R.id.register2_btn_next);
		_btnGetCode=(Button) _rootActivity.findViewById(R.id.register2_btn_getcode);
		_btnJumpNext=(Button) _rootActivity.findViewById(R.id.register2_btn_jumpnext);
		_editCode = (EditText) _rootActivity.findViewById(R.id.register2_edit_code);
		
		// Reads the phone number from the shared order, so the details step must have created it
		// before this fragment is shown.
		_textContent.setText("你的手机号" + _rootActivity._orderInfo.PhoneNo + "将收到我们下发的短信验证码");
		_btnJumpNext.setVisibility(View.GONE);
		_textDesc.setVisibility(View.GONE);
		
		_btnNext.setText("提交");
		_btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = _editCode.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(code)) {
					CommonFun.showHintMsg(_app, "请输入你的验证码!");
				} else if(_rootActivity._orderInfo.Code==null){
					CommonFun.showHintMsg(_app, "获取验证码异常!");
					_rootActivity.jumpToOrderInfo(R.anim.move_in_left, R.anim.move_out_right);
				} else if(_rootActivity._orderInfo.Code.equals(code)){
					showProgress();
					_btnNext.setEnabled(false);
					// The dialog and disabled button stay until a callback dismisses or re-enables
					// them.
					_app.createDriveOrderRQ(_rootActivity._orderInfo, _network);
				}else{
					CommonFun.showHintMsg(_app, "你输入的验证码不正确");
				}
			}
		});
		
		_btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_app.getValidateCodeRQ(_rootActivity._orderInfo.PhoneNo, _network);
			}
		});
	}

	private void initData() {
		
	}
	
	private void runTask() {
		// Cooldown still running starts a countdown unless one is already running; otherwise the
		// first visit auto-requests a code; otherwise resend is offered.
		if (getWaitTime() > 0) {
			disableWaitButton();
			if (_task == null) {
				_task = new ClockTask();
				_task.execute();
			} else if (_task.getStatus() != AsyncTask.Status.RUNNING) {
				_task = new ClockTask();
				_task.execute();
			}
		} else if(s_autoSend){
			_app.getValidateCodeRQ(_rootActivity._orderInfo.PhoneNo, _network);
			
			disableWaitButton();
			s_autoSend=false;
		}else{
			enableWaitButton();
		}
	}

	private void enableWaitButton() {
		_btnGetCode.setEnabled(true);
		_btnGetCode.setText("获取验证码");
	}

	private void disableWaitButton() {
		long et = getWaitTime();
		_btnGetCode.setEnabled(false);
		if (et > 0) {
			_btnGetCode.setText("重发验证码(" + et + "秒)");
		} else {
			_btnGetCode.setText("验证码发送中...");
		}
	}

	private long getWaitTime() {
		long et = _app._config.getSmsCodeTime();
		et = (Calendar.getInstance().getTimeInMillis() - et) / 1000;
		// Whole seconds since the last code request, subtracted from 60; a stamp 15.4 s old gives
		// 15 and a wait of 45. The result is negative after a minute, which callers treat as no
		// wait.
		return 60 - et;
	}

	private class ClockTask extends AsyncTask<Void, Long, Long> {
		@Override
		protected Long doInBackground(Void... params) {
			try {
				while (_active) {
					// Checks once per second; publishProgress hands the value to the UI thread,
					// where the label is redrawn from a fresh reading.
					Thread.sleep(1000);
					long et = getWaitTime();
					if (et <= 0) {
						return (long) 0;
					}
					publishProgress(et);
				}
			} catch (Exception ex) {
				return (long) -1;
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
			// Runs however the loop ends, including after a pause, so the resend button is
			// enabled; onResume then restarts the countdown if time remains.
			enableWaitButton();
		}
	}
	
	public void showProgress() {
		// One dialog instance is reused across submits; only its text is reset.
		if (_submitDlg == null) {
			_submitDlg = new ProgressDlgFragment();
		}
		_submitDlg.setContent("提交中,请稍候...");
		_submitDlg.show(_rootActivity.getSupportFragmentManager(), "progressDlg");
		_submitDlg.setCancelable(false);
	}
}
