/*
 * Holds one selectable car-use option: a name, its checked state, a resource id and a value.
 */
package com.misara.android.caraidex.struct;

/**
 * 用车详情
 */
public class Item_UseCarOtherInfo
{
    /**
     * Each flag is a distinct bit, so several choices combine into one int with OR; for example,
     * s_air | s_music gives 0x0A.
     */
    public static final int s_noSmoking = 0x01;// 禁烟
    public static final int s_air = 0x02;// 空调
    public static final int s_water = 0x04;// 饮用水
    public static final int s_music = 0x08;// 音乐
    public static final int s_quiet = 0x10;// 安静
    public static final int s_pager = 0x20;// 呼机

    public String _name;
    public boolean _isCheck;
    public int _resID;
    public int _value;
}
