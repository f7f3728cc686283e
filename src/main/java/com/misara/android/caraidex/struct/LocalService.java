/*
 * Holds a bit mask of opened services and a list of airport strings, both filled by jsonToObject
 * from the "OpenServiceType" and comma-separated "AirPorts" keys; the two localHave methods each
 * test one bit of the mask, and clear() resets both.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalService {
	
	/**
	 * Bit values tested against _localService: a mask of 3 makes both checks true, while 2 makes
	 * only localHaveUseCar true.
	 */
	public static final int s_permissionDrive = 1;
	public static final int s_permissionUsecar = 2;
	
	private int _localService;
	public List<String> _airportList;//开通区域
	
	public LocalService() {
		
		 _airportList = new ArrayList<String>();
		 
		 clear();
	}
	
	public void clear() {
		_localService = 0;
		_airportList.clear();
	}
	
	public boolean localHaveUseCar() {
		return (_localService & s_permissionUsecar) == s_permissionUsecar ? true : false;
	}
	
	public boolean localHaveDrive() {
		return (_localService & s_permissionDrive) == s_permissionDrive ? true : false;
	}
	
	public void jsonToObject(String srcJson) throws JSONException {
		
		try {
			JSONObject jsonObj = new JSONObject(srcJson);
			_localService = CommonFun.getInt(jsonObj, "OpenServiceType");
			// "A,B" gives two entries; splitting a string that has no comma gives one entry
			// holding the whole string.
			String[] strArr = CommonFun.getString(jsonObj, "AirPorts").split(",");
			if (_airportList == null)
				_airportList = new ArrayList<String>();
			else
				_airportList.clear();
			
			for (int i = 0; i < strArr.length; ++i)
				_airportList.add(strArr[i]);
			
		} catch(Exception e) {
			// Any failure is logged and not rethrown, so fields assigned before the failure keep
			// their new values.
			CommonFun.showDebugMsg(true, "Exception", e.getMessage());
		}
	}
}
