/*
 * Describes one coupon: amount, status, number, description, linked order and expiry. Two
 * jsonToObject overloads read the same keys, one from text with errors logged, one from a parsed
 * object with errors passed to the caller. SelectItem is screen selection state that no parse
 * touches.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferentialInfo {
	
	/**
	 * Status values are single powers of two.
	 */
	public static final int s_canUse = 1;			//可以使用
	public static final int s_used = 2;			//已使用
	public static final int s_overdue = 4;		//过期
	
	public double Amount;
	public int Status;
	public String CouponNo;
	public String CouponDesc;
	public String OrderNo;
	public double ExpiredTime;
	
	/**
	 * Set only by PreferentialMgr, so parsing again keeps the current selection.
	 */
	public boolean SelectItem;
	
	public PreferentialInfo() {
		
		Amount = 0;
		Status = 0;
		CouponNo = "";
		CouponDesc = "";
		OrderNo = "";
		ExpiredTime = 0;
		SelectItem = false;
	}
	
	public void jsonToObject(String retStr) {
		
		try {
			JSONObject jsonObj = new JSONObject(retStr);
			Amount = CommonFun.getDouble(jsonObj, "Amount");
			Status = CommonFun.getInt(jsonObj, "Status");
			CouponNo = CommonFun.getString(jsonObj, "CouponNo");
			CouponDesc = CommonFun.getString(jsonObj, "CouponDesc");
			OrderNo = CommonFun.getString(jsonObj, "OrderNo");
			ExpiredTime = CommonFun.getDouble(jsonObj, "ExpiredTime");
			
		} catch(Exception e) {
			// Fields assigned before the failure keep their new values.
			CommonFun.showDebugMsg(true, "Exception", e.getMessage());
		}
	}
	
	public void jsonToObject(JSONObject jsonObj) throws JSONException {
		
		Amount = CommonFun.getDouble(jsonObj, "Amount");
		Status = CommonFun.getInt(jsonObj, "Status");
		CouponNo = CommonFun.getString(jsonObj, "CouponNo");
		CouponDesc = CommonFun.getString(jsonObj, "CouponDesc");
		OrderNo = CommonFun.getString(jsonObj, "OrderNo");
		ExpiredTime = CommonFun.getDouble(jsonObj, "ExpiredTime");
	}
}
