/*
 * Verifies the user's phone by SMS code. A code is requested from the server and stored in _info,
 * and the user's input is compared with it locally before _info is sent through _app.updateRQ. A
 * 60-second resend cooldown is measured from a timestamp held in _app._config, so it carries over
 * when the screen is left and reopened. On each resume, runTask either starts ClockTask to count
 * the cooldown down, or requests a code automatically while the static s_autoSend is still true.
 * An SmsReceiver registered in initData and unregistered in onDestroy pulls a bracketed code from
 * incoming SMS and submits it when it matches.
 */
package com.misara.android.caraidex.activity.mycenter;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.Calendar;

public class FragmentValidCode extends BaseFragment {

	private ActivityMyCenter _rootActivity;
	private CarAidApplication _app;
	private CustomTitle _customTitle;
	private TextView _textContent;
	private TextView _textDesc;
	private Button _btnNext;
	private Button _btnGetCode;
	private Button _btnJumpNext;
	private EditText _editCode;
	private RegisterInfo _info;
	private SmsReceiver _smsReceiver;
	/**
	 * True only between onResume and onPause; ClockTask's loop checks it every second and stops
	 * once it turns false.
	 */
	private boolean _active;
	private ClockTask _task = null;

	/**
	 * Static, so it is shared by every instance of this fragment. The first resume with no
	 * cooldown running sends a code automatically and clears this flag.
	 */
	private static boolean s_autoSend = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register2, container,
				false);

		_rootActivity = (ActivityMyCenter) getActivity();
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
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		_active = false;
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		// _smsReceiver is created only in initData, so it stays null if onActivityCreated never
		// ran.
		if (_smsReceiver != null)
			_rootActivity.unregisterReceiver(_smsReceiver);

		super.onDestroy();
	}

	private void initView() {
		if (_info == null)
			_info = new RegisterInfo();
		_info.Phone = _app._user.getPhone();
		_info.NickName = _app._user.getNickName();
		// Resetting Code to empty makes toNext reject any typed code until a server code arrives,
		// because a non-empty input never equals "".
		_info.Code = "";

		// Views are looked up through the host activity rather than a view argument, so the
		// fragment's layout must already be attached; that is why this runs from
		// onActivityCreated.
		_customTitle = (CustomTitle) _rootActivity
				.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("验证手机号码");
		_customTitle.setLeftButton("返回", R.drawable.icon_back);
		_customTitle.hideRightButton();
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);

		_textContent = (TextView) _rootActivity
				.findViewById(R.id.register2_text_content);
		_textDesc = (TextView) _rootActivity
				.findViewById(R.id.register2_text_desc);
		_btnNext = (Button) _rootActivity.findViewById(R.id.register2_btn_next);
		_btnGetCode = (Button) _rootActivity
				.findViewById(R.id.register2_btn_getcode);
		_btnJumpNext = (Button) _rootActivity
				.findViewById(R.id.register2_btn_jumpnext);
		_editCode = (EditText) _rootActivity
				.findViewById(R.id.register2_edit_code);

		_textContent.setText("你的手机号" + _info.Phone + "将收到我们下发的短信验证码");
		_btnJumpNext.setVisibility(View.INVISIBLE);
		_textDesc.setVisibility(View.INVISIBLE);

		_btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toNext();
			}
		});
		_btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_app.getValidateCodeRQ(_info.Phone, _network);
				// The button stays disabled until a reply arrives. A failure re-enables it through
				// enableWaitButton, and a success starts the countdown through runTask.
				_btnGetCode.setEnabled(false);
			}
		});
		_btnJumpNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	private void initData() {
		_btnNext.setText("提交");

		_smsReceiver = new SmsReceiver();
		_smsReceiver.setNotify(_smsNotify);

		IntentFilter filter = new IntentFilter();
		// The highest priority makes this receiver the first to get an ordered SMS_RECEIVED
		// broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		_rootActivity.registerReceiver(_smsReceiver, filter);
	}

	private void toNext() {
		String code = _editCode.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(code)) {
			CommonFun.showHintMsg(_app, "请输入你的验证码!");
			return;
		}
		// Code holds whatever the last GetValidateCode reply carried; a null shows an error here
		// instead of failing on equals below.
		if (_info.Code == null) {
			CommonFun.showHintMsg(_app, "获取验证码异常!");
			return;
		}
		// The match is an exact string comparison on the trimmed input, done on the device; the
		// server is contacted only after it passes.
		if (_info.Code.equals(code)) {
			_info.InputCode = code;
			_app.updateRQ(_info, _network);
		} else {
			CommonFun.showHintMsg(_app, "你输入的验证码不正确");
		}
	}

	/**
	 * The task wakes once a second and publishes until the cooldown reaches zero or the fragment
	 * pauses. It returns 0 in both cases and -1 if an exception occurs. onPostExecute re-enables
	 * the button whatever the result, even when a pause cut the countdown short; the next resume
	 * disables it again through runTask.
	 */
	private class ClockTask extends AsyncTask<Void, Long, Long> {
		@Override
		protected Long doInBackground(Void... params) {
			try {
				long et;
				while (_active) {
					Thread.sleep(1000);
					et = getWaitTime();
					if (et <= 0)
						return (long) 0;

					publishProgress(et);
				}
				return (long) 0;
			} catch (Exception e) {
				return (long) -1;
			}
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
			// The published value is ignored; disableWaitButton recomputes the remaining time
			// itself.
			disableWaitButton();
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);

			enableWaitButton();
		}
	}

	private void runTask() {
		// For example, a code sent 15 s ago leaves 45, so the button shows the countdown and a
		// task is started unless one is already running.
		if (getWaitTime() > 0) {
			disableWaitButton();
			if (_task == null) {
				_task = new ClockTask();
				_task.execute();
			} else {
				// An AsyncTask instance can execute only once, so a finished or pending task is
				// replaced, while a running one is left ticking.
				if (_task.getStatus() != AsyncTask.Status.RUNNING) {
					_task = new ClockTask();
					_task.execute();
				}
			}
		} else {
			if (s_autoSend) {
				_app.getValidateCodeRQ(_info.Phone, _network);
				disableWaitButton();
				s_autoSend = false;
			} else {
				enableWaitButton();
			}
		}
	}

	private void enableWaitButton() {
		_btnGetCode.setEnabled(true);
		_btnGetCode.setText("获取验证码");
	}

	private void disableWaitButton() {
		// A positive value shows the countdown. Zero or less shows the sending text, which is the
		// case right after a request goes out, before the reply updates the timestamp.
		long et = getWaitTime();

		_btnGetCode.setEnabled(false);
		if (et > 0)
			_btnGetCode.setText("重发验证码(" + et + "秒)");
		else
			_btnGetCode.setText("验证码发送中...");
	}

	private long getWaitTime() {
		long et = _app._config.getSmsCodeTime();
		// Integer division truncates: a timestamp 20,500 ms old gives 20 elapsed seconds, so 40 is
		// returned.
		et = (Calendar.getInstance().getTimeInMillis() - et) / 1000;
		return (60 - et);
	}

	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_rootActivity.finish();
		}
	};

	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {
		@Override
		public void onSuccess(int ntfid, Object response) {
			CarAidResponseEx rsp = (CarAidResponseEx) response;
			if (!rsp.getSuccess()) {
				if (ConstFun.getErrorInt(rsp.getErrorCode()) == -1000) {
					_rootActivity
							.setResult(-1000);
					_rootActivity.finish();
					return;
				}
			}

			if (rsp.getSuccess()) {
				if (rsp.checkMethod("GetValidateCode")) {
					// Storing the code and stamping the send time before runTask makes getWaitTime
					// return about 60, which starts the countdown.
					_info.Code = rsp.getValidateCode();
					_app._config.setSmsCodeTime(Calendar.getInstance()
							.getTimeInMillis());
					runTask();
				} else if (rsp.checkMethod("Update")) {
					CommonFun.showHintMsg(_app, "验证完成!");
					_rootActivity.finish();
				}
			} else {
				// Any failure other than -1000 re-enables both buttons so the user can retry.
				enableWaitButton();
				_btnNext.setEnabled(true);
				CommonFun.showHintMsg(_app, rsp.getErrorDes());
			}

		}

		@Override
		public void onNoNetwork(int ntfid, Object response) {
			CommonFun.showHintMsg(_app, "与服务器连接超时,请稍候再重试...");
			enableWaitButton();
			_btnNext.setEnabled(true);
		}

		@Override
		public void onError(int ntfid, Object response) {
			CommonFun.showHintMsg(_app, response.toString());
		}
	};

	private SmsReceiver.CarAidSmsNotify _smsNotify = new SmsReceiver.CarAidSmsNotify() {
		@Override
		public void OnReceiver(String phone, String content) {
			// Takes the text between '[' and ']' in the message and submits it only when it equals
			// the code the server returned.
			String code = StringUtils.getSubString('[', ']', content, 0);
			if (code.equals(_info.Code)) {
				_editCode.setText(code);
				toNext();
			}
		}
	};
}
