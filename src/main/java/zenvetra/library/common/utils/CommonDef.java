/*
 * Holds the shared switch that CommonFun.showDebugMsg(tag, msg) reads to turn debug logging on or
 * off.
 */
package zenvetra.library.common.utils;

public class CommonDef
{
	public static boolean s_debug = true; //开启Debug日志
}
