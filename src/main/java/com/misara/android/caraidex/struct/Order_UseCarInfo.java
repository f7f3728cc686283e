/*
 * Holds one car-hire order: service and car type, driver and car details, addresses, coordinates
 * and a fee breakdown. jsonToObject fills it from a server JSON object, and clear() (also run by
 * the constructor) resets a subset of fields to defaults. serviceTypeStr and CarLevelStr turn the
 * type codes into text through UseCarPriceMgr, and getCreateTime formats StartServiceTime.
 */
package com.misara.android.caraidex.struct;

import com.misara.android.caraidex.app.ConstFun;

import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Order_UseCarInfo {
	//订单状态
    public static final int s_submitOrder = 0x0001;	//已下单
    public static final int s_sureOrder = 0x0002;	//客服确认
    public static final int s_userCancelOrder = 0x0004;	//客户取消
    public static final int s_applyCancelOrder = 0x0008;	//申请取消
    public static final int s_StartService = 0x0040;		//开始服务
    public static final int s_completeService = 0x0080;	//完成服务
    
    public int ServiceType;//服务类型
    public int CarType;//车型
    public int UseCarTimes;//用车次数
    public int DriverScore;//司机平均评分
    public String OrderNo;//订单号
    public String DriverNo;//司机编号
    public String FamilyName;//司机姓名
    public String CarNo;	//司机车牌号
    public String BookAddr;		//预约地址(标准地址,由百度提供)
    public String StartAddr;		//接单地址(司机接单时获得的司机所在地) 司机接单后，由服务器推送。
    public String EndAddr;		//订单完成地址（目的地） 司机完成订单后，由服务器推送。客服企业用车，电话下单，可在系统录入将要到达的地址。
    public String Longitude;	//经度  乘客应用程序提交固定经度，用来与百度地图计算距离
    public String Latitude;		//纬度  乘客应用程序提交固定纬度，用来与百度地图计算距离
    public String BookTime;		//预约时间
    public String AreaName;		//区域
    public String VehicleType;	//车辆类型
    public String CarTypeName;		//车辆类型 
    public String DriverPicture;	//司机照片
    public String PhoneNo;			//手机号码
    public int Score;//用户评价
    public String CommentContent;
    public double StartServiceTime;//服务时间(就餐时间)
	public double ServiceKilometer;//服务公里数
	public double MinAmount;//低于起步公里的费用，该字段包含了高速费，路桥费；
	public double ServiceTime;//服务时长(分钟)
	public double OverKmAmount;//超出起步公里的费用，该字段包含了高速费，路桥费；
	public double OverTimeAmount;//超出等待时间的费用
	public double ReturnAmount;//返程金额
	public double OtherAmount;//其他费用 
	public double ShouldAmount;//订单应收总金额（=<1+2+3+4>）
	public String OtherAmountDesc;//其他费用描述
	public int Status;//状态
	public int LimitPerson;//乘坐人数限制 下单时传ExtraInfo
	public int DriverAge;//车龄
	/**
	 * This field shares its type's name; in expressions a bare AirPlan means this field, while
	 * after new it names the type.
	 */
	public AirPlan AirPlan;//上机详细信息
	public String CarColor;//用车车颜色
	public int MessageID;
	public String CarPicture;//车辆照片
 	public Order_UseCarInfo() {
		
		// Fields that clear() does not touch start at Java defaults of 0 or null, among them
		// UseCarTimes, Score, Status, CommentContent, CarColor, CarPicture and every amount except
		// MinAmount.
		clear();
	}
	
	/**
	 * Because only the listed fields are reset, calling this on a reused object leaves the
	 * unlisted fields holding the previous order's values.
	 */
	public void clear() {
		// -1 marks no type chosen; it is passed on as is by serviceTypeStr and CarLevelStr.
		ServiceType = -1;
		CarType = -1;
		DriverScore = 0;
		DriverAge = 0;
		LimitPerson = 0;
		PhoneNo = "";
		OrderNo="";
		DriverNo="";
		CarNo="";	
		BookAddr="";	
		StartAddr="";
		EndAddr="";
		Longitude="";
		Latitude="";
		BookTime="";
		AreaName="";		
		VehicleType=""; 
		FamilyName=""; 
		CarTypeName=""; 
		DriverPicture=""; 
		OtherAmountDesc=""; 
		    
		MinAmount=0;
		MessageID=0;
		// A fresh AirPlan is made on each clear, and jsonToObject never fills it, so its contents
		// come only from other code.
		AirPlan = new AirPlan();
	}
	
 	public String serviceTypeStr(){
		return UseCarPriceMgr.getServiceType(ServiceType);
	}
	public String CarLevelStr(){
		return UseCarPriceMgr.getCarType(CarType);
	}
	/**
	 * Formats StartServiceTime, not a creation time, in the zone set by ConstFun.updateTimeZone,
	 * dropping any fraction of a millisecond.
	 */
	public String getCreateTime() {
		Calendar timeLocalTo=Calendar.getInstance();
		timeLocalTo=ConstFun.updateTimeZone(timeLocalTo);
		timeLocalTo.setTimeInMillis((long)StartServiceTime);
		return StringUtils.getDateTimeStr(timeLocalTo);
	}
	
	/**
	 * Several JSON keys differ from the field names: DriverID fills DriverNo, BookAddress fills
	 * BookAddr, Picture fills DriverPicture, Color fills CarColor, LimitNumber fills LimitPerson
	 * and CarPictureUrl fills CarPicture. AreaName, PhoneNo and AirPlan are not read here.
	 */
	public void jsonToObject(JSONObject jsonObj) throws JSONException {
		
		ServiceType = CommonFun.getInt(jsonObj, "ServiceType");
		CarType = CommonFun.getInt(jsonObj, "CarType");
		UseCarTimes = CommonFun.getInt(jsonObj, "UseCarTimes");
		DriverScore = CommonFun.getInt(jsonObj, "DriverScore");	 
		OrderNo = CommonFun.getString(jsonObj, "OrderNo");
		DriverNo = CommonFun.getString(jsonObj, "DriverID");	 
		FamilyName = CommonFun.getString(jsonObj, "FamilyName");	 
		CarNo = CommonFun.getString(jsonObj, "CarNo");	
		BookAddr = CommonFun.getString(jsonObj, "BookAddress");	
		StartAddr = CommonFun.getString(jsonObj, "StartAddress");
		EndAddr = CommonFun.getString(jsonObj, "EndAddress");
		Longitude = CommonFun.getString(jsonObj, "Longitude");
		Latitude = CommonFun.getString(jsonObj, "Latitude");
		BookTime = CommonFun.getString(jsonObj, "BookTime");
		VehicleType = CommonFun.getString(jsonObj, "VehicleType");  
		CarTypeName = CommonFun.getString(jsonObj, "CarTypeName");
		DriverPicture = CommonFun.getString(jsonObj, "Picture"); 
		CarColor = CommonFun.getString(jsonObj, "Color"); //颜色
		OtherAmountDesc = CommonFun.getString(jsonObj, "OtherAmountDesc");  
		LimitPerson = CommonFun.getInt(jsonObj, "LimitNumber");
		DriverAge = CommonFun.getInt(jsonObj, "DriverAge"); 
		MessageID = CommonFun.getInt(jsonObj, "MessageID"); //id
		CarPicture = CommonFun.getString(jsonObj, "CarPictureUrl"); //车辆图片
		// isNull is true both for an absent key and for a JSON null, and either case gives -1,
		// meaning not yet rated.
		if(jsonObj.isNull("Score")){
			Score =-1;;//用户评价
		}else{
			Score = CommonFun.getInt(jsonObj, "Score");//用户评价
		}
		
		CommentContent = CommonFun.getString(jsonObj, "CommentContent");
		StartServiceTime = CommonFun.getDouble(jsonObj, "StartServiceTime");//服务时间(就餐时间)
		ServiceKilometer = CommonFun.getDouble(jsonObj, "ServiceKilometer");//服务公里数 
		
		
		MinAmount = CommonFun.getDouble(jsonObj, "MinAmount");//低于起步公里的费用，该字段包含了高速费，路桥费；
		ServiceTime = CommonFun.getDouble(jsonObj, "ServiceTime");//服务时长(分钟)
		
		OverKmAmount = CommonFun.getDouble(jsonObj, "OverKmAmount");//超出起步公里的费用，该字段包含了高速费，路桥费；
		OverTimeAmount = CommonFun.getDouble(jsonObj, "OverTimeAmount");//超出等待时间的费用
	
		ReturnAmount = CommonFun.getDouble(jsonObj, "ReturnAmount");//返程金额
		OtherAmount = CommonFun.getDouble(jsonObj, "OtherAmount");//其他费用 
		// The total is taken as the server sent it; it is not computed from the parts above.
		ShouldAmount = CommonFun.getDouble(jsonObj, "ShouldAmount");//订单应收总金额（=<1+2+3+4>）
	}
}
