/*
 * Checks whether a newer app version exists, downloads the APK itself over HttpURLConnection on a
 * background thread, and then opens the system installer. autoUpdate asks through a dialog first,
 * while autoDownload starts at once; both call setNotify and then downloadApk. The download thread
 * writes the shared progress field and reports its state through a Handler to the thread that
 * created this object. A second thread reads progress and refreshes a custom notification each
 * second until progress reaches 99 or a failure is flagged. The Handler is created during
 * construction, so the object must be built on a thread with a Looper, normally the main thread.
 */
package zenvetra.library.common.network;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RemoteViews;

import zenvetra.library.common.R;
import zenvetra.library.common.base.BaseApplication;
import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.SysServiceUtils;
import zenvetra.library.common.utils.struct.StorageInfo;
import zenvetra.library.common.utils.struct.SysVersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

/**
 * 
 * 应用程序更新管理器
 * 
 */
@SuppressWarnings("deprecation")
public class AppUpdateManager {

	/** 下载失败提示文字 */
	public static final String s_downErrorText = "下载失败";
	/** 正在下载提示文字 */
	public static final String s_downText = "正在下载…";

	/** 记录在sdcard中的下载文件地址 */
	private File apkFile;
	/** 记录在sdcard中的下载文件 */
	private String appName = "temp.apk";
	/** apk存放sdcard位置 */
	private String appPath = "Download";
	/** RootActivity */
	private FragmentActivity rootActivity;
	/** 更新的版本信息 */
	private SysVersionInfo versionInfo;
	/** 下载文件线程 */
	private Thread downLoadThread;
	/** 更新画面用的notification */
	private NotificationManager notificationManager;
	/** 更新进度 */
	private int progress;
	/** 标示强制更新要退出及单纯更新 */
	private boolean exitApp = false;
	/** 更新 退出提示框 */
	private MessageDlgFragment hintDlg;
	/** 通知标题 */
	private String title = "下载器";
	/** 通知内容 */
	private String description = "新版本下载";
	/** 中断标志，默认是继续传送*/
	private boolean interceptFlag = false;
	/** 下载失败标志，默认是成功的*/
	private boolean downFailure;
	/** 当前app的logo图片*/
	private int logoRes;
	
	
	/** 正在下载 */
	private final int s_downloading = 1;
	/** 下载完成 */
	private final int s_downOver = 2;
	/** 下载出错 */
	private final int s_downError = 3;
	/** 没sdcard */
	private final int s_sdcardError = 4;
	/** 下载apk文件 */
	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			try {
				// Runs on downLoadThread; every outcome is reported through _handler rather than
				// handled here.
				URL url = new URL(versionInfo.getUpdateUrl());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// This may be -1 when the server sends no length; progress then stays at 0 until
				// the end.
				int length = conn.getContentLength();

				// The file is resolved only after connecting; a null file means there is no SD
				// card and ends with s_sdcardError.
				apkFile = getDownloadFile();
				if (apkFile != null) {
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						// Example: for a 2048-byte file, after the first full 1024-byte read count
						// is 1024 and progress becomes 50.
						count += numread;
						// 得到进度条
						progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						// 更新进度
						_handler.sendEmptyMessage(s_downloading);
						// A read of -1 marks the end of the stream. Progress is forced to 100 so
						// the notification thread leaves its loop, and s_downOver starts the
						// installer.
						if (numread <= 0) {
							// 下载完成通知安装
							progress = 100;
							_handler.sendEmptyMessage(s_downOver);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!interceptFlag);// 点击取消就停止下载.
					// Reached at the end of the stream, or when interceptFlag ends the loop after
					// a write.
					fos.close();
					is.close();
				} else {
					_handler.sendEmptyMessage(s_sdcardError);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				_handler.sendEmptyMessage(s_downError);
			} catch (IOException e) {
				e.printStackTrace();
				_handler.sendEmptyMessage(s_downError);
			}
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param fileName 下载后文件名称
	 * @param activity FragmentActivity
	 * @param versionInfo SysVersionInfo
	 */
	public AppUpdateManager(String fileName, FragmentActivity activity,
			SysVersionInfo versionInfo) {
		this.appName = fileName;
		this.rootActivity = activity;
		this.versionInfo = versionInfo;
		// This is the notification icon until setAppLogo replaces it.
		this.logoRes = R.drawable.icon_download_small;
		this.notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	/**
	 * 设置app标志的图片资源ID
	 * 
	 * @param resID 图片资源ID
	 */
	public void setAppLogo(int resID){
		this.logoRes = resID;
	}
	/**
	 * 设置通知标题
	 * 
	 * @param titile 
	 */
	public void setNotifyTitle(String titile){
	}
	/**
	 * 设置通知描述
	 * 
	 * @param description 
	 */
	public void setNotifyDescription(String description){
		this.description = description;
	}

	/**
	 * 自动更新(有更新的情况下自动下载)
	 */
	public void autoDownload() {
		boolean needUpdate = false;
		// Same rule as autoUpdate: only a strictly higher update code starts the download. A
		// forced update only sets exitApp here.
		if (versionInfo.getUpdateCode() > versionInfo.getAppCode()) {
			needUpdate = true;
			// 强制更新退出
			if (versionInfo.isUpdateForce()) {
				exitApp = true;
			}
		}
		// 需要更新的情况
		if (needUpdate) {
			 // Builds the notification before the download thread starts, while progress is still
			 // low enough for setNotify to act.
			 setNotify(logoRes, title, null);
			 downloadApk();
		}
	}

	/**
	 * 自动更新,这个函数会自己判断显示更新提示框
	 */
	public void autoUpdate() {
		boolean needUpdate = false;
		if (versionInfo.getUpdateCode() > versionInfo.getAppCode()) {
			needUpdate = true;
			// 强制更新退出
			if (versionInfo.isUpdateForce()) {
				exitApp = true;
			}
		}
		// 需要更新的情况
		if (needUpdate) {
			// 显示更新提示框
			showMessageDlg();
		}
	}

	/**
	 * 显示更新提示对话框
	 */
	private void showMessageDlg() {
		if (hintDlg == null) {
			hintDlg = new MessageDlgFragment();
		}
		hintDlg.setOkLinstener(okListener);
		hintDlg.setCancelLinstener(_cancelListener);

		String contentStr;
		String tempStr;
		// 强制更新
		if (exitApp) {
			contentStr = "强制更新,如果不更新则退出程序";
			contentStr += "\n当前版本:";
			contentStr += versionInfo.getAppVersion();
			contentStr += "\n更新版本:";
			contentStr += versionInfo.getUpdateVersion();
			contentStr += "\n文件大小:";
			contentStr += versionInfo.getUpdateSize();
			contentStr += "M" + "\n更新内容:\n";
			contentStr += versionInfo.getUpdateInfo();
			hintDlg.setContent(contentStr);
			hintDlg.setTitle("强制更新");
			hintDlg.setCancelButtonText("退出");
			hintDlg.setCancelable(false);
		} else {
			contentStr = "有新版本了,建议更新到最新版";
			contentStr += "\n当前版本:";
			contentStr += versionInfo.getAppVersion();
			contentStr += "\n更新版本:";
			contentStr += versionInfo.getUpdateVersion();
			contentStr += "\n文件大小:";
			contentStr += versionInfo.getUpdateSize();
			contentStr += "M" + "\n更新内容:\n";
			contentStr += versionInfo.getUpdateInfo();
			hintDlg.setContent(contentStr);
			tempStr = "更新程序";
			hintDlg.setTitle(tempStr);
			hintDlg.setCancelButtonText("不更新");
		}
		tempStr = "更新";
		hintDlg.setOkButtonText(tempStr);
		hintDlg.show(rootActivity.getSupportFragmentManager(), "callservicedlg");
	}

	/**
	 * 提示通知
	 * 
	 * @param iconId 图标ID
	 * @param text 显示字符串
	 * @param intent 未使用
	 */
	private void setNotify(int iconId, String text, Intent intent) {
		// Nothing is shown once progress is 99 or more, for example when this is called again
		// after a finished download.
		if (progress < 99) {
			Intent intent1 = new Intent();
			PendingIntent appIntent = PendingIntent.getActivity(rootActivity,
					0, intent1, 0);
			final Notification notification = new Notification();
			notification.icon = iconId;
			notification.tickerText = text;
			// 填充到这里生效
			final RemoteViews contentView = new RemoteViews(rootActivity.getPackageName(),
					R.layout.item_appupdate_notify);
			contentView.setProgressBar(R.id.itemappupdate_progressbar, 100, progress,
					false);
			notification.contentView = contentView;
			notification.contentIntent = appIntent;
			// 更新通知
			notificationManager.notify(R.layout.item_appupdate_notify, notification);
			// 更新进度
			Thread th = new Thread() {
				public void run() {
					// Polls the shared state once a second. The loop ends when progress reaches 99
					// or a failure is reported, so it also ends when a completed download sets
					// progress to 100.
					while (progress < 99 && !downFailure) {
						contentView.setTextViewText(R.id.itemappupdate_text_content,
								description);
						contentView.setTextViewText(R.id.itemappupdate_text_progress,
								progress + "%");
						contentView.setProgressBar(R.id.itemappupdate_progressbar,
								100, progress, false);
						notificationManager.notify(R.layout.item_appupdate_notify,
								notification);
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// On failure, the notification stays up with the error text; on success, all
					// of this app's notifications are removed.
					if(downFailure){
						contentView.setTextViewText(R.id.itemappupdate_text_content,
								s_downErrorText);
						notificationManager.notify(R.layout.item_appupdate_notify,
								notification);
					}else{
						notificationManager.cancelAll();
					}
					
				}
			};
			th.start();
		}
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// Each call starts a new thread running mdownApkRunnable.
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 更新apk文件
	 */
	private void updateApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Points the installer at the file resolved by getDownloadFile, which may have been
		// renamed there.
		intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
				"application/vnd.android.package-archive");
		rootActivity.startActivity(intent);
	}

	/**
	 * 消息处理
	 * 
	 * @param msg Message
	 */
	private void handleMessage(Message msg) {
		// Runs on the Handler's thread. s_downloading falls to the default case because the
		// notification thread reads progress directly.
		switch (msg.what) {
		// 下载完成
		case s_downOver:
			updateApk();
			break;
		// 下载出错
		case s_downError:
			// Setting this flag stops the notification thread and leaves its error text visible.
			downFailure = true;
			break;
		// 没sdcard
		case s_sdcardError:
			downFailure = true;
			CommonFun.showHintMsg(rootActivity, "SD卡已满或者无SD卡");
			break;
		default:
			break;
		}
	}

	/** 确认监听 */
	private OnClickListener okListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 隐藏正在显示的提示框
			if (hintDlg != null && hintDlg.isResumed()) {
				hintDlg.dismiss();
			}

			// Disabling the button stops a second tap from starting another download.
			v.setEnabled(false);
			setNotify(logoRes, title, null);
			downloadApk();
		}
	};

	/** 取消监听 */
	private OnClickListener _cancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 隐藏正在显示的提示框
			if (hintDlg != null && hintDlg.isResumed()) {
				hintDlg.dismiss();
			}

			// 取消退出
			if (exitApp) {
				rootActivity.finish();
				BaseApplication app = (BaseApplication) rootActivity.getApplication();
				app.exitApp();
			}

		}
	};

	/**
	 * The Handler forwards each message to the outer handleMessage, so the switch there can use
	 * the instance fields.
	 */
	@SuppressLint("HandlerLeak")
	private Handler _handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			AppUpdateManager.this.handleMessage(msg);
		}

	};

	/**
	 * 获取下载的文件(没有SD卡时返回null)
	 * 
	 * @return 下载的文件
	 */
	private File getDownloadFile() {
		File f = null;
		StorageInfo info = SysServiceUtils.getStorageInfo(rootActivity);

		// Without an SD card, f stays null and the runnable reports s_sdcardError.
		if (info.haveSD()) {
			File file = new File(info.getSDPath() + "/" + appPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			f = new File(info.getSDPath() + "/" + appPath + "/" + appName);
			if (f.exists()) {
				if (f.isFile()) {
					f.delete();
					// If deletion fails, appName becomes the current time in milliseconds plus
					// ".apk". The field keeps that name for later downloads and for updateApk.
					if (f.exists()) {
						// 删除失败，换一个文件名
						appName = Calendar.getInstance().getTimeInMillis() + ".apk";
						f = new File(info.getSDPath() + "/" + appPath + "/"
								+ appName);
					}
				}
			}
		}

		return f;
	}
}
