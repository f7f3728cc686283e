/*
 * Collects contact name, phone and start address for a quick order. Fields are prefilled from the
 * activity's shared DriveInfo when returning from the code step, and a blank address falls back to
 * the current location. On send the fields are validated in order and, if all pass, written into
 * that DriveInfo before the activity switches to the code-check step. The title's left button
 * leaves the flow for login.
 */
package com.misara.android.caraidex.activity.quickuse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.struct.DriveInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.Calendar;

public class FragmentQuickuseInfo extends BaseFragment {
	private CarAidApplication _app;
	private ActivityQuickUse _rootActivity;
	
	private CustomTitle _customTitle;
	private Button _btnSend;
	private EditText _editName;
	private EditText _editPhone;
	private EditText _editAddr;

	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_rootActivity.jumpToLogin();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_quickuseinfo, container,false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Resolved here rather than in onCreateView; the view lookups below go through the
		// activity and need this layout already attached.
		_rootActivity = (ActivityQuickUse) getActivity();
		_app = (CarAidApplication) _rootActivity.getApplication();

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
		_customTitle = (CustomTitle) _rootActivity.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("快速使用");
		_customTitle.setLeftButton("登录",R.drawable.icon_back);
		_customTitle.hideRightButton();
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		
		_btnSend = (Button) _rootActivity.findViewById(R.id.quickuse_btn_send);
		_editName = (EditText) _rootActivity.findViewById(R.id.quickuse_edit_name);
		_editPhone = (EditText) _rootActivity.findViewById(R.id.quickuse_edit_phone);
		_editAddr = (EditText) _rootActivity.findViewById(R.id.quickuse_edit_addr);

		_btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkData()){
					// Disabled to block repeat taps during the transition; each return to this
					// step builds a new fragment, so the button comes back enabled.
					_btnSend.setEnabled(false);
					_rootActivity.jumpToGetCode(R.anim.move_in_right, R.anim.move_out_left);
				}
			}
		});
	}

	private void initData() {
		// Null on the first visit; after a pass through the code step it holds the previously
		// entered values.
		if(_rootActivity._orderInfo!=null){
			_editPhone.setText(_rootActivity._orderInfo.PhoneNo);
			_editName.setText(_rootActivity._orderInfo.Contact);
			_editAddr.setText(_rootActivity._orderInfo.BookAddr);
		}
		
		// 地址为空时使用当前定位地址
		String tmpAddr=_editAddr.getText().toString();
		// The location address only fills a blank field, so a prefilled or typed address is kept.
		if(StringUtils.isNullOrEmpty(tmpAddr) && _app._myLocation!=null){
			tmpAddr=_app._myLocation.getAddrStr();
			if(!StringUtils.isNullOrEmpty(tmpAddr)){
				_editAddr.setText(tmpAddr);
			}
		}
	}

	/**
	 * Returns true only when name, phone and address are all non-empty and the phone passes the
	 * mobile-number check; the first failing field stops the chain, and an empty field shows a
	 * hint.
	 */
	private boolean checkData(){
		boolean ret=false;
		String name = _editName.getText().toString();
		if (StringUtils.isNullOrEmpty(name)) {
			CommonFun.showHintMsg(_app, "请输入姓名");;
		} else {
			String phone = _editPhone.getText().toString();
			if (StringUtils.isNullOrEmpty(phone)) {
				CommonFun.showHintMsg(_app, "请输入联系方式");
			} else if(!ConstFun.isMobileNo(_app, phone)){
				
			}else{
				String addr = _editAddr.getText().toString();
				if (StringUtils.isNullOrEmpty(addr)) {
					CommonFun.showHintMsg(_app, "请输入出发地点");
				}else{
					if(_rootActivity._orderInfo==null)
						_rootActivity._orderInfo=new DriveInfo();
					// a code sent to another number does not verify this one
					if(!phone.equals(_rootActivity._orderInfo.PhoneNo))
						_rootActivity._orderInfo.Code=null;
					// The same number fills both the phone and contact-phone fields; the driver ID
					// is cleared and the quick flag set.
					_rootActivity._orderInfo.Contact=name;
					_rootActivity._orderInfo.PhoneNo=phone;
					_rootActivity._orderInfo.ContactPhone=phone;
					_rootActivity._orderInfo.BookAddr=addr;
					_rootActivity._orderInfo.DriverID="";
					_rootActivity._orderInfo.IsQuick=true;
					// Call-in time is the current epoch milliseconds.
					_rootActivity._orderInfo.CallinTime=Calendar.getInstance().getTimeInMillis();
					_rootActivity._orderInfo.BookTime=60*30;
					ret=true;
				}
			}
		}
		return ret;
	}

}
