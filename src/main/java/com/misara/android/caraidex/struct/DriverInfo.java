/*
 * Describes a driver received from the server, parsed from either a JSON string or a JSONObject.
 * clear sets defaults, including an unknown-location placeholder for LocalAddr. Parsing fills each
 * JSON-backed field and then derives ArriveTime from Distance.
 */
package com.misara.android.caraidex.struct;

import com.misara.android.caraidex.app.ConstFun;

import zenvetra.library.common.utils.CommonFun;

import org.json.JSONObject;

public class DriverInfo
{
    public String ArriveTime;
    public int Status;
    public double Distance;
    public String DriverID;
    public String Latitude;
    public String Longitude;
    public String PhoneNo;
    public String Picture;
    public int Score;
    public String TrueName;
    public int DriverTimes;
    public int UsecarTimes;
    public int SafeDriveKM;
    public int DriverAge;
    public int IsPolice;
    public int DriverType;
    /**
     * jsonToObject never sets this field, so it keeps the placeholder from clear until other code
     * assigns it.
     */
    public String LocalAddr;//实时解析地址

    public DriverInfo()
    {
        clear();
    }

    public void clear()
    {
        DriverID = "";
        TrueName = "";
        PhoneNo = "";
        DriverType = 0;
        DriverAge = 0;
        Longitude = "";
        Latitude = "";
        Picture = "";
        Status = 0;
        Score = 0;
        Distance = 0;
        DriverTimes = 0;
        UsecarTimes = 0;
        IsPolice = 0;
        ArriveTime = "";
        LocalAddr = "未知位置";
    }

    /**
     * If the string is not valid JSON, the error is only logged and the fields are left unchanged.
     */
    public void jsonToObject(String jsonStr)
    {
        try
        {
            JSONObject retData = new JSONObject(jsonStr);
            jsonToObject(retData);
        } catch (Exception e)
        {
            CommonFun.showDebugMsg(true, "Exception", e.getMessage());
        }
    }

    /**
     * Any exception stops the assignments where it happens. Earlier fields hold the new values,
     * later ones (ArriveTime included) keep their previous values, and the error is only logged.
     */
    public void jsonToObject(JSONObject retData)
    {
        try
        {
            DriverID = CommonFun.getString(retData, "DriverID");
            TrueName = CommonFun.getString(retData, "TrueName");
            PhoneNo = CommonFun.getString(retData, "PhoneNo");
            DriverType = CommonFun.getInt(retData, "DriverType");
            DriverAge = CommonFun.getInt(retData, "DriverAge");
            Longitude = CommonFun.getString(retData, "Longitude");
            Latitude = CommonFun.getString(retData, "Latitude");
            Picture = CommonFun.getString(retData, "Picture");
            Status = CommonFun.getInt(retData, "Status");
            Score = CommonFun.getInt(retData, "Score");
            Distance = CommonFun.getDouble(retData, "Distance");
            // Here the JSON key differs from the field name: "DriveTimes" feeds DriverTimes, and
            // below, "DrivingKm" feeds SafeDriveKM.
            DriverTimes = CommonFun.getInt(retData, "DriveTimes");
            UsecarTimes = CommonFun.getInt(retData, "UsecarTimes");
            IsPolice = CommonFun.getInt(retData, "IsPolice");
            SafeDriveKM = CommonFun.getInt(retData, "DrivingKm");

            // Computed last, from the Distance parsed just above, so it matches this parse
            // whenever no exception came first.
            ArriveTime = ConstFun.getMinuteFromDistance(Distance);
        } catch (Exception e)
        {
            CommonFun.showDebugMsg(true, "Exception", e.getMessage());
        }
    }
}
