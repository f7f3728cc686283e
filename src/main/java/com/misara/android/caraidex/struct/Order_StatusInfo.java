/*
 * Tracks the live state of one order. The caller sets OrderNo first, then passes each incoming
 * JSON message to jsonToObject, which accepts only messages for that order. It reloads driver
 * identity when DriverID changes, and updates driver position and Status on every match.
 * getDriverLatitude and getDriverLongitude turn the stored position text into integer millionths
 * of a degree, and getStatusStr maps Status to display text.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;

import java.util.Calendar;

import org.json.JSONObject;

//订单动态信息
public class Order_StatusInfo implements IOrder {
	/**
	 * Result codes of jsonToObject: s_fail on any exception, s_success on a matching order,
	 * s_orderNoError otherwise. s_finish and s_error are not returned by this class.
	 */
	public static final int s_fail = -1;
	//errorType
	public static final int s_success = 0;
	public static final int s_orderNoError = 1;
	public static final int s_finish = 2;
	public static final int s_error = 3;
	//UpdateFlag
	public static final int s_noUpdate = 0;//不需要更新
	public static final int s_update = 1;//需要更新
	//订单状态
	public static final int s_statusWait = 1;
	public static final int s_statusSend = 2;//未接单
	public static final int s_statusAccept = 3;
	public static final int s_statusRefuse = 4;//未接单
	public static final int s_statusOverdue = 100;//过期
	public static final int s_statusSubmit = 8;//完成
	
	public String OrderNo;			//用车订单号
	public DriverInfo Driver;  		//司机信息
	public long CreateTime; 		//创建时间
	public long UpdateTime; 		//最后更新时间
	public int Status;				//订单状态
	public int UpdateFlag; 			//是否更新
	
	public Order_StatusInfo() {
		OrderNo = "";
		Driver = new DriverInfo();
		Status = 0;
		UpdateFlag = 0;
	}
	
	public void clear() {
		OrderNo = "";
		Status = 0;
		Driver.clear();
	}

	public int jsonToObject(String str) {
		int ret = s_orderNoError;

		try {
			JSONObject jsonObj = new JSONObject(str);

			String tO = CommonFun.getString(jsonObj, "OrderNo");
			// A message for another order changes nothing and leaves the result at s_orderNoError.
			if (tO.equals(OrderNo)) {
				//司机信息
				tO = CommonFun.getString(jsonObj, "DriverID");
				// Name, phone and picture are reloaded only when the driver changes, so repeated
				// messages from the same driver keep the stored details.
				if (!tO.equals(Driver.DriverID)) {
					Driver.DriverID = CommonFun.getString(jsonObj, "DriverID");
					Driver.TrueName = CommonFun.getString(jsonObj, "TrueName");
					Driver.PhoneNo = CommonFun.getString(jsonObj, "PhoneNo");
					Driver.Picture = CommonFun.getString(jsonObj, "Picture");
				}
				
				Driver.Longitude = CommonFun.getString(jsonObj, "Longitude");
				Driver.Latitude = CommonFun.getString(jsonObj, "Latitude");
		
				Status = CommonFun.getInt(jsonObj, "Status");
				UpdateTime = Calendar.getInstance().getTimeInMillis();
				ret = s_success;
			}

		} catch (Exception e) {
			CommonFun.showDebugMsg(true, "Exception", e.getMessage());
			ret = s_fail;
		}

		return ret;
	}
	
	public int getDriverLatitude() {
		// Latitude "31.234567" gives 31234567. Double.valueOf throws NumberFormatException unless
		// Latitude holds a decimal number.
		long ret = (long)(1000000 * Double.valueOf(Driver.Latitude));
		return (int)ret;
	}
	
	public int getDriverLongitude() {
		long ret = (long)(1000000 * Double.valueOf(Driver.Longitude));
		return (int)ret;
	}
	
	public String getStatusStr() {
		String orderStatus = "";
		
		// Wait and Send share one text, and Overdue and Refuse share another; any other value,
		// including the initial 0, falls to the default.
		switch (Status) {
		case s_statusWait:
		case s_statusSend:
			orderStatus = "你的订单:" + "未接单";
			break;
			
		case s_statusAccept:
			orderStatus = "你的订单:" + "已接单";
			break;
			
		case s_statusSubmit:
			orderStatus = "已完成" + ",欢迎你再次使用车友助理!";
			break;
			
		case s_statusOverdue:
		case s_statusRefuse:
			orderStatus = "无司机接单,已过期";
			break;
			
		default :
			orderStatus = "订单无效.欢迎你再次使用车友助理!";
			break;
		}
		
		return orderStatus;
	}
}
