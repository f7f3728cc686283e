/*
 * Shows whether the logged-in user has a credit card bound, and lets them either start binding one
 * or cancel the existing binding. onCreateView inflates and wires the views. onActivityCreated
 * then fetches the activity and application and fills the page from the user's bind state, which
 * needs _app to be set first. The unbind button sends boundCancelRQ behind a progress dialog, and
 * the _network callbacks close that dialog and show a result dialog built by dlgSuccess or
 * dlgError. Confirming the success dialog finishes the whole activity.
 */
package com.misara.android.caraidex.activity.mycenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.customui.GuideButton;
import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.utils.CommonFun;

/** 
 * @ClassName: 我的银行卡,信用卡绑定界面
 */
public class FragmentMyCard extends BaseFragment
{
	
	/**
	 * Assigned in onActivityCreated, after initView has already attached listeners that use it;
	 * those listeners read it only when clicked, by which time it is set.
	 */
	private ActivityMyCenter _rootActivity;
	
	private CarAidApplication _app;
	
	private CustomTitle _customTitle;
	private TextView _textBindState,_textBankCard,_textBankName;
	private LinearLayout _layoutNobind,_layoutBind;
	private Button _btnUnbind;
	private GuideButton _btnJumpToBind;
	
	/**
	 * Holds the latest result dialog so _okListener can dismiss it; each call to dlgSuccess or
	 * dlgError replaces it with a new instance.
	 */
	private MessageDlgFragment _dlgMsg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View _rootView = inflater.inflate(R.layout.frag_mycenter_card, container, false);
		// Views are bound from the inflated root here, but the bind state is filled in later by
		// initData, because _app is not yet assigned at this point.
		initView(_rootView);
		
		return _rootView;
	}
	
	@Override
    public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		_rootActivity = (ActivityMyCenter)getActivity();
		_app = (CarAidApplication)_rootActivity.getApplication();
		
		// initData reads _app._user, so it must follow the two assignments above.
		initData();
	}
	
	@Override
	public void onResume()
	{
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		MobclickAgent.onPageEnd(getClass().getSimpleName()); 
		super.onPause();
	}
	
	
	private void initView(View rootView)
	{
		_customTitle = (CustomTitle)rootView.findViewById(R.id.common_customtitle);
		_textBindState = (TextView)rootView.findViewById(R.id.card_text_bindstate);
		_layoutNobind = (LinearLayout)rootView.findViewById(R.id.card_layout_nobind);
		_layoutBind = (LinearLayout)rootView.findViewById(R.id.card_layout_bind);
		_btnJumpToBind = (GuideButton)rootView.findViewById(R.id.card_btn_jumptobind);
		_textBankName = (TextView)rootView.findViewById(R.id.card_text_bankname);
		_textBankCard = (TextView)rootView.findViewById(R.id.card_text_bankcard);
		_btnUnbind = (Button)rootView.findViewById(R.id.card_btn_unbind);
		
		// Label in opaque mid-gray (RGB 134,134,134) with only a right-hand arrow image.
		_btnJumpToBind.setText("开始绑定信用卡",Color.argb(255,134, 134, 134));
		_btnJumpToBind.setLeftImage(0);
		_btnJumpToBind.setRightImage(R.drawable.usecar_btn_left);
		_btnJumpToBind.defaultSettings2();
		_btnJumpToBind.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_rootActivity.jumpToBindCard(R.anim.move_in_right, R.anim.move_out_left);
			}
		});
		
		_btnUnbind.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The progress dialog is closed in every _network callback, so it stays up until
				// one of them runs.
				_rootActivity.showDlgProgress("提交中...");
				// Flags the user data as needing a refresh. It is set before the request is sent,
				// so it stays set whether or not the unbind succeeds.
				_app._user._updateInfo = true;
				_app.boundCancelRQ(_network);
			}
		});
	}
	
	private void initData()
	{
		// Bound and unbound states each show one of the two layouts and hide the other; the title
		// bar setup after the if-else applies to both.
		if (_app._user.IsBankBind())
		{
			_customTitle.setTitle("信用卡详情");
			_textBindState.setText("信用卡已绑定");
			_layoutNobind.setVisibility(View.GONE);
			_layoutBind.setVisibility(View.VISIBLE);
			
			_textBankName.setText(_app._user.BankName());
			_textBankName.setTextSize(18);
			// Bank names are matched exactly. A name not listed here, or one of the branches
			// marked as having no icon, leaves the label without a left drawable.
			if (_app._user.BankName().equals("工商银行"))
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_icbc, 0, 0, 0); 
			else if (_app._user.BankName().equals("农业银行"))
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_abc, 0, 0, 0); 
			else if (_app._user.BankName().equals("中国银行"))
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_boc, 0, 0, 0); 
			else if (_app._user.BankName().equals("建设银行"))
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_ccb, 0, 0, 0); 
			else if (_app._user.BankName().equals("交通银行")) 
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_comm, 0, 0, 0); 
			else if (_app._user.BankName().equals("邮储银行")) 
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_psbc, 0, 0, 0); 
			else if (_app._user.BankName().equals("中信银行")) 
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_citic, 0, 0, 0); 
			else if (_app._user.BankName().equals("光大银行")) 
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_ceb, 0, 0, 0); 
			else if (_app._user.BankName().equals("华夏银行")) 
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_hxbank, 0, 0, 0); 
			else if (_app._user.BankName().equals("民生银行")) 
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_cmbc, 0, 0, 0); 
			else if (_app._user.BankName().equals("广发银行")) 
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_gdb, 0, 0, 0); 
			else if (_app._user.BankName().equals("深发展银行")) 
			{
				// 无图标
			}
			else if (_app._user.BankName().equals("招商银行"))
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_cmb, 0, 0, 0); 
			else if (_app._user.BankName().equals("兴业银行"))
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_cib, 0, 0, 0); 
			else if (_app._user.BankName().equals("浦发银行"))
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_spdb, 0, 0, 0); 
			else if (_app._user.BankName().equals("平安银行"))
				_textBankName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bank_spabank, 0, 0, 0);
			else if (_app._user.BankName().equals("北京银行"))
			{
				// 无图标
			}
			else if (_app._user.BankName().equals("上海银行"))
			{
				// 无图标
			}

			// The card number is shown exactly as the user object returns it, at the same 18sp
			// size as the bank name.
			_textBankCard.setText(_app._user.BankCodeNo());
			_textBankCard.setTextSize(18);
		}
		else
		{
			_customTitle.setTitle("信用卡绑定");
			_textBindState.setText("信用卡尚未进行绑定");
			_layoutNobind.setVisibility(View.VISIBLE);
			_layoutBind.setVisibility(View.GONE);
		}

		_customTitle.setLeftButton("返回", R.drawable.icon_back);
		// Only the back button is used on this page.
		_customTitle.hideRightButton();
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
	}
	
	private OnClickListener _titleLeftListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			_rootActivity.backClick();
		}
	};
	
	private CarAidNetworkNotify _network = new CarAidNetworkNotify()
	{
		@Override
		public void onSuccess(int requestId, Object result) 
		{
			// The progress dialog is closed first, so it disappears whatever the outcome.
			_rootActivity.hideDlgProgress();
			CarAidResponseEx response = (CarAidResponseEx)result; 
			
			// Error code -1000 takes priority over the method check and ends the activity with
			// result -1000.
			if (!response.getSuccess() && (ConstFun.getErrorInt(response.getErrorCode()) == -1000))
			{
				_rootActivity.setResult(-1000);
				_rootActivity.finish();
			}
			else
			{
				// Only responses to BoundCancel open a result dialog; any other response just
				// closes the progress dialog.
				if (response.checkMethod("BoundCancel"))
				{	
					if (response.getSuccess())
						dlgSuccess();
					else
						dlgError(response.getErrorDes());
				}
			}
		}
		
		@Override
		public void onNoNetwork(int requestId, Object result)
		{
			_rootActivity.hideDlgProgress();
			// Both failure paths leave the card bound on screen, so the user can press unbind
			// again.
			CommonFun.showHintMsg(_app, "与服务器连接超时,请稍候再重试...");
		}

		@Override
		public void onError(int requestId, Object result) 
		{
			_rootActivity.hideDlgProgress();
			CommonFun.showHintMsg(_app, result.toString());
		}
	};
	
	private OnClickListener _okListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Guarded because this listener is only attached by dlgSuccess, but it is a field that
			// exists before any dialog is built.
			if (_dlgMsg != null)
				_dlgMsg.dismiss();
				
			_rootActivity.finish();
		}
	};
	
	/**
	 * The cancel button is hidden, so OK, which routes through _okListener, is the only button on
	 * this dialog.
	 */
	private void dlgSuccess()
	{
		_dlgMsg = new MessageDlgFragment();
	    _dlgMsg.setTitle("解除信用卡绑定");
	    _dlgMsg.setContent("解除绑定成功!");
	    _dlgMsg.setCancelBtnVisiable(View.GONE);
	    _dlgMsg.setOkLinstener(_okListener);
	    _dlgMsg.show(_rootActivity);
	}
	
	private void dlgError(String strError)
	{
		_dlgMsg = new MessageDlgFragment();
	    _dlgMsg.setTitle("解除信用卡绑定");
	    _dlgMsg.setContent(strError);
	    // The OK button is hidden and no OK listener is set, so this dialog never finishes the
	    // activity; the page stays showing the card as bound.
	    _dlgMsg.setOkBtnVisibility(View.GONE);
	    _dlgMsg.show(_rootActivity);
	}
}
