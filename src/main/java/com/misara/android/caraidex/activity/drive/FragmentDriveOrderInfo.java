/*
 * Runs the order form for booking a designated driver. The form holds the contact name and sex,
 * phone, address, driver count, booking delay, coupon hint, wallet checkbox and free-ride
 * checkbox. The hosting activity configures it through the setters before its view is built, then
 * reads it back through the getters and createOrder, which fills a DriveInfo and reports whether
 * the required fields passed. On creation it shows a non-cancelable progress dialog and queries
 * the user's orders; the reply to that query triggers the coupon query. Coupons, location,
 * free-ride balance, user type and the current-order list all live on the shared
 * CarAidApplication.
 */
package com.misara.android.caraidex.activity.drive;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misara.android.caraidex.activity.mycenter.ActivityOrder;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.DriveInfo;
import com.misara.android.caraidex.struct.Order_DriveInfo;
import com.misara.android.caraidex.struct.PreferentialInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.dialog.ProgressDlgFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentDriveOrderInfo  extends BaseFragment {
	
	/**
	 * Step for the booking delay: _bookTime is counted in seconds and each ordinary press moves it
	 * by this many.
	 */
	private static final int s_halfHour = 1800;//半个小时
	/**
	 * Upper bound counted in half-hour steps: 48 × 1800 = 86400 seconds, so the delay caps at 24
	 * hours.
	 */
	private static final int s_dayToHalf = 48;//一天转换半个小时的倍数
	/**
	 * The plus and minus buttons keep the driver count between 1 and this value.
	 */
	private static final int s_maxDriverNum = 5;//最高的司机数量
	/**
	 * Once a streak of presses in one direction passes this count, each press moves by more than
	 * one half-hour; see the booking buttons.
	 */
	private static final int s_clickMax = 3;//步长转增最大限制
	
	//是否显示 司机数量
    private boolean _showDriverNum = true;
    //是否显示自定义标题栏
    private boolean _showCustomTitle = false;
    
    //主activity
    private BaseActivity _rootActivity;
    
    //是否显示 等待界面
    private LinearLayout _layoutLoading; //等待布局
    private LinearLayout _layoutAddr; //地址布局
    private View _viewDriverNum;
    private LinearLayout _layoutDriverNum;
    
    private CustomTitle _customTitle; //自定义topbar
    
    //主界面切换按钮
    private Button _btnSubmit; //提交代驾
    private Button _btnAdd; //司机数量加
    private Button _btnMinus; //司机数量减
    
    private Button _btnBookAdd; //预约时间增加
    private Button _btnBookMinus; //预约时间减少
    
    //自动定位按钮
    private ImageButton _btnLocal; //定位按钮
    
    //主界面 ui界面
    private EditText _editAddr; //代驾地址
    private EditText _editName; //联系人
    private EditText _editPhone; //电话
    private TextView _textDriverNum; //司机数量
    private TextView _textMan; //男士 用来选择
    private TextView _textWoman; //女士
    private TextView _textPreferential; //优惠卷
    private TextView _textBookNum; //预约时长
    private TextView _textBookTime; //预约时间
    
    private TextView tvFreeDj;
    private CheckBox cbFreeDj;
    private LinearLayout llFreeDj;
    
    private CheckBox _cbUseMoney; //是否使用我的钱包
    
    private TextView _textHint; //提示使用优惠卷
    
    
    
    private MessageDlgFragment _msgDlg;
    private ProgressDlgFragment _progressDlg;
    
    //data
    private String _nickName;
    private String _phone;
    private String _address;
    /**
     * Counts consecutive presses of the same booking button. A direction change resets it to 0,
     * which restarts the acceleration.
     */
    private int _clickNum = 0; //用来判断增加半个小时的间隔
    private boolean _isBookAdd = true; //增加还是减少
    /**
     * Seconds from now to the booked time; 0 is shown as an immediate ride. setOrderInfo may
     * replace it before initData displays it.
     */
    private int _bookTime = s_halfHour; //以秒为单位
    private boolean _sex; //true为男
    private Calendar _bookDate = Calendar.getInstance();
    
    private CarAidApplication _app;
    
    private View.OnClickListener _sendOrderLs; //提交订单
    private View.OnClickListener _openPreferentialLs; //打开优惠券界面
    
    private View.OnClickListener _titleLeftListener; //titlebar左按钮
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState) {
    	// _app must be set before initView, because changeMemberDj inside it reads the free-ride
    	// count and user type from the application.
    	_app = (CarAidApplication)getActivity().getApplication();
        View mainView = inflater.inflate(R.layout.fragment_driveorderinfo, container,false);
        initView(mainView);
        return mainView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned after the view exists and before initData, because initData's progress dialog
        // is shown on this activity.
        _rootActivity = (BaseActivity)getActivity();
        initData();
    }
    
    public void onResume() {
        // Refreshes the coupon label from the app-wide coupon manager each time the page comes
        // back into view.
        updatePreferential();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    	super.onResume();
    }
    
    public void onPause() {
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        super.onPause();
    }
    
    private void initView(View v) {
        
    	_customTitle = (CustomTitle)v.findViewById(R.id.common_customtitle);
    	_customTitle.setTitle("订单信息");
    	_customTitle.setLeftButton("返回", R.drawable.icon_back);
    	_customTitle.hideRightButton();
    	// Listeners passed in through the setters are read only here. setLeftTitleLinstener and
    	// setOpenPreferentialLinstener therefore take effect only if called before the view is
    	// created.
    	if (_titleLeftListener != null) _customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
    	
		_editAddr = (EditText)v.findViewById(R.id.driveorderinfo_edit_addr);
		_textDriverNum = (TextView)v.findViewById(R.id.driveorderinfo_text_drivernum);
		_editName = (EditText)v.findViewById(R.id.driveorderinfo_edit_name);
		_editPhone = (EditText)v.findViewById(R.id.driveorderinfo_edit_phone);
		_btnSubmit = (Button)v.findViewById(R.id.driveorderinfo_btn_submit);
		_btnAdd = (Button)v.findViewById(R.id.driveorderinfo_btn_add);
		_btnMinus = (Button)v.findViewById(R.id.driveorderinfo_btn_minus);
		_textMan = (TextView)v.findViewById(R.id.driveorderinfo_text_man);
		_textWoman = (TextView)v.findViewById(R.id.driveorderinfo_text_woman);
		_textPreferential = (TextView)v.findViewById(R.id.driveorderinfo_text_preferential);
		_btnBookAdd = (Button)v.findViewById(R.id.driveorderinfo_btn_bookadd);
		_btnBookMinus = (Button)v.findViewById(R.id.driveorderinfo_btn_bookminus);
		_textBookTime = (TextView)v.findViewById(R.id.driveorderinfo_text_booktime);
		tvFreeDj = (TextView) v.findViewById(R.id.tv_free_dj);
		_textBookNum = (TextView)v.findViewById(R.id.driveorderinfo_text_booknum);
		_layoutLoading = (LinearLayout)v.findViewById(R.id.driveorderinfo_layout_loading);
		_layoutAddr = (LinearLayout)v.findViewById(R.id.driveorderinfo_layout_addr);
		_btnLocal = (ImageButton)v.findViewById(R.id.driveorderinfo_btn_local);
		_cbUseMoney = (CheckBox)v.findViewById(R.id.driveorderinfo_cb_usemoney);
		cbFreeDj=(CheckBox) v.findViewById(R.id.cb_free_dj);
		_textHint = (TextView)v.findViewById(R.id.driveorderinfo_text_hint);
		llFreeDj=(LinearLayout) v.findViewById(R.id.ll_free_dj);
    	
		_viewDriverNum = v.findViewById(R.id.driveorderinfo_view_drivernum);
		_layoutDriverNum = (LinearLayout)v.findViewById(R.id.driveorderinfo_layout_drivernum);
		
    	// The visibility flags set by showDriverNumItem and showCustomTitle are likewise read only
    	// at view creation.
    	if (!_showDriverNum) {
    		_viewDriverNum.setVisibility(View.GONE);
    		_layoutDriverNum.setVisibility(View.GONE);
    	}
    	if (!_showCustomTitle) {
    		_customTitle.setVisibility(View.GONE);
    	}
    	
    	//默认默认钱包是选中的
    	_cbUseMoney.setChecked(true);
    	// Wallet payment starts checked and free-ride use unchecked; changeMemberDj then decides
    	// whether the free-ride row is shown and enabled.
    	cbFreeDj.setChecked(false);
    	
    	changeMemberDj();
    	
    	
    	//显示地址
    	showAddr();
    	
    	//打开优惠券界面
    	if (_openPreferentialLs != null)  _textPreferential.setOnClickListener(_openPreferentialLs);
    	
    	//发送新的订单
    	_btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the app's list holds unfinished orders, a confirm dialog replaces the
				// direct submit. Its OK button runs the same submit listener, and its second
				// button opens the order list.
				if (_app._user._nowOrderList.size() > 0) {
					showMsgDlg("提示","　　你现在有未完成的订单,确定要再创建新的订单吗?");
				} else {
					if (_sendOrderLs != null) _sendOrderLs.onClick(v);
				}
			}
		});
    	
    	//司机数量加
    	_btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label is the only store of the driver count, so each press parses it back.
				int num = Integer.valueOf(_textDriverNum.getText().toString());
				num++;
				// Reaching the cap disables plus. For example, going from 4 to 5 shows the limit
				// hint and locks further increases until minus is pressed.
				if (num >= s_maxDriverNum) {
					num = s_maxDriverNum;
					CommonFun.showHintMsg(getActivity(),"不能超过" + s_maxDriverNum + "位司机");
					_btnAdd.setEnabled(false);
				}
				updateDriveNum(num);
				if (!_btnMinus.isEnabled())  	_btnMinus.setEnabled(true);
				
				//给activity传递司机num
				if (_rootActivity instanceof ActivityDriveOrderInfo) {
                    ActivityDriveOrderInfo act = (ActivityDriveOrderInfo)_rootActivity;
                    act._num = num;
				}
			}
		});
    	
    	//司机数量减
    	_btnMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num = Integer.valueOf(_textDriverNum.getText().toString());
				num--;
				if (!_btnAdd.isEnabled()) _btnAdd.setEnabled(true);
				// The floor is one driver: pressing minus at 2 gives 1 and disables minus.
				if (num <= 1) {
					num = 1;
					_btnMinus.setEnabled(false);
				}
				updateDriveNum(num);
				
				//给activity传递司机num
				if (_rootActivity instanceof ActivityDriveOrderInfo) {
                    ActivityDriveOrderInfo act = (ActivityDriveOrderInfo)_rootActivity;
                    act._num = num;
                }
			}
		});
    	
    	//预约时间加
    	_btnBookAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A press in the same direction as the last one extends the streak. A direction
				// change resets the counter to 0 and flips _isBookAdd.
				if (_isBookAdd) {
					_clickNum++;
				} else {
					_clickNum = 0;
					_isBookAdd = true;
				}
				// The step grows with the streak. Presses 1 to 3 add 1800 s; the 4th adds
				// (4/3+1)×1800 = 3600 s; the 6th adds (6/3+1)×1800 = 5400 s.
				if (_clickNum > s_clickMax) { 
					_bookTime += (_clickNum / s_clickMax + 1) * s_halfHour;
				} else {
					_bookTime += s_halfHour;
				}
				
				// Clamped at 48 half-hours (86400 s), which also disables plus until minus is
				// used.
				if (_bookTime / s_halfHour >= s_dayToHalf) {
					_bookTime = s_dayToHalf * s_halfHour;
					_btnBookAdd.setEnabled(false);
				}
				updateBookTime();
				
				if (!_btnBookMinus.isEnabled())  	_btnBookMinus.setEnabled(true);
			}
		});
    	
    	//预约时间减
    	_btnBookMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the plus button's streak counting, with the direction flag set to false.
				if (!_isBookAdd) {
					_clickNum++;
				} else {
					_clickNum = 0;
					_isBookAdd = false;
				}
				// The decrease grows more slowly than the increase. The 4th consecutive press
				// removes (4/3)×1800 = 1800 s, and the 6th removes (6/3)×1800 = 3600 s.
				if (_clickNum > s_clickMax ) { 
					_bookTime -= (_clickNum / s_clickMax) * s_halfHour;
				} else {
					_bookTime -= s_halfHour;
				}
				
				// Never below 0. At 0 the label reads as an immediate ride and minus is disabled.
				if (_bookTime <= 0) {
					_bookTime = 0;
					_btnBookMinus.setEnabled(false);
				}
				updateBookTime();
				
				if (!_btnBookAdd.isEnabled())  	_btnBookAdd.setEnabled(true);
			}
		});
    	
    	//男士
    	_textMan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_sex = true;
				updateSex();
			}
		});
    	
    	//女士
    	_textWoman.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_sex = false;
				updateSex();
			}
		});
    	
    	//点击定位按钮
    	_btnLocal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The location lookup completes later through _mapNotify. Until then the loading
				// row replaces the address row and the button stays disabled.
				_app.getMyLocation(_mapNotify,false);
				showLoading();
				_btnLocal.setEnabled(false);
			}
		});
    	
    	
    }
    
    private void initData() {
    	// This progress dialog is not cancelable. It stays up until the coupon reply arrives or a
    	// request fails.
    	showProgressDlg("获取您的优惠券");
    	// Defaults are male and one driver, so minus starts disabled because 1 is already the
    	// floor.
    	_sex = true; //默认为男性
    	_textDriverNum.setText("1");
    	updateDriveNum();
    	_textDriverNum.setTextColor(Color.BLACK);
    	_btnMinus.setEnabled(false);
    	
    	updateBookTime(); //显示时间
    	// Covers a zero delay set through setOrderInfo before this point, when there is nothing to
    	// subtract.
    	if (_bookTime == 0) {
    		_btnBookMinus.setEnabled(false);
    	}
    	    	
    	// Prefills the address from the last known location and the contact fields from the
    	// logged-in user.
    	if (_app._myLocation != null) {
    		setAddress(_app._myLocation.getAddrStr());
    	}
    	
    	setPhone(_app._user.getPhone());
    	setNickName(_app._user.getNickName());
	   	updateSex();
	   	updatePreferential();
	   	// Asks for the user's orders with the start-order flag; the reply is handled in _network.
	   	_app.getDriveUseOrdersRQ("", Order_DriveInfo.s_startOrder, _network);
    }
    
    //代驾权益
    private int djTime=0;  //剩余的免费代驾次数
    /**
     * Fills the free-ride row and djTime, the local copy of remaining free rides. User types 2, 3
     * and 4 are treated as members; when the app reports -1, their defaults are 2, 1 and 3 rides.
     * Other users are hidden if described as 普通会员 and otherwise default to 2 rides. With no
     * description, the method returns before touching the row. With zero rides left, the last day
     * of the month regrants the default, and other days leave the checkbox disabled.
     */
    public void changeMemberDj(){
    	if(_app.getDjTimes()!=0){// 剩余次数不等于0
    		if(_app.getUserType()==4 || _app.getUserType()==2 || _app.getUserType()==3){ // 是否是会员
    			if(_app.getDjTimes()!=-1){
    				tvFreeDj.setText("剩余免费代驾 "+_app.getDjTimes()+"次");
    				djTime=_app.getDjTimes(); // 累计的剩余次数
    			}
    			else {
    				switch(_app.getUserType()){
					case 3:
						tvFreeDj.setText("剩余免费代驾 1次");
    					djTime=1;
						break;
					case 2:
						tvFreeDj.setText("剩余免费代驾 2次");
						djTime=2;
						break;
					case 4:
						tvFreeDj.setText("剩余免费代驾 3次");
						djTime=3;
						break;
    				}
    			}
    			cbFreeDj.setEnabled(true);
    			llFreeDj.setVisibility(android.view.View.VISIBLE);
    		}
    		else { // 不是会员
    			if(StringUtils.isNullOrEmpty(_app._user.getUserTypeDes()))
    				return;
    			else if(_app._user.getUserTypeDes().equals("普通会员")){
    				llFreeDj.setVisibility(android.view.View.GONE);
    			}else{
    				if(_app.getDjTimes()!=-1){
    					tvFreeDj.setText("剩余免费代驾 "+_app.getDjTimes()+"次");
    					djTime=_app.getDjTimes(); // 累计的剩余次数
    				}
    				else {
    					tvFreeDj.setText("剩余免费代驾 2次");
    					djTime=2;
    				}
    				cbFreeDj.setEnabled(true);
    				llFreeDj.setVisibility(android.view.View.VISIBLE);
    			}
    		}
    	}
    	else { // 剩余次数等于0
    		// The regranted count is stored through setDjTimes, so later reads in createOrder and
    		// on the next screen see it.
    		if(isMonthOver(new Date())){ // 判断本月是否是月末
    			switch(_app.getUserType()){
				case 3:
    				tvFreeDj.setText("剩余免费代驾 1次");
					djTime=1;
					break;
    			case 2:
    				tvFreeDj.setText("剩余免费代驾 2次");
    				djTime=2;
    				break;
    			case 4:
    				tvFreeDj.setText("剩余免费代驾 3次");
    				djTime=3;
    				break;
    			}
    			_app.setDjTimes(djTime); // 保存赠送的代驾次数
    			// 刷新UI界面
    			cbFreeDj.setEnabled(true);
    			llFreeDj.setVisibility(android.view.View.VISIBLE);
    		}
    		else { // 非月末
    			if(_app.getDjTimes()!=0)
    				cbFreeDj.setEnabled(true);	
    			else
    				cbFreeDj.setEnabled(false);
    			// Members see the stored count, which is 0 in this branch, with the checkbox
    			// disabled above.
    			if(_app.getUserType()==4 || _app.getUserType()==2 || _app.getUserType()==3){
    				tvFreeDj.setText("剩余免费代驾 "+_app.getDjTimes()+"次");	
					llFreeDj.setVisibility(android.view.View.VISIBLE);
    			}
    			else { // 不是会员
    				if(StringUtils.isNullOrEmpty(_app._user.getUserTypeDes()))
        				return;
        			else if(_app._user.getUserTypeDes().equals("普通会员")){
        				llFreeDj.setVisibility(android.view.View.GONE);
        			}else{
        				if(_app.getDjTimes()!=-1){
        					tvFreeDj.setText("剩余免费代驾 "+_app.getDjTimes()+"次");
        					djTime=_app.getDjTimes(); // 累计的剩余次数
        				}
        				else {
        					tvFreeDj.setText("剩余免费代驾 2次");
        					djTime=2;
        				}
        				cbFreeDj.setEnabled(true);
        				llFreeDj.setVisibility(android.view.View.VISIBLE);
        			}
    			}
    		}
    	}
    }
    //判断本月是否是最后一天
    public static boolean isMonthOver(Date date){
		// True only when the date is the last day of its month, e.g. 31 March or 28 February in a
		// non-leap year, using the default calendar.
		Calendar c=Calendar.getInstance();
		c.setTime(date);
		if(c.get(Calendar.DAY_OF_MONTH )==c.getActualMaximum(Calendar.DAY_OF_MONTH))
			return true;
		return false;
	}
    
    //指定司机个数
    private void updateDriveNum(int num) {
    	// Writes the count and keeps the coupon selection within it: with 3 coupons selected and
    	// num 2, the selection is cut to 2. The hint shows the smaller of num and the coupon list
    	// size, so 4 drivers with 2 coupons reads "可以使用2张". With no coupons the hint is hidden.
    	_textDriverNum.setText(String.valueOf(num));
    	//判断 num 数量与实际使用优惠卷的数量
    	int pNum = _app._preferentialMgr.getSelectCount();
    	if (pNum > num) {
    		pNum = num;
    		_app._preferentialMgr.updateSelectNum(num);
    	}

    	//更新优惠卷使用情况
    	if (_app._preferentialMgr.getList() != null && _app._preferentialMgr.getList().size() > 0) {
    		int total = _app._preferentialMgr.getList().size();
    		_textHint.setVisibility(View.VISIBLE);
    		if (num > total) {
    			_textHint.setText("你可以使用" + total + "张代金券,已选择了" + pNum + "张");
    		} else {
    			_textHint.setText("你可以使用" + num + "张代金券,已选择了" + pNum + "张");
    		}
    	} else {
    		_textHint.setVisibility(View.GONE);
    	}

    }
    //指定司机个数,参数使用当前个数
    public void updateDriveNum() {
    	// Re-applies the coupon rules to the count already on the label; the coupon reply calls
    	// this after the list changes.
    	int num = Integer.valueOf(_textDriverNum.getText().toString());
    	updateDriveNum(num);
    }
    
    public void updatePreferential() {
    	// Shows the selected coupon's description and amount in blue. With no list or no
    	// selection, it shows a grey "no coupon" text.
    	if (_app._preferentialMgr.getList() != null) {
    		PreferentialInfo info = _app._preferentialMgr.getSelectObject();
    		if (info != null) {
    			_textPreferential.setText(info.CouponDesc+" "+info.Amount+"元");
    			_textPreferential.setTextColor(Color.rgb(66, 165, 239));
    		} else {
    			_textPreferential.setText("无可用的代金券");
    			_textPreferential.setTextColor(Color.LTGRAY);
    		}
    	} else {
    		_textPreferential.setText("无可用的代金券");
			_textPreferential.setTextColor(Color.LTGRAY);
    	}
    }
    
    //显示等待布局
    private void showLoading() {
    	// Only one of the loading row and the address row is visible at a time; showAddr reverses
    	// this.
    	_layoutLoading.setVisibility(View.VISIBLE);
    	_layoutAddr.setVisibility(View.GONE);
    }
    private void showAddr() {
    	_layoutLoading.setVisibility(View.GONE);
    	_layoutAddr.setVisibility(View.VISIBLE);
    }
    
    //设置预约时间
    private void updateBookTime() {
    	// _bookDate is reset to now on every call. The label shows now plus _bookTime as a date
    	// followed by zero-padded HH:mm, so 9:05 becomes 09:05.
    	Calendar cal = Calendar.getInstance();
    	_bookDate = Calendar.getInstance();
    	long time = _bookDate.getTimeInMillis() + _bookTime * 1000;
    	cal.setTimeInMillis(time);
    	String str = "";
    	if (cal.get(Calendar.HOUR_OF_DAY) >= 10) {
    		str += cal.get(Calendar.HOUR_OF_DAY) + ":";
    	} else {
    		str += "0" + cal.get(Calendar.HOUR_OF_DAY) + ":";
    	}
    	if (cal.get(Calendar.MINUTE) >= 10) {
    		str += cal.get(Calendar.MINUTE);
    	} else {
    		str += "0" + cal.get(Calendar.MINUTE);
    	}
    	
    	_textBookTime.setText(StringUtils.getDateStr(cal) + " " + str);
    	_textBookNum.setText(getBookNumStr());
    }
    //男士 女士
    private void updateSex() {
    	// Blue marks the chosen sex and grey the other, the same blue used for a selected coupon.
    	if (_sex) {
    		_textMan.setTextColor(Color.rgb(66, 165, 239));
			_textWoman.setTextColor(Color.LTGRAY);
    	} else {
    		_textWoman.setTextColor(Color.rgb(66, 165, 239));
    		_textMan.setTextColor(Color.LTGRAY);
    	}
    }
    
    
    //从外面下达提交订单点击事件
    public void setSubmitLinstener(View.OnClickListener ls) {
    	// The submit button reads this at click time, but the confirm dialog captures it when
    	// first built.
    	_sendOrderLs = ls;
    }
    //从外面下达打开优惠券点击事件
    public void setOpenPreferentialLinstener(View.OnClickListener ls) {
    	_openPreferentialLs = ls;
    }
    
    public void setLeftTitleLinstener(View.OnClickListener ls) {
    	_titleLeftListener = ls;
    }
    
    //订单信息
    public void setOrderInfo(DriveInfo info) {
    	// Only the booking delay is taken from the order, cast to int seconds. If this is set
    	// after initData, the value changes but the label waits for the next booking press.
    	_bookTime = (int)info.BookTime;
    	
    }
    
    //从外部获取司机数量信息
    public int getDriverNum() {
    	// Returns 0 before the view exists; otherwise it returns the label's integer.
    	return _textDriverNum == null ? 0 : (Integer.valueOf(_textDriverNum.getText().toString()));
    }
    
    //从外部获取姓名
    public String getNickName() {
    	// Appends a title chosen by _sex: 张 with male selected gives 张先生. An empty field gives an
    	// empty string with no title.
    	return _editName == null ? "" : (_editName.getText().toString().length() > 0 ? _editName.getText().toString() + (_sex ? "先生" : "女士") : "" );
    }
    //从外部获取电话号码
    public String getPhone() {
    	return _editPhone == null ? "" : _editPhone.getText().toString();
    }
    //从外部获取地址
    public String getAddress() {
    	return _editAddr == null ? "" : _editAddr.getText().toString();
    }
    
    //从外部设置姓名  与_sex
    public void setNickName(String name) {
    	// Accepts only names of 3 to 6 characters and strips the last two, so 王先生 gives 王 and
    	// male. Any accepted name without 先生 sets female. Shorter or longer names leave the field
    	// and _sex unchanged.
    	if (name.length() > 2 && name.length() <= 6) {
    		if (name.contains("先生")) {
        		_sex = true;
        	} else {
        		_sex = false;
        	}
    		_nickName = name.substring(0, name.length() - 2);
    		if (_editName != null) {
    			_editName.setText(_nickName);
    		}
    	}
    	
    }
    
    //从外部设置电话
    public void setPhone(String phone) {
    	// getPhone reads the text field, not this stored copy.
    	_phone = phone;
    	if (_editPhone != null)  _editPhone.setText(_phone);
    }
    
    //从外部设置司机数量
    public void setDriverNum(int num) {
    	// Only writes the label; the button states and the coupon hint are not recalculated here.
    	if (_textDriverNum != null) _textDriverNum.setText(String.valueOf(num));
    }
    
    //从外部设置地址
    public void setAddress(String addr) {
    	// The location callback also calls this, so a typed address is replaced when a locate
    	// request returns.
    	_address = addr;
    	if (_editAddr != null) {
    		_editAddr.setText(_address);
    	}
    }
    
    //获取预约时间
    private String getBookNumStr() {
    	// Turns the delay into text by half-hours: 0 is immediate, 1 is within half an hour, 5400
    	// s (3 halves) is "1个半小时", and 7200 s (4 halves) is "2小时以内". Remainders under 1800 s are
    	// dropped by integer division.
    	int halfNum = _bookTime / s_halfHour;
    	String s = "";
    	if (halfNum == 0) {
    		s = "立即代驾";
    	}else if (halfNum == 1) {
    		s = "半小时以内";
    	}else {
    		int hour = halfNum / 2;
    		if (halfNum % 2 == 1) {
    			s = hour + "个半小时";
    		} else {
    			s = hour + "小时以内";
    		}
    	}
    	
    	return s;
    }
    
    //创建订单,验证必填
    public boolean createOrder(DriveInfo order) {
    	// Returns true only when a phone number is given, passes ConstFun.isMobileNo, and the
    	// driver count is positive; each failure shows a hint. PhoneNo, BookTime, CallinTime,
    	// Contact and BookAddr are written even when it returns false.
    	boolean ret = false;
    	order.PhoneNo = _app._user.getPhone();
    	order.BookTime = _bookTime;
    	order.CallinTime = Calendar.getInstance().getTimeInMillis();
   
	   	//验证
	   	if (StringUtils.isNullOrEmpty(getNickName().trim())) {
    		order.Contact = "";
    	} else {
    		order.Contact = getNickName().trim(); 
    	}
	   	// A blank address falls back to the last auto-located address, when there is one.
	   	if (StringUtils.isNullOrEmpty(getAddress().trim()) && _app._myLocation != null) {
	   		order.BookAddr = _app._myLocation.getAddrStr(); //使用自动定位的地址
    	} else {
    		order.BookAddr = getAddress().trim(); 
    	}
	   	if (StringUtils.isNullOrEmpty(getPhone().trim())) {
	   		CommonFun.showHintMsg(getActivity(), "请输入联系方式!");
	   	} else {
	   		String phone = getPhone().trim();
	   		if (ConstFun.isMobileNo(getActivity(), phone)) {
	   			order.ContactPhone = phone;
	   			if (getDriverNum() <= 0) {
	   				CommonFun.showHintMsg(getActivity(), "请输入司机个数");
	   			} else {
	   				order.DriverNum = getDriverNum();
	   				order.Coupons = _app._preferentialMgr.getSelectNo();
	   				order.BalancePay = _cbUseMoney.isChecked() ? 1:0;
	   				ret = true;
	   				
                    // A passing order with the free-ride box checked spends one ride: djTime is
                    // decremented first and the result is saved, so 2 becomes 1.
                    if(_app.getDjTimes()!=0) {
                        if (cbFreeDj.isChecked()) {
                            _app.setDjTimes(--djTime);
                        }
                    }
	   			}
	   		}
	   		
	   	}
	   	return ret;
    }
    
    //是否显示 司机数量
    public void showDriverNumItem(boolean show) {
    	_showDriverNum = show;
    }
    //是否显示自定义topbar
    public void showCustomTitle(boolean show) {
    	_showCustomTitle = show;
    }
    
    //获取提交button
    public Button getSubmitButton() {
    	return _btnSubmit;
    }
    
    /**
     * A dialog that is already visible only gets its text replaced; otherwise a new one is created
     * and shown on the host activity.
     */
    private void showProgressDlg(String content) {
      	//显示加载对话框
        if (_progressDlg != null && _progressDlg.isVisible()) {
        	_progressDlg.getTextViewContent().setText(content);
        } else {
        	_progressDlg = new ProgressDlgFragment();
        	_progressDlg.setContent(content);
        	_progressDlg.showProgressBar(true);
        	_progressDlg.setCancelable(false);
        	_progressDlg.show(_rootActivity);
        }
    }
    private void hideProgressDlg() {
        // Dismisses only a visible dialog, so a call when nothing is shown does nothing.
        if (_progressDlg != null && _progressDlg.isVisible()) {
        	_progressDlg.dismiss(); //隐藏更新的进度条
        }
    }
    
    private void showMsgDlg(String title,String content) {
      	//显示提示对话框
        if (_msgDlg != null && _msgDlg.isVisible()) {
        	_msgDlg.setTitle(title);
        	_msgDlg.setContent(content);
        } else {
        	_msgDlg = new MessageDlgFragment();
        	_msgDlg.setTitle(title);
        	_msgDlg.setContent(content);
        	_msgDlg.setSetBtnVisiable(View.VISIBLE);
        	_msgDlg.setSetButtonText("预约");
        	_msgDlg.setOkLinstener(_sendOrderLs);
        	_msgDlg.setSetLinstener(_openListener);
        	_msgDlg.show(_rootActivity);
        }
    }
    
    public void hideMsgDlg() {
        if (_msgDlg != null && _msgDlg.isVisible()) {
        	_msgDlg.dismiss(); //隐藏提示对话框
        }
    }
    
    private View.OnClickListener _openListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	// Closes the prompt and opens the order screen in its my-orders mode with request code
        	// 1, then re-enables submit.
        	if (_msgDlg != null) _msgDlg.dismiss();
        	Intent intent = new Intent(_rootActivity,ActivityOrder.class);
        	intent.putExtra(ActivityOrder.s_initType, ActivityOrder.s_myorder);
        	_rootActivity.startActivityForResult(intent,1);
        	_btnSubmit.setEnabled(true);
        }
    };
    
    private CarAidApplication.AppMapNotify _mapNotify = new CarAidApplication.AppMapNotify() {
		
		@Override
		public void onUpdateMyLocation() {
			// Runs when the locate button's lookup completes. It fills the address if a location
			// exists, then restores the button and the address row.
			if (_app._myLocation != null) setAddress(_app._myLocation.getAddrStr());
			_btnLocal.setEnabled(true);
			showAddr();
		}
	};
    
    //查询消息
	private CarAidNetworkNotify _network = new CarAidNetworkNotify () {
        @Override
        public void onSuccess(int type, Object ret) {
        	CarAidResponseEx response = (CarAidResponseEx)ret;
            // A failed reply with error code -1000 ends the host activity with result -1000,
            // before any method-specific handling.
            if (!response.getSuccess() && ConstFun.getErrorInt(response.getErrorCode()) == -1000) {
            	_rootActivity.setResult(-1000);
            	_rootActivity.finish();
            	return;
            }
            
            if (response.checkMethod("GetUserOrders")) {
            	// Coupons are requested after the orders reply whether or not it succeeded. The
            	// progress dialog opened in initData closes on the GetCoupons reply or a failed request.
            	_app.getCouponsRQ(_network); //接着获取优惠卷
            	if (response.getSuccess()) {
            		// The list is rebuilt from the reply, then filtered by updateOrderNow.
            		_app._user._nowOrderList.clear();
                	response.getDriveOrderInfo(_app._user._nowOrderList);
                	//当前列表过滤去除已完成的
                	updateOrderNow();
            	}
            } else if (response.checkMethod("GetCoupons")) { //优惠卷
            	hideProgressDlg();
            	if (response.getSuccess()) {
            		response.getCoupons(_app._preferentialMgr);
            		// the reload drops the selection: the first voucher is chosen again, as the screens choose it
            		_app._preferentialMgr.setSelectItem(0);
            		updatePreferential();
            		updateDriveNum();
            	} else {
            		CommonFun.showHintMsg(_rootActivity,response.getErrorDes());
            	}
            } 
        }

        @Override
        public void onNoNetwork(int type, Object ret) {
        	hideProgressDlg();
        	// Connection failures and errors report through showDebugMsg, unlike the hint used for
        	// a failed coupon reply.
        	CommonFun.showDebugMsg(null, "与服务器连接超时,请稍候再重试...");
        }

        @Override
        public void onError(int type, Object ret) {
        	hideProgressDlg();
        	CommonFun.showDebugMsg(null, ret.toString());
        }
    };
    
    private void updateOrderNow() {
    	// Keeps orders whose BookTime is not earlier than the current millisecond time and whose
    	// Status & s_startOrder is positive. A new list replaces the app's list rather than
    	// editing it in place.
    	long nowT = Calendar.getInstance().getTimeInMillis();
    	List<Order_DriveInfo> list = new ArrayList<Order_DriveInfo>();
    	for (Order_DriveInfo info : _app._user._nowOrderList) {
    		if (info.BookTime < nowT || (info.Status & Order_DriveInfo.s_startOrder) <= 0) continue;
    		list.add(info);
    	}
    	_app._user._nowOrderList = list;
    }
}
