/*
 * Plain holder of two public strings, with no behavior.
 */
package com.misara.android.caraidex.adapter;

public class Item_AutoAddress
{
	public String _firstStr;
	public String _secondStr;
}
