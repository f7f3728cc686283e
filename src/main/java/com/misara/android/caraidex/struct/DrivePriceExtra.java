/*
 * Pairs a kilometre unit with a money amount, both read from JSON as doubles.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;

import org.json.JSONException;
import org.json.JSONObject;

public class DrivePriceExtra
{
    public double KilometerUnit;
    public double Money;

    public void jsonToObject(JSONObject retData) throws JSONException
    {
        KilometerUnit = CommonFun.getDouble(retData, "KilometerUnit");
        Money = CommonFun.getDouble(retData, "Money");
    }

    /**
     * Returns true only when both values are above zero; for example, Money 20 with KilometerUnit
     * 0 counts as no data.
     */
    public boolean haveData()
    {
        return (Money > 0) && (KilometerUnit > 0);
    }
}
