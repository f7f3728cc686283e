/*
 * Keeps the coupons parsed from a JSON array and tracks which ones are selected. init appends
 * entries and marks the list ready, and getList returns null until then. The selection methods
 * toggle, find, count, trim or clear the SelectItem flags, and the selected coupon numbers can be
 * exported as a JSONArray or as JSON text.
 */
package com.misara.android.caraidex.struct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferentialMgr {
	
	private List<PreferentialInfo> _preferentialInfoList;
	private boolean _init;
	
	public PreferentialMgr() {
		
		_preferentialInfoList = new ArrayList<PreferentialInfo>();
		_init = false;
	}
	
	public List<PreferentialInfo> getList() {
		
		// Null before init finishes and after clear, so callers can tell "not loaded" apart from
		// "loaded but empty".
		return _init ? _preferentialInfoList : null;
	}
	
	/**
	 * Appends without clearing, so calling it twice duplicates entries; call clear first. If an
	 * element fails, the earlier entries stay added but _init stays false.
	 */
	public void init(String jsonStr) throws JSONException {
		
		JSONArray jsonArr = new JSONArray(jsonStr);
		for (int i = 0; i < jsonArr.length(); ++i) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			PreferentialInfo info = new PreferentialInfo();
			info.jsonToObject(jsonObj);
			_preferentialInfoList.add(info);
		}
		
		_init = true;
	}
	
	public void setSelectItem(int id) {
		
		if (id >= 0 && id < _preferentialInfoList.size()) {
			// Toggles, so selecting the same index twice deselects it; an index out of range is
			// ignored.
			if (_preferentialInfoList.get(id).SelectItem)
				_preferentialInfoList.get(id).SelectItem = false;
			else
				_preferentialInfoList.get(id).SelectItem = true;
		}
	}
	
	/**
	 * Returns the list index of the first selected coupon, or -1 if none is selected.
	 */
	public int getSelectItem() {
		
		int id = 0;
		for(PreferentialInfo info : _preferentialInfoList) {
			if (info.SelectItem)
				return id;
			id++;
		}
		
		return -1;
	}
	
	public int getSelectCount() {
		
		int id = 0;
		for(PreferentialInfo info : _preferentialInfoList) {
			if (info.SelectItem)
				id++;
		}
		
		return id;
	}
	
	public void clearSelectItem() {
		
		for(PreferentialInfo info : _preferentialInfoList) {
			if (info.SelectItem)
				info.SelectItem = false;
		}
	}
	
	/**
	 * Keeps the first num selections in list order and drops the rest: selections at 0, 2 and 5
	 * with num 2 deselect index 5, and num 0 deselects all.
	 */
	public void updateSelectNum(int num) {
		int id = 0;
		for(PreferentialInfo info : _preferentialInfoList) {
			if (info.SelectItem) {
				id++;
				if (id > num)
					info.SelectItem = false;
			}
		}
	}
	
	public void clear() {
		
		_preferentialInfoList.clear();
		_init = false;
	}
	
	public PreferentialInfo getSelectObject() {
		
		for(PreferentialInfo info : _preferentialInfoList) {
			if (info.SelectItem)
				return info;
		}
		
		return null;
	}
	
	public JSONArray getSelectJSON() {
		
		JSONArray arr = new JSONArray();
		for(PreferentialInfo info : _preferentialInfoList) {
			if (info.SelectItem)
				arr.put(info.CouponNo);
		}
		return arr;
	}
	
	/**
	 * Builds JSON text by hand: selected numbers A and B give ["A","B"], and no selection gives
	 * [].
	 */
	public String getSelectNo() {
		
		boolean haveData = false;
		StringBuilder sb = new StringBuilder();
		
		sb.append('[');
		for(PreferentialInfo info : _preferentialInfoList) {
			if (info.SelectItem) {
				if (haveData)
					sb.append(',');
				
				sb.append('\"');
				sb.append(info.CouponNo);
				sb.append('\"');
				haveData = true;
			}
		}
		sb.append(']');
		return sb.toString();
	}
}
