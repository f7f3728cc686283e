/*
 * Represents one past car-use order. jsonToObject fills it from JSON, the getters turn the
 * creation time and type codes into display text, and putToIntent and getToIntent carry every
 * field to another screen as Intent extras. getToIntent treats the "OrderNo" extra as the sign of
 * valid data: when it is absent, the method returns false and sets OrderNo to an empty string.
 */
package com.misara.android.caraidex.struct;

import android.content.Intent;
import android.os.Bundle;

import com.misara.android.caraidex.app.ConstFun;

import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrderUseCarInfo
{
    /**
     * An empty OrderNo after getToIntent means the intent held no order.
     */
    public String OrderNo;
    public int UseCarType;
    public int UseType;
    /**
     * Holds milliseconds as a double; getCreateTime casts it to long for setTimeInMillis, which
     * drops any fraction.
     */
    public double CreateTime;
    public String StartAddress;
    public float ServiceKilometer;
    public double ServiceTime;
    public double OverKmAmount;
    public double OverTimeAmount;
    public double ParkAmount;
    public double HightwayAmount;
    public double OtherAmount;
    public String OtherAmountReMark;
    public double RealAmount;
    public double TransferAmount;
    public double ShouldAmount;
    public int Score;
    public String CommentContent;
    public String TrueName;
    public String PhoneNo;
    public int UseCarTimes;
    public String Picture;
    public int DriverScore;

    /**
     * There is no clear method, so fields keep Java defaults (null or 0) until jsonToObject or
     * getToIntent runs.
     */
    public HistoryOrderUseCarInfo(){}

    /**
     * Assigns every field on each call. If a read throws JSONException, the exception passes to
     * the caller and the fields set before it stay updated.
     */
    public void jsonToObject(JSONObject retData) throws JSONException
    {
        OrderNo = CommonFun.getString(retData, "OrderNo");
        UseCarType = CommonFun.getInt(retData, "UseCarType");
        UseType = CommonFun.getInt(retData, "UseType");
        CreateTime = CommonFun.getDouble(retData, "CreateTime");
        StartAddress = CommonFun.getString(retData, "StartAddress");
        // Read as a double and narrowed to float, which may lose precision. The intent methods
        // then carry it as a float.
        ServiceKilometer = (float) CommonFun.getDouble(retData, "ServiceKilometer");
        ServiceTime = CommonFun.getDouble(retData, "ServiceTime");
        OverKmAmount = CommonFun.getDouble(retData, "OverKmAmount");
        OverTimeAmount = CommonFun.getDouble(retData, "OverTimeAmount");
        ParkAmount = CommonFun.getDouble(retData, "ParkAmount");
        // Stores the sum of two JSON values, "HightwayAmount" and "Tolls"; for example, 15 and 10
        // give 25. putToIntent stores this sum and getToIntent reads it back, so the intent round
        // trip does not add Tolls a second time.
        HightwayAmount = CommonFun.getDouble(retData, "HightwayAmount") + CommonFun.getDouble(retData, "Tolls");
        OtherAmount = CommonFun.getDouble(retData, "OtherAmount");
        OtherAmountReMark = CommonFun.getString(retData, "OtherAmountReMark");
        RealAmount = CommonFun.getDouble(retData, "RealAmount");
        TransferAmount = CommonFun.getDouble(retData, "TransferAmount");
        ShouldAmount = CommonFun.getDouble(retData, "ShouldAmount");
        Score = CommonFun.getInt(retData, "Score");
        CommentContent = CommonFun.getString(retData, "CommentContent");
        TrueName = CommonFun.getString(retData, "TrueName");
        PhoneNo = CommonFun.getString(retData, "PhoneNo");
        UseCarTimes = CommonFun.getInt(retData, "UseCarTimes");
        Picture = CommonFun.getString(retData, "Picture");
        DriverScore = CommonFun.getInt(retData, "DriverScore");
    }

    /**
     * Starts from the current calendar, applies ConstFun.updateTimeZone, then moves the calendar
     * to the creation instant. The zone chosen by updateTimeZone is kept for formatting by
     * StringUtils.getDateTimeStr.
     */
    public String getCreateTime()
    {
        Calendar cal = Calendar.getInstance();
        cal = ConstFun.updateTimeZone(cal);
        cal.setTimeInMillis((long) CreateTime);
        return StringUtils.getDateTimeStr(cal);
    }

    /**
     * Maps the stored code to display text through UseCarPriceMgr. UseType goes to getServiceType
     * here, and UseCarType goes to getCarType below.
     */
    public String getUseType()
    {
        return UseCarPriceMgr.getServiceType(UseType);
    }

    public String getUseCarType()
    {
        return UseCarPriceMgr.getCarType(UseCarType);
    }


    /**
     * A null intent is ignored. Each field is stored under a key equal to its name with its own
     * type (double, float, int or String), and getToIntent reads it back with the matching getter.
     */
    public void putToIntent(Intent intent)
    {
        if(intent != null)
        {
            intent.putExtra("OrderNo", OrderNo);
            intent.putExtra("UseCarType", UseCarType);
            intent.putExtra("UseType", UseType);
            // A null or empty start address is replaced with the unknown-location placeholder.
            // This changes the object's own StartAddress field as well as the extra.
            if(StringUtils.isNullOrEmpty(StartAddress))
            {
                StartAddress = "未知位置";
            }
            intent.putExtra("StartAddress", StartAddress);
            intent.putExtra("CreateTime", CreateTime);
            intent.putExtra("ServiceKilometer", ServiceKilometer);
            intent.putExtra("ServiceTime", ServiceTime);
            intent.putExtra("OverKmAmount", OverKmAmount);
            intent.putExtra("OverTimeAmount", OverTimeAmount);
            intent.putExtra("ParkAmount", ParkAmount);
            intent.putExtra("HightwayAmount", HightwayAmount);
            intent.putExtra("OtherAmount", OtherAmount);
            intent.putExtra("OtherAmountReMark", OtherAmountReMark);
            intent.putExtra("RealAmount", RealAmount);
            intent.putExtra("TransferAmount", TransferAmount);
            intent.putExtra("ShouldAmount", ShouldAmount);
            intent.putExtra("Score", Score);
            intent.putExtra("CommentContent", CommentContent);
            intent.putExtra("TrueName", TrueName);
            intent.putExtra("PhoneNo", PhoneNo);
            intent.putExtra("UseCarTimes", UseCarTimes);
            intent.putExtra("Picture", Picture);
            intent.putExtra("DriverScore", DriverScore);
        }
    }

    /**
     * Returns true only when the intent has extras containing "OrderNo". Every other key is
     * optional, and a missing one leaves its field unchanged.
     */
    public boolean getToIntent(Intent intent)
    {
        boolean ret = false;
        if(intent != null)
        {
            Bundle bundle = intent.getExtras();
            if(bundle != null && bundle.containsKey("OrderNo"))
            {
                OrderNo = bundle.getString("OrderNo");
                if(bundle.containsKey("UseCarType"))
                {
                    UseCarType = bundle.getInt("UseCarType");
                }
                if(bundle.containsKey("UseType"))
                {
                    UseType = bundle.getInt("UseType");
                }
                if(bundle.containsKey("StartAddress"))
                {
                    StartAddress = bundle.getString("StartAddress");
                }
                if(bundle.containsKey("CreateTime"))
                {
                    // Read with getDouble to match the double written by putToIntent; a value of
                    // another type would come back as 0.
                    CreateTime = bundle.getDouble("CreateTime");
                }
                if(bundle.containsKey("ServiceKilometer"))
                {
                    // ServiceKilometer was put as a float, so it must be read with getFloat;
                    // getDouble would not find it as a double and would return 0.
                    ServiceKilometer = bundle.getFloat("ServiceKilometer");
                }
                if(bundle.containsKey("ServiceTime"))
                {
                    ServiceTime = bundle.getDouble("ServiceTime");
                }
                if(bundle.containsKey("OverKmAmount"))
                {
                    OverKmAmount = bundle.getDouble("OverKmAmount");
                }
                if(bundle.containsKey("OverTimeAmount"))
                {
                    OverTimeAmount = bundle.getDouble("OverTimeAmount");
                }
                if(bundle.containsKey("ParkAmount"))
                {
                    ParkAmount = bundle.getDouble("ParkAmount");
                }
                if(bundle.containsKey("HightwayAmount"))
                {
                    HightwayAmount = bundle.getDouble("HightwayAmount");
                }
                if(bundle.containsKey("OtherAmount"))
                {
                    OtherAmount = bundle.getDouble("OtherAmount");
                }
                if(bundle.containsKey("OtherAmountReMark"))
                {
                    OtherAmountReMark = bundle.getString("OtherAmountReMark");
                }
                if(bundle.containsKey("RealAmount"))
                {
                    RealAmount = bundle.getDouble("RealAmount");
                }
                if(bundle.containsKey("TransferAmount"))
                {
                    TransferAmount = bundle.getDouble("TransferAmount");
                }
                if(bundle.containsKey("ShouldAmount"))
                {
                    ShouldAmount = bundle.getDouble("ShouldAmount");
                }
                if(bundle.containsKey("Score"))
                {
                    Score = bundle.getInt("Score");
                }
                if(bundle.containsKey("CommentContent"))
                {
                    CommentContent = bundle.getString("CommentContent");
                }
                if(bundle.containsKey("CommentContent"))
                {
                    CommentContent = bundle.getString("CommentContent");
                }
                if(bundle.containsKey("TrueName"))
                {
                    TrueName = bundle.getString("TrueName");
                }
                if(bundle.containsKey("PhoneNo"))
                {
                    PhoneNo = bundle.getString("PhoneNo");
                }
                if(bundle.containsKey("UseCarTimes"))
                {
                    UseCarTimes = bundle.getInt("UseCarTimes");
                }
                if(bundle.containsKey("Picture"))
                {
                    Picture = bundle.getString("Picture");
                }
                if(bundle.containsKey("DriverScore"))
                {
                    DriverScore = bundle.getInt("DriverScore");
                }
                ret = true;
            } else
            {
                // Setting OrderNo to an empty string lets callers also detect the missing order
                // this way. A null intent returns false and leaves every field as it was, OrderNo
                // included.
                OrderNo = "";
            }
        }
        return ret;
    }
}
