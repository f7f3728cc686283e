/*
 * Base activity for subclasses to extend. Before the superclass setup it asks for a window without
 * a title bar, then registers itself in the BaseApplication activity list, and it removes itself
 * from that list in onDestroy, logging each lifecycle step through CommonFun. The _active flag
 * follows onResume and onPause, so it is true only while the activity is in the foreground.
 * Instance helpers focus an EditText, hide the soft keyboard and color regex matches in a
 * TextView, while static helpers query ActivityManager for running services, processes and the top
 * task.
 */
package zenvetra.library.common.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import zenvetra.library.common.utils.CommonFun;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivity extends FragmentActivity{
	protected boolean _active = false;
	
	/**
	 * Set in onCreate by casting getApplication(), so the app's application class must be
	 * BaseApplication or a subclass, or onCreate throws ClassCastException.
	 */
	protected BaseApplication _baseApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before any content is added to the window, so subclasses
		// must not set content before calling super.onCreate.
		super.onCreate(savedInstanceState);
		
		_baseApp = (BaseApplication) getApplication();
		_baseApp.addActivity(this);
		
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onCreate");		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// popActivity calls finish and removes this activity from the application's list; without
		// it the list would keep holding a destroyed activity, which removeAllActivity would later
		// finish again.
		_baseApp.popActivity(this);
		
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onDestory");		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onStop");		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onStart");		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		_active = true;
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onResume");		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		_active = false;
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onPause");		
	}
	
	/**
	 * 指定EditText获取焦点
	 */
	public void setKeyboardFocus(final EditText primaryTextField) { 
    	// The Handler binds to the calling thread's Looper, so call this from the UI thread; after
    	// 100 ms a synthesized ACTION_DOWN then ACTION_UP at (0,0) act as a tap on the field.
    	Handler handler = new Handler(); 
    	handler.postDelayed( 
    		new Runnable(){ 
    			@Override
				public void run(){ 
    				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), 
    						SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0)); 
    				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), 
    						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0)); 
    			} 
			},100 ); 
    }
   
	/**  
	* 隐藏虚拟键盘  
	*/  
	public void hideKeyboard() {  
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (this.getCurrentFocus() != null) {  
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),  
					InputMethodManager.HIDE_NOT_ALWAYS);  
		}  
	}
	
	public FragmentManager getBaseFragmentManager()
	{
		return this.getSupportFragmentManager();
	}
	
	/**
	 * 关键词高亮显示
	 * @param target 需要显示的文字
	 * @param text 需要高亮的关键字(正则表达式)
	 * @param tv 显示的控件
	 */
	public void keywordLight(String target ,String text,int color,TextView tv ){
		SpannableString spannableString = new SpannableString(target);
		// text is compiled as a regular expression, so characters such as "." or "+" act as
		// pattern syntax and an invalid pattern throws PatternSyntaxException; for target "abcabc"
		// and text "bc" the loop adds spans over [1,3) and [4,6).
		Pattern p = Pattern.compile(text);
		Matcher m = p.matcher(target);
		while(m.find()){
			int start = m.start();
			int end = m.end();
			ForegroundColorSpan span = new ForegroundColorSpan(color); 
			// A new span is made for each match because setting the same span object again would
			// move it rather than add a second range; EXCLUSIVE_EXCLUSIVE keeps text inserted at a
			// match's edges uncolored.
			spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(spannableString);
	}
	
	/**
	 * lockScreen.在系统应用里面
	 * @param a
	 */
	public void openLock(BaseActivity a) {   
        Window win = a.getWindow();   
        WindowManager.LayoutParams lp = win.getAttributes();   
        lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;   
    }
	
    /** 判断service是否在运行 */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        if (context == null) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are examined, and the match is on the exact fully
        // qualified class name, so a short name such as "MyService" never matches.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(100);
        if (serviceList.size() == 0) {
            return false;
        }
        boolean bFind = false;
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(serviceClassName) == true) {
                bFind = true;
                break;
            }
        }
        if (bFind == false) {
            return false;
        }

        return true;
    }
	
	/** 判断Application是否在后台运行 */
	public static boolean isAppRunning(Context context, String packageName){
		if(context == null){
			return false;
		}
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		
		for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
			if(appProcess.processName.equals(packageName)){
				// Returns true only when the first process whose name equals packageName has
				// IMPORTANCE_BACKGROUND. Any other importance returns false, and so does no match at all.
				if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND){
					Log.i("\u540e\u53f0", appProcess.processName);
					return true;
				} else{
					Log.i("\u524d\u53f0", appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}
    
	public static String getTopActivityName(Context context) {
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is requested; the value returned is the package name of that
            // task's top activity, not a class name, and a null context yields "".
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
                Log.d("Activity Task List", runningTaskInfo.topActivity.getPackageName());
            }
            String topActivityClassName="";
            if(runningTaskInfos != null){
                ComponentName f=runningTaskInfos.get(0).topActivity;
                // 栈顶Activity所属应用的包名
                topActivityClassName = f.getPackageName();
            }
            return  topActivityClassName;
        }
        return "";
    }
}
