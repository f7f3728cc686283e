/*
 * Collects a name, an 18-character ID number and a phone number, and validates them in that order,
 * showing one hint for the first problem. It then builds a query URL and opens ActivityWapPay in
 * card-binding mode. The web activity is started through the host ActivityMyCenter, so its result
 * reaches that activity's onActivityResult. Title buttons go back to the host's previous screen or
 * submit the form.
 */
package com.misara.android.caraidex.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.misara.android.caraidex.activity.more.ActivityMore;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.net.URLEncoder;

/** 绑定信用卡 */
public class FragmentBindCard extends BaseFragment
{
	/** 绑定信用卡url */
	private static final String s_wapUrl = "http://www.carpay.example/Pay/BoundOrderWap?";

	private ActivityMyCenter _rootActivity;

	private CarAidApplication _app;

	private CustomTitle _customTitle;
	
	private EditText _editName;

	private EditText _editPersonID;

	private EditText _editPhone;
	
	private TextView _textAuthorize;// 授权书
	
	private TextView _textUseCarProtocol;// 用车协议

	/**
	 * Views are bound here, before onActivityCreated sets _rootActivity. The click listeners read
	 * _rootActivity only when clicked, by which time it is set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_mycenter_bindcard,
				container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be ActivityMyCenter.
		_rootActivity = (ActivityMyCenter) getActivity();
		_app = (CarAidApplication) _rootActivity.getApplication();

		// Runs after _rootActivity is set because it uses it to focus the name field.
		initData();
	}

	public void onResume()
	{
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	public void onPause()
	{
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}

	/** 初始化控件 */
	private void initView(View view)
	{
		_customTitle = (CustomTitle) view.findViewById(R.id.common_customtitle);
		_textAuthorize = (TextView) view.findViewById(R.id.bindcar_text_authorize);
		_textUseCarProtocol = (TextView) view.findViewById(R.id.bindcar_text_usecarprotocol);
		_editName = (EditText) view.findViewById(R.id.bindcard_edit_name);
		_editPersonID = (EditText) view.findViewById(R.id.bindcard_edit_personid);
		_editPhone = (EditText) view.findViewById(R.id.bindcard_edit_phone);
		
		_textAuthorize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(_rootActivity, ActivityMore.class);
				intent.putExtra(ActivityMore.s_initType, ActivityMore.s_authorizeprotocol);
				_rootActivity.startActivity(intent);
			}
		});
		_textUseCarProtocol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(_rootActivity, ActivityMore.class);
				intent.putExtra(ActivityMore.s_initType, ActivityMore.s_protocol);
				_rootActivity.startActivity(intent);
			}
		});
	}

	/** 初始化数据 */
	private void initData()
	{
		_customTitle.setTitle("信用卡绑定");
		_customTitle.setLeftButton("返回", R.drawable.icon_back);
		_customTitle.setRightButton("下一步", 0);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		_customTitle.getRightButton().setOnClickListener(_titleRightListener);
		
		_rootActivity.setKeyboardFocus(_editName);
	}

	/**
	 * 标题返回按钮
	 */
	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			_rootActivity.hideKeyboard();
			// The host's _currentID is the bind-card code here, so backClick returns to the
			// my-card screen.
			_rootActivity.backClick();
		}

	};

	/**
	 * 标题下一步按钮
	 */
	private View.OnClickListener _titleRightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			String name = _editName.getText().toString().trim();
			String id = _editPersonID.getText().toString().trim();
			String phone = _editPhone.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(name))
			{
				CommonFun.showHintMsg(_rootActivity, "名字不能为空!");
			}
			else if (StringUtils.isNullOrEmpty(id))
			{
				CommonFun.showHintMsg(_rootActivity, "请输入您的身份证号!");
			}
			// 判断身份证位数是否正确
			else if (id.length() != 18)
			{
				CommonFun.showHintMsg(_rootActivity, "您输入的身份证号有误!");
			}
			// 判断身份证最后一位是否是字母或数字
			else
			{
				boolean isok = true;
				// The first 17 characters must be digits, and the last a digit, x or X. Example:
				// "12345678901234567X" passes, while a letter at index 5 fails at once.
				for (int i = 0; i < id.length(); i++)
				{
					if (Character.isDigit(id.charAt(i)))
					{
						continue;
					}
					else
					{
						if (i != id.length() - 1)
						// 非最后一位不允许出现非数字
						{
							CommonFun.showHintMsg(_rootActivity, "您输入的身份证号有误!");
							isok = false;
							break;
						}
						// 如果是x或X则合法
						else if (id.charAt(i) == 'x' || id.charAt(i) == 'X')
						{

						}
						else
						{
							CommonFun.showHintMsg(_rootActivity, "您输入的身份证号有误!");
							isok = false;
							break;
						}
					}
				}
				if (isok)
				{
					if (StringUtils.isNullOrEmpty(phone))
					{
						CommonFun.showHintMsg(_rootActivity, "请输入您的开户预存电话!");
					}
					else if (!StringUtils.isMobilePhone(phone))
					{
						CommonFun.showHintMsg(_rootActivity, "请输入您的开户预存电话有误!");
					}
					else
					{
						try
						{
							int type = ActivityWapPay.s_payTypeBindBank;
							StringBuffer buffer = new StringBuffer();
							buffer.append(s_wapUrl);
							
							//用户id
							buffer.append("merchantUserId=");
							// The merchant user ID sent is the logged-in user's phone, not the
							// phone typed in the form.
							buffer.append(_app._user.getPhone());
							//手机号
							buffer.append("&mobileNum=");
							buffer.append(phone);
							//姓名
							buffer.append("&userName=");
							// Only the name is URL-encoded. The ID number has already been limited
							// to digits and x/X, and the phone is passed as typed once
							// isMobilePhone accepts it.
							buffer.append(URLEncoder.encode(name, "UTF-8"));
							//身份证号码
							buffer.append("&idNum=");
							buffer.append(id);
							String url = buffer.toString();
							CommonFun.showDebugMsg(null, url);
							Intent intent = new Intent(_rootActivity,
									ActivityWapPay.class);
							intent.putExtra(ActivityWapPay.s_initType, url);
							intent.putExtra(ActivityWapPay.s_payType, type);
							// Started on the host with request code 0, so
							// ActivityMyCenter.onActivityResult sees the result and finishes on 1.
							_rootActivity.startActivityForResult(intent, 0);
							// Set after launching, whatever the later outcome of the bind.
							_app._user._updateInfo = true;
						}
						catch (Exception e)
						{
							// The encoding failure that URLEncoder can throw only produces a debug
							// message; no hint is shown and no activity starts.
							CommonFun.showDebugMsg(null, e.getMessage());
						}
					}
				}
			}
		}
	};
}
