/*
 * Holds invoice data in public fields only; the empty constructor leaves them null or 0.
 */
package com.misara.android.caraidex.struct;

public class InvoiceInfo
{
    public String Code;
    public String OrderNo;
    public String Title;
    public String Content;
    public double Money;
    public double TotalMoney;
    public String Name;
    public String Phone;
    public String Address;

    public InvoiceInfo()
    {
    }
}
