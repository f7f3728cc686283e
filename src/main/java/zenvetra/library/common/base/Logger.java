/*
 * Wraps android.util.Log with level constants, a global level, a debug switch and a header naming
 * the calling file, method and line. The two-argument showDebugMsg logs at s_logLevel only while
 * s_showDebug is true, while the three-argument one always logs at its given level. Both pass
 * through printLog, which picks the Log method.
 */
package zenvetra.library.common.base;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import zenvetra.library.common.utils.StringUtils;

import java.util.Locale;

/**  
* 日志管理类
*/
public class Logger {
	public static final int s_debug = 1;
	public static final int s_info = 2;
	public static final int s_warn = 3;
	public static final int s_error = 4;

	/** 全局日志级别 */
	public static int s_logLevel = s_debug;
    /** 是否显示调试信息 */
    public static boolean s_showDebug = true;

    /** 弹出框形式显示信息 */
    public static void showHintMsg(Context context, String msg) {
        // The toast appears only for a non-empty message, a non-null context and s_showDebug set
        // to true.
        if( !StringUtils.isNullOrEmpty(msg) && null != context ){
            if (s_showDebug) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /** 指定日志级别输出信息 */
    public static void showDebugMsg(int logLevel, String tag, String msg) {
            // 获取调用者
            StackTraceElement traceElement = Thread.currentThread().getStackTrace()[3];
            // Frame index 3 is taken as the caller, so any extra wrapper between the caller and
            // this line shifts which method the header names; the header looks like "Foo.java
            // bar:42 ".
            String msgHead = String.format(Locale.getDefault(), "%s %s:%d ",
                    traceElement.getFileName(),
                    traceElement.getMethodName(),
                    traceElement.getLineNumber());

            // 日志等级有效性验证
            if (logLevel <= 0 || logLevel > s_error) {
                // 设为错误等级
                logLevel = s_error;
            }
            // By here an out-of-range level such as 0 or 7 has become s_error; a null or empty tag
            // becomes "ExceptionMsg".
            if (StringUtils.isNullOrEmpty(tag)) {
                tag = "ExceptionMsg";
            }
            Logger.printLog(logLevel, tag, msgHead + msg);
    }

    public static void showDebugMsg(String tag, String msg) {
        if (s_showDebug) {
            // 获取调用者
            StackTraceElement traceElement = Thread.currentThread().getStackTrace()[3];
            String msgHead = String.format(Locale.getDefault(), "%s %s:%d ",
                    traceElement.getFileName(),
                    traceElement.getMethodName(),
                    traceElement.getLineNumber());
            if (StringUtils.isNullOrEmpty(tag)) {
                tag = "DebugMsg";
            }
            Logger.printLog(s_logLevel, tag, msgHead + msg);
        }
    }
    /** 使用默认TAG输出信息 */
    public static void showDebugMsg(String msg) {
        Logger.showDebugMsg(null, msg);
    }



    /**
     * Levels 1 to 4 map to Log.d, Log.i, Log.w and Log.e; any other value falls back to Log.d.
     */
    private static void printLog(int logLevel, String tag, String msg) {
        switch (logLevel) {
        case s_debug:
            Log.d(tag, msg);
            break;
        case s_error:
            Log.e(tag, msg);
            break;
        case s_warn:
            Log.w(tag, msg);
            break;
        case s_info:
            Log.i(tag, msg);
            break;        
        default:
            Log.d(tag, msg);
            break;
        }

    }
}
