/*
 * Holds one flight's type, departure and arrival places, terminals and times, all as strings. The
 * constructor calls clear, so every field starts empty rather than null.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;

import org.json.JSONException;
import org.json.JSONObject;

public class AirPlan
{
    public String name;//机型
    public String start;//起飞地点
    public String end;//降落地点
    public String DepAirport;//起飞航站
    public String ArrAirport;//降落航站
    public String DepTime;//起飞时间
    public String ArrTime;//降落时间

    public AirPlan()
    {
        clear();
    }

    public void clear()
    {
        name = "";
        start = "";
        end = "";
        DepAirport = "";
        ArrAirport = "";
        DepTime = "";
        ArrTime = "";
    }

    /**
     * Assigns all seven fields from JSON keys of the same names, so nothing from an earlier parse
     * remains. A JSONException passes to the caller and leaves the fields read before it already
     * updated.
     */
    public void jsonToObject(JSONObject retData) throws JSONException
    {
        name = CommonFun.getString(retData, "name");
        start = CommonFun.getString(retData, "start");
        end = CommonFun.getString(retData, "end");
        DepAirport = CommonFun.getString(retData, "DepAirport");
        ArrAirport = CommonFun.getString(retData, "ArrAirport");
        DepTime = CommonFun.getString(retData, "DepTime");
        ArrTime = CommonFun.getString(retData, "ArrTime");
    }
}
