/*
 * Holds a city's area code, open-service type and map centre, parsed from a JSON string. The
 * centre coordinates stay as the strings received.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;

import org.json.JSONObject;

public class CityInfo
{
    public String AreaCode;
    public int OpenServiceType;
    public String CenterLongitude;
    public String CenterLatitude;

    public CityInfo()
    {
        AreaCode = "";
        OpenServiceType = 0;
        CenterLongitude = "";
        CenterLatitude = "";
    }
    
    /**
     * Errors are only reported through showDebugMsg and never rethrown. Fields assigned before the
     * failing key keep their new values, and the rest keep their old ones.
     */
    public void jsonToObj(String retStr)
    {
        try
        {
            JSONObject json = new JSONObject(retStr);
            AreaCode = CommonFun.getString(json, "AreaCode");
            OpenServiceType = CommonFun.getInt(json, "OpenServiceType");
            CenterLongitude = CommonFun.getString(json, "CenterLongitude");
            CenterLatitude = CommonFun.getString(json, "CenterLatitude");
        } catch (Exception e)
        {
            CommonFun.showDebugMsg(null, e.getMessage());
        }
    }
}
