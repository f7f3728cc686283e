/*
 * Carries one drive order with its driver's details between the server and the screens:
 * jsonToObject fills every field from a server JSON object, putToIntent copies a subset into
 * Intent extras, and getToIntent reads them back on the receiving screen. getCreateTime formats
 * CreateTime as local text, and the constants are order stage values.
 */
package com.misara.android.caraidex.struct;

import android.content.Intent;
import android.os.Bundle;

import com.misara.android.caraidex.app.ConstFun;

import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Order_DriveInfo {
	
	/**
	 * Stage values, most of them single powers of two so they can be OR-ed: s_startOrder is 1|2|4
	 * = 7 and s_finishOrder is 256|128|512 = 896.
	 */
	private static final int s_waitOrder = 1;
	private static final int s_bookOrder = 2;
	private static final int s_acceptedOrder = 4;
	private static final int s_refuseOrder = 8;
	public static final int s_startOrder = 7;
	private static final int s_fillOrder = 256;
	private static final int s_submitOrder = 128;
	private static final int s_CommentedOrder = 512;
	private static final int s_overOrder = 1024;
	private static final int s_nullifyOrder = 4096;
	public static final int s_expiredOrder = 4096;
	//当前阶段
	public static final int s_finishOrder = s_fillOrder | s_submitOrder | s_CommentedOrder;
	
	public String OrderNo; //订单号
	public String UserID; //用户ID
	public String DriverID; //司机ID
	public String StartAddress; //实际地址
	public String BookAddress; //预约地址
	/**
	 * Time values are read as epoch milliseconds by getCreateTime, which drops any fraction.
	 */
	public double CreateTime; //创建时间
	public double StartServiceTime; //开始服务时间
	public double BookTime; //预约时间
	public double ServiceKilometer; //服务公里
	public double RealAmount; //服务总金额
	public double TransferAmount; //添加的其他金额
	public double ShouldAmount; //应该付款
	public int Score; //司机评价
	public String CommentContent; //评价内容
	public int Status; //状态

	//下面是司机信息
	public String TrueName; //司机名字
	public String PhoneNo; //电话
	public int DriveTimes; //代驾次数
	public String Picture; //司机照片
		
	public int DriverScore; //司机得分
	
	/**
	 * Device clock in milliseconds at the last jsonToObject; it stays 0 until then.
	 */
	public long LocalUpdateTime; //本地更新时间
	
	/**
	 * Status and DriverScore are not set here and keep Java's default of 0.
	 */
	public Order_DriveInfo(){
		OrderNo = "";
		UserID = "";
		DriverID = "";
		StartAddress = "";
		BookAddress = "";
		CreateTime = 0.0f;
		StartServiceTime = 0.0f;
		ServiceKilometer = 0;
		RealAmount = 0;
		TransferAmount = 0;
		ShouldAmount = 0;
		// -1 marks an order with no score yet, so it cannot be confused with a real score of 0.
		Score = -1;
		CommentContent = "";
		TrueName = "";
		PhoneNo = "";
		DriveTimes = 0;
		Picture = "";
		BookTime = 0;
	}
	
	/**
	 * Overwrites every listed field from its JSON key, with no merging of old values, and lets
	 * JSONException reach the caller.
	 */
	public void jsonToObject(JSONObject jsonObj) throws JSONException {
		
		OrderNo = CommonFun.getString(jsonObj, "OrderNo");//订单号
		UserID = CommonFun.getString(jsonObj, "UserID"); //用户ID
		DriverID = CommonFun.getString(jsonObj, "DriverID"); //司机ID
		StartAddress = CommonFun.getString(jsonObj, "StartAddress");//实际地址
		BookAddress = CommonFun.getString(jsonObj, "BookAddress"); //预约地址
		ServiceKilometer = (float)CommonFun.getDouble(jsonObj, "ServiceKilometer"); //服务公里
		CreateTime = CommonFun.getDouble(jsonObj, "CreateTime"); //创建时间
		StartServiceTime = CommonFun.getDouble(jsonObj, "StartServiceTime");//开始服务时间
		BookTime = CommonFun.getDouble(jsonObj, "BookTime");//预约时间
		RealAmount = CommonFun.getDouble(jsonObj, "RealAmount");//服务总金额
		TransferAmount = CommonFun.getDouble(jsonObj, "TransferAmount"); //添加的其他金额
		ShouldAmount = CommonFun.getDouble(jsonObj, "ShouldAmount"); //应该付款
		Score = CommonFun.getInt(jsonObj, "Score"); //用户评价
		CommentContent = CommonFun.getString(jsonObj, "CommentContent");//评价内容
		Status = CommonFun.getInt(jsonObj, "Status");//状态
		
		TrueName = CommonFun.getString(jsonObj, "TrueName"); //司机名字
		PhoneNo = CommonFun.getString(jsonObj, "PhoneNo"); //电话
		DriveTimes = CommonFun.getInt(jsonObj, "DriveTimes"); //代驾次数
		Picture = CommonFun.getString(jsonObj, "Picture"); //司机照片
		
		DriverScore = CommonFun.getInt(jsonObj, "DriverScore");//司机得分
		
		// Stamped after all fields are read, so it records when this object last received server
		// data.
		LocalUpdateTime = Calendar.getInstance().getTimeInMillis();
	}
	
	/**
	 * Only some fields travel: UserID, DriverID, BookAddress, StartServiceTime, BookTime, Status
	 * and LocalUpdateTime are not written, and a null intent is ignored.
	 */
	public void putToIntent(Intent intent) {
		if (intent != null) {
			intent.putExtra("OrderNo", OrderNo); //订单号
			// The placeholder replaces the field itself, not just the extra, so this call changes
			// the object.
			if (StringUtils.isNullOrEmpty(StartAddress)) {
				StartAddress = "未知位置";
			}
			intent.putExtra("StartAddress", StartAddress);
			intent.putExtra("ServiceKilometer", ServiceKilometer); //服务公里
			intent.putExtra("CreateTime", CreateTime);//创建时间
			intent.putExtra("RealAmount", RealAmount); //服务总金额
			intent.putExtra("TransferAmount", TransferAmount); //添加的其他金额
			intent.putExtra("ShouldAmount", ShouldAmount); //应该付款
			intent.putExtra("Score", Score); //用户评价
			intent.putExtra("CommentContent", CommentContent);//评价
			
			//司机信息		
			intent.putExtra("TrueName", TrueName);	//司机名字	
			intent.putExtra("PhoneNo", PhoneNo);//电话
			intent.putExtra("DriveTimes", DriveTimes); //代驾次数
			intent.putExtra("Picture", Picture);//照片
	
			intent.putExtra("DriverScore", DriverScore);//司机得分
		}
	}
	
	/**
	 * Succeeds only when the extras hold "OrderNo"; every other key is copied only if present, so
	 * missing keys leave the current values. Without "OrderNo", OrderNo becomes "" and false is
	 * returned, and a null intent returns false with nothing changed.
	 */
	public boolean getToIntent(Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null && bundle.containsKey("OrderNo")) {
				OrderNo = bundle.getString("OrderNo"); //订单号
				if(bundle.containsKey("StartAddress"))
					StartAddress = bundle.getString("StartAddress");
				if(bundle.containsKey("ServiceKilometer"))
				    ServiceKilometer = bundle.getDouble("ServiceKilometer"); //服务公里
				if(bundle.containsKey("CreateTime"))
				    CreateTime = bundle.getDouble("CreateTime");
				if(bundle.containsKey("RealAmount"))
				    RealAmount = bundle.getDouble("RealAmount"); //服务总金额
				if(bundle.containsKey("TransferAmount"))
				TransferAmount = bundle.getDouble("TransferAmount"); //添加的其他金额
				if(bundle.containsKey("ShouldAmount"))
				    ShouldAmount = bundle.getDouble("ShouldAmount"); //应该付款
				if(bundle.containsKey("Score"))
				    Score = bundle.getInt("Score");
				if(bundle.containsKey("CommentContent"))
				    CommentContent = bundle.getString("CommentContent");//评价
				if(bundle.containsKey("TrueName"))
				    TrueName = bundle.getString("TrueName"); //司机名字
				
				if(bundle.containsKey("PhoneNo")) //电话
				PhoneNo = bundle.getString("PhoneNo");
				if(bundle.containsKey("DriveTimes"))
				    DriveTimes = bundle.getInt("DriveTimes"); //代驾次数
				if(bundle.containsKey("Picture")) //照片
				Picture = bundle.getString("Picture");				
				if(bundle.containsKey("DriverScore"))
				    DriverScore = bundle.getInt("DriverScore");//司机得分
				return true;
			} else
				OrderNo = "";
		}
		return false;
	}
	
	/**
	 * Formats CreateTime in the zone that ConstFun.updateTimeZone sets on the calendar; for
	 * example, CreateTime 1234.9 becomes instant 1234 ms.
	 */
	public String getCreateTime() {
		Calendar timeLocalTo=Calendar.getInstance();
		timeLocalTo=ConstFun.updateTimeZone(timeLocalTo);
		// The instant is set after the zone, so the zone is kept and only the moment is replaced.
		timeLocalTo.setTimeInMillis((long)CreateTime);
		
		
		return StringUtils.getDateTimeStr(timeLocalTo);
	}
}
