/*
 * Pairs a map coordinate with its address text, with no behavior.
 */
package com.misara.android.caraidex.struct;

import com.baidu.mapapi.model.LatLng;

public class AddressInfo
{
    public LatLng _point;
    public String _addr;
}
