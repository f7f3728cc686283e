/*
 * Carries a designated-driver booking between screens: contact, driver, times, address, coupon and
 * payment options. clear resets the fields to their defaults. setIntentData writes every field as
 * an Intent extra, and getIntentData reads back only the extras that are present, so the two must
 * agree on both keys and types.
 */
package com.misara.android.caraidex.struct;

import android.content.Intent;

/**
 * 代驾信息
 *
 *
 */
public class DriveInfo implements IOrder
{
    /**
     * 订单信息
     */
    public String Contact;//约车联系人
    public String ContactPhone;//联系人电话
    public String PhoneNo;//登陆用户电话
    public String DriverID;//约车司机编号
    public long CallinTime;//立即用车时间
    public long BookTime;//预约用车时间
    public String BookAddr;//约车地址
    public boolean IsQuick;//是否立即用车
    public String Code;
    /**
     * Coupons is text that defaults to "[]", which reads as an empty JSON array; clear restores
     * the same default.
     */
    public String Coupons = "[]";
    /**
     * Defaults to one driver, here and in clear alike.
     */
    public int DriverNum = 1;// 需要司机数量
    public int BalancePay;

    public DriveInfo()
    {
        clear();
    }

    public void clear()
    {
        Contact = "";
        ContactPhone = "";
        PhoneNo = "";
        DriverID = "";
        CallinTime = 0;
        BookTime = 0;
        BookAddr = "";
        IsQuick = false;
        Code = "";
        Coupons = "[]";
        DriverNum = 1;
        BalancePay = 0;
    }

    /**
     * Puts each field under a key equal to its name. Booleans, longs and ints keep their own
     * types, which getIntentData must match with getBoolean, getLong and getInt.
     */
    public void setIntentData(Intent intent)
    {
        intent.putExtra("Contact", Contact);
        intent.putExtra("ContactPhone", ContactPhone);
        intent.putExtra("PhoneNo", PhoneNo);
        intent.putExtra("DriverID", DriverID);
        intent.putExtra("CallinTime", CallinTime);
        intent.putExtra("BookTime", BookTime);
        intent.putExtra("BookAddr", BookAddr);
        intent.putExtra("IsQuick", IsQuick);
        intent.putExtra("Code", Code);
        intent.putExtra("DriverNum", DriverNum);
        intent.putExtra("Coupons", Coupons);
        intent.putExtra("BalancePay", BalancePay);
    }

    /**
     * A null intent leaves the object unchanged. A missing extra keeps the field's current value,
     * so calling clear first gives defaults for any absent key.
     */
    public void getIntentData(Intent intent)
    {
        if (intent != null)
        {
            if (intent.hasExtra("Contact"))
            {
                Contact = intent.getExtras().getString("Contact");
            }
            if (intent.hasExtra("ContactPhone"))
            {
                ContactPhone = intent.getExtras().getString("ContactPhone");
            }
            if (intent.hasExtra("PhoneNo"))
            {
                PhoneNo = intent.getExtras().getString("PhoneNo");
            }
            if (intent.hasExtra("DriverID"))
            {
                DriverID = intent.getExtras().getString("DriverID");
            }
            if (intent.hasExtra("CallinTime"))
            {
                // If this extra had been stored as a type other than long, Bundle.getLong would
                // return 0 instead of the value.
                CallinTime = intent.getExtras().getLong("CallinTime");
            }
            if (intent.hasExtra("BookTime"))
            {
                BookTime = intent.getExtras().getLong("BookTime");
            }
            if (intent.hasExtra("BookAddr"))
            {
                BookAddr = intent.getExtras().getString("BookAddr");
            }
            if (intent.hasExtra("IsQuick"))
            {
                IsQuick = intent.getExtras().getBoolean("IsQuick");
            }
            if (intent.hasExtra("Code"))
            {
                Code = intent.getExtras().getString("Code");
            }
            if (intent.hasExtra("DriverNum"))
            {
                // Read with getInt to match the int written by setIntentData.
                DriverNum = intent.getExtras().getInt("DriverNum");
            }
            if (intent.hasExtra("Coupons"))
            {
                Coupons = intent.getExtras().getString("Coupons");
            }
            if (intent.hasExtra("BalancePay"))
            {
                BalancePay = intent.getExtras().getInt("BalancePay");
            }
        }
    }
}
