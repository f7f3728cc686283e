/*
 * Plain data for one ImageText_Adapter row: text, background resource, bitmap and a free int flag.
 */
package com.misara.android.caraidex.activity.tabitem;

import android.graphics.Bitmap;

public class ImageText_Item {
	
	public int _flag = 0;								// 常用于存储swith分支选择
	public int _resID = 0;								// 显示的图片背景
	public String _text = "";							// 文本内容
	public Bitmap _bitmap = null;						// 显示的图片内容
}
