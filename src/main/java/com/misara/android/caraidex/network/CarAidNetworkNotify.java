/*
 * Callbacks for request outcomes: no network, error, success.
 */
package com.misara.android.caraidex.network;

public interface CarAidNetworkNotify {
    public void onNoNetwork( int ntfid, Object p );
    public void onError( int ntfid, Object p );
    public void onSuccess( int ntfid, Object p );
}
