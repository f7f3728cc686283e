/*
 * Shows one car-booking order (car and driver photos, service type with the booked time, car level
 * and plate) and lets the rider edit six ride options that are stored as bit flags in the order's
 * MessageID. The host activity must hand over the order through setOrderInfo or
 * initData(Order_UseCarInfo) before onActivityCreated, because that is when the views are filled
 * from it. Options are kept in _otherList, edited through six checkboxes and shown as removable
 * chips whose records live in _otherShowList. Each change sends the summed checkbox values through
 * userMessageRQ, and _network redraws the chips when the server reports success.
 */
package com.misara.android.caraidex.activity.usecar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.UseCarCheckBox2;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.Item_UseCarOtherInfo;
import com.misara.android.caraidex.struct.Item_UseCarShowOtherInfo;
import com.misara.android.caraidex.struct.Order_UseCarInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FragmentOrderDetail extends BaseFragment {
	
	/**
	 * Set in onActivityCreated, so the click handlers and the network callback rely on the
	 * fragment being attached to an ActivityUseCarOrderInfo.
	 */
	private ActivityUseCarOrderInfo _rootActivity;
	private CarAidApplication _app;
	private MessageDlgFragment  _msgDlg;
	
	private ImageView      _imageCarPic;
	private ImageView      _imageDriverPic;
	private TextView       _textServiceType;
	private TextView       _textCarInfo;
	private TextView       _textDriverName;
	private TextView       _textCancelOrder;
	private ImageButton    _btnShowOther;
	private LinearLayout   _layoutShowOther;
	private LinearLayout   _layoutOther;
	private LinearLayout   _layoutItems;
	private TextView       _textClose;
	private TextView       _textOk;
	private UseCarCheckBox2 _cbOther1;
	private UseCarCheckBox2 _cbOther2;
	private UseCarCheckBox2 _cbOther3;
	private UseCarCheckBox2 _cbOther4;
	private UseCarCheckBox2 _cbOther5;
	private UseCarCheckBox2 _cbOther6;
	/**
	 * One entry per option, rebuilt in bit order 1, 2, 4, 8, 0x10, 0x20 by initOtherList; its
	 * _isCheck flags decide which chips are drawn.
	 */
	private List<Item_UseCarOtherInfo> _otherList = new ArrayList<Item_UseCarOtherInfo>();
	/**
	 * Grows by one record per chip built in getOtherShowView and is emptied only when a successful
	 * reply rebuilds the chips; the lookups below search it by view identity.
	 */
	private List<Item_UseCarShowOtherInfo> _otherShowList = new ArrayList<Item_UseCarShowOtherInfo>();
	
	/**
	 * Stays null until the activity supplies it; initData then skips all filling, and the submit
	 * and delete handlers read OrderNo from it.
	 */
	private Order_UseCarInfo _orderInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_usecar_orderdetail, container, false /* attachToRoot*/);
		initView(view);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already run initView by now, so initData can write into the bound
		// views.
		_rootActivity = (ActivityUseCarOrderInfo)getActivity();
		_app = (CarAidApplication)_rootActivity.getApplication();
		initData();
	}
	
	@Override
	public void onResume() {
		// Page timing for analytics is started here and ended in onPause, using the class's simple
		// name as the page key.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	    super.onResume();
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName()); 
	    super.onPause();
	}
	
	/**
	 * Binds every view and attaches the click handlers; the handlers only use _rootActivity and
	 * _app when clicked, after onActivityCreated has set them.
	 */
	private void initView(View view){
		_imageCarPic         = (ImageView)view.findViewById(R.id.orderdetail_image_carpic);
		_imageDriverPic      = (ImageView)view.findViewById(R.id.orderdetail_image_driverpic);
		_textServiceType     = (TextView)view.findViewById(R.id.orderdetail_text_servicetype);
		_textCarInfo         = (TextView)view.findViewById(R.id.orderdetail_text_carinfo);
		_textDriverName      = (TextView)view.findViewById(R.id.orderdetail_text_name);
		_textCancelOrder     = (TextView)view.findViewById(R.id.orderdetail_text_cancelorder);
		_btnShowOther        = (ImageButton)view.findViewById(R.id.orderdetail_btn_showother);
		_layoutShowOther     = (LinearLayout)view.findViewById(R.id.orderdetail_layout_showother);
		_layoutOther         = (LinearLayout)view.findViewById(R.id.orderdetail_layout_other);
		_layoutItems         = (LinearLayout)view.findViewById(R.id.orderdetail_layout_items);
		// The option editor panel starts hidden and is shown by the show-other button.
		_layoutOther.setVisibility(View.GONE);
		_textClose           = (TextView)view.findViewById(R.id.orderdetail_text_close);
		_textOk              = (TextView)view.findViewById(R.id.orderdetail_text_ok);
		_cbOther1            = (UseCarCheckBox2)view.findViewById(R.id.orderdetail_cb_other1);
		_cbOther2            = (UseCarCheckBox2)view.findViewById(R.id.orderdetail_cb_other2);
		_cbOther3            = (UseCarCheckBox2)view.findViewById(R.id.orderdetail_cb_other3);
		_cbOther4            = (UseCarCheckBox2)view.findViewById(R.id.orderdetail_cb_other4);
		_cbOther5            = (UseCarCheckBox2)view.findViewById(R.id.orderdetail_cb_other5);
		_cbOther6            = (UseCarCheckBox2)view.findViewById(R.id.orderdetail_cb_other6);
		
		_btnShowOther.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showOther();
				// Slides the item list up from 400 pixels below its place to its place over 400
				// ms.
				TranslateAnimation anim = new TranslateAnimation(0, 0,400,0);
				anim.setDuration(400);
				_layoutItems.setAnimation(anim);
				anim.start();
			}
		});
		_textClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideOther();
			}
		});
		// Asks for confirmation first; only the dialog's OK button cancels the order.
		_textCancelOrder.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showMsgDlg(
						"取消订单",
						"你确认要取消订单吗?");
			}
		});
		_textOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				_rootActivity.showDlg("提交中...");
				// Turns the current checkbox states into the mask that is sent, and updates
				// _isCheck to match so a successful reply can redraw the chips.
				int rt = updateShowItem();
				_app.userMessageRQ(_orderInfo.OrderNo, rt, _network);
			}
		});
	}
	
	/**
	 * Fills the header views from _orderInfo and draws a chip for each option whose bit is set in
	 * MessageID.
	 */
	private void initData(){
		if( _orderInfo == null ){
			CommonFun.showDebugMsg(null, "Order_UseCarInfo is null");
		}
		else{
			// Photos are downloaded only when a URL is present, so an empty picture field leaves
			// the image view as it is.
			if( !StringUtils.isNullOrEmpty(_orderInfo.CarPicture))
				_app.downloadImage(_orderInfo.CarPicture, _imageCarPic);
			if( !StringUtils.isNullOrEmpty(_orderInfo.DriverPicture))
				_app.downloadImage(_orderInfo.DriverPicture, _imageDriverPic);
			
			_textDriverName.setText(_orderInfo.FamilyName);
			_textServiceType.setText(
					_orderInfo.serviceTypeStr() + "\n" + this.getBookTime(_orderInfo.BookTime));
			_textCarInfo.setText(
					_orderInfo.CarLevelStr() + "\n" + _orderInfo.CarNo);
			initOtherList(_orderInfo.MessageID);
			// Clears chips from any earlier fill so that none are duplicated.
			_layoutShowOther.removeAllViews();
			Iterator<Item_UseCarOtherInfo> iter = _otherList.iterator();
			while( iter.hasNext() ){
				Item_UseCarOtherInfo info = iter.next();
				if( info._isCheck )
					_layoutShowOther.addView(getOtherShowView(info));
			}
		}
	}
	
	/**
	 * Does the same as setOrderInfo; it only stores the order, and the private initData() displays
	 * it later.
	 */
	public void initData(Order_UseCarInfo info){
		_orderInfo = info;
	}
	
	public void setOrderInfo(Order_UseCarInfo info){
		_orderInfo = info;
	}
	
	/**
	 * Reads bookTime as epoch milliseconds and formats it as month, day, hour and minute in the
	 * device locale and time zone. It returns an empty string on null or unparsable input, so the
	 * service-type line then ends in a bare newline.
	 */
	private String getBookTime(
			String bookTime
			) {
		String dateFormat = "";
		try{
			// Parsing as a double accepts forms such as 1.5E12, which are then truncated to a
			// long.
			double ldate = Double.valueOf(bookTime);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis((long)ldate);
			SimpleDateFormat simpleDateFormat = 
					new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
			Date date = cal.getTime();
			dateFormat = simpleDateFormat.format(date);
		}catch(Exception e){
			CommonFun.showDebugMsg(null, e.getMessage());
		}
		return dateFormat;
	}
	
	private void showOther(){
		_layoutOther.setVisibility(View.VISIBLE);
	}
	
	private void hideOther(){
		_layoutOther.setVisibility(View.GONE);
	}
	
	/**
	 * Rebuilds the six options from msgID, one bit each. For example, msgID 9 (binary 1001) checks
	 * the first option (bit 1) and the fourth (bit 8) and leaves the rest unchecked; bits above
	 * 0x20 are ignored.
	 */
	private void initOtherList(int msgID){
		_otherList.clear();
		
		Item_UseCarOtherInfo item1 = new Item_UseCarOtherInfo();
		item1._name = "禁烟";
		item1._resID = R.drawable.smoking;
		item1._value = 1;
		if( (msgID & 0x01)==0x01 ){
			item1._isCheck = true;
		}
		else{
			item1._isCheck = false;
		}
		_otherList.add(item1);
		// Each option is tied to a fixed checkbox, and the delete handler and updateShowItem
		// repeat the same value-to-box mapping.
		initOtherUI(item1, _cbOther1);
			
		Item_UseCarOtherInfo item2 = new Item_UseCarOtherInfo();
		item2._name = "空调";
		item2._resID = R.drawable.air;
		item2._value = 2;
		if( (msgID & 0x02)==0x02 ){
			item2._isCheck = true;
		}
		else{
			item2._isCheck = false;
		}
		_otherList.add(item2);
		initOtherUI(item2, _cbOther2);
			
		Item_UseCarOtherInfo item3 = new Item_UseCarOtherInfo();
		item3._name = "水";
		item3._resID = R.drawable.water;
		item3._value = 4;
		if( (msgID & 0x04)==0x04 ){
			item3._isCheck = true;
		}
		else{
			item3._isCheck = false;
		}
		_otherList.add(item3);
		initOtherUI(item3, _cbOther3);
			
		Item_UseCarOtherInfo item4 = new Item_UseCarOtherInfo();
		item4._name = "音乐";
		item4._resID = R.drawable.music;
		item4._value = 8;
		if( (msgID & 0x08)==0x08 ){
			item4._isCheck = true;
		}
		else{
			item4._isCheck = false;
		}
		_otherList.add(item4);
		initOtherUI(item4, _cbOther4);
			
		Item_UseCarOtherInfo item5 = new Item_UseCarOtherInfo();
		item5._name = "安静";
		item5._resID = R.drawable.quit;
		item5._value = 0x10;
		if( (msgID & 0x10)==0x10 ){
			item5._isCheck = true;
		}
		else{
			item5._isCheck = false;
		}
		_otherList.add(item5);
		initOtherUI(item5, _cbOther5);
			
		Item_UseCarOtherInfo item6 = new Item_UseCarOtherInfo();
		item6._name = "纸巾";
		item6._resID = R.drawable.paper;
		item6._value = 0x20;
		if( (msgID & 0x20)==0x20 ){
			item6._isCheck = true;
		}
		else{
			item6._isCheck = false;
		}
		_otherList.add(item6);
		initOtherUI(item6, _cbOther6);
	}
	
	/**
	 * Loads an option's label, icon and bit value into its checkbox, makes the box visible and
	 * sets its checked state from _isCheck.
	 */
	private void initOtherUI(
			Item_UseCarOtherInfo item,
			UseCarCheckBox2 cb
			){
		cb.setContent(item._name, item._resID, item._value);
		cb.setVisibility(View.VISIBLE);
		cb.setCheck(item._isCheck);
	}
	
	/**
	 * Inflates one chip for a checked option and records its image, delete label and bit value in
	 * _otherShowList, so the listeners can find the record from the clicked view.
	 */
	private View getOtherShowView(
			Item_UseCarOtherInfo info
			){
		View view = 
		        LayoutInflater.from(_rootActivity).inflate(R.layout.item_usecar_other, null);
		Item_UseCarShowOtherInfo item = new Item_UseCarShowOtherInfo();
		item._imagePic = (ImageView) view.findViewById(R.id.itemshowother_image);
		item._textDel = (TextView)view.findViewById(R.id.itemshowother_text_del);
		item._value = info._value;
		
		item._imagePic.setBackgroundResource(info._resID);
		// Tapping the icon toggles the delete label; when it appears, it slides in from 200 pixels
		// to the left over 400 ms.
		item._imagePic.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Item_UseCarShowOtherInfo info = getShowItemFromImageView(v);
				if( info != null ){
					if( info._textDel.getVisibility() != View.VISIBLE ){
						info._textDel.setVisibility(View.VISIBLE);
						TranslateAnimation anim = new TranslateAnimation(-200,0,0,0);
						anim.setDuration(400);
						info._textDel.setAnimation(anim);
						anim.start();
					}
					else{
						info._textDel.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		// Deleting a chip unchecks that option and submits the new mask at once, without going
		// through the OK button.
		item._textDel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Item_UseCarShowOtherInfo info = getShowItemFromTextView(v);
				if( info != null ){
					Item_UseCarOtherInfo otherInfo = getOtherInfo(info._value);
					otherInfo._isCheck = false;
					// The matching box is reset before updateShowItem runs, because updateShowItem
					// takes its states from the boxes and not from _isCheck.
					switch(otherInfo._value){
					case 1:
						initOtherUI(otherInfo, _cbOther1);
						break;
					case 2:
						initOtherUI(otherInfo, _cbOther2);
						break;
					case 4:
						initOtherUI(otherInfo, _cbOther3);
						break;
					case 8:
						initOtherUI(otherInfo, _cbOther4);
						break;
					case 0x10:
						initOtherUI(otherInfo, _cbOther5);
						break;
					case 0x20:
						initOtherUI(otherInfo, _cbOther6);
						break;
					default:
						break;
					}
					_rootActivity.showDlg("提交中...");
					int rt = updateShowItem();
					_app.userMessageRQ(_orderInfo.OrderNo, rt, _network);
				}
			}
			
		});
		_otherShowList.add(item);
		return view;
	}
	
	/**
	 * Matches by reference against each record's image view and returns null if no chip owns v.
	 */
	private Item_UseCarShowOtherInfo getShowItemFromImageView(View v){
		Iterator<Item_UseCarShowOtherInfo> iter = _otherShowList.iterator();
		while(iter.hasNext()){
			Item_UseCarShowOtherInfo item = iter.next();
			if( item._imagePic == v )
				return item;
		}
		return null;
	}
	
	private Item_UseCarShowOtherInfo getShowItemFromTextView(View v){
		Iterator<Item_UseCarShowOtherInfo> iter = _otherShowList.iterator();
		while(iter.hasNext()){
			Item_UseCarShowOtherInfo item = iter.next();
			if( item._textDel == v )
				return item;
		}
		return null;
	}
	
	/**
	 * Finds the option whose bit equals value, or null if none matches.
	 */
	private Item_UseCarOtherInfo getOtherInfo(int value){
		Iterator<Item_UseCarOtherInfo> iter = _otherList.iterator();
		while(iter.hasNext()){
			Item_UseCarOtherInfo info = iter.next();
			if( info._value == value )
				return info;
		}
		return null;
	}
	
	/**
	 * Copies each checkbox's state into _otherList, counting a box as checked when its value is
	 * above zero. It returns the sum of all six box values as the mask to send.
	 */
	private int updateShowItem(){
		Iterator<Item_UseCarOtherInfo> iter = _otherList.iterator();
		while(iter.hasNext()){
			Item_UseCarOtherInfo info = iter.next();
			switch(info._value){
			case 1:
				if( _cbOther1.getValue() > 0 )
					info._isCheck = true;
				else
					info._isCheck = false;
				break;
			case 2:
				if( _cbOther2.getValue() > 0 )
					info._isCheck = true;
				else
					info._isCheck = false;
				break;
			case 4:
				if( _cbOther3.getValue() > 0 )
					info._isCheck = true;
				else
					info._isCheck = false;
				break;
			case 8:
				if( _cbOther4.getValue() > 0 )
					info._isCheck = true;
				else
					info._isCheck = false;
				break;
			case 0x10:
				if( _cbOther5.getValue() > 0 )
					info._isCheck = true;
				else
					info._isCheck = false;
				break;
			case 0x20:
				if( _cbOther6.getValue() > 0 )
					info._isCheck = true;
				else
					info._isCheck = false;
				break;
			default:
				break;
			}
		}
		// For example, if boxes 1 and 4 report 1 and 8 and the rest report 0, the mask is 9.
		return _cbOther1.getValue()
                + _cbOther2.getValue()
                + _cbOther3.getValue()
                + _cbOther4.getValue()
                + _cbOther5.getValue()
                + _cbOther6.getValue();
	}

	/**
	 * Creates a new dialog on every call and keeps it in _msgDlg so hideMsgDlg can close it.
	 */
	private void showMsgDlg(String title, String content){
		_msgDlg = new MessageDlgFragment();
		_msgDlg.setTitle(title);
		_msgDlg.setContent(content);
		_msgDlg.setOkLinstener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideMsgDlg();
				// The dialog is closed before the cancel request is handed to the activity.
				_rootActivity.cancelOrder(_orderInfo.OrderNo);
			}
		});
		_msgDlg.show(_rootActivity);
	}
	
	/**
	 * Dismisses the dialog only while it is showing, so calling this with no dialog open does
	 * nothing.
	 */
	public void hideMsgDlg(){
		if( _msgDlg != null && _msgDlg.isVisible() ){
			_msgDlg.dismiss();
		}
	}
	
	//网络回调处理
	private CarAidNetworkNotify _network = new CarAidNetworkNotify(){
		// Handles replies to the userMessageRQ calls made by the OK and delete handlers; the
		// request type argument is not used.
		@Override
		public void onSuccess(int type, Object ret) {
			CarAidResponseEx response = (CarAidResponseEx) ret;
			// All responses other than error type -1000 go into this branch, but it only acts on
			// replies to the "UserMessage" method.
			if (response.getSuccess() || ConstFun.getErrorInt(response.getErrorCode()) != -1000) {
				if (response.checkMethod("UserMessage")){
					_rootActivity.hideDlg();
					if (response.getSuccess()){
						// On success the editor closes and the chips are rebuilt from _otherList,
						// which updateShowItem changed before the request was sent.
						_layoutOther.setVisibility(View.GONE);
						_layoutShowOther.removeAllViews();
						_otherShowList.clear();
						Iterator<Item_UseCarOtherInfo> iter = _otherList.iterator();
						while( iter.hasNext() ){
							Item_UseCarOtherInfo info = iter.next();
							if( info._isCheck )
								_layoutShowOther.addView(getOtherShowView(info));
						}
					}
					else{
						CommonFun.showHintMsg(_app, response.getErrorDes());
					}
				}
			}
			else{
				// Error type -1000 closes the activity with -1000 as its result code; other errors
				// are shown by the UserMessage branch above.
				int errorType = ConstFun.getErrorInt(response.getErrorCode());
				if( errorType == -1000 ){
					_rootActivity.setResult(-1000);
					_rootActivity.finish();
				}
			}
		}
		@Override
		public void onError(int type, Object ret) {
			// Both failure paths close the progress dialog opened at submit time and show a hint,
			// without redrawing the chips.
			_rootActivity.hideDlg();
			CommonFun.showHintMsg(_app, ret.toString());
		}

		@Override
		public void onNoNetwork(int type, Object ret) {
			_rootActivity.hideDlg();
			CommonFun.showHintMsg(_app, "与服务器连接超时,请稍候再重试...");
		}
	};
}
