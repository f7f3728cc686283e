/*
 * Parses a message JSON string into an action code, a type code and an order number. It reads "A"
 * and "T" from the "H" object and "OrderNo" from the "B" object, both nested under "CYZL". On any
 * exception it logs and keeps the earlier values, so a failure after the header leaves new codes
 * alongside the old message.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;

import org.json.JSONObject;

public class XinGeMsg {
	public int 		_action = 0;		//动作信息
	public int 		_type = 0;			//消息类型
	public String	_message = "";		//消息内容，目前为订单号
	
	public static final int s_driverAlready 	= 200;
	public static final int s_orderFinish	= 201;		
	
	public XinGeMsg()
	{
		
	}
	
	public void jsonToObj(String content)
	{
		try 
		{
			JSONObject jsonObj = new JSONObject(content);
			JSONObject cyzlObj = jsonObj.getJSONObject("CYZL");
			JSONObject hObj = cyzlObj.getJSONObject("H");
			
			_action = CommonFun.getInt(hObj,  "A");
			_type = CommonFun.getInt(hObj,  "T");
			
			
			JSONObject bObj = cyzlObj.getJSONObject("B");
			_message = CommonFun.getString(bObj, "OrderNo");
			
		} catch (Exception e) 
		{
			CommonFun.showDebugMsg(null, e.getMessage());
		}
	}
}
