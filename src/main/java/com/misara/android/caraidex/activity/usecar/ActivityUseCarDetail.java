/*
 * Hosts the car-booking steps as fragments swapped in one container, R.id.fragment_layout_main.
 * initView reads the launch extra and shows either the detail form, for the four service types, or
 * the order list. Each jump method replaces the current fragment with a new one and records its
 * step in _currentID, and backClick uses that to choose the previous step or to close. Because
 * fragments are recreated on every jump, order state is kept in this activity's public fields,
 * which outlive the swaps.
 */
package com.misara.android.caraidex.activity.usecar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.struct.AddressInfo;
import com.misara.android.caraidex.struct.Order_UseCarInfo;
import com.misara.android.caraidex.struct.UseCarPriceMgr;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.dialog.ProgressDlgFragment;
import zenvetra.library.common.utils.CommonFun;

/**
 * Function:   [用车详情界面]
 * Procedure:
 * 		使用碎片在此界面内切换,返回时切回上一步的碎片
 *      碎片包含:
 *      	1、详情窗口
 *      	2、地址选择
 *      	3、时间选择
 *          4、选择车型
 *          5、价格计算
 *          6、车型价格表
 *          7、订单列表
 *          8、订单详情
 */
public class ActivityUseCarDetail extends BaseActivity {

    // 用车详情
    public static final int s_usecarDetail = 1;
    // 用车的起止地点输入
    public static final int s_usecarAutoAddress = 2;
    // 选择时间
    public static final int s_selectTime = 3;
    // 车型选择
    public static final int s_carlist = 4;
    
    // 价格计算
    public static final int s_countPrice = 5;
    // 车型,价格表
    public static final int s_cartypePrice = 6;
    
    // 订单列表
    public static final int s_orderList = 7;
    // 订单详情
    public static final int s_orderDetail = 8;
    
    /**
     * Intent extra key for the int service type; FragmentTabUseCar puts the value under this same
     * key.
     */
    public static final String s_initType = "UseCarDetailActivity";
    
    private CarAidApplication _app;

    private ProgressDlgFragment _dlg;
	
	/**
	 * 0 matches no case in backClick, so back does nothing until a jump has set this.
	 */
	private int _currentID = 0;						// 当前碎片的ID选择
	/**
	 * Keeps the launch value; backClick compares it with s_orderList to decide where the order
	 * detail returns.
	 */
	private int _showType = 0;

	// 自定义数据
	public Order_UseCarInfo _useCarInfo;			// 选择的订单信息
	
	public AddressInfo _startAddr = new AddressInfo();		// 起点(上车点)地址信息
	public AddressInfo _endAddr   = new AddressInfo();		// 终点(下车点)地址信息
	
	public String _limitKey = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        
        _app = (CarAidApplication)getApplication();
        
        initView();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed here; all other keys go to the superclass.
		boolean isKeyDown = false;
		
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	isKeyDown = true;
        	backClick();
        	break;
        }
		
		if (isKeyDown) {
            return true;
		}
        else {
            return super.onKeyDown(keyCode, event);
        }
	}

	private void initView() {
		// Set first, so closing by back or by the finish below reports cancelled unless a later
		// setResult changes it.
		setResult(RESULT_CANCELED);
		
		_useCarInfo = new Order_UseCarInfo();
		
		// 选择用车类型
		Intent intent = getIntent();
		if (intent.getExtras().containsKey(s_initType)){
			_showType = intent.getExtras().getInt(s_initType);
			
			// Any other value, for example s_orderList, opens the order list instead of the form.
			switch (_showType) {
			case UseCarPriceMgr.s_anyCall:
			case UseCarPriceMgr.s_dayCar:
			case UseCarPriceMgr.s_fromAir:
			case UseCarPriceMgr.s_toAir:
				_useCarInfo.ServiceType = _showType;
				// Resource id 0 for both animations means the first fragment appears without an
				// animation.
				jumpToUseCarDetail(0, 0);
				break;
			default:
				jumpToOrderList(0, 0);
				break;
			}
			
		} else {
			CommonFun.showHintMsg(_app, "选择的用车类型异常,请重新选择");
			finish();
		}
	}
    
	public void backClick() {
		// Every form sub-step returns to the detail fragment with a slide-back animation; the
		// detail form and the order list close the activity.
		switch (_currentID) {
		case s_usecarDetail:		// 用车主页
        	finish();
        	break;
        	
		case s_usecarAutoAddress:	// 自动地址
		case s_selectTime:			// 选择时间
		case s_countPrice:			// 价格选择
		case s_cartypePrice:
			jumpToUseCarDetail(R.anim.move_in_left, R.anim.move_out_right);
        	break;
        	
		case s_carlist:				// 选择车型
			jumpToUseCarDetail(R.anim.move_in_left, R.anim.move_out_right);
        	break;

		case s_orderDetail:
			// Order detail returns to the list only when the activity was opened in list mode;
			// otherwise back closes it.
			if (_showType == s_orderList){
				jumpToOrderList(R.anim.move_in_left, R.anim.move_out_right);
			} else {
				finish();
			}
        	break;
        	
		case s_orderList:			// 订单列表
        	finish();
        	break;
        	
        default:
        	break;
		}
	}
	
	public void showDlg(String content) {
		// A visible dialog just gets the new text; otherwise a fresh one with a progress bar
		// replaces the old reference.
		if (_dlg != null && _dlg.isVisible()){
			_dlg.setContent(content);
			
    	} else {    		
    		_dlg = new ProgressDlgFragment();
    		_dlg.setContent(content);
    		_dlg.showProgressBar(true);
    		_dlg.show(this);
    	}
    }

    public void hideDlg() {
    	if (_dlg != null && _dlg.isVisible()){
    		_dlg.dismiss();
    	}
    }
    
    // 碎片的切换
  	public void jumpToUseCarDetail(int startID, int endID){
  		FragmentManager mgr = this.getBaseFragmentManager();
    	FragmentTransaction fragTransaction = mgr.beginTransaction();
    	
    	fragTransaction.setCustomAnimations(startID, endID);
    	
    	FragmentUseCarDetail fragment = new FragmentUseCarDetail();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "usecarDetail");
		fragTransaction.commit();
		
		_currentID = s_usecarDetail;
  	}
  	
  	// 碎片的切换
  	public void jumpToStartAutoAddress(int startID, int endID){
  		FragmentManager mgr = this.getBaseFragmentManager();
    	FragmentTransaction fragTransaction = mgr.beginTransaction();
    	
    	fragTransaction.setCustomAnimations(startID, endID);
    	
    	FragmentAutoAddress fragment = new FragmentAutoAddress();
    	// The start and end address steps share the tag and _currentID, so backClick treats them
    	// the same and both return to the detail form.
    	fragment.setShowType(FragmentAutoAddress.s_autoAddressStart);
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "autoAddress");
		fragTransaction.commit();
		
		_currentID = s_usecarAutoAddress;
  	}
  	
  	// 碎片的切换
  	public void jumpToEndAutoAddress(int startID, int endID){
  		FragmentManager mgr = this.getBaseFragmentManager();
    	FragmentTransaction fragTransaction = mgr.beginTransaction();
    	
    	fragTransaction.setCustomAnimations(startID, endID);
    	
    	FragmentAutoAddress fragment = new FragmentAutoAddress();
    	fragment.setShowType(FragmentAutoAddress.s_autoAddressEnd);
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "autoAddress");
		fragTransaction.commit();
		
		_currentID = s_usecarAutoAddress;
  	}
  	
  	// 碎片的切换
  	public void jumpToSelectTime(int startID, int endID){
  		FragmentManager mgr = this.getBaseFragmentManager();
    	FragmentTransaction fragTransaction = mgr.beginTransaction();
    	
    	fragTransaction.setCustomAnimations(startID, endID);
    	
    	// The time-selection step is shown by FragmentAirQuery.
    	FragmentAirQuery fragment = new FragmentAirQuery();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "airquery");
		fragTransaction.commit();
		
		_currentID = s_selectTime;
  	}

  	// 碎片的切换
  	public void jumpToCarList(int startID, int endID){
  		FragmentManager mgr = this.getBaseFragmentManager();
    	FragmentTransaction fragTransaction = mgr.beginTransaction();
    	
    	fragTransaction.setCustomAnimations(startID, endID);
    	
    	FragmentCarList fragment = new FragmentCarList();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "carlist");
		fragTransaction.commit();
		
		_currentID = s_carlist;
  	}
  	
  	// 碎片的切换
  	public void jumpToCarTypePrice(int startID, int endID){
  		FragmentManager mgr = this.getBaseFragmentManager();
    	FragmentTransaction fragTransaction = mgr.beginTransaction();
    	
    	fragTransaction.setCustomAnimations(startID, endID);
    	
    	FragmentCarTypePrice fragment = new FragmentCarTypePrice();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "cartypeprice");
		fragTransaction.commit();
		
		_currentID = s_cartypePrice;
  	}
  	
  	// 碎片的切换
  	public void jumpToCountPrice(int startID, int endID){
  		FragmentManager mgr = this.getBaseFragmentManager();
    	FragmentTransaction fragTransaction = mgr.beginTransaction();
    	
    	fragTransaction.setCustomAnimations(startID, endID);
    	
    	FragmentCountPrice fragment = new FragmentCountPrice();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "countprice");
		fragTransaction.commit();
		
		_currentID = s_countPrice;
  	}
  	
  	// 碎片的切换
  	public void jumpToOrderList(int startID, int endID){
  		FragmentManager mgr = this.getBaseFragmentManager();
    	FragmentTransaction fragTransaction = mgr.beginTransaction();
    	
    	fragTransaction.setCustomAnimations(startID, endID);
    	
    	FragmentOrderList fragment = new FragmentOrderList();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "orderlist");
		fragTransaction.commit();
		
		_currentID = s_orderList;
  	}
  	
  	// 碎片的切换
  	public void jumpToOrderDetail(Order_UseCarInfo orderInfo, int startID, int endID){
  		FragmentManager mgr = this.getBaseFragmentManager();
    	FragmentTransaction fragTransaction = mgr.beginTransaction();
    	
    	fragTransaction.setCustomAnimations(startID, endID);
    	
    	FragmentOrderDetail fragment = new FragmentOrderDetail();
    	// The order is given to the fragment before the transaction so it is there when the
    	// fragment builds its view.
    	fragment.setOrderInfo(orderInfo);
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "orderdetail");
		fragTransaction.commit();
		
		_currentID = s_orderDetail;
  	}
}
