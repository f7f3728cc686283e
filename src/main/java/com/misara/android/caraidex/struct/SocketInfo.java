/*
 * Wraps a message of an action code and text, which toString writes as a JSON object with "Action"
 * and "Message" keys and jsonToObj reads back.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;

import org.json.JSONObject;

public class SocketInfo {
	
	public String _msg;
	public int _action;
	
	public SocketInfo() {
		
		_msg  = "";
		_action = 0;
	}
	
	@Override
	public String toString() {
		
		String str = "";
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("Action", _action);
			jsonObj.put("Message", _msg);
			str = jsonObj.toString();
		} catch(Exception e) {
		}
		return str;
	}
	
	public void jsonToObj(String str) {
		try {
			JSONObject jsonObj = new JSONObject(str);
			_action = CommonFun.getInt(jsonObj, "Action");
			_msg = CommonFun.getString(jsonObj, "Message");
		} catch(Exception e) {
			// A parse failure is only logged; _action may already hold the new value while _msg
			// keeps the old one.
			CommonFun.showDebugMsg(null, e.getMessage());
		}
	}
}
