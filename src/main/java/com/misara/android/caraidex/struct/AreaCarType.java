/*
 * Describes a car type offered for a service type in an area, as two integer codes plus a display
 * name read from JSON.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaCarType
{
    /**
     * 区域车型
     *
     */
    public int ServiceType;
    public int CarType;
    public String CarTypeName;

    public AreaCarType()
    {
        clear();
    }

    /**
     * Resets the object to 0, 0 and an empty name, the same state the constructor gives.
     */
    public void clear()
    {
        ServiceType = 0;
        CarType = 0;
        CarTypeName = "";
    }

    public void jsonToObj(JSONObject retData) throws JSONException
    {
        ServiceType = CommonFun.getInt(retData, "ServiceType");
        CarType = CommonFun.getInt(retData, "CarType");
        CarTypeName = CommonFun.getString(retData, "CarTypeName");
    }
}
