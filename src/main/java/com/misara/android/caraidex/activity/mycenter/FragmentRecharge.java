/*
 * Shows four recharge options. Each button writes its type code into the host ActivityMyCenter and
 * asks the host to open the recharge page with slide animations. The title's back button hands
 * control to the host's backClick.
 */
package com.misara.android.caraidex.activity.mycenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;

public class FragmentRecharge extends BaseFragment{

	private CustomTitle			  	_customTitle;
	private Button					_btnPreferential,_btnBank,_btnAliPay,_btnMember;
	/**
	 * This field is assigned only in onActivityCreated, and every click handler here uses it.
	 */
	private ActivityMyCenter		_rootActivity;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		View view = inflater.inflate(R.layout.frag_mycenter_recharge,
				container, false);
		initView(view);
		return view;
	}
	
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		_rootActivity = (ActivityMyCenter) getActivity();		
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
	
	private void initView(View view){
		_customTitle = (CustomTitle) view.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("充值类型");
		_customTitle.setLeftButton("个人中心", R.drawable.icon_back);		
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		// The page has no right-hand title action.
		_customTitle.hideRightButton();
		
		_btnPreferential = (Button) view.findViewById(R.id.selectpay_btn_preferential);
		_btnBank = (Button) view.findViewById(R.id.selectpay_btn_bank);
		_btnAliPay = (Button) view.findViewById(R.id.selectpay_btn_alipay);
		_btnMember = (Button) view.findViewById(R.id.selectpay_btn_member);
		
		_btnPreferential.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				// The codes are 102 for the voucher button, 103 for Alipay, 104 for bank and 105
				// for member, so the bank and Alipay codes do not follow button order.
				jumpToUserPay(102);		
			}
		});
		_btnBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				jumpToUserPay(104);				
			}
		});
		_btnAliPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				jumpToUserPay(103);		
			}
			
		});
		_btnMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToUserPay(105);			
			}
		});
		
	}
	
	public void initData(){

	}
	
	private View.OnClickListener	_titleLeftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_rootActivity.backClick();
			
		}
	};
  
	public void jumpToUserPay(int type){
		// The code is written into the host's _rechargeType before jumpToRechargeType is called
		// with the move_in_right and move_out_left animation resources.
		_rootActivity._rechargeType = type;
		_rootActivity.jumpToRechargeType(R.anim.move_in_right, R.anim.move_out_left);
	}

}
