/*
 * Runs a recharge screen whose mode comes from the host ActivityMyCenter's _rechargeType, which
 * initData reads once the activity exists. The confirm button branches on that same _payType. Code
 * 102 sends the entered coupon number to the server through _app.rechargeRQ. Code 103 parses an
 * amount and opens ActivityWapPay with a payment page for it. Server replies come back to
 * _network: it closes the host on error code -1000, shows any other error, and after a successful
 * Recharge reply it navigates back and flags the user info for refresh.
 */
package com.misara.android.caraidex.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

public class FragmentRechargeValue extends BaseFragment {
	private LinearLayout ll_ty;
	private LinearLayout ll_gj;
	private LinearLayout ll_zx;
	private CarAidApplication _app;
	private CustomTitle _customTitle;
	private ActivityMyCenter _rootActivity;
	/**
	 * Stays 0 until initData runs, and 0 matches no case in the button handler, so a tap before
	 * then does nothing.
	 */
	private int _payType = 0;
	private double _money;
	private EditText _editContent;
	private Button _btnOk;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.frag_mycenter_rechargevalue, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast means this fragment only works inside ActivityMyCenter; any other host throws
		// ClassCastException here.
		_rootActivity = (ActivityMyCenter) getActivity();
		_app = (CarAidApplication) _rootActivity.getApplication();
		// onCreateView runs before onActivityCreated, so the views that initData configures are
		// already bound by initView.
		initData();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}

	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_rootActivity.backClick();
		}
	};

	private void initView(View view) {
		_editContent = (EditText) view.findViewById(R.id.userpay_edit_content);
		ll_ty = (LinearLayout) view.findViewById(R.id.ll_ty);
		ll_gj = (LinearLayout) view.findViewById(R.id.ll_gj);
		ll_zx = (LinearLayout) view.findViewById(R.id.ll_zx);
		_btnOk = (Button) view.findViewById(R.id.userpay_btn_ok);

		_customTitle = (CustomTitle) view.findViewById(R.id.common_customtitle);
		_customTitle.setLeftButton("充值类型", R.drawable.icon_back);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		_customTitle.hideRightButton();

		_btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = _editContent.getText().toString();
				// Only 102 and 103 act here; any other _payType, including 104 and 105, falls
				// through the switch and the tap has no effect.
				switch (_payType) {
				case 102:
					if (StringUtils.isNullOrEmpty(value)) {
						CommonFun.showHintMsg(_rootActivity, "请输入优惠券编号!");
						return;
					}
					// A coupon carries no amount, so 0.0 is passed, with the type code sent as the
					// text "102"; the reply arrives in _network.onSuccess.
					_app.rechargeRQ(value, 0.0, String.valueOf(102), _network);
					break;
				case 103:
					if (StringUtils.isNullOrEmpty(value)) {
						CommonFun.showHintMsg(_rootActivity, "请输入充值的金额!");
						return;
					}
					try {
						// Text such as "abc" makes Double.valueOf throw NumberFormatException,
						// which the catch below handles by clearing the field. "50" becomes 50.0
						// and appears in the query as "50.0".
						_money = Double.valueOf(value);
                        String url="http://www.carpay.example/Pay/Alipay?money="+_money+"&userId="+_app._user.getPhone();
						Intent intent = new Intent(_rootActivity,ActivityWapPay.class);
						intent.putExtra(ActivityWapPay.s_initType, url);
						// Request code 103 routes the payment page's result to the host activity's
						// onActivityResult.
						_rootActivity.startActivityForResult(intent, 103);
						// The refresh flag is set as soon as the page is launched, before any
						// payment outcome is known.
						_app._user._updateInfo = true;
					} catch (Exception e) {
						CommonFun.showHintMsg(_rootActivity, "请输入充值的金额!");
						_editContent.setText("");
						return;
					}
					break;
				}
			}
		});
		// Each membership row changes the type on both the user object and the application and
		// sets DjTimes, with no server call: ll_ty gives type 3 and DjTimes 1, ll_gj gives 2 and
		// 2, and ll_zx gives 4 and 3.
		ll_ty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_app._user.setUserType(3);
				_app.setUserType(3);
				_app.setDjTimes(1);
				CommonFun.showHintMsg(_rootActivity, "订购体验会员成功！");
			}
		});
		ll_gj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_app._user.setUserType(2);
				_app.setUserType(2);
				_app.setDjTimes(2);
				CommonFun.showHintMsg(_rootActivity, "订购高级会员成功！");
			}
		});
		ll_zx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_app._user.setUserType(4);
				_app.setUserType(4);
				_app.setDjTimes(3);
				CommonFun.showHintMsg(_rootActivity, "订购尊享会员成功！");
			}
		});
	}

	private void initData() {
		_payType = _rootActivity._rechargeType;

		// Only 102 forces the input visible and only 105 hides it and shows the three membership
		// rows; 103 and 104 change just the title and hint.
		switch (_payType) {
		case 102:
			_customTitle.setTitle("优惠券充值");
			_editContent.setHint("优惠券编号");
			_editContent.setVisibility(View.VISIBLE);
			break;
		case 103:
			_customTitle.setTitle("支付宝充值");
			_editContent.setHint("充值金额");
			break;
		case 104:
			_customTitle.setTitle("网银充值");
			_editContent.setHint("充值金额");
			break;
		case 105:
			_customTitle.setTitle("会员充值");
			_editContent.setVisibility(View.GONE);
			ll_ty.setVisibility(View.VISIBLE);
			ll_gj.setVisibility(View.VISIBLE);
			ll_zx.setVisibility(View.VISIBLE);
			break;
		default:
			// An unknown type only logs a debug message, which leaves the title and input at their
			// layout defaults.
			CommonFun.showDebugMsg(null, "充值类型错误");
			break;
		}
	}

	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {
		@Override
		public void onSuccess(int ntfid, Object response) {
			CarAidResponseEx rsp = (CarAidResponseEx) response;
			if (!rsp.getSuccess()) {
				// Error -1000 closes the host with result code -1000 so its caller can react;
				// other failures fall through to the generic error hint.
				if (ConstFun.getErrorInt(rsp.getErrorCode()) == -1000) {
					_rootActivity.setResult(-1000);
					_rootActivity.finish();
					return;
				}
			}

			if (!rsp.getSuccess()) {
				CommonFun.showHintMsg(_rootActivity, rsp.getErrorDes());
				return;
			}

			// Only a Recharge reply leads to navigation, and the user-info refresh flag is set
			// after backClick.
			if (rsp.checkMethod("Recharge")) {
				CommonFun.showHintMsg(_app, "充值成功");
				_rootActivity.backClick();
				_app._user._updateInfo = true;
			}
		}

		@Override
		public void onError(int ntfid, Object response) {
			CommonFun.showHintMsg(_rootActivity, response.toString());
		}

		@Override
		public void onNoNetwork(int ntfid, Object response) {
			CommonFun.showHintMsg(_rootActivity, "与服务器连接超时,请稍候再重试...");
		}
	};
}
