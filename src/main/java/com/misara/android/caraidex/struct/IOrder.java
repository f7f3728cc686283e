/*
 * Order-status codes for types that implement this interface, such as DriveInfo, running from 0
 * (no order) to 3 (order accepted).
 */
package com.misara.android.caraidex.struct;

public interface IOrder
{
    /**
     * 订单状态
     */
    public static final int s_orderNone = 0;//无订单
    public static final int s_orderCreate = 1;//订单创建
    public static final int s_orderReserve = 2;//预约用车
    public static final int s_orderAccept = 3;//接单
}
