/*
 * Lets the user request an invoice for the order that the hosting ActivityMyCenter currently
 * holds, which is either a drive order or a use-car order. After the view is inflated,
 * onActivityCreated binds the title bar and eight text fields through the activity. It then
 * prefills the amount fields and the phone from the order and the logged-in user. Pressing the
 * title's right button runs checkData, which copies the form into the shared _invoiceInfo; only if
 * that passes is the invoice sent with createInvoiceRQ. The _network callbacks then update the
 * button or report the error, and the left button returns to the order detail page.
 */
package com.misara.android.caraidex.activity.mycenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.InvoiceInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

/** 
 * @ClassName: 开发票
 */
public class FragmentInvoice extends BaseFragment
{
	
	/**
	 * Set in onCreateView; initView and initData find views and orders through it, so both rely on
	 * onCreateView having run first.
	 */
	private ActivityMyCenter _rootActivity;
	
	private CarAidApplication _app;
	
	private CustomTitle _customTitle;
	private EditText _editTotalMoney,_editMoney,_editContent,_editTitle,_editName,_editPhone,_editAddr,_editCode;
	
	/**
	 * 1 when the activity holds a drive order, 2 for a use-car order; stays 0 when it holds
	 * neither, and then no order number or total is copied.
	 */
	private int _orderType;
	/**
	 * Built once in initData and filled again by checkData on each submit; this same object is
	 * handed to createInvoiceRQ.
	 */
	private InvoiceInfo _invoiceInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View _rootView = inflater.inflate(R.layout.fragment_invoice, container, false);
		
		_rootActivity = (ActivityMyCenter)getActivity();
		_app = (CarAidApplication)_rootActivity.getApplication();
		
		return _rootView;
	}
	
	@Override
    public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		/*查找页面元素 */
		initView();
		// initView must run before initData, because initData writes into the text fields that
		// initView binds.
		initData();
		
	}
	
	@Override
	public void onResume()
	{
		// Paired with onPageEnd in onPause so the analytics service records how long this page is
		// visible.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		MobclickAgent.onPageEnd(getClass().getSimpleName()); 
		super.onPause();
	}
	
	private void initView()
	{
		// Views are found through the activity rather than through a root view, so this relies on
		// the fragment's layout being attached by the time onActivityCreated runs.
		_customTitle = (CustomTitle)_rootActivity.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("开发票");
		_customTitle.setLeftButton("订单详情", R.drawable.icon_back);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		_customTitle.getRightButton().setOnClickListener(_titleRightListener);
		_customTitle.setRightButton("提交", 0);
		
		_editTotalMoney = (EditText)_rootActivity.findViewById(R.id.invoice_edit_totalmoney);
		_editMoney = (EditText)_rootActivity.findViewById(R.id.invoice_edit_money);
		_editContent = (EditText)_rootActivity.findViewById(R.id.invoice_edit_content);
		_editTitle = (EditText)_rootActivity.findViewById(R.id.invoice_edit_title);
		_editName = (EditText)_rootActivity.findViewById(R.id.invoice_edit_name);
		_editPhone = (EditText)_rootActivity.findViewById(R.id.invoice_edit_phone);
		_editAddr = (EditText)_rootActivity.findViewById(R.id.invoice_edit_addr);
		_editCode = (EditText)_rootActivity.findViewById(R.id.invoice_edit_code);
	}
	
	private void initData()
	{
		// The drive order is checked first, so if both orders are set the drive order wins.
		if (_rootActivity._driveOrder != null)
			_orderType = 1;
		else if (_rootActivity._usecarOrder != null)
			_orderType = 2;
		else
			_rootActivity.jumpToHistory(0, 0);
		
		_invoiceInfo = new InvoiceInfo();
		
		if (_orderType == 1)
		{
			_invoiceInfo.OrderNo = _rootActivity._driveOrder.OrderNo;
			_invoiceInfo.TotalMoney = _rootActivity._driveOrder.ShouldAmount;
		}
		else if (_orderType == 2)
		{
			_invoiceInfo.OrderNo = _rootActivity._usecarOrder.OrderNo;
			_invoiceInfo.TotalMoney = _rootActivity._usecarOrder.ShouldAmount;
		}
		_invoiceInfo.Phone = _app._user.getPhone();
		// The nickname is kept in _invoiceInfo but never shown; checkData replaces it with the
		// recipient name once that field passes.
		_invoiceInfo.Name = _app._user.getNickName();
		_editTotalMoney.setText(String.valueOf(_invoiceInfo.TotalMoney));
		_editPhone.setText(_invoiceInfo.Phone);
		// Money defaults to the full order amount, which is the largest value checkData accepts.
		_editMoney.setText(String.valueOf(_invoiceInfo.TotalMoney));
	}
	
	private boolean checkData()
	{
		// Fields are checked in screen order. The first empty one shows a hint and ends the check,
		// while the values checked before it are already stored in _invoiceInfo.
		boolean isSuccess = false;
		
		String str = _editMoney.getText().toString();
		str = str.trim();
		
		if (StringUtils.isNullOrEmpty(str))
		{
			CommonFun.showHintMsg(_rootActivity, "请输入本次开票金额");
		}
		else
		{
			double dMoney;
			try
			{
				dMoney = Double.valueOf(str);
			}
			catch (NumberFormatException e)
			{
				// Input that cannot be parsed becomes 0, so it fails the range check below instead
				// of throwing.
				dMoney = 0;
			}
			// The accepted range is above 0 and up to TotalMoney. With TotalMoney 100, "50" and
			// "100" pass, while "120", "0" and "abc" are rejected and the field is cleared.
			if ((dMoney > _invoiceInfo.TotalMoney) || dMoney <= 0)
			{
				CommonFun.showHintMsg(_rootActivity, "本次开票金额输入有误,请重新输入");
				_editMoney.setText("");
			}
			else
			{
				_invoiceInfo.Money = dMoney;
				
				str = _editContent.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(str))
					CommonFun.showHintMsg(_rootActivity, "请输入发票内容");
				else
				{
					_invoiceInfo.Content = str;
					
					str = _editTitle.getText().toString().trim();
					if (StringUtils.isNullOrEmpty(str))
						CommonFun.showHintMsg(_rootActivity, "请输入发票抬头");
					else
					{
						_invoiceInfo.Title = str;
						str = _editName.getText().toString().trim();
						if (StringUtils.isNullOrEmpty(str))
							CommonFun.showHintMsg(_rootActivity, "请输入收件人姓名");
						else
						{
							_invoiceInfo.Name = str;
							str = _editPhone.getText().toString().trim();
							if (StringUtils.isNullOrEmpty(str))
								CommonFun.showHintMsg(_rootActivity, "请输入收件人联系方式");
							else
							{
								_invoiceInfo.Phone = str;
								str = _editAddr.getText().toString().trim();
								if (StringUtils.isNullOrEmpty(str))
									CommonFun.showHintMsg(_rootActivity, "请输入邮寄地址");
								else
								{
									_invoiceInfo.Address = str;
									str = _editCode.getText().toString().trim();
									if (StringUtils.isNullOrEmpty(str))
										CommonFun.showHintMsg(_rootActivity, "请输入邮政编码");
									else
									{
										_invoiceInfo.Code = str;
										isSuccess = true;
									}
								}
							}
						}
					}
				}
			}
			
		}
		
		
		return isSuccess;
	}
	
	private OnClickListener _titleLeftListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Slides back toward the order detail page, entering from the left.
			_rootActivity.jumpToOrderDetail(R.anim.move_in_left, R.anim.move_out_right);
		}
	};
	
	private OnClickListener _titleRightListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (checkData())
			{
				//显示提交界面
				_customTitle.setRightButton("提交中...", 0);
				// The button stays disabled while the request runs so it cannot be submitted
				// twice. It is re-enabled only on a failed response, an error or no network.
				_customTitle.getRightButton().setEnabled(false);
				// The outcome arrives later through one of the _network callbacks.
				_app.createInvoiceRQ(_invoiceInfo, _network);
			}
			
		}
	};
	
	private CarAidNetworkNotify _network = new CarAidNetworkNotify()
	{
		@Override
		public void onSuccess(int requestId, Object result) 
		{
			CarAidResponseEx response = (CarAidResponseEx)result; 
			// Error code -1000 is handled before any method check: it ends the activity with
			// result -1000 so the caller can act on it.
			if (!response.getSuccess() && (ConstFun.getErrorInt(response.getErrorCode()) == -1000))
			{
				_rootActivity.setResult(-1000);
				_rootActivity.finish();
			}
			else
			{
				// Only responses to CreateInvoice change the button; responses to any other method
				// are ignored here.
				if (response.checkMethod("CreateInvoice"))
				{
					if (response.getSuccess())
					{
						// On success the button stays disabled, so the same invoice cannot be sent
						// again from this screen.
						_customTitle.setRightButton("提交完成", 0);
					}
					else
					{
						_customTitle.setRightButton("提交", 0);
						_customTitle.getRightButton().setEnabled(true);
						CommonFun.showHintMsg(_rootActivity, response.getErrorDes());
					}
				}
			}
		}
		
		@Override
		public void onNoNetwork(int requestId, Object result)
		{
			_customTitle.setRightButton("提交", 0);
			_customTitle.getRightButton().setEnabled(true);
			CommonFun.showHintMsg(_rootActivity, "与服务器连接超时,请稍候再重试...");
		}

		@Override
		public void onError(int requestId, Object result) 
		{
			// Same reset as onNoNetwork, except that the error object's text is shown to the user
			// and also written to the debug output.
			CommonFun.showDebugMsg(null, result.toString());
			_customTitle.setRightButton("提交", 0);
			_customTitle.getRightButton().setEnabled(true);
			CommonFun.showHintMsg(_rootActivity, result.toString());
		}
	};
	
}
