/*
 * Builds the app's calls to its back-end service and loads images over the network. Each call
 * method wraps the caller's CarAidNetworkListener in a CarAidRequest, then sets a type name, a
 * method string from the constants below, a token and named parameters. It adds the request to one
 * shared Volley RequestQueue and calls start, and results reach the caller only through that
 * listener. One instance is built by getInstance(app) and later fetched with getInstance(). Most
 * calls read the current user and location from the application object, so those must be set
 * before such calls are made.
 */
package com.misara.android.caraidex.network;

import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.struct.DriveInfo;
import com.misara.android.caraidex.struct.InvoiceInfo;
import com.misara.android.caraidex.struct.Order_UseCarInfo;
import com.misara.android.caraidex.struct.PreferentialInfo;
import com.misara.android.caraidex.struct.RegisterInfo;

import zenvetra.library.common.cache.CacheMgr;
import zenvetra.library.common.network.ZenvetraImageDownListener;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.SysServiceUtils;
import zenvetra.library.common.utils.struct.ScreenInfo;

/**
 * Process-wide holder of the request queue and image loader. It is reached through the static
 * accessors because the constructor is private.
 */
public class HttpMgr
{
	/**
	 * Method names passed to setAidMethod. The server call is picked by this string together with
	 * the type name each method sets, such as "User", "Drive", "UseCar", "Area", "Coupon" or
	 * "App".
	 */
	public static final String s_exist = "Exist";
	public static final String s_getValidateCode = "GetValidateCode";
	public static final String s_register = "Register";
	public static final String s_login = "Login";
	public static final String s_getInfo = "GetInfo";
	public static final String s_logout = "Logout";
	public static final String s_update = "Update";

	public static final String s_createDriveOrder = "CreateDriveOrder";
	/**
	 * Holds the same string as s_getUseCarUserOrders. getDriveUserOrders and getUseCarUserOrders
	 * differ only by the type name they set ("Drive" or "UseCar").
	 */
	public static final String s_getDriveUserOrder = "GetUserOrders";
	public static final String s_userPay = "UserPay";
	public static final String s_createInvoice = "CreateInvoice";
	public static final String s_getCoupons = "GetCoupons";
	public static final String s_shareSns = "ShareSns";
	public static final String s_shareDriver = "ShareDriver";
	public static final String s_getDriverComments = "GetDriverComments";
	public static final String s_getCommonlyDrivers = "GetCommonlyDrivers";
	public static final String s_commentOrder = "CommentOrder";

	public static final String s_getDrivers = "GetDrivers";
	public static final String s_getChargeRule = "GetChargeRule2";
	public static final String s_getAreaServiceByCoordinate = "GetAreaServiceByCoordinate";
	public static final String s_getAreaCarType = "GetAreaCarType";
	public static final String s_createUseCarOrder = "CreateOrder";
	public static final String s_getUseCarUserOrders = "GetUserOrders";
	public static final String s_getOrderSureDrivers = "GetOrderSureDrivers";
	public static final String s_userMessage = "UserMessage";

	public static final String s_getBusiness = "GetBusiness";
	public static final String s_userCancelOrder = "UserCancelOrder";
	public static final String s_getUserOrderInfo = "GetUserOrderInfo";
	public static final String s_userSureOrder = "UserSureOrder";
	public static final String s_useCarList = "UseCarList";
	public static final String s_userCommentOrder = "UserCommentOrder";

	public static final String s_boundCancel = "BoundCancel";
	public static final String s_getAppActivityInfo = "GetAppActivityInfo";
	public static final String s_getLastAppVersion = "GetLastAppVersion";
	public static final String s_registerPushToken = "RegisterPushToken";

	public static final String s_getAreaPriceRule = "GetAreaPriceRule";
	public static final String s_getOpenService = "GetOpenService";
	public static final String s_getAirport = "GetAirport";
	public static final String s_recharge = "Recharge";
	public static final String s_getRegisteMethod = "GetRegisteMethod";
	/**
	 * Shared application object, read on every call for the user's token and phone, the current
	 * location, version info and the coupon selection.
	 */
	private CarAidApplication _app;

	/**
	 * The single instance. It stays null until getInstance(app) runs for the first time.
	 */
	private static HttpMgr _httpMgr = null;

	/**
	 * One queue carries every call request and every image download made through this class.
	 */
	private RequestQueue _queue;

	/**
	 * Image loader over the shared queue, using the disk cache under the app's cache directory as
	 * its image cache.
	 */
	private ImageLoader _imageLoader;

	/**
	 * Screen size, read once at construction and sent only by getAppActivityInfo.
	 */
	private ScreenInfo _screenInfo;

	/**
	 * Builds the instance on the first call. Later calls return the existing instance and ignore
	 * the app argument.
	 */
	public static HttpMgr getInstance(CarAidApplication app)
	{
		if (_httpMgr == null)
			_httpMgr = new HttpMgr(app);
		return _httpMgr;
	}

	/**
	 * Returns null if getInstance(app) has not run yet, so callers must make sure the application
	 * has created the instance first.
	 */
	public static HttpMgr getInstance()
	{
		return _httpMgr;
	}

	/**
	 * The queue must exist before the ImageLoader, because the loader is constructed around it.
	 */
	private HttpMgr(CarAidApplication app)
	{
		_app = app;
		_screenInfo = SysServiceUtils.getScreenSize(app);
		_queue = Volley.newRequestQueue(app);
		CacheMgr cache = CacheMgr.getInstance(_app.getCacheDir()
				.getAbsolutePath());
		_imageLoader = new ImageLoader(_queue, cache);
	}

	/**
	 * Sends an empty token and no user id, so it works before anyone has logged in. Screen width
	 * and height come from the size read at construction.
	 */
	public void getAppActivityInfo(CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("App");
		request.setAidMethod(s_getAppActivityInfo);
		request.setAidToken("");
		request.setAidParams("platform", 21);
		request.setAidParams("width", _screenInfo._width);
		request.setAidParams("height", _screenInfo._height);
		_queue.add(request);
		// Every method below repeats this add-then-start pair. In Volley, start() stops any
		// running dispatchers and launches new ones, so each call restarts queue processing.
		_queue.start();
	}

	public CarAidApplication getApplication()
	{
		return _app;
	}

	/**
	 * Login runs without a token. The token used by later calls is expected to come from this
	 * call's response, handled by the listener.
	 */
	public void login(String id, String pwd, int mode,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("User");
		request.setAidMethod(s_login);
		request.setAidToken("");
		request.setAidParams("userId", id);
		request.setAidParams("password", pwd);
		// Joins four version fields with colons. For example, phone type "X1", release "9", app
		// version "2.0" and code 12 give "X1:9:2.0:12".
		String version = _app._versionInfo.getPhoneType() + ":"
				+ _app._versionInfo.getAndroidRelease() + ":"
				+ _app._versionInfo.getAppVersion() + ":"
				+ _app._versionInfo.getAppCode();
		request.setAidParams("version", version);
		// The mode value is forwarded unchanged; its meaning is defined by the caller and the
		// server.
		request.setAidParams("mode", mode);

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Needs a logged-in _app._user, whose token and phone identify the session being ended.
	 */
	public void logout(CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("User");
		request.setAidMethod(s_logout);
		request.setAidToken(_app._user.getToken());
		request.setAidParams("userId", _app._user.getPhone());

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Fetches the profile of the current user, identified by token plus phone as userId.
	 */
	public void getInfo(CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("User");
		request.setAidMethod(s_getInfo);

		request.setAidToken(_app._user.getToken());
		request.setAidParams("userId", _app._user.getPhone());
		_queue.add(request);
		_queue.start();
	}

	/**
	 * Runs before login with an empty token and sends the number under "phoneNo" rather than
	 * "userId".
	 */
	public void exist(String id, CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("User");
		request.setAidMethod(s_exist);
		request.setAidToken("");
		request.setAidParams("phoneNo", id);
		_queue.add(request);
		_queue.start();
	}

	/**
	 * Like exist, this runs without a token, so it can be used during registration before any
	 * session exists.
	 */
	public void getValidateCode(String id, CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("User");
		request.setAidMethod(s_getValidateCode);
		request.setAidToken("");
		request.setAidParams("phoneNo", id);
		_queue.add(request);
		_queue.start();
	}

	/**
	 * Sends the current session token but takes the user id from info.Phone, not from _app._user.
	 * Callers must fill info with the account's own phone.
	 */
	public void update(RegisterInfo info, CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("User");
		request.setAidMethod(s_update);
		request.setAidToken(_app._user.getToken());
		request.setAidParams("userId", info.Phone);
		request.setAidParams("validCode", info.InputCode);
		request.setAidParams("password", info.Password);
		request.setAidParams("nickName", info.Name);
		_queue.add(request);
		_queue.start();
	}

	/**
	 * The phone number is sent twice, as "userId" and as "phoneNo". The token is empty because no
	 * account exists yet.
	 */
	public void register(RegisterInfo info, CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("User");
		request.setAidMethod(s_register);
		request.setAidToken("");
		request.setAidParams("userId", info.Phone);
		request.setAidParams("validCode", info.InputCode);
		request.setAidParams("password", info.Password);

		request.setAidParams("phoneNo", info.Phone);
		request.setAidParams("nickName", info.Name);
		_queue.add(request);
		_queue.start();
	}

	/**
	 * Order fields come from info. Coupons come from the coupon selection held in
	 * _app._preferentialMgr, so that selection must be made before this call.
	 */
	public void createDriveOrder(DriveInfo info, CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("Drive");
		request.setAidMethod(s_createDriveOrder);
		request.setAidToken(_app._user.getToken());
		request.setAidParams("phoneNo", info.PhoneNo);
		request.setAidParams("contact", info.Contact);
		request.setAidParams("contactPhone", info.ContactPhone);
		request.setAidParams("driverId", info.DriverID);
		request.setAidParams("callinTime", info.CallinTime);
		request.setAidParams("bookTime", info.BookTime);
		request.setAidParams("bookAddr", info.BookAddr);
		request.setAidParams("isQuick", info.IsQuick);
		request.setAidParams("driverCount", info.DriverNum);
		request.setAidParams("coupons", _app._preferentialMgr.getSelectJSON());
		request.setAidParams("balancePay", info.BalancePay);
		// With no known location, zero is sent for both coordinates instead of failing.
		if (_app._myLocation != null)
		{
			request.setAidParams("longitude", _app._myLocation.getLongitude());
			request.setAidParams("latitude", _app._myLocation.getLatitude());
		} else
		{
			request.setAidParams("longitude", 0);
			request.setAidParams("latitude", 0);
		}

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Uses the keys "lon"/"lat" where createDriveOrder uses "longitude"/"latitude", and "userId"
	 * is taken from info.PhoneNo.
	 */
	public void createUseCarOrder(Order_UseCarInfo info,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("UseCar");
		request.setAidMethod(s_createUseCarOrder);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", info.PhoneNo);
		request.setAidParams("serviceType", info.ServiceType);
		request.setAidParams("carType", info.CarType);
		request.setAidParams("bookAddr", info.BookAddr);
		request.setAidParams("bookTime", info.BookTime);

		// Same fallback as createDriveOrder: a null location sends 0 for both coordinates.
		if (_app._myLocation != null)
		{
			request.setAidParams("lon", _app._myLocation.getLongitude());
			request.setAidParams("lat", _app._myLocation.getLatitude());
		} else
		{
			request.setAidParams("lon", 0);
			request.setAidParams("lat", 0);
		}

		request.setAidParams("areaName", info.AreaName);
		request.setAidParams("endAddr", info.EndAddr);

		// 航班号
		request.setAidParams("flightNo", info.AirPlan.name);

		// The message parameter is always sent as an empty string.
		request.setAidParams("message", "");

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Sent under type name "User" even though the other order calls for car use go under "UseCar".
	 */
	public void getUserOrderInfo(String orderno,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("User");
		
		request.setAidMethod(s_getUserOrderInfo);
		request.setAidToken(_app._user.getToken());
		
		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("orderNo", orderno);
		
		_queue.add(request);
		_queue.start();
	}

	/**
	 * Builds a listener that shows defaultImageId while loading and errorImageId on failure in iv.
	 * The loader answers from its cache when it can, and otherwise queues a download on the shared
	 * queue.
	 */
	public void getPictureFromNetwork(String url, ImageView iv,
			int defaultImageId, int errorImageId)
	{
		ZenvetraImageDownListener ls = new ZenvetraImageDownListener(url,
				defaultImageId, errorImageId, iv);

		_imageLoader.get(url, ls);
		CommonFun.showDebugMsg("Download -> Image", url);
	}

	/**
	 * Variant for callers that handle the loaded bitmap themselves through their own
	 * ImageListener.
	 */
	public void getPictureFromNetwork(String url, ImageView iv,
			ImageLoader.ImageListener ls)
	{
		_imageLoader.get(url, ls);
		CommonFun.showDebugMsg("Download -> Image", url);
	}

	/**
	 * Reads _myLocation with no null check, so it needs a known location or it throws a
	 * NullPointerException.
	 */
	public void getDrivers(CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("Driver");
		request.setAidMethod(s_getDrivers);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("lon", _app._myLocation.getLongitude());
		request.setAidParams("lat", _app._myLocation.getLatitude());

		// 查寻半径
		request.setAidParams("distance", 5000000);
		request.setAidParams("score", 0);
		request.setAidParams("driverAge", 0);

		request.setAidParams("pageIndex", 1);
		request.setAidParams("pageSize", 5);

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Sent under type name "Coupon", keyed by the current user's phone.
	 */
	public void shareDriver(String phoneNo, CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("Coupon");
		request.setAidMethod(s_shareDriver);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		// The number the driver was shared with is sent under the key "sharedPhoneNo".
		request.setAidParams("sharedPhoneNo", phoneNo);

		_queue.add(request);
		_queue.start();
	}

	/**
	 * The caller's serviceType is sent under the key "orderClass". Like getDrivers, this needs a
	 * non-null _myLocation.
	 */
	public void getChargeRule(String serviceType, CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("Area");
		request.setAidMethod(s_getChargeRule);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("orderClass", serviceType);
		request.setAidParams("lon", _app._myLocation.getLongitude());
		request.setAidParams("lat", _app._myLocation.getLatitude());

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Needs a non-null _myLocation, whose coordinates are the only input besides the user id.
	 */
	public void getAreaServiceByCoordinate(CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("Area");
		request.setAidMethod(s_getAreaServiceByCoordinate);
		request.setAidToken(_app._user.getToken());
		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("lon", _app._myLocation.getLongitude());
		request.setAidParams("lat", _app._myLocation.getLatitude());

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Filters the user's driving orders by order number and status, both forwarded unchanged.
	 */
	public void getDriveUserOrders(String orderid, int orderstatus,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("Drive");
		request.setAidMethod(s_getDriveUserOrder);
		request.setAidToken(_app._user.getToken());
		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("orderNo", orderid);
		request.setAidParams("status", orderstatus);
		_queue.add(request);
		_queue.start();
	}

	/**
	 * The rating goes under "score", while userCommentOrder sends its rating under "scoreStar".
	 */
	public void commentOrder(String orderNo, int score, String content,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("Drive");
		request.setAidMethod(s_commentOrder);
		request.setAidToken(_app._user.getToken());
		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("orderNo", orderNo);
		request.setAidParams("score", score);
		request.setAidParams("content", content);
		_queue.add(request);
		_queue.start();
	}

	/**
	 * info.TotalMoney is sent as "amount" and info.Money as "theAmount". The recipient's name,
	 * address, phone and zip code come from info.
	 */
	public void createInvoice(InvoiceInfo info,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("User");
		request.setAidMethod(s_createInvoice);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("orderNo", info.OrderNo);
		request.setAidParams("amount", info.TotalMoney);
		request.setAidParams("theAmount", info.Money);
		request.setAidParams("content", info.Content);
		request.setAidParams("title", info.Title);
		request.setAidParams("addressee", info.Name);
		request.setAidParams("address", info.Address);
		request.setAidParams("phoneNo", info.Phone);
		request.setAidParams("zipCode", info.Code);

		_queue.add(request);
		_queue.start();
	}

	// 充值
	public void recharge(String couponNo, double money, String paytype,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("User");
		request.setAidMethod(s_recharge);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("money", money);
		request.setAidParams("no", couponNo);
		request.setAidParams("type", paytype);

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Carries only the user's token and phone; the server decides what the share is worth.
	 */
	public void shareSns(CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("Coupon");
		request.setAidMethod(s_shareSns);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Unlike getAppActivityInfo, this needs a logged-in user for its token and phone. The local
	 * version name is sent as "lastVersion".
	 */
	public void getLastAppVersion(CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("App");
		request.setAidMethod(s_getLastAppVersion);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("platform", 21);
		request.setAidParams("lastVersion",
				ConstFun.getCurrentVersionName(_app));

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Paging comes from the caller, while "driverType" is fixed at 1.
	 */
	public void getCommonlyDrivers(int pageindex, int pagesize,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("User");
		request.setAidMethod(s_getCommonlyDrivers);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("pageIndex", pageindex);
		request.setAidParams("pageSize", pagesize);
		request.setAidParams("driverType", 1);
		_queue.add(request);
		_queue.start();
	}

	/**
	 * Requests only coupons whose status equals PreferentialInfo.s_canUse.
	 */
	public void getCoupons(CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("Coupon");
		request.setAidMethod(s_getCoupons);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		// 请求可用优惠券
		request.setAidParams("status", PreferentialInfo.s_canUse);
		_queue.add(request);
		_queue.start();
	}

	/**
	 * Fetches comments for the driver identified by driverID, sent under "driverId".
	 */
	public void getDriverComments(String driverID,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("User");
		request.setAidMethod(s_getDriverComments);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("driverId", driverID);
		_queue.add(request);
		_queue.start();
	}

	/**
	 * The area is the city of the current location, so _myLocation must be non-null. "updateTime"
	 * is always 0.0.
	 */
	public void getAreaPriceRule(String ordertype,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("Area");
		request.setAidMethod(s_getAreaPriceRule);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("areaName", _app._myLocation.getCity());
		request.setAidParams("updateTime", 0.0);
		request.setAidParams("orderClass", ordertype);
		_queue.add(request);
		_queue.start();
	}

	/**
	 * Lists the drivers available to confirm the given use-car order.
	 */
	public void getOrderSureDrivers(String orderno,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("UseCar");
		request.setAidMethod(s_getOrderSureDrivers);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("orderNo", orderno);

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Cancels the order by its number for the current user.
	 */
	public void userCancelOrder(String orderid,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("UseCar");
		request.setAidMethod(s_userCancelOrder);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("orderNo", orderid);

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Takes "userId" from info.PhoneNo, not from _app._user. The chosen driver and car come from
	 * info.DriverNo and info.CarNo.
	 */
	public void userSureOrder(Order_UseCarInfo info,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("UseCar");
		request.setAidMethod(s_userSureOrder);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", info.PhoneNo);
		request.setAidParams("orderNo", info.OrderNo);

		request.setAidParams("driverId", info.DriverNo);
		request.setAidParams("carNo", info.CarNo);

		_queue.add(request);
		_queue.start();
	}

	/**
	 * The area name comes from the caller rather than from the current location.
	 */
	public void getOpenService(String areaname, CarAidNetworkListener listener)
	{

		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("Area");
		request.setAidMethod(s_getOpenService);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("areaName", areaname);

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Needs a logged-in user, because the push token is bound to that user's token and phone.
	 */
	public void registerPushToken(String pushToken,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("User");
		request.setAidMethod(s_registerPushToken);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("pushToken", pushToken);

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Uses AirQueryRequest instead of CarAidRequest, so no type name, method or token is set here.
	 * It still goes through the shared queue and reports to the given listener.
	 */
	public void airNoQuery(String airNo, CarAidNetworkListener listener)
	{
		AirQueryRequest r = new AirQueryRequest(airNo, listener);
		_queue.add(r);
		_queue.start();
	}

	/**
	 * Looks up airports by the city name passed in.
	 */
	public void getAirport(String cityName, CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("Area");
		request.setAidMethod(s_getAirport);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("areaName", cityName);

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Same method string as getDriveUserOrders but under type "UseCar", filtered by order number
	 * and status.
	 */
	public void getUseCarUserOrders(String orderid, int orderstatus,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("UseCar");
		request.setAidMethod(s_getUseCarUserOrders);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("orderNo", orderid);
		request.setAidParams("status", orderstatus);

		_queue.add(request);
		_queue.start();

	}

	/**
	 * Sends no "userId", only the area and the int order type under "serviceType", together with
	 * the session token.
	 */
	public void getAreaCarType(String areaname, int ordertype,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("Area");
		request.setAidMethod(s_getAreaCarType);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("areaName", areaname);
		request.setAidParams("serviceType", ordertype);
		_queue.add(request);
		_queue.start();

	}

	/**
	 * Sends the star rating under "scoreStar" and the text under "content".
	 */
	public void userCommentOrder(String orderno, int scorestar,
			String comment, CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("UseCar");
		request.setAidMethod(s_userCommentOrder);
		request.setAidToken(_app._user.getToken());

		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("orderNo", orderno);
		request.setAidParams("scoreStar", scorestar);
		request.setAidParams("content", comment);

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Carries only the current user's token and phone.
	 */
	public void boundCancel(CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("User");
		request.setAidMethod(s_boundCancel);
		request.setAidToken(_app._user.getToken());
		request.setAidParams("userId", _app._user.getPhone());

		_queue.add(request);
		_queue.start();
	}

	/**
	 * Sends a message id, not message text, for the given order.
	 */
	public void userMessage(String orderno, int msgID,
			CarAidNetworkListener listener)
	{
		CarAidRequest request = new CarAidRequest(listener);
		request.setAidTypeName("UseCar");
		request.setAidMethod(s_userMessage);
		request.setAidToken(_app._user.getToken());
		request.setAidParams("userId", _app._user.getPhone());
		request.setAidParams("orderNo", orderno);
		request.setAidParams("messageId", msgID);

		_queue.add(request);
		_queue.start();
	}
}
