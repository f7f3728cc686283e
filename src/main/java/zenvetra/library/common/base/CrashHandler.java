/*
 * Catches uncaught exceptions for the whole process, appends a header line and the stack trace to
 * a file in the app's files directory, then passes the exception to the handler installed before.
 * init must run with a context before any crash, and setFileName must be called before the crash
 * it should apply to.
 */
package zenvetra.library.common.base;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 系统异常日志: 未捕获的异常写入setFileName指定的文件(应用的files目录), 然后交给原来的处理者
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler _instance;
	private Thread.UncaughtExceptionHandler _defaultHandler;
	private Context _context;
	private String _fileName = "crash.txt";

	public static synchronized CrashHandler getInstance() {
		if (_instance == null) {
			_instance = new CrashHandler();
		}
		return _instance;
	}

	public void init(Context context) {
		_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Guards against a second init, which would store this handler as its own predecessor and
		// loop forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// true opens the file in append mode, so each crash is added after the earlier ones.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(_context.getFilesDir(), _fileName), true));
			writer.println("time:" + new Date() + " model:" + Build.MODEL + " sdk:" + Build.VERSION.SDK_INT + " thread:" + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Logger.showDebugMsg(Logger.s_error, "CrashHandler", e.getMessage());
		}
		if (_defaultHandler != null) {
			_defaultHandler.uncaughtException(thread, ex);
		}
	}
}
