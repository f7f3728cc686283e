/*
 * Hosts the "my center" screens as fragments that take turns in one container, and routes the back
 * key between them. The launch intent's integer extra picks the first screen. Each jumpTo method
 * swaps the fragment and records the screen in _currentID, which backClick reads to choose where
 * back goes. Public fields hold order data and a progress dialog helper for the hosted fragments.
 * A child activity that returns result code 1 closes this activity; the card-binding web page does
 * this when it succeeds.
 */
package com.misara.android.caraidex.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;

import com.misara.android.caraidex.struct.Order_DriveInfo;
import com.misara.android.caraidex.struct.Order_UseCarInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.dialog.ProgressDlgFragment;
import zenvetra.library.common.utils.CommonFun;

import java.util.List;

/**
 * 首页---我的
 * 
 */
public class ActivityMyCenter extends BaseActivity
{
	/**
	 * Key of the launch extra that selects the first screen. The s_ codes below are its values and
	 * are also what _currentID is set to.
	 */
	public static final String s_initType = "ActivityMyCenter";// intent
																// 参数关键字-进入类型
	public static final int s_validCode = 1;// 用户登录

	public static final int s_history = 2;// 我的行程列表

	public static final int s_orderDetail = 3;// 我的行程订单详情

	public static final int s_invoice = 4;// 发票

	public static final int s_mycard = 5;// 我的银行卡

	public static final int s_bindCard = 6;// 绑定卡

	public static final int s_recharge = 7;// 充值

	public static final int s_rechargeValue = 8;// 充值面额

	public List<Order_DriveInfo> _driveList;

	public List<Order_UseCarInfo> _useCarList;

	/**
	 * Order chosen for the detail screen. backClick clears this and _usecarOrder when it leaves
	 * the detail screen for history.
	 */
	public Order_DriveInfo _driveOrder;

	public Order_UseCarInfo _usecarOrder;

	/** 选择哪种充值方式 */
	public int _rechargeType;

	/** 记录订单号 */
	public String _orderNo;
	public int _type;// 订单类型(用车或代驾)

	/**
	 * Screen now in the container. It is 0 until the first jump, so backClick falls to its default
	 * and finishes if nothing was shown.
	 */
	private int _currentID = 0;

	private int _rootShow = 0;

	public int _update = 0;

	public int _showType = 1;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		initView();

		initData();
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always consumed and handled by backClick; other keys go to the base class.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backClick();
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void initData()
	{
		// Caller sees "canceled" unless a later step, such as jumpToHistory, sets another result.
		setResult(RESULT_CANCELED);
	}

	public void backClick()
	{
		// Fragments are never put on the back stack, so back is mapped by hand: detail goes to
		// history, invoice to detail, bind card to my card, and recharge value to recharge. Any
		// other screen, including history, my card and recharge, finishes the activity.
		switch (_currentID)
		{
			case s_orderDetail:
				jumpToHistory(R.anim.move_in_left, R.anim.move_out_right);
				_driveOrder = null;
				_usecarOrder = null;
				break;
			case s_invoice:
				jumpToOrderDetail(R.anim.move_in_left, R.anim.move_out_right);
				break;
			case s_bindCard:
				jumpToMyCard(R.anim.move_in_left, R.anim.move_out_right);
				break;
			case s_rechargeValue:
				jumpToRecharge(R.anim.move_in_left, R.anim.move_out_right);
				break;
			default:
				finish();
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/** 初始化视图 */
	private void initView()
	{
		Intent intent = getIntent();
		// Expects the intent to carry extras. A value with no matching case leaves the container
		// empty.
		if (intent.getExtras().containsKey(s_initType))
		{
			_rootShow = intent.getExtras().getInt(s_initType);
			switch (_rootShow)
			{
				case s_validCode:
					jumpToValidCode(0, 0);
					break;
				case s_history:
					// A launch with an order number also carries its type. Both are kept for the
					// history screen.
					if (intent.getExtras().containsKey("order"))
					{
						_orderNo = intent.getExtras().getString("order");
						_type = intent.getExtras().getInt("type");
						CommonFun.showDebugMsg(null, "XinGe:" + _orderNo);
					}
					jumpToHistory(0, 0);
					break;
				case s_mycard:
					jumpToMyCard(0, 0);
					break;
				case s_recharge:
					jumpToRecharge(0, 0);
					break;
				default:
					break;
			}
		}
	}

	/** 跳转到“验证码” */
	public void jumpToValidCode(int startID, int exitID)
	{
		FragmentManager mgr = getSupportFragmentManager();
		// Each jumpTo builds a new fragment and replaces the container without adding to the back
		// stack. Passing 0 for both animation IDs, as initView does, gives no animation.
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, exitID);
		FragmentValidCode fragment = new FragmentValidCode();
		fragTransaction.replace(R.id.fragment_layout_main, fragment,
				"ValidCode");
		fragTransaction.commit();
		_currentID = s_validCode;
	}

	/** 跳转到“我的行程” */
	public void jumpToHistory(int startID, int exitID)
	{
		// Tells the caller the user reached the history list (result 2).
		setResult(2);
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, exitID);
		FragmentHistory fragment = new FragmentHistory();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "History");
		fragTransaction.commit();
		_currentID = s_history;
	}

	/** 跳转到“我的行程订单详情” */
	public void jumpToOrderDetail(int startID, int exitID)
	{
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, exitID);
		FragmentHistoryDetail fragment = new FragmentHistoryDetail();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "Discuss");
		fragTransaction.commit();
		_currentID = s_orderDetail;
	}

	/** 跳转到“我的储值卡” */
	public void jumpToMyCard(int startID, int exitID)
	{
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, exitID);
		FragmentMyCard fragment = new FragmentMyCard();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "mycard");
		fragTransaction.commit();
		_currentID = s_mycard;
	}

	/** 跳转到“绑卡”界面 */
	public void jumpToBindCard(int startID, int exitID)
	{
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, exitID);
		FragmentBindCard fragment = new FragmentBindCard();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "bindcard");
		fragTransaction.commit();
		_currentID = s_bindCard;
	}

	/** 跳转到充值界面 */
	public void jumpToRecharge(int startID, int exitID)
	{
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, exitID);
		FragmentRecharge fragment = new FragmentRecharge();
		fragTransaction.replace(R.id.fragment_layout_main, fragment,
				"selectpay");
		fragTransaction.commit();
		_currentID = s_recharge;
	}

	/** 跳转到充值面额界面 */
	public void jumpToRechargeType(int startID, int exitID)
	{
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, exitID);
		FragmentRechargeValue fragment = new FragmentRechargeValue();
		fragTransaction.replace(R.id.fragment_layout_main, fragment,
				"rechargevalue");
		fragTransaction.commit();
		_currentID = s_rechargeValue;
	}

	/**
	 * 跳转“发票”界面
	 */
	public void jumpToInvoice(int startID, int exitID)
	{
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, exitID);
		FragmentInvoice fragment = new FragmentInvoice();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "Invoice");
		fragTransaction.commit();
		_currentID = s_invoice;
	}

	// 进度条
	private ProgressDlgFragment _dlg = null;

	public void showDlgProgress(String content)
	{
		// Only one dialog is kept: a visible earlier one is closed before the new one replaces the
		// reference.
		if (_dlg != null && _dlg.isVisible())
		{
			_dlg.dismiss();
		}
		_dlg = new ProgressDlgFragment();
		_dlg.setContent(content);
		_dlg.showProgressBar(true);
		// Not cancelable, so it stays until hideDlgProgress is called.
		_dlg.setCancelable(false);
		_dlg.show(this);
	}

	public void hideDlgProgress()
	{
		// The reference is kept after dismiss, so hideDlgProgress always targets the last dialog
		// created.
		if (_dlg != null)
		{
			_dlg.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 is what ActivityWapPay returns on its success URL; FragmentBindCard starts it
		// through this activity, so a successful bind closes the center.
		if (resultCode == 1)
		{
			finish();
		}
	}
}
