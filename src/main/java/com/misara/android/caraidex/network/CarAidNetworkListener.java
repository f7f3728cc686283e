/*
 * Adapts Volley's success and error callbacks to a CarAidNetworkNotify, which is held through a
 * weak reference so the listener does not keep it alive. The first CarAidRequest constructor
 * registers its request here, which lets replies be checked against the TypeName and Method that
 * were sent. Reply text is parsed into a CarAidResponseEx and routed to onSuccess or onError, and
 * Volley errors go to onNoNetwork, all with id 0.
 */
package com.misara.android.caraidex.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import zenvetra.library.common.utils.CommonFun;

import java.lang.ref.WeakReference;

public class CarAidNetworkListener implements Response.ErrorListener, Response.Listener<String> {
    private WeakReference<CarAidNetworkNotify> _notify;
    private CarAidRequest _request;
    private CarAidResponseEx _response;

    public CarAidNetworkListener(CarAidNetworkNotify notify) {
        setNotify(notify);
    }

    /**
     * A null argument leaves any earlier reference in place instead of clearing it.
     */
    public void setNotify(CarAidNetworkNotify notify){
        if (notify != null) {
            _notify = new WeakReference<CarAidNetworkNotify>(notify);
        }
    }

    public CarAidNetworkNotify getNotify(){
        return _notify == null ? null : _notify.get();
    }

    public void setRequest(CarAidRequest request){
        _request = request;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The weak reference may already be cleared, in which case the error is only logged.
        CarAidNetworkNotify notify = _notify == null ? null : _notify.get();
        CommonFun.showDebugMsg(null, error.getMessage());
        if (notify != null) {
            // Every Volley error, whatever its cause, is reported as no network, together with the
            // request that failed.
            notify.onNoNetwork(0, _request);
        }
    }

    @Override
    public void onResponse(String response) {
        CommonFun.showDebugMsg("POST<-", response.toString());
        if (_notify != null){
            CarAidNetworkNotify notify = _notify.get();
            if (notify != null) {

                _response = new CarAidResponseEx();
                // True means the reply parsed fully. False means parsing threw, or a failed reply
                // had an Error without both '#' and ':'. In that case replies that carry Success,
                // Method and TypeName report the raw error, and other replies still go to
                // onSuccess.
                if (_response.jsonToObject(response)) {
                    if (!checkResponse()) {
                        String errStr = "request: "+ _request + " \n response:" + _response.toString();
                        CommonFun.showDebugMsg("回包与发包不一致", errStr);
                        notify.onError(0, "回包与发包不一致");
                    } else {
                        notify.onSuccess(0, _response);
                    }
                } else {
                    if (_response.isCarAidPack()) {
                        notify.onError(0, _response.getError());
                    } else {
                        notify.onSuccess(0, _response);
                    }
                }
            }
        }
    }

    /**
     * Example: a request sent with TypeName "A" and Method "B" passes only if the reply echoes "A"
     * and "B". With no registered request, the check always fails.
     */
    private boolean checkResponse() {
        return (_request != null && _response != null &&
                _request.getAidTypeName().equals(_response.getTypeName()) &&
                _request.getAidMethod().equals(_response.getMethod()));
    }
}
