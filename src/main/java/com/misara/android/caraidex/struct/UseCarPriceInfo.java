/*
 * Holds one pricing rule for a service type and car type, filled from JSON by jsonToObject, and
 * formats it into display strings. Each getter switches on ServiceType. Immediate calls
 * (UseCarPriceMgr.s_anyCall) show prices per starting unit, while day rental and both airport
 * services show the starting price together with the time or distance it includes. numToKm and
 * minuteToHour turn raw kilometres and minutes into text, and a ServiceType outside the four known
 * codes yields an empty string.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;

import org.json.JSONException;
import org.json.JSONObject;

public class UseCarPriceInfo {
	//服务类型：1（即刻用车），2（日租），4（接机），8（送机）
	public int ServiceType;
	//车型类型 1,2，经济，舒适，商务，豪华和土豪
	public int CarType;
	//城市Code
	public String  AreaCode;
	//城市名称
	public String  AreaName;
	//最低消费
	public double MinMoney;
	//起步时间, 单位为分钟
	public int LimitTime;
	//起步公里数
	public int LimitKm;
	//起步公里消费单位
	public double UnitKmMoney;
	//单位公里数(单位收费里程)
	public int UnitKm;	
	//时间消费单位
	public double UnitTimeMoney;
	//单位时间计数(单位收费时长)
	public int UnitTime;	
	//夜间收费开始时间
	public String NightPeriod;
	//夜间收费金额
	public String NightMoney;
	//单位返空价
	public double BackUnitKmMoney;
	//单位返空公里数
	public int BackUnitKm;
	//起步返空里程
	public int EmptyLimitKm;
	//描述信息
	public String Description;

	/**
	 * Leaves every field at its Java default (0, 0.0 or null) until jsonToObject fills it, so
	 * formatting before that shows 0.0 prices.
	 */
	public UseCarPriceInfo()
	{
		
	}
	
	/**
	 * Copies each pricing field by its exact key; NightPeriod and NightMoney are read as strings
	 * while the other amounts are doubles. The method declares JSONException and does not catch
	 * it.
	 */
	public void jsonToObject(JSONObject jsonObj)	throws JSONException
	{
		this.ServiceType = CommonFun.getInt(jsonObj, "ServiceType");
		this.CarType = CommonFun.getInt(jsonObj,  "CarType");
		this. AreaCode = CommonFun.getString(jsonObj, "AreaCode");
		this. AreaName = CommonFun.getString(jsonObj, "AreaName");

		this.MinMoney = CommonFun.getDouble(jsonObj, "MinMoney");
		
		this.LimitTime = CommonFun.getInt(jsonObj, "LimitTime");		
		this.LimitKm = CommonFun.getInt(jsonObj,  "LimitKm");
		
		this.UnitKmMoney = CommonFun.getDouble(jsonObj,  "UnitKmMoney");
		this.UnitKm = CommonFun.getInt(jsonObj, "UnitKm");
		
		this.UnitTimeMoney = CommonFun.getDouble(jsonObj,  "UnitTimeMoney");
		this.UnitTime = CommonFun.getInt(jsonObj, "UnitTime");
		
		this.NightPeriod = CommonFun.getString(jsonObj, "NightPeriod");
		this.NightMoney = CommonFun.getString(jsonObj,  "NightMoney");
		
		this.BackUnitKmMoney = CommonFun.getDouble(jsonObj,  "BackUnitKmMoney");
		this.BackUnitKm = CommonFun.getInt(jsonObj,  "BackUnitKm");
		
		this.EmptyLimitKm = CommonFun.getInt(jsonObj, "EmptyLimitKm");		
		this.Description = CommonFun.getString(jsonObj, "Description");
	}

	/**
	 * For s_anyCall the text is the amount per starting period: MinMoney 15.0 with LimitTime 60
	 * gives "起步价:15.0元/每小时". The other three types list what the starting price includes:
	 * LimitTime 240 with LimitKm 50 gives "(含4小时或50公里)".
	 */
	public String getMinMoneyStr()
	{
		String content = "";
		
		switch(this.ServiceType)
		{
			case UseCarPriceMgr.s_anyCall:
				content = "起步价:" + this.MinMoney + "元/" + minuteToHour(this.LimitTime, true);
				break;
			case UseCarPriceMgr.s_dayCar:
				content = "起步价:" + this.MinMoney + "元(含" + minuteToHour(this.LimitTime, false) + "或" + numToKm(this.LimitKm, false) + ")";
				break;
			case UseCarPriceMgr.s_fromAir:
				content = "起步价:" + this.MinMoney + "元(含" + minuteToHour(this.LimitTime, false) + "或" + numToKm(this.LimitKm, false) + ")";
				break;
			case UseCarPriceMgr.s_toAir:
				content = "起步价:" + this.MinMoney + "元(含" + minuteToHour(this.LimitTime, false) + "或" + numToKm(this.LimitKm, false) + ")";
				break;
		}
		
		return content;
	}
	
	/**
	 * The overtime line has the same per-unit form for all four service types; UnitTimeMoney 1.5
	 * with UnitTime 30 gives "超时费:1.5元/半小时".
	 */
	public String getUnitTimeStr()
	{
		String content = "";
		
		switch(this.ServiceType)
		{
			case UseCarPriceMgr.s_anyCall:
				content = "超时费:" + this.UnitTimeMoney + "元/" + minuteToHour(this.UnitTime, true);
				break;
			case UseCarPriceMgr.s_dayCar:
				content = "超时费:" + this.UnitTimeMoney + "元/" + minuteToHour(this.UnitTime, true);
				break;
			case UseCarPriceMgr.s_fromAir:
				content = "超时费:" + this.UnitTimeMoney + "元/" + minuteToHour(this.UnitTime, true);
				break;
			case UseCarPriceMgr.s_toAir:
				content = "超时费:" + this.UnitTimeMoney + "元/" + minuteToHour(this.UnitTime, true);
				break;
		}
				
		return content;
		
	}
	
	/**
	 * The over-distance line also has one per-kilometre form for all four types. UnitKm 1 becomes
	 * "每公里", and any other value, such as 5, becomes "5公里".
	 */
	public String getUnitKmStr()
	{
		String content = "";

		switch(this.ServiceType)
		{
			case UseCarPriceMgr.s_anyCall:
				content = "超公里费:" + this.UnitKmMoney + "元/" + numToKm(this.UnitKm, true);
				break;
			case UseCarPriceMgr.s_dayCar:
				content = "超公里费:" + this.UnitKmMoney + "元/" + numToKm(this.UnitKm, true);
				break;
			case UseCarPriceMgr.s_fromAir:
				content = "超公里费:" + this.UnitKmMoney + "元/" + numToKm(this.UnitKm, true);
				break;
			case UseCarPriceMgr.s_toAir:
				content = "超公里费:" + this.UnitKmMoney + "元/" + numToKm(this.UnitKm, true);
				break;
		}
				
		return content;
	}
	
	
	/**
	 * Builds the starting price, overtime and over-distance lines in that order, using the same
	 * per-type wording as the three single-line getters. The lines are joined by "\n" with no
	 * newline after the last one. UseCarPriceMgr.getDescription concatenates these blocks.
	 */
	public String getOther()
	{
		String content = "";
		
		switch(this.ServiceType)
		{
			case UseCarPriceMgr.s_anyCall:
				content += "起步价:" + this.MinMoney + "元/" + minuteToHour(this.LimitTime, true) + "\n";
				content += "超时费:" + this.UnitTimeMoney + "元/" + minuteToHour(this.UnitTime, true) + "\n";
				content += "超公里费:" + this.UnitKmMoney + "元/" + numToKm(this.UnitKm, true);
				break;
			case UseCarPriceMgr.s_dayCar:
				content += "起步价:" + this.MinMoney + "元(含" + minuteToHour(this.LimitTime, false) + "或" + numToKm(this.LimitKm, false) + ")" + "\n";
				content += "超时费:" + this.UnitTimeMoney + "元/" + minuteToHour(this.UnitTime, true) + "\n";
				content += "超公里费:" + this.UnitKmMoney + "元/" + numToKm(this.UnitKm, true);
				break;
			case UseCarPriceMgr.s_fromAir:
				content += "起步价:" + this.MinMoney + "元(含" + minuteToHour(this.LimitTime, false) + "或" + numToKm(this.LimitKm, false) + ")" + "\n";
				content += "超时费:" + this.UnitTimeMoney + "元/" + minuteToHour(this.UnitTime, true) + "\n";
				content += "超公里费:" + this.UnitKmMoney + "元/" + numToKm(this.UnitKm, true);
				break;
			case UseCarPriceMgr.s_toAir:
				content += "起步价:" + this.MinMoney + "元(含" + minuteToHour(this.LimitTime, false) + "或" + numToKm(this.LimitKm, false) + ")" + "\n";
				content += "超时费:" + this.UnitTimeMoney + "元/" + minuteToHour(this.UnitTime, true) + "\n";
				content += "超公里费:" + this.UnitKmMoney + "元/" + numToKm(this.UnitKm, true);
				break;
		}
		
		return content;
	}
	
	
	/**
	 * Only a value of exactly 1 changes with usePer: "每公里" for a rate, "1公里" for an amount. Zero
	 * and negative values are printed as they are, for example "0公里".
	 */
	private String numToKm(int val, boolean usePer)
	{
		if( val == 1 )
		{
			if( usePer )
				return "每公里";
			else
				return "1公里";
		}
		else
			return val + "公里";
	}
	
	/**
	 * Whole hours and half hours get hour wording; anything else stays in minutes. 120 gives
	 * "2小时", 90 gives "1个半小时" (n = 90/60 = 1), and 45 gives "45分钟". With usePer, 60 gives "每小时"
	 * and 30 gives "半小时"; without it they give "1小时" and "30分钟". Zero passes both modulo tests and
	 * gives "0小时".
	 */
	private String minuteToHour(int val, boolean usePer)
	{
		String str = "";
		
		if( val % 30 == 0 )
		{
			if( val % 60 == 0 )
			{
				int n = val / 60;
				
				if( n == 1 )
				{
					if( usePer )
						str = "每小时";
					else
						str = n + "小时";
				}
				else
				{
					str = n + "小时";
				}
			}
			else
			{
				// Integer division drops the half, so n counts the whole hours before it; for val
				// 30, n is 0 and the half-hour wording is used alone.
				int n = val / 60;			
				if( n == 0 )
				{
					if( usePer )
						str = "半小时";
					else
						str = "30分钟";
				}
				else
				{
					str = n + "个半小时";
				}
			}
		}
		else
		{
			str = val + "分钟";
		}
		
		return str;
	}
}
