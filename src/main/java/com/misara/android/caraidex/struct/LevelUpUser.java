/*
 * Holds a price, area code, message, type and two codes parsed from a JSON string. No field is
 * given a default value.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelUpUser
{
    public double Price;
    public String AreaCode;
    public String Message;
    public int Type;
    public String OperateCode;
    public String ServiceNo;

    /**
     * Unlike CityInfo and DriverInfo, a malformed string throws JSONException to the caller. The
     * JSONObject constructor fails before any field is changed.
     */
    public void jsonToObject(String retStr) throws JSONException
    {
        JSONObject retData = new JSONObject(retStr);
        Price = CommonFun.getDouble(retData, "Price");
        AreaCode = CommonFun.getString(retData, "AreaCode");
        Message = CommonFun.getString(retData, "Message");
        ServiceNo = CommonFun.getString(retData, "ServiceNo");
        OperateCode = CommonFun.getString(retData, "OperateCode");
        Type = CommonFun.getInt(retData, "Type");
    }
}
