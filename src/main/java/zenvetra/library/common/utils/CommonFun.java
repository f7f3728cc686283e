/*
 * Static helpers for debug logging, toast hints, dp and pixel conversion, a double-back exit
 * check, great-circle distance, cache cleanup, a mobile number prefix test and null-tolerant
 * JSONObject reads. Every method keeps no state except exitApp_doubleBack, which stores the
 * previous press time in a static field shared by every caller.
 */
package zenvetra.library.common.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFun 
{
	//调试Log打印输出
	@Deprecated
	public static void showDebugMsg(boolean isDebug, String tag, String msg)
	{
		if(isDebug)
		{
			 // Frame 3 is taken as the code that called showDebugMsg, so the log shows that
			 // caller's file, method and line. Calling through another wrapper would report the
			 // wrapper instead.
			 StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
			 String logmsg = String.format(Locale.getDefault(),"%s %s:%d ",stackTraceElement.getFileName(),
																		stackTraceElement.getMethodName(),
																		stackTraceElement.getLineNumber());
			 Log.d(StringUtils.isNullOrEmpty(tag) ? "DebugMsg" : tag, logmsg + msg);
		}
	}
	
	//调试Log打印输出
	@Deprecated
	public static void showDebugMsg(String tag, String msg)
	{
		// Same as the overload above, except that the switch comes from the global
		// CommonDef.s_debug.
		if(CommonDef.s_debug)
		{
			 StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
			 String logmsg = String.format(Locale.getDefault(), "%s %s:%d ",stackTraceElement.getFileName(),
					 													 stackTraceElement.getMethodName(),
					 													 stackTraceElement.getLineNumber());
			 Log.d(StringUtils.isNullOrEmpty(tag) ? "DebugMsg" : tag, logmsg + msg);
		}
	}
	
	public static void showHintMsg(Context context,String message)
	{		
		if(!StringUtils.isNullOrEmpty(message) && context != null)
		{
			Toast.makeText(context, message,Toast.LENGTH_LONG).show();
		}
	}
	
	public static void showHintMsg(Context context,String message,boolean isShort)
	{		
		if(!StringUtils.isNullOrEmpty(message) && context != null)
		{
			if(isShort)
				Toast.makeText(context, message,Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, message,Toast.LENGTH_LONG).show();
		}
	}
	
	public static int dip2px(Context context, float dpValue) 
	{
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: at density
        // 1.5, 11dp is 16.5 + 0.5 = 17.0, so the result is 17.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
	
	public static int px2dip(Context context, float pxValue)
	{
		// Same rounding in reverse: at density 1.5, 31px is 20.67 + 0.5 = 21.17, so the result is
		// 21.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	// 定义全局变量
	private static long firstClick = 0;
	/**
	 * firstClick starts at 0, so the very first press always falls outside this window.
	 */
	private final static int s_exitApp_time = 1000; // 1000毫秒内算作双连击

	/**
	 * 双击返回键退出
	 * @return <font color=red>布尔值</font>，<br />
	 * true：可以退出<br />
	 * false：双击退出间隔时间太长，不可退出
	 */
	public static boolean exitApp_doubleBack(Context context,String message) 
	{
		long nowClick = Calendar.getInstance().getTimeInMillis();
		// A press more than 1000 ms after the stored one restarts the window, shows the hint and
		// returns false. For example, presses at t=5000 and t=5600 give false and then true. The
		// stored time is not reset on true, so a third press at t=5900 also returns true.
		if (nowClick - firstClick > s_exitApp_time) 
		{
			firstClick = nowClick;

			// A null message skips the hint, and showHintMsg drops an empty one.
			if (message != null) 
			{
				showHintMsg(context,message);
			}

			return false;
		} 
		else 
		{
			return true;
		}
	}
	
	//=====================================================================================================
	
	private static final double s_earthRadius = 6378.137; //地球半径

	private static double rad(double d)//角度转弧度公式
	{
		return Math.PI * d / 180.0;
	}	
	
	/**
	 * 返回值使用(int)强转 
	 * lat 纬度
	 * lng 经度
	 */
	public static int getDistanceFromCoordinate(double lat1, double lng1, double lat2, double lng2) 
	{
	    double radLat1 = rad(lat1);
	    double radLat2 = rad(lat2);
	    double a = radLat1 - radLat2;
	    double b = rad(lng1) - rad(lng2);

	    // Haversine formula: gives the central angle in radians between the two points.
	    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
	     Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
	    
	    // s_earthRadius is in kilometres, so multiplying by it turns the angle into a distance in
	    // kilometres.
	    s = s * s_earthRadius;
	    // Math.round returns a long and the division is integer division, so only whole kilometres
	    // remain: 12.34567 becomes 123457 and then 12.
	    s = Math.round(s * 10000) / 10000;
	    return (int) s;
	}
	
	//清理缓存文件
    public static void clearCacheFile(Context context)
    {
    	 File file = context.getCacheDir();
         
         if(file != null && file.exists() && file.isDirectory())
         {
             // Only two levels are deleted: entries directly in the cache directory and files
             // inside its subdirectories. delete() returns false for a directory that still holds
             // anything, and its results are ignored.
             for(File f : file.listFiles())
             {
            	 if(f.isDirectory())
                 {
            		 for (File sf : f.listFiles()) 
                	 {
            			 sf.delete();
    				}
                 }
            	 f.delete();
             }
         }
    }
    
    
    public static Boolean isMobileNo(String mobileNo) 
    {
    	String header[] = new String[3];
    	header[0] = "13";
    	header[1] = "15";
    	header[2] = "18";
    	
    	// mobileNo must not be null. Any 11-character string starting with 13, 15 or 18 passes,
    	// with no check that the rest are digits.
    	if (mobileNo.length() == 11) 
    	{
			String first_two = mobileNo.substring(0, 2); // 取从0到2的那段字符串
			
			for (String h : header) 
			{
				if (first_two.equals(h)) 
				{
					return true;
				}
			}
		}    	
    	return false;
    }
    //=====================================================================================================
    
    public static boolean getBoolean(JSONObject json,String key) throws JSONException
    {
    	// isNull is true for a missing key or a JSON null, and either case gives the default. A
    	// present value that cannot be coerced still throws JSONException, and the same rule holds
    	// for each getter below.
    	return (json.isNull(key)) ? false : json.getBoolean(key);
    }
    
    public static boolean getBoolean(JSONObject json,String key,boolean defultVal) throws JSONException
    {
    	return (!json.isNull(key)) ? json.getBoolean(key) : defultVal;
    }
    
    public static String getString(JSONObject json,String key) throws JSONException
    {
    	return (json.isNull(key)) ? "" : json.getString(key);
    }
    public static String getString(JSONObject json,String key,String defaultVal) throws JSONException
    {
    	// Unlike the other getters, an empty string also counts as missing and yields defaultVal.
    	return (json.isNull(key) || StringUtils.isNullOrEmpty(json.getString(key))) ? defaultVal : json.getString(key);
    }
    
    public static int getInt(JSONObject json,String key) throws JSONException
    {
    	return (json.isNull(key)) ? 0 : json.getInt(key);
    }
    
    public static int getInt(JSONObject json,String key,int defaultVal) throws JSONException
    {
    	return (!json.isNull(key)) ? json.getInt(key) : defaultVal;
    }
    
    public static long getLong(JSONObject json,String key) throws JSONException
    {
    	return (json.isNull(key)) ? 0 : json.getLong(key);
    }
    
    public static long getLong(JSONObject json,String key,long defaultVal) throws JSONException
    {
    	return (!json.isNull(key)) ? json.getLong(key) : defaultVal;
    }
    
    public static double getDouble(JSONObject json,String key) throws JSONException
    {
    	return (json.isNull(key)) ? 0d : json.getDouble(key);
    }
    
    public static double getDouble(JSONObject json,String key,double defaultVal) throws JSONException
    {
    	return (!json.isNull(key)) ? json.getDouble(key) : defaultVal;
    }
    
    //=====================================================================================================
}
