/*
 * Process-wide singleton that owns the app's shared state: current location, logged-in user,
 * config, price and preferential managers, and version info. onCreate initializes the map SDK, the
 * HTTP manager, config and location service, then starts a location fetch and a latest-version
 * request. The many xxxRQ methods each wrap the caller's notify in a new CarAidNetworkListener and
 * hand it to HttpMgr, so replies go straight to that caller. Requests the application makes for
 * itself reply to the private _network callback, which fills version info or user data. Location
 * results reach _locationNotify, which stores _myLocation and forwards to the single registered
 * AppMapNotify.
 */
package com.misara.android.caraidex.app;

import android.os.Build;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.misara.android.caraidex.baidu.CarAidBaiduMgr;
import com.misara.android.caraidex.baidu.CarAidLocationListener;
import com.misara.android.caraidex.network.CarAidNetworkListener;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.network.HttpMgr;
import com.misara.android.caraidex.struct.AreaCarType;
import com.misara.android.caraidex.struct.DriveInfo;
import com.misara.android.caraidex.struct.InvoiceInfo;
import com.misara.android.caraidex.struct.Order_UseCarInfo;
import com.misara.android.caraidex.struct.PreferentialMgr;
import com.misara.android.caraidex.struct.RegisterInfo;
import com.misara.android.caraidex.struct.UseCarPriceInfo;
import com.misara.android.caraidex.struct.UseCarPriceMgr;
import com.misara.android.caraidex.struct.UserInfo;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.base.BaseApplication;
import zenvetra.library.common.network.AppDownload;
import zenvetra.library.common.utils.CommonDef;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;
import zenvetra.library.common.utils.SysServiceUtils;
import zenvetra.library.common.utils.struct.SysVersionInfo;

import im.fir.sdk.FIR;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarAidApplication extends BaseApplication {
	/**
	 * The callback takes no argument, so an implementer reads _myLocation itself after being
	 * notified.
	 */
	public interface AppMapNotify{
		public void onUpdateMyLocation();
	};
		
	public CarAidConfig _config = null;
	public BDLocation 	_myLocation = null;
	public UserInfo 	_user = null;
	public CarAidBaiduMgr _baiduMgr = null;
	public UseCarPriceMgr _usecarPriceMgr = null;
	public SysVersionInfo _versionInfo;
	public PreferentialMgr _preferentialMgr;
	
	private static CarAidApplication _theApp;
	private HttpMgr _httpMgr = null;
	
	private AppMapNotify _mapNotify;
	
	/**
	 * Counts consecutive null fixes in one-shot mode; it is put back to 6 after a good fix or
	 * after the count reaches zero.
	 */
	private int _repeatLoop = 6;
	/**
	 * When true, location updates keep running; when false, the first non-null fix, or the sixth
	 * null one in a row, stops them.
	 */
	private boolean _loopLocation = true;
	private AppShareData mAppShareData;
	/**
	 * Both cached fields are only written; their getters always re-read preferences, so these
	 * values are never returned directly.
	 */
	private int userType = 0;
	private int djTimes = -1;
	/**
	 * _theApp is assigned in onCreate, so this returns null for anything that runs before it.
	 */
	public static CarAidApplication getInstance(){
		return _theApp;
	}
	
	/**
	 * Becomes true only after a successful GetLastAppVersion response has been copied into
	 * _versionInfo.
	 */
	public boolean _initVersionInfo = false;
	
	public List<AreaCarType> _carTypeList = null;
	
	@Override
	public void onCreate(){
		super.onCreate();
		// Map SDK initialization comes first, ahead of the location request below.
		SDKInitializer.initialize(this);
		_theApp = this;
		CommonDef.s_debug = false;
		setCrashFileName("sjhtcaraid.txt");
		
		_httpMgr = HttpMgr.getInstance(this);
		_config = CarAidConfig.getInstance(this);
		_user = new UserInfo();
		_baiduMgr = CarAidBaiduMgr.getInstance(this);
		// The first fetch runs with _loopLocation still true, so updates keep arriving until
		// getMyLocation is called with bLoop false.
		_baiduMgr.getNowLocation(this, _locationNotify);
		_versionInfo = SysServiceUtils.getAndroidVersion(getApplicationContext());
		mAppShareData = new AppShareData(this);
		_preferentialMgr = new PreferentialMgr();
		// _versionInfo and _httpMgr are both assigned above this call, so the reply handled by
		// _network has a target to fill.
		getLastAppVersionRQ(_network);
		FIR.init(this);
	}
	
	/**
	 * Clears the user and location, stops location updates and runs the base exit, then kills its
	 * own process; nothing runs after the last line.
	 */
	public void exitApp(){
		clearData();
		if (_baiduMgr != null){
			_baiduMgr.stopGetLocation();
			_baiduMgr = null;
		}
		super.exitApp();
        int pid = android.os.Process.myPid();  
        android.os.Process.killProcess(pid);  
	}
	
	private void clearData(){
		_user.clear();
		_myLocation = null;
	}
	
	/**
	 * The logout request is sent without a callback, then user and config are wiped and the phone
	 * number is written back, so only the phone survives logout.
	 */
	public void logout(){
		logoutRQ(null);
		String phone = _user.getPhone();
		_user.clear();
		_config.clear();
		_config.setPhoneNO(phone);
	}
	
	/**
	 * Picks a downloader by API level: ClassUpdate for 7 and 8 (ECLAIR_MR1 up to, but not
	 * including, GINGERBREAD), AppDownload for 9 and above, and nothing below 7. Returns false in
	 * every case.
	 */
	public boolean checkAppUpdate(BaseActivity act){
		if (_versionInfo.needUPdate()){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD){
				ClassUpdate download = new ClassUpdate(act);	
				download.setAutoUpdate(true);
				download.initUpdate(_versionInfo,this);
			}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				AppDownload download = new AppDownload("CarAidUser.apk",act, _versionInfo);
				download.SetNotifyTitle("车友助理");
				download.setNotifyDescription("车友助理新版本下载");
				download.autoUpdate();
			}
		}
		return false;
	}
	
	/**
	 * Expects an object holding a UseCarPrices array and an AreaName. getJSONArray runs before
	 * clear(), so a missing array keeps the old list, while a bad entry later leaves only the
	 * entries added before it. Exceptions are only logged.
	 */
	public void updateUseCarPrice(String jsonStr){
		try{
			if (_usecarPriceMgr == null)
				_usecarPriceMgr = new UseCarPriceMgr();
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray jsonArr = jsonObj.getJSONArray("UseCarPrices");
			_usecarPriceMgr.clear();
			_usecarPriceMgr.setCity(CommonFun.getString(jsonObj,"AreaName"));
			for (int i = 0;i < jsonArr.length();++i){
				JSONObject priceObj = jsonArr.getJSONObject(i);
				UseCarPriceInfo info = new UseCarPriceInfo();
				info.jsonToObject(priceObj);
				_usecarPriceMgr.addUseCarReferInfo(info);
			}
		}catch(Exception e){
			CommonFun.showDebugMsg(true,"Exception",e.getMessage());
		}
	}
	
	/**
	 * Returns province and city joined with no separator, or null while no fix has arrived.
	 */
	public String getLocalCity(){
		String city = null;
		if (_myLocation == null){
			CommonFun.showDebugMsg(null,"当前位置获取失败");
		}else{
			city = _myLocation.getProvince() + _myLocation.getCity();
		}
		return city;
	}
	
	/**
	 * There are two gates. An empty valid code shows a hint and returns false. Otherwise, a
	 * missing location starts a one-shot fetch with no map listener and returns false with a retry
	 * hint; that call also replaces any registered _mapNotify with null.
	 */
	public boolean enableStartServer(){
		boolean ret = true;
		String hint = "";
		if (StringUtils.isNullOrEmpty(_user.getValidCode())){
			CommonFun.showHintMsg(this,"请先到个人中心进行验证,才能使用代驾服务");
			ret = false;
		}else{
			if (_myLocation == null){
				getMyLocation(null,false);
				hint = "正在定位";
				ret = false;
			}
			
			if (ret == false){
				CommonFun.showHintMsg(this,hint + ",5秒后重试");
			}
		}
		return ret;
	}
	
	/**
	 * Acts only for a logged-in user. Config is cleared first when the phone differs from the
	 * stored one, so settings from another account don't carry over; then phone, password and
	 * auto-login are saved.
	 */
	public boolean updateLogin(){
		boolean ret = false;
		if (_user.isLogin()){
			if (_user.getPhone().equals(_config.getPhoneNo()) == false){
				_config.clear();
			}			
			_config.setPhoneNO(_user.getPhone());
			_config.setPassword(_user.getPassword());
			_config.setAutoLogin(true);
			ret = true;
		}
		return ret;
	}
	
	private CarAidLocationListener.CarAidLocationNotify _locationNotify = new CarAidLocationListener.CarAidLocationNotify() {	
		@Override
		public void onPoiLocationNotify(BDLocation location) {
			// Overwritten even with null, so a failed fix discards the previous location.
			_myLocation = location;
			// Example in one-shot mode: six null fixes in a row count 6→5→4→3→2→1→0, and at zero
			// updates stop and the counter resets to 6; any non-null fix resets and stops at once.
			if (_loopLocation == false){
				if (_myLocation == null){
					--_repeatLoop;
					if (_repeatLoop == 0){
						_repeatLoop = 6;
						_baiduMgr.stopGetLocation();
						CommonFun.showDebugMsg(null, "无法获取地址,重复" + _repeatLoop);
					} 
				}else{
					_repeatLoop = 6;
					_baiduMgr.stopGetLocation();
				}
			}
				
			if (_mapNotify != null){					
				_mapNotify.onUpdateMyLocation();				
			}
		}		
		
		@Override
		public void onLocationNotify(BDLocation location) {
			
		}
	};
	
	/**
	 * Recreates _baiduMgr when exitApp has nulled it. The notify and loop flag replace earlier
	 * ones, so only the last caller hears about updates.
	 */
	public void getMyLocation(AppMapNotify notify,boolean bLoop){
		if (_baiduMgr == null){
			_baiduMgr = CarAidBaiduMgr.getInstance(this);
		}
		_mapNotify = notify;
		_loopLocation = bLoop;
		_baiduMgr.getNowLocation(this, _locationNotify);
	}
	
	public void updateUserInfo(){
		getInfoRQ(_network);
	}
	
	/**
	 * Dispatches on the response's method name and ignores any other method; each branch changes
	 * state only on success.
	 */
	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {
		@Override
		public void onSuccess(int type, Object ret) {
			CarAidResponseEx res = (CarAidResponseEx) ret;
			if (res.checkMethod("GetLastAppVersion")) {
				if (res.getSuccess()) {
					_initVersionInfo = true;
					res.getLastAppVersion(_versionInfo);
				}
			} else if (res.checkMethod("GetInfo")) {
				if (res.getSuccess()) {
					_user.jsonToObject(res.getResult());
					// Cleared once fresh data from GetInfo has been loaded into _user.
					_user._updateInfo = false;
				}
			}
		}

		@Override
		public void onError(int type, Object ret) {
			CommonFun.showDebugMsg(null, ret.toString());
		}

		@Override
		public void onNoNetwork(int type, Object ret) {
			CommonFun.showHintMsg(CarAidApplication.this,"与服务器连接超时,请稍候再重试...");
		}
	};

	/**
	 * Same pattern as every RQ method below: a new listener per request wraps the caller's notify,
	 * and HttpMgr sends the request.
	 */
	public void getAppActivityInfoRQ(CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getAppActivityInfo(ls);
	}
	
	/**
	 * Acts only on a successful GetAppActivityInfo reply whose picture URL differs from the stored
	 * one. It stores the new URL first, then downloads with a null ImageView.
	 */
	public void getAppActivityInfoRS(CarAidResponseEx res){
		if ((res.getSuccess()) && (res.getMethod().equals("GetAppActivityInfo"))){
			String pic = res.getAppActivityInfo();
			if (_config.getStartActivityPic().equals(pic) == false){
				_config.setStartActivityPic(pic);
				downloadImage(pic,null);
			}
		}		
	}

	public void loginRQ(CarAidNetworkNotify notify,String phoneNO,String pwd,int mode){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		// The password is upper-cased with Locale.ENGLISH, so the result doesn't depend on the
		// device locale (for example Turkish dotted i).
		_httpMgr.login(phoneNO, pwd.toUpperCase(Locale.ENGLISH), mode, ls);
	}
	
	public boolean loginRS(CarAidResponseEx res){
		// Replaces _user with the parsed response, then persists credentials through updateLogin;
		// returns false when that user is not logged in.
		_user = res.login();
		return updateLogin();
	}

	public void logoutRQ(CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.logout(ls);
	}

	public void getInfoRQ(CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getInfo(ls);
	}

	public void existRQ(String phoneNO,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.exist(phoneNO, ls);
	}

	public void getValidateCodeRQ(String phoneNO,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getValidateCode(phoneNO, ls);
	}

	public void updateRQ(RegisterInfo info,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.update(info, ls);		
	}

	public void registerRQ(RegisterInfo info,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.register(info, ls);
	}

	public void createDriveOrderRQ(DriveInfo info,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.createDriveOrder(info, ls);
	}
	
	public void createUseCarOrderRQ(Order_UseCarInfo info,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.createUseCarOrder(info, ls);
	}	

	public void getUserOrderInfoRQ(String orderNO,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getUserOrderInfo(orderNO, ls);
	}

	public void getDriversRQ(CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getDrivers(ls);
	}	

	public void shareDriverRQ(String phoneNO,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.shareDriver(phoneNO, ls);
	}	

	public void getChargeRuleRQ(String orderClass,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getChargeRule(orderClass,ls);
	}	

	public void getAreaServiceByCoordinateRQ(CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getAreaServiceByCoordinate(ls);
	}	

	public void getDriveUseOrdersRQ(String orderNO,int status,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getDriveUserOrders(orderNO, status, ls);
	}	

	public void commentOrderRQ(String orderNO,int star,String comment,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.commentOrder(orderNO, star, comment, ls);	
	}

	public void createInvoiceRQ(InvoiceInfo info,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.createInvoice(info, ls);			
	}

	public void rechargeRQ(String couponNO,double money,String payType,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.recharge(couponNO, money, payType, ls);
	}

	public void shareSnsRQ(CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.shareSns(ls);	
	}
	
	/**
	 * A null notify falls back to _network, so the reply fills _versionInfo. With a caller's
	 * notify, the reply goes only to that caller and this class fills nothing.
	 */
	public void getLastAppVersionRQ(CarAidNetworkNotify notify){
		CarAidNetworkListener ls = null;
		if (notify == null){
			ls = new CarAidNetworkListener(_network);
		}else{
			ls = new CarAidNetworkListener(notify);
		}
		_httpMgr.getLastAppVersion(ls);
	}
	
	public void getCommonlyDriversRQ(int pageIdx,int pageSize,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getCommonlyDrivers(pageIdx, pageSize, ls);
	}	
	
	public void getCouponsRQ(CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getCoupons(ls);
	}
	
	public void getDriverCommentsRQ(String driverID,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getDriverComments(driverID, ls);
	}
	
	public void airNoQueryRQ(String flightNO, CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.airNoQuery(flightNO, ls);
	}
	
	public void getAreaPriceRuleRQ(String orderClass,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getAreaPriceRule(orderClass, ls);
	}

	public void registerPushTokenRQ(String token,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.registerPushToken(token, ls);		
	}
	
	public void boundCancelRQ(CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.boundCancel(ls);
	}
	
	public void userMessageRQ(String orderNO,int msgID,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.userMessage(orderNO, msgID, ls);
	}
	
	public void getOrderSureDriversRQ(String orderNO,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getOrderSureDrivers(orderNO, ls);
	}
	
	public void userCancelOrderRQ(String orderNO,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.userCancelOrder(orderNO, ls);
	}
	
	public void userSureOrderRQ(Order_UseCarInfo info,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.userSureOrder(info, ls);
	}
	
	public void getOpenServiceRQ(String areaName,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getOpenService(areaName, ls);
	}
	
	public void getAirportRQ(String city,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getAirport(city, ls);
	}

	public void getUserOrdersRQ(String orderNO,int status,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getUseCarUserOrders(orderNO, status, ls);		
	}

	public void getAreaCarTypeRQ(String areaName,int type,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.getAreaCarType(areaName, type, ls);
	}
	
	public void userCommentOrderRQ(String orderNO,int star,String comment,CarAidNetworkNotify notify){
		CarAidNetworkListener ls = new CarAidNetworkListener(notify);
		_httpMgr.userCommentOrder(orderNO, star, comment, ls);
	}
	
	//下载或显示图片
	public void downloadImage(String url,ImageView img,ImageLoader.ImageListener ls){
		_httpMgr.getPictureFromNetwork(url, img, ls);
	}
	
	public void downloadImage(String url,ImageView img){
		_httpMgr.getPictureFromNetwork(url, img,0,0);
	}

	/**
	 * Reads the stored value on every call; an unset key gives 0.
	 */
	public int getUserType() {
		userType = mAppShareData.getInt("userType");
		return userType;
	}
	public void setUserType(int type) {
		// The int is autoboxed to Integer, so setData stores it with putInt and getInt reads it
		// back without a ClassCastException.
		mAppShareData.setData("userType", type);
		userType = type;
	}
	
	/**
	 * An unset key returns 0, not the -1 the field starts with.
	 */
	public int getDjTimes() {
		djTimes = mAppShareData.getInt("djTimes");
		return djTimes;
	}
	public void setDjTimes(int time) {
		mAppShareData.setData("djTimes", time);
		djTimes = time;
	}
}
