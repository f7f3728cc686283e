/*
 * Shows the user's finished drive orders and completed use-car orders in one list area, switched
 * by two tab buttons, with an empty-state panel whose button closes the activity. Both order
 * lists, the chosen tab and a bitmask of arrived replies live on the hosting ActivityMyCenter, so
 * they outlast this fragment; a fetch starts on creation only while the drive list is still null.
 * Both requests share the _network callback, which fills the matching shared list, sets its bit
 * and redraws once both bits are set. Tapping a row stores that order on the activity and opens
 * its detail screen.
 */
package com.misara.android.caraidex.activity.mycenter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.Order_DriveInfo;
import com.misara.android.caraidex.struct.Order_UseCarInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.ArrayList;

/**
 * 历史订单
 */

public class FragmentHistory extends BaseFragment{
	private CarAidApplication _app;
	private ActivityMyCenter _rootActivity;
	private CustomTitle _customTitle;
	private Button _btnUseCar;
	private Button _btnDrive;
	private Button _btnJump;
	private LinearLayout _layoutOrder;
	private LinearLayout _layoutZero;
	/**
	 * Tab currently shown, s_showDrive or s_showUsecar; read from the activity in initData and
	 * written back in onPause.
	 */
	private int _showType;
	/**
	 * The two values are distinct bits, so they also serve as flags in _rootActivity._update,
	 * where both set gives 3.
	 */
	public static final int s_showDrive = 1;
	public static final int s_showUsecar = 2;
	
	private OnClickListener _titleLeftListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Ends the whole hosting activity, not just this fragment.
			_rootActivity.finish();
		}
	};
	
	private OnClickListener _titleRightListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			_rootActivity.showDlgProgress("更新中...");
			// Clearing the bitmask makes onSuccess wait for both fresh replies before it redraws
			// and hides the progress dialog.
			_rootActivity._update = 0;
			_app.getDriveUseOrdersRQ("",Order_DriveInfo.s_finishOrder, _network);
			_app.getUserOrdersRQ("",Order_UseCarInfo.s_completeService, _network);
		}
	};
	
	/**
	 * One callback serves both order requests; replies are told apart by type name and method
	 * name, not by seq.
	 */
	private CarAidNetworkNotify _network = new CarAidNetworkNotify()
	{
		@Override
		public void onSuccess(int seq, Object result)
		{
			CarAidResponseEx response = (CarAidResponseEx)result;
			// Error code -1000 ends the activity with result -1000 and skips the list update.
			if(!response.getSuccess() && ConstFun.getErrorInt(response.getErrorCode()) == -1000)
			{
				_rootActivity.setResult(-1000);
				_rootActivity.finish();
			}
			else
			{
				if(response.getTypeName().equals("Drive") && 
						 response.checkMethod("GetUserOrders"))
				{
					// Each reply ORs in its bit; a drive reply first gives 0|1=1, then a use-car
					// reply gives 1|2=3, which passes the check below.
					_rootActivity._update = _rootActivity._update | s_showDrive;
					// Clearing before filling makes a refresh replace the cached orders instead of
					// appending to them.
					_rootActivity._driveList.clear();
					response.getDriveOrderInfo(_rootActivity._driveList);
				}
				else if(response.getTypeName().equals("UseCar") && 
						 response.checkMethod("GetUserOrders"))
				{
					_rootActivity._update = _rootActivity._update | s_showUsecar;
					_rootActivity._useCarList.clear();
					response.getUseCarOrderInfo(_rootActivity._useCarList);
				}
				
				// Only when both replies have arrived is the title button restored and the saved
				// tab redrawn; replies of any other type leave the bitmask unchanged.
				if(_rootActivity._update == (s_showDrive | s_showUsecar))
				{
					_customTitle.getRightButton().setVisibility(View.VISIBLE);
					_customTitle.getRightButton().setText("更新");
					_customTitle.getRightButton().setEnabled(true);
					updateShowType(_showType);
					_rootActivity.hideDlgProgress();
				}
				
				// When the activity carries an order number, every successful reply scans the
				// use-car list for it and opens the first match's detail with no animation.
				if(!StringUtils.isNullOrEmpty(_rootActivity._orderNo))
				{
					for(Order_UseCarInfo order : _rootActivity._useCarList)
					{
						if(order.OrderNo.equals(_rootActivity._orderNo))
						{
							_rootActivity._usecarOrder = order;
							_rootActivity.jumpToOrderDetail(0, 0);
							break;
						}
					}
				}
			}
		}
		
		@Override
		public void onNoNetwork(int seq, Object result)
		{
			// On timeout the list area shows a message, the progress dialog is hidden and the
			// refresh button is shown and enabled again.
			_layoutOrder.removeAllViews();
			_layoutOrder.addView(createOrderView("与服务器连接超时,请稍候再重试..."));
			_customTitle.getRightButton().setVisibility(View.VISIBLE);
			_customTitle.getRightButton().setText("更新");
			_customTitle.getRightButton().setEnabled(true);
			_rootActivity.hideDlgProgress();
		}
		@Override
		public void onError(int seq, Object result)
		{
			// Only shows the error text as a hint; the list area and title button are left as they
			// are.
			CommonFun.showHintMsg(_app, result.toString());
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_orderhistory, container, false);
		_rootActivity = (ActivityMyCenter)getActivity();  
		_app = (CarAidApplication)_rootActivity.getApplication();
        return v;  
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity's findViewById, which needs this fragment's
		// view to be in the activity's hierarchy, so setup waits until here rather than
		// onCreateView.
		initView();
		initData();
	}
	
	@Override
	public void onResume()
	{
		// Page start and end for Umeng analytics are keyed by the class's simple name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		// Stores the current tab on the activity so initData can restore it when the fragment is
		// created again.
		_rootActivity._showType = _showType;
		super.onPause();
	}
	
	private void initView()
	{
		_customTitle = (CustomTitle)_rootActivity.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("历史订单");
		_customTitle.setLeftButton("返回", R.drawable.icon_back);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		_customTitle.setRightButton("更新", 0);
		_customTitle.getRightButton().setOnClickListener(_titleRightListener);
		
		_btnUseCar = (Button)_rootActivity.findViewById(R.id.orderhistory_btn_usecar);
		_btnDrive = (Button)_rootActivity.findViewById(R.id.orderhistory_btn_drive);
		_btnJump = (Button)_rootActivity.findViewById(R.id.orderhistory_btn_jump);
		_layoutOrder = (LinearLayout)_rootActivity.findViewById(R.id.orderhistory_layout_order);
		_layoutZero = (LinearLayout)_rootActivity.findViewById(R.id.orderhistory_layout_zero);
		// Starting state shows the list area; updateShowType later swaps it with the empty panel
		// as needed.
		_layoutZero.setVisibility(View.GONE);
		_layoutOrder.setVisibility(View.VISIBLE);
		
		_btnDrive.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateShowType(s_showDrive);
			}
		});
		_btnUseCar.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateShowType(s_showUsecar);
			}
		});
		_btnJump.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both branches set result 1, so the shown tab does not change what the caller
				// receives.
				if(_showType == s_showDrive)
				{
					_rootActivity.setResult(1);
				}
				else
				{
					_rootActivity.setResult(1);
				}
				_rootActivity.finish();
			}
		});
	}
	
	private void initData()
	{
		_showType = _rootActivity._showType;
		// A null drive list marks the first load; both lists are created together so later code
		// can read either without a null check.
		if(_rootActivity._driveList == null)
		{
			// The refresh button stays hidden until both first replies have arrived or one fails,
			// which blocks overlapping requests.
			_customTitle.hideRightButton();
			_rootActivity._driveList = new ArrayList<Order_DriveInfo>();
			_rootActivity._useCarList = new ArrayList<Order_UseCarInfo>();
			_layoutOrder.addView(createOrderView("正在加载数据,请稍等..."));
			// While loading, the drive tab is styled as selected; once both replies arrive, the
			// restored _showType decides the final styling.
			_btnDrive.setBackgroundResource(R.drawable.shape_check_blue);
			_btnDrive.setTextColor(Color.argb(0XFF, 0XFF, 0XFF, 0XFF));
			_btnUseCar.setBackgroundResource(R.drawable.shape_check_white);
			_btnUseCar.setTextColor(Color.argb(0XFF, 59, 89, 193));
			_app.getDriveUseOrdersRQ("",Order_DriveInfo.s_finishOrder, _network);
			_app.getUserOrdersRQ("",Order_UseCarInfo.s_completeService, _network);
		}
		else
		{
			// Later visits redraw from the cached lists without any network request.
			updateShowType(_showType);
		}
	}
	
	/**
	 * Rebuilds the list area for the given tab: styles the chosen button blue with white text and
	 * the other white with blue text, then shows either the empty panel or one row per order. Any
	 * value other than s_showDrive takes the use-car branch.
	 */
	private void updateShowType(int type)
	{
		_showType = type;
		_layoutOrder.removeAllViews();
		
		if(_showType == s_showDrive)
		{
			_btnDrive.setBackgroundResource(R.drawable.shape_check_blue);
			_btnDrive.setTextColor(Color.argb(0XFF, 0XFF, 0XFF, 0XFF));
			_btnUseCar.setBackgroundResource(R.drawable.shape_check_white);
			_btnUseCar.setTextColor(Color.argb(0XFF, 59, 89, 193));
			// A null list and an empty list both show the empty panel, and the jump button's text
			// names the missing order kind.
			if(_rootActivity._driveList == null || _rootActivity._driveList.size() == 0)
			{
				_layoutZero.setVisibility(View.VISIBLE);
				_layoutOrder.setVisibility(View.GONE);
				_btnJump.setText("去发送一个代驾");
			}
			else
			{
				_layoutZero.setVisibility(View.GONE);
				_layoutOrder.setVisibility(View.VISIBLE);
				for(int i=0;i<_rootActivity._driveList.size();i++)
				{
					_layoutOrder.addView(createOrderView(_rootActivity._driveList.get(i)));
				}
			}
		}
		else
		{
			_btnUseCar.setBackgroundResource(R.drawable.shape_check_blue);
			_btnUseCar.setTextColor(Color.argb(0XFF, 0XFF, 0XFF, 0XFF));
			_btnDrive.setBackgroundResource(R.drawable.shape_check_white);
			_btnDrive.setTextColor(Color.argb(0XFF, 59, 89, 193));
			if(_rootActivity._useCarList == null || _rootActivity._useCarList.size() == 0)
			{
				_layoutZero.setVisibility(View.VISIBLE);
				_layoutOrder.setVisibility(View.GONE);
				_btnJump.setText("去发送一个用车");
			}
			else
			{
				_layoutZero.setVisibility(View.GONE);
				_layoutOrder.setVisibility(View.VISIBLE);
				for(int i=0;i<_rootActivity._useCarList.size();i++)
				{
					_layoutOrder.addView(createOrderView(_rootActivity._useCarList.get(i)));
				}
			}
		}
	}
	
    /**
     * Builds one drive-order row showing start address, amount and creation time, tagged with its
     * order number so the click handler can find the order again.
     */
    private View createOrderView(Order_DriveInfo info)
    {  
        View v = LayoutInflater.from(_rootActivity).inflate(
                R.layout.orderhistory_item, null);  
        ImageView headView = (ImageView) v.findViewById(R.id.orderhistory_item_image_head);  
        TextView addr = (TextView) v.findViewById(R.id.orderhistory_item_text_addr);  
        TextView price = (TextView) v.findViewById(R.id.orderhistory_item_text_price);
        TextView date = (TextView) v.findViewById(R.id.orderhistory_item_text_date);
        addr.setText("开始位置:"+info.StartAddress);
        price.setText("金额:"+info.ShouldAmount+"元");
        date.setText("开始时间:"+info.getCreateTime());
        v.setTag(info.OrderNo);
        
        // The head image is downloaded only when a picture path is present; otherwise the layout's
        // default image stays.
        if(!StringUtils.isNullOrEmpty(info.Picture))
        {
        	_app.downloadImage(info.Picture, headView);
        }
        
        v.setOnClickListener(new OnClickListener()
        {
            @Override  
            public void onClick(View v)
            {  
            	String no = v.getTag().toString();
            	if(!StringUtils.isNullOrEmpty(no))
            	{
            		// Linear search of the shared drive list by order number; the first match
            		// opens the detail, and no match does nothing.
            		for(int i=0;i<_rootActivity._driveList.size();i++)
            		{
            			if(no.equals(_rootActivity._driveList.get(i).OrderNo))
            			{
            				_rootActivity._driveOrder = _rootActivity._driveList.get(i);
            				// Clearing the other order field leaves the detail screen with exactly
            				// one order, of the tapped kind.
            				_rootActivity._usecarOrder = null;
            				_rootActivity.jumpToOrderDetail(R.anim.move_in_right, R.anim.move_out_left);
            				return;
            			}
            		}
            	}
            	else
            	{
            		CommonFun.showDebugMsg(null, "无法获取订单编号");
            	}
            }  
        });
        
        return v;
    }
	
    /**
     * Builds one use-car row; its address text spans three lines: service type and car level,
     * booking address, then vehicle type and colour, separated by full-width spaces.
     */
    private View createOrderView(Order_UseCarInfo info)
    {  
        View v = LayoutInflater.from(_rootActivity).inflate(
                R.layout.orderhistory_item, null);  
        ImageView headView = (ImageView) v.findViewById(R.id.orderhistory_item_image_head);  
        TextView addr = (TextView) v.findViewById(R.id.orderhistory_item_text_addr);  
        TextView price = (TextView) v.findViewById(R.id.orderhistory_item_text_price);
        TextView date = (TextView) v.findViewById(R.id.orderhistory_item_text_date);
        addr.setText(info.serviceTypeStr()+"　"+
        			 info.CarLevelStr()+"\n"+
        			 "预约地点:"+info.BookAddr+"\n"+
        			 "车型:"+info.VehicleType + "　" + info.CarColor);
        price.setText("金额:"+info.ShouldAmount+"元");
        date.setText(info.getCreateTime());
        v.setTag(info.OrderNo);
        
        // For use-car orders the head image comes from the driver's picture, again only when a
        // path is present.
        if(!StringUtils.isNullOrEmpty(info.DriverPicture))
        {
        	_app.downloadImage(info.DriverPicture, headView);
        }
        
        v.setOnClickListener(new OnClickListener()
        {
            @Override  
            public void onClick(View v)
            {  
            	String no = v.getTag().toString();
            	if(!StringUtils.isNullOrEmpty(no))
            	{
            		// Same lookup as for drive rows, but over the use-car list; the drive order is
            		// cleared on a match.
            		for(int i=0;i<_rootActivity._useCarList.size();i++)
            		{
            			if(no.equals(_rootActivity._useCarList.get(i).OrderNo))
            			{
            				_rootActivity._usecarOrder = _rootActivity._useCarList.get(i);
            				_rootActivity._driveOrder = null;
            				_rootActivity.jumpToOrderDetail(R.anim.move_in_right, R.anim.move_out_left);
            				return;
            			}
            		}
            	}
            	else
            	{
            		CommonFun.showDebugMsg(null, "无法获取订单编号");
            	}
            }  
        });
        
        return v;
    }
    
	/**
	 * Builds a plain centred text view, size 20, used for the loading message and the timeout
	 * message in the list area.
	 */
	@SuppressLint("InlinedApi")
	private View createOrderView(String content)
	{
		TextView title = new TextView(_rootActivity);
		// MATCH_PARENT is used on SDK levels above ECLAIR_MR1 and FILL_PARENT otherwise; both
		// constants hold the same value, so the layout is identical either way.
		if(_app._versionInfo.getAndroidSDK() > Build.VERSION_CODES.ECLAIR_MR1)
			title.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		else
			title.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		title.setGravity(Gravity.CENTER);
		title.setText(content);
		title.setTextSize(20);
		
		return title;
	}
}
