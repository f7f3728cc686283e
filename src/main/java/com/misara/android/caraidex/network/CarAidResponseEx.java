/*
 * Converts the Result text of a parsed reply into app structures, with one method per kind of
 * server call. Most methods fill a list or object supplied by the caller rather than returning a
 * new one. Each method catches and logs any exception, so a malformed Result leaves the target
 * empty or partly filled. checkMethod lets a caller compare the Method the server echoed before
 * choosing a converter.
 */
package com.misara.android.caraidex.network;

import com.misara.android.caraidex.struct.AreaCarType;
import com.misara.android.caraidex.struct.LocalService;
import com.misara.android.caraidex.struct.Order_DriveInfo;
import com.misara.android.caraidex.struct.Order_UseCarInfo;
import com.misara.android.caraidex.struct.PreferentialMgr;
import com.misara.android.caraidex.struct.UseCarInfo;
import com.misara.android.caraidex.struct.UserInfo;

import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.struct.SysVersionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 扩展类
 *
 */
public class CarAidResponseEx extends CarAidResponse {
    /**
     * Case-sensitive compare against the Method read from the reply.
     */
    public boolean checkMethod(String name) {
        return getMethod().equals(name);
    }


    public String getAppActivityInfo() {
        return getResult();
    }


    /**
     * Builds a new UserInfo from Result on every call.
     */
    public UserInfo login(){
        UserInfo user = new UserInfo();
        user.jsonToObject(getResult());
        return user;
    }


    public void  getCoupons(PreferentialMgr mgr){
        try {
            // Clearing first means a failed init leaves mgr empty or partly filled rather than
            // holding old data.
            mgr.clear();
            String jsonStr = getResult();
            mgr.init(jsonStr);
        } catch (Exception e) {
            CommonFun.showDebugMsg(true, "Exception", e.getMessage());
        }
    }


    public void getAreaServiceByCoordinate(LocalService server) {
        try {
            server.clear();
            server.jsonToObject(getResult());
        } catch (Exception e) {
            CommonFun.showDebugMsg(true, "Exception", e.getMessage());
        }
    }

    /**
     * Merges drivers into list.
     */
    public void getOrderSureDrivers(List<UseCarInfo> list) {
        try {
            // Parsing into a temporary list first means an error partway through the array adds
            // nothing to list.
            List<UseCarInfo>  templist = new ArrayList<UseCarInfo>();
            String jsonStr = getResult();
            JSONArray jsonArr = new JSONArray(jsonStr);
            for (int i=0; i<jsonArr.length();i++){
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                UseCarInfo info = new UseCarInfo();
                info.jsonToObj(jsonObj);
                templist.add(info);
            }


            for ( UseCarInfo info : templist ) {

                boolean found = false;
                // Example: if list holds (D1, A1) and the reply has (D1, A1) and (D1, B2), only
                // (D1, B2) is added. Because list grows during this loop, duplicates within the
                // reply are also added once.
                for (UseCarInfo item : list){
                    if (info.DriverID.equals(item.DriverID) &&
                        info.CarNo.equals(item.CarNo)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    list.add(info);
                }
            }

        } catch (Exception e) {
            CommonFun.showDebugMsg(e.getMessage(), null);
        }
    }

    public void getAirport(LocalService server) {
        try {
            // Replaces the airport list, keeping only each element's Name.
            server._airportList.clear();
            String jsonStr = getResult();
            JSONArray jsonArr =  new JSONArray(jsonStr);

            for (int i=0; i<jsonArr.length(); i++){
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                String name = CommonFun.getString(jsonObj, "Name");
                server._airportList.add(name);
            }
        } catch (Exception e){
            CommonFun.showDebugMsg(null, e.getMessage());
        }
    }

    /**
     * Appends without clearing or removing duplicates; a failure partway keeps the entries added
     * before it.
     */
    public void getUseCarOrderInfo(List<Order_UseCarInfo>  list){
        try {
            String jsonStr = getResult();
            JSONArray jsonArr = new JSONArray(jsonStr);

            for (int i=0; i<jsonArr.length();i++){
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                Order_UseCarInfo info = new Order_UseCarInfo();
                info.jsonToObject(jsonObj);
                list.add(info);
            }
        } catch (Exception e) {
            CommonFun.showDebugMsg(null, e.getMessage());
        }
    }


    /**
     * Same append-only behaviour as getUseCarOrderInfo.
     */
    public void getDriveOrderInfo(List<Order_DriveInfo> list) {
        try {
            String jsonStr = getResult();
            JSONArray jsonArr = new JSONArray(jsonStr);

            for (int i=0; i<jsonArr.length();i++){
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                Order_DriveInfo info = new Order_DriveInfo();
                info.jsonToObject(jsonObj);
                list.add(info);
            }
        } catch (Exception e) {
            CommonFun.showDebugMsg(null, e.getMessage());
        }
    }


    public void getLastAppVersion(SysVersionInfo info){
        try {
            JSONObject jsonObj = new JSONObject(getResult());
            info.setUpdateInfo(CommonFun.getString(jsonObj, "Info")) ;
            info.setUpdateCode(CommonFun.getInt(jsonObj, "BuildNo"));
            info.setUpdateUrl(CommonFun.getString(jsonObj,"Url"));
            info.setUpdateVersion(CommonFun.getString(jsonObj,"Version"));
            info.setUpdateSize(CommonFun.getDouble(jsonObj,"Size"));

            // Example: installed app code 10, BuildNo 12. Forced 0 sets the minimum to 10; any
            // other value sets it to 12.
            if ( CommonFun.getInt(jsonObj,"Forced") == 0) {
               info.setMinVersion(info.getAppCode());
            } else {
                info.setMinVersion(info.getUpdateCode());
            }

        } catch (Exception e) {
            CommonFun.showDebugMsg(true,"Exception", e.getMessage());
        }
    }

    /**
     * Appends one AreaCarType per array element without clearing list first.
     */
    public void getAreaCarType(List<AreaCarType> list){
        try {
            JSONArray jsonArr = new JSONArray(getResult());

            for ( int i=0; i<jsonArr.length(); i++){
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                AreaCarType type = new AreaCarType();
                type.jsonToObj(jsonObj);
                list.add(type);
            }
        } catch (Exception e) {
            CommonFun.showDebugMsg(true,"Exception", e.getMessage());
        }
    }

}
