/*
 * Keeps a list of live BaseActivity instances, fed by BaseActivity.onCreate and onDestroy, so they
 * can be finished together, and sets up CrashHandler in onCreate.
 */
package zenvetra.library.common.base;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的对象的关系
 * BaseActivity->BaseApplication
 */
public class BaseApplication extends Application {
	/** 系统异常日志 */
	protected CrashHandler _crashHandler;

	/**
	 * Null until onCreate runs, so the activity-list methods must not be called before then.
	 */
	protected List<BaseActivity> mActivityList = null;

	@Override
	public void onCreate() {
		super.onCreate();
		
		mActivityList = new ArrayList<BaseActivity>();

        _crashHandler = CrashHandler.getInstance();
		_crashHandler.init(this);
	}
	
	/** 设置日志文件名称 */
	public void setCrashFileName(String fileName) {
		// Requires onCreate to have run, since _crashHandler is created there.
		_crashHandler.setFileName(fileName);
	}

	/** 向Application中添加Activity */
	public void addActivity(BaseActivity activity) {
		if (activity != null) {
			mActivityList.add(activity);
		}
	}

	/** 清除Application中所有的Activity */
	public void removeAllActivity() {
		// finish only requests closing and leaves entries in the list; each BaseActivity removes
		// itself later through popActivity in its onDestroy.
		for (Activity myActivity : mActivityList) {
			myActivity.finish();
		}
	}

	/** 清除Application中除指定Activity外的其他Activity */
	public void removeOtherActivity(BaseActivity activity) {
		for (Activity myActivity : mActivityList) {
			if (activity != myActivity) {
				myActivity.finish();
			}
		}
	}

	/** Kill程序 */
	public void exitApp() {
		removeAllActivity();
		System.exit(0);
	}

	/** Kill进程 */
	public void killApp() {
		removeAllActivity();
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	/** 弹出指定Activity */
	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			mActivityList.remove(activity);
		}
	}
}
