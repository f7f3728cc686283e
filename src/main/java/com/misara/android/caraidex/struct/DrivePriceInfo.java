/*
 * Holds one price band: a money amount with start and end times kept as the strings received.
 * jsonToObject assigns all three fields.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;

import org.json.JSONException;
import org.json.JSONObject;

public class DrivePriceInfo
{

    public String EndTime;
    public String StartTime;
    public double Money;

    public void jsonToObject(JSONObject retData) throws JSONException
    {
        StartTime = CommonFun.getString(retData, "StartTime");
        EndTime = CommonFun.getString(retData, "EndTime");
        Money = CommonFun.getDouble(retData, "Money");
    }
}
