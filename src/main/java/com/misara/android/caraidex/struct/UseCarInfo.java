/*
 * Holds one driver-and-car record for an order. The constructor resets every field to a blank
 * default through clear(), and jsonToObj then overwrites the server-supplied fields from a
 * JSONObject. Select is UI state that jsonToObj never sets, so it keeps whatever value it already
 * had.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;

import org.json.JSONException;
import org.json.JSONObject;

public class UseCarInfo {
	public String	OrderNo;			//订单号
	public String	DriverID;			//司机ID
	public String	FamilyName;			//司机姓名
	public int		UseCarTimes;		//接单次数
	public int		Score;				//评星
	public String	CarNo;				//车牌号码
	public int		CarType;			//车型类型1,2，经济，舒适，商务，豪华和土豪
	public String	CarTypeName;		//车型信息，红旗，奥迪A8等等
	public String	CarColor;			//颜色
	public String	VehicleType;		//车辆类型信息
	public String	Longitude;			//经度
	public String	Latitude;			//纬度
	public String	Picture;			//图片地址
	public String	Thumbnail;			//缩略图地址
	public int		LimitPerson;		//人数限制
	public boolean 	Select;				//UI界面使用
	
	public UseCarInfo()
	{
		clear();
	}
	
	public void clear() 
	{
		Picture = "";
		Latitude = "";
		Longitude = "";
		CarTypeName = "";
		VehicleType = "";
		CarColor = "";
		// -1 lies outside the car type codes 1 to 16 that UseCarPriceMgr defines, so it reads as
		// "no type" until jsonToObj sets one.
		CarType = -1;
		CarNo = "";
		Score = 0;
		UseCarTimes = 0;
		FamilyName = "";
		DriverID = "";
		OrderNo = "";
		Thumbnail = "";
		Select = false;
		LimitPerson = 0;
	}
	
	public void jsonToObj(JSONObject jsonObj) throws JSONException
	{
		OrderNo = CommonFun.getString(jsonObj, "OrderNo");
		DriverID = CommonFun.getString(jsonObj, "DriverID");
		FamilyName = CommonFun.getString(jsonObj, "FamilyName");
		UseCarTimes = CommonFun.getInt(jsonObj, "UseCarTimes");
		Score = CommonFun.getInt(jsonObj, "Score");
		CarNo = CommonFun.getString(jsonObj, "CarNo");
		CarType = CommonFun.getInt(jsonObj, "CarType");
		// The JSON key here is "Color", not "CarColor", and further down "LimitNumber" fills
		// LimitPerson; renaming a field must keep these keys as they are.
		CarColor = CommonFun.getString(jsonObj,  "Color");
		VehicleType = CommonFun.getString(jsonObj,  "VehicleType");
		CarTypeName = CommonFun.getString(jsonObj, "CarTypeName");
		Longitude = CommonFun.getString(jsonObj, "Longitude");
		Latitude = CommonFun.getString(jsonObj, "Latitude");
		Picture = CommonFun.getString(jsonObj, "Picture");
		LimitPerson = CommonFun.getInt(jsonObj, "LimitNumber");
		Thumbnail = CommonFun.getString(jsonObj, "Thumbnail");
	}
}
