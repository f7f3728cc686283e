/*
 * Volley POST request to ConstFun.getServerUrl() whose body is one JSON object. TypeName, Method
 * and Token are kept at the top level. Values from setAidParams go into a nested object, which
 * getBody attaches under "Parms" when Volley serializes the request. The reply bytes are decoded
 * to a string and passed to the success listener given at construction. The first constructor
 * pairs with CarAidNetworkListener and registers itself there; the second takes separate success
 * and error listeners.
 */
package com.misara.android.caraidex.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.misara.android.caraidex.app.ConstFun;

import zenvetra.library.common.utils.CommonFun;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CarAidRequest extends Request<String> {
    private static final String s_protocol_charset = "utf-8";
    /**
     * Resolves to "application/json; charset=utf-8".
     */
    private static final String s_Protocol_content_type = String.format("application/json; charset=%s", s_protocol_charset);
    public final static String s_typename = "TypeName";
    public final static String s_method = "Method";
    public final static String s_token = "Token";
    /**
     * The key spelling "Parms" must match the literal used in getBody and in CarAidResponse.
     */
    public final static String s_params = "Parms";
    private static final int _requestType = Request.Method.POST;
    private final Response.Listener<String> _listener;
    private JSONObject _mainObj;
    private JSONObject _subObj;


    public CarAidRequest(CarAidNetworkListener listener) {
        super(_requestType, ConstFun.getServerUrl(), listener);

        _listener = listener;
        _mainObj = new JSONObject();
        _subObj = new JSONObject();
        // 30000 ms timeout with zero retries, so each request is attempted once.
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 0));
        // Lets the listener compare the reply's TypeName and Method with this request.
        listener.setRequest(this);
    }

    public CarAidRequest(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(_requestType, ConstFun.getServerUrl(), errorListener);

        _listener = listener;
        _mainObj = new JSONObject();
        _subObj = new JSONObject();
        // Also zero retries, so the 2f backoff multiplier is never applied.
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 2f));
    }

    @Override
    public String getBodyContentType() {
        return s_Protocol_content_type;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] bs = null;
        try {
            // The nested object is attached here rather than in the constructor, so parameters
            // added at any time before sending are included; repeated calls replace the same key.
            _mainObj.put("Parms", _subObj);

            CommonFun.showDebugMsg("POST->", ConstFun.getServerUrl() + ":" + _mainObj.toString());

            bs = _mainObj.toString().getBytes(s_protocol_charset);
        } catch (UnsupportedEncodingException e) {
            CommonFun.showDebugMsg(true, "Exception", e.getMessage());
        } catch (Exception e) {
            CommonFun.showDebugMsg(true, "Exception", e.getMessage());
        }
        // If serialization throws, bs is still null when it is returned.
        return bs;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String str;
        try {
            // Uses the charset from the Content-Type header; if that charset is unsupported, the
            // platform default is used.
            str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            str = new String(response.data);
        }

        return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Goes to whichever success listener the constructor stored.
        _listener.onResponse(response);
    }

    public void setAidTypeName(String typeName) {
        try {
            _mainObj.put(s_typename,typeName);
        } catch (JSONException e) {
            CommonFun.showDebugMsg(true, "Exception",e.getMessage() + "params="+typeName);
        }
    }

    public String getAidTypeName() {
        String s = "";
        try {
            // s stays "" if the lookup throws.
            s = CommonFun.getString(_mainObj, s_typename);
        } catch (JSONException e) {

        }
        return s;
    }


    public void setAidMethod(String method) {
        try {
            _mainObj.put(s_method,method);
        } catch (JSONException e) {
            CommonFun.showDebugMsg(true, "Exception",e.getMessage() + "params="+method);
        }
    }

    public String getAidMethod() {
        String s = "";
        try {
            s = CommonFun.getString(_mainObj, s_method);
        } catch (JSONException e) {

        }
        return s;
    }

    public void setAidToken(String token) {
        try {
            _mainObj.put(s_token, token);
        } catch (JSONException e) {
            CommonFun.showDebugMsg(true, "Exception",e.getMessage() + "params="+token);
        }
    }

    public String getAidToken() {
        String s = "";
        try {
            s = CommonFun.getString(_mainObj, s_token);
        } catch (JSONException e) {

        }
        return s;
    }

    /**
     * Writes into the nested "Parms" object; reusing a key overwrites its earlier value.
     */
    public void setAidParams(String key,Object value) {
        try {
            _subObj.put(key, value);
        } catch (JSONException e) {
            CommonFun.showDebugMsg(true, "Exception",e.getMessage() + "params:" + key + " " + value);
        }
    }

    /**
     * Returns only the nested parameters, not the whole body.
     */
    public String getAidParams(){
        return _subObj.toString();
    }

    @Override
    public String toString() {
        // The "Parms" key appears here only after getBody has run once.
        return _mainObj.toString();
    }

    /**
     * Case-sensitive exact match against the stored Method.
     */
    public boolean checkMethod(String name){
        return getAidMethod().equals(name);
    }
}
