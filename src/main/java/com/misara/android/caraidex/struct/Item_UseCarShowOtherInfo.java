/*
 * Holds the text and image views that show one chosen option, together with its value.
 */
package com.misara.android.caraidex.struct;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 用车详情
 */
public class Item_UseCarShowOtherInfo
{
    public TextView _textDel;
    public ImageView _imagePic;
    public int _value;
}
