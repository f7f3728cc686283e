/*
 * Shows the user's upcoming booked driving orders, split into expired and current ones. After the
 * activity is created the fragment binds its views, and since _list starts empty, initData sends a
 * GetUserOrders request carrying both the expired and started flags. The _network callback refills
 * _list, filters it in updateOrderNow, and calls initData again to add one row per order, or shows
 * the empty layout instead. The title's right button repeats the same request, and a progress
 * dialog is shown before each request and hidden in every callback.
 */
package com.misara.android.caraidex.activity.mycenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.Order_DriveInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.dialog.ProgressDlgFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentNowOrder extends BaseFragment{	
	private CarAidApplication		_app;
	private ActivityOrder 			_rootActivity;
	private ProgressDlgFragment		_progressDlg;
	private CustomTitle				_customTitle;
	private LinearLayout			_layoutOrder,_layoutZero;
	private Button					_btnJump;
	/**
	 * Holds the orders to display; while it is empty, initData requests orders from the server
	 * instead of drawing rows.
	 */
	private List<Order_DriveInfo>   _list = new ArrayList<Order_DriveInfo>();

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {	
		View view = inflater.inflate(R.layout.fragment_noworder,
				container, false);
		// Requires the host to be an ActivityOrder, since any other host fails this cast; the
		// activity and application are kept for requests and for finishing with a result.
		_rootActivity = (ActivityOrder) getActivity();		
		_app = (CarAidApplication) _rootActivity.getApplication();
		return view;
	}
	
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// initView looks its views up through the activity rather than the inflated view, so it
		// runs here, once the fragment's view is in the activity's hierarchy, and not in
		// onCreateView.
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
	
	private CarAidNetworkNotify	_network = new CarAidNetworkNotify(){
		public void onSuccess(int type, Object ret){
			hideDlg();
			CarAidResponseEx r = (CarAidResponseEx) ret;
		    // Error code -1000 is checked before the method name, so it applies to any request;
		    // the activity then finishes with result -1000 for its caller.
		    if(!r.getSuccess() && ConstFun.getErrorInt(r.getErrorCode()) == -1000){
	        	 _rootActivity.setResult(-1000);
	        	 _rootActivity.finish();
	         }else{
			if (r.checkMethod("GetUserOrders")) {
				if (r.getSuccess()) {
					_list.clear();
					r.getDriveOrderInfo(_list);
		        	updateOrderNow();
		        	// Old rows are removed before rebuilding so a refresh does not append
		        	// duplicates; with a non-empty list, initData takes its drawing branch, not
		        	// its request branch.
		        	_layoutOrder.removeAllViews();
		        	if(_list.size()>0){
		        	   initData();}
		        	else{
		        	   _layoutZero.setVisibility(View.VISIBLE);
		        	   _layoutOrder.setVisibility(View.GONE);
		        	   _btnJump.setText("去发起一个代驾");
		        	}
				} else {
					CommonFun.showHintMsg(_rootActivity,r.getErrorDes());
				}
			}
		  }
		}
		// Each callback hides the dialog first, so the dialog does not stay up once a request has
		// ended.
		public void onNoNetwork(int type, Object ret){
			hideDlg();
			CommonFun.showHintMsg(_rootActivity,"与服务器连接超时,请稍候再重试...");
		}
		
		public void onError(int type, Object ret){
			hideDlg();
			CommonFun.showDebugMsg(null,ret.toString());			
		}
	};
	
	private void initView(){
		_customTitle = (CustomTitle) _rootActivity.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("代驾预约");
		_customTitle.setLeftButton("返回", R.drawable.icon_back);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		_customTitle.setRightButton("更新", 0);
		_customTitle.getRightButton().setOnClickListener(_titleRightListener);
		_btnJump = (Button) _rootActivity.findViewById(R.id.noworder_btn_jump);
		_layoutOrder = (LinearLayout) _rootActivity.findViewById(R.id.noworder_layout_order);
		_layoutZero = (LinearLayout) _rootActivity.findViewById(R.id.noworder_layout_zero);
		_layoutZero.setVisibility(View.GONE);
		_layoutOrder.setVisibility(View.VISIBLE);
		_btnJump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes with result 1, which differs from the -1000 used on the error path.
				_rootActivity.setResult(1);
				_rootActivity.finish();
			}
		});
		
	}
	
	private void initData() {
		if(_list.size()>0){
			_layoutZero.setVisibility(View.GONE);
			_layoutOrder.setVisibility(View.VISIBLE);
			for (int i = 0; i < _list.size(); i++) {
				_layoutOrder.addView(createOrderView(_list.get(i)));
			}
		}else{   
			showDlg("更新中...");
			// The two status flags are OR-ed so that one request covers both expired and started
			// orders; the reply arrives in _network.
			_app.getDriveUseOrdersRQ("", Order_DriveInfo.s_expiredOrder | Order_DriveInfo.s_startOrder, _network);
		}
	}


	private View.OnClickListener _titleLeftListener = new View.OnClickListener(){
		public void onClick(View v){
			_rootActivity.finish();
		}
	};
		
	private View.OnClickListener _titleRightListener = new View.OnClickListener(){
		public void onClick(View v){
			showDlg("更新中...");
			_app.getDriveUseOrdersRQ("", Order_DriveInfo.s_expiredOrder | Order_DriveInfo.s_startOrder, _network);
		}
	};
	
	private View createOrderView(Order_DriveInfo _driveInfo){
		View view = LayoutInflater.from(_rootActivity).inflate(R.layout.adapter_drive_noworder, null);		
		ImageView	imgHead		=(ImageView) view.findViewById(R.id.noworderitem_image_head);
		TextView	booktime	=(TextView)  view.findViewById(R.id.noworderitem_text_booktime);
		TextView	addTextView		=(TextView)  view.findViewById(R.id.noworderitem_text_content);
		TextView    status		=(TextView)  view.findViewById(R.id.noworderitem_text_status);
		TextView	date		=(TextView)  view.findViewById(R.id.noworderitem_text_date);
		ImageView   _image		=(ImageView) view.findViewById(R.id.noworderitem_btn_open);
		                          // The open arrow is always hidden for rows in this list.
		                          _image.setVisibility(View.GONE);
        booktime.setText("预约时间: "+ bookTimeStr((long) _driveInfo.BookTime));
        
        addTextView.setText("订单编号:"+_driveInfo.OrderNo+"\n"+"预约地址:"+_driveInfo.BookAddress);
        
        status.setVisibility(View.VISIBLE);
        // Status 7 or below is shown in green as a booked order and anything higher in red as
        // expired, so status 7 gives green and status 8 gives red.
        if(_driveInfo.Status<=7 ){
        	status.setText("订单状态:预约订单");
        	status.setTextColor(Color.rgb(29, 128,50));
        }else{
        	status.setText("订单状态:订单已过期");   	
        	status.setTextColor(Color.RED);
        }
		
		Calendar cal = Calendar.getInstance();
		// LocalUpdateTime is read as epoch milliseconds for the update-time line.
		cal.setTimeInMillis(_driveInfo.LocalUpdateTime);
		date.setText("更新时间:"+StringUtils.getDateTimeStr(cal));
        // The avatar download is started only when a picture path is present.
        if(!StringUtils.isNullOrEmpty(_driveInfo.Picture)){
           _app.downloadImage(_driveInfo.Picture, imgHead);
        }
        return view;
	}

	
	private void showDlg(String content) {
		// A dialog that is already showing is reused with new text, so a refresh during loading
		// does not stack a second dialog.
		if(_progressDlg!=null && _progressDlg.isVisible()){
			_progressDlg.setContent(content);
		}else{
			_progressDlg = new ProgressDlgFragment();
			_progressDlg.setContent(content);
			_progressDlg.showProgressBar(true);
			_progressDlg.show(_rootActivity);
		}
	}

	private void hideDlg() {
		if(_progressDlg!=null && _progressDlg.isVisible()){
			_progressDlg.dismiss();
		}
	}
	
	private void updateOrderNow(){
		// The application-wide current-order list on _app._user is rebuilt from scratch on each
		// successful reply.
		_app._user._nowOrderList.clear();
		long nowT=Calendar.getInstance().getTimeInMillis();
		List<Order_DriveInfo> list = new ArrayList<Order_DriveInfo>();
		for(Order_DriveInfo info:_list){
			// Orders booked before the current time are dropped from both lists.
			if(info.BookTime<nowT){
				continue;
			}
			// An order carrying the expired bit goes only to the display list, even if the started
			// bit is also set, because of the continue.
			if((info.Status & Order_DriveInfo.s_expiredOrder)>0){
				list.add(info);
				continue;
			}
			
			//当前订单
			if((info.Status & Order_DriveInfo.s_startOrder)>0){
				_app._user._nowOrderList.add(info);
			}
		}
		
		// For example, orders booked yesterday (any status), tomorrow with the expired bit, and
		// tomorrow with the started bit give _list = [expired one, started one], while the shared
		// list holds only the started one.
		_list.clear();
		_list.addAll(list);
		_list.addAll(_app._user._nowOrderList);
	}

	private String bookTimeStr( long booktime){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(booktime);
		Date d = cal.getTime();
		// BookTime is treated as epoch milliseconds; 5 March 09:07 formats as 03月05日 09:07.
		SimpleDateFormat	simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm",Locale.getDefault());
		return simpleDateFormat.format(d);

	}
}
