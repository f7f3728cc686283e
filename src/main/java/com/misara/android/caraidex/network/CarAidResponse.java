/*
 * Parses a server reply string into fields. A reply counts as a standard pack when it has Success,
 * Method and TypeName keys. On success the Result text is kept; on failure the Error text is split
 * at '#' and ':' into a code and a description. jsonToObject returns true only when every step
 * completes, and isTokenError and getValidateCode are built on the parsed fields.
 */
package com.misara.android.caraidex.network;

import zenvetra.library.common.utils.CommonFun;

import org.json.JSONObject;

public class CarAidResponse {
    protected boolean _isStdPack;
    protected String  _typeName;
     private String   _ret = "";
     protected String _result = "";
     protected String _error = "";
     protected String _errorCode = "";
     protected String _errorDes = "";
     protected String _params = "";
     protected String _method = "";
     protected boolean _success = false;

    public CarAidResponse(){

    }

    public boolean jsonToObject(String ret){
        boolean result = false;
        // Stored before parsing, so toString shows the raw text even for input that fails to
        // parse.
        _ret = ret;
        try {
            JSONObject jsonObj = new JSONObject(ret);
            if ( jsonObj.has("Success") && jsonObj.has(CarAidRequest.s_method) && jsonObj.has(CarAidRequest.s_typename)){
                _isStdPack = true;
            } else {
                _isStdPack = false;
            }

            // These fields are read whether or not the reply is a standard pack.
            _success = CommonFun.getBoolean(jsonObj, "Success");
            _params = CommonFun.getString(jsonObj, "Parms");
            _typeName = CommonFun.getString(jsonObj, CarAidRequest.s_typename);
            _method = CommonFun.getString(jsonObj, CarAidRequest.s_method);
            if (_success){
               _result = CommonFun.getString(jsonObj, "Result");
            } else {
               _error = CommonFun.getString(jsonObj, "Error");

                // Example: "#0002:expired" gives start 0 and end 5, so the code is "0002" and the
                // description is "expired". If ':' comes before '#', substring throws and the
                // catch returns false.
                int start = _error.indexOf("#");
                int end = _error.indexOf(":");
                if (start == -1 || end == -1 ) {
                    // Returns false while _error stays set, which the listener relies on to report
                    // the error.
                    return result;
                }
                _errorCode = _error.substring(start+1, end);
                _errorDes = _error.substring(end+1);
            }

            result = true;
        } catch (Exception e){
            CommonFun.showDebugMsg(true, "Exception", e.getMessage());
        }
        return result;
    }

    public String getResult(){
        return _result;
    }

    public String getError() {
        return _error;
    }

    public String getErrorCode(){
        return _errorCode;
    }

    public String getErrorDes() {return _errorDes;}

    public boolean getSuccess(){
        return _success;
    }

    public String getParams(){
        return _params;
    }

    public String getMethod(){
        return _method;
    }

    public String getTypeName(){
        return _typeName;
    }

    public boolean isCarAidPack() {
        return _isStdPack;
    }

    public boolean isTokenError(){
        // _errorCode is empty unless a failed reply's Error contained both '#' and ':'.
        return _errorCode.equals("0002");
    }

    /**
     * Result is parsed as a JSON object; s stays null when the reply failed or that parse throws.
     */
    public String getValidateCode(){
        String s = null;
        if (getSuccess()){
            try {
                s = CommonFun.getString(new JSONObject(getResult()), "ValidCode");
            } catch (Exception e) {
                CommonFun.showDebugMsg(true, "Exception", e.getMessage());
            }
        }
        return s;
    }

    @Override
    public String toString() {
        return _ret;
    }
}
