/*
 * Offers an app update when the server's version code is higher than the installed one, and
 * downloads the new APK through the system DownloadManager after the user accepts. autoUpdate
 * decides whether to ask and whether the update is forced, and showMessageDlg builds the prompt.
 * The OK listener queues the download into the public Download folder and registers a broadcast
 * receiver that opens the installer when that download finishes. If queuing throws,
 * AppUpdateManager downloads the file itself instead. onDestory unregisters a receiver that is
 * still pending.
 */
package zenvetra.library.common.network;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;

import zenvetra.library.common.base.BaseApplication;
import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.SysServiceUtils;
import zenvetra.library.common.utils.struct.StorageInfo;
import zenvetra.library.common.utils.struct.SysVersionInfo;

import java.io.File;

/**
 * 
 * 下载Apk文件(优先利用DownloadManager,入队失败时调用{@link AppUpdateManager}进行下载)
 * 
 */
@SuppressLint("NewApi")
public class AppDownload {

	/** 记录在sdcard中的下载文件地址 */
	private String appName = "temp.apk";
	/** apk存放sdcard位置 */
	private String appPath = "Download";
	/** RootActivity */
	private FragmentActivity rootActivity;
	/** 下载器 */
	private DownloadManager downloadMgr;
	/** 更新的版本信息 */
	private SysVersionInfo versionInfo;
	/** 下载标题 */
	private String title = "下载器";
	/** 下载描述 */
	private String description = "新版本下载";
	/** 下载ID */
	private long downID = -1;
	/** 标示强制更新要退出及单纯更新 */
	private boolean exitApp = false;
	/** 下载完成的广播接收器 */
	private BroadcastReceiver receiver = null;
	/** 更新 退出提示框 */
	private MessageDlgFragment hintDlg;
	/** app的logo图片资源ID */
	private int logoRes;
	
	/**
	 * 构造函数
	 * 
	 * @param fileName 下载后文件名称
	 * @param activity FragmentActivity
	 * @param versionInfo SysVersionInfo
	 */
	public AppDownload(String fileName,FragmentActivity activity,SysVersionInfo versionInfo) {
		// fileName becomes the file name inside the public Download directory, and the same name
		// is passed to the fallback downloader.
		this.appName = fileName;
		this.rootActivity = activity;
		this.versionInfo = versionInfo;
	}
	/**
	 * 设置通知标题
	 * 
	 * @param titile 
	 */
	public void SetNotifyTitle(String titile){
	}
	/**
	 * 设置通知描述
	 * 
	 * @param description 
	 */
	public void setNotifyDescription(String description){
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
	 * 自动更新,这个函数会自己判断显示更新提示框
	 */
	public void autoUpdate() {
		boolean needUpdate = false;
		// Only a strictly higher update code brings up the prompt; equal codes do nothing. A
		// forced update also makes Cancel quit the app.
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
		// The dialog object is reused across calls; its listeners and text are set again each
		// time.
		if (hintDlg == null) {
			hintDlg = new MessageDlgFragment();
		}
		hintDlg.setOkLinstener(okListener);
		hintDlg.setCancelLinstener(cancelListener);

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
			// A forced prompt cannot be dismissed with back or an outside touch, so the user must
			// choose between update and exit.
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
		// Uses the same dialog tag as the prompt in AppUpdateManager.
		hintDlg.show(rootActivity.getSupportFragmentManager(), "callservicedlg");
	}	
	/**
	 * 销毁函数(onDestroy()中请优先调用这个函数)
	 */
	public void onDestory(){
		// Clearing the field turns a second call into a no-op; the completion receiver also calls
		// this to unregister itself once its download finishes.
		if(receiver != null){
			rootActivity.unregisterReceiver(receiver);
			receiver = null;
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
			// Disabling the button stops a second tap from queuing another download.
			v.setEnabled(false);	
			//创建下载任务  
			downloadMgr = (DownloadManager) rootActivity.getSystemService(Context.DOWNLOAD_SERVICE);
			Request request = new Request(Uri.parse(versionInfo.getUpdateUrl()));
			// 删除以前的文件
			StorageInfo info = SysServiceUtils.getStorageInfo(rootActivity);
			// Creates the Download folder if needed and deletes an old file of the same name.
			// Without an SD card nothing is prepared here, but the request is still queued.
			if (info.haveSD()) {
				File file = new File(info.getSDPath() + "/" + appPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				file = new File(info.getSDPath() + "/" + appPath + "/" + appName);
				if (file.exists()) {
					if (file.isFile()) {
						file.delete();
					}				
				}
			}
			//设置下载信息及下载的网络类型
			request.setTitle(title);  
	        request.setDescription(description);  
	        // The directory and file name match those in the cleanup above, so the file deleted
	        // there is the one being replaced.
	        request.setDestinationInExternalPublicDir(appPath,appName);  
	        // Both mobile and Wi-Fi networks are allowed, so the download does not wait for Wi-Fi.
	        request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);	       
	        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	        //开始下载  
	        try{
	        	// The receiver compares the returned ID against each completion broadcast.
	        	downID = downloadMgr.enqueue(request);
	        }catch(Exception e){
	        	//DownloadManager不可用时使用原来的更新方式
	        	AppUpdateManager update = new AppUpdateManager(appName, rootActivity,versionInfo);
	        	update.setNotifyTitle(title);
	        	update.setNotifyDescription(description);
	        	update.setAppLogo(logoRes);
	        	update.autoDownload();
	        }         
	        // The receiver is created and registered after the try block, so it is also registered
	        // on the fallback path.
	        receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					//下载结束后会发送的广播  
					long ID= intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					// The completion broadcast is sent for every DownloadManager download, so
					// broadcasts for other downloads are filtered out by ID; -1 is the default
					// when the extra is absent.
					if(downID == ID){
						// The receiver unregisters itself first, so one completed download
						// triggers at most one install attempt.
						onDestory();
						try{
							//开始安装
							DownloadManager.Query query = new DownloadManager.Query().setFilterById(downID);
					        Cursor c = downloadMgr.query(query);
					        c.moveToFirst();
					        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					        String path =c.getString(columnIndex);
					        c.close();
					        path = path.substring(7);
					        File apkfile = new File(path);
					        if (!apkfile.exists()) {
					  			CommonFun.showHintMsg(rootActivity, "未找到下载的文件");
					  		}else{
					  			//打开安装界面
					  			Intent intent2 = new Intent(Intent.ACTION_VIEW);
								intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent2.setDataAndType(Uri.parse("file://" + apkfile.toString()),
										"application/vnd.android.package-archive");
								rootActivity.startActivity(intent2);		    			
					  		}
						}catch(Exception e){
							// Any failure while querying or starting the installer lands here, for
							// example an empty cursor, and the user sees the shared
							// download-failed text.
							CommonFun.showDebugMsg(true, "Exception", e.getMessage());
							CommonFun.showHintMsg(rootActivity, AppUpdateManager.s_downErrorText);
						}
						
					}								
				}
			};
			//向系统广播表示注册该事件
	        rootActivity.registerReceiver(receiver, filter);
		}
	};

	/** 取消监听 */
	private OnClickListener cancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 隐藏正在显示的提示框
			if (hintDlg != null && hintDlg.isResumed()) {
				hintDlg.dismiss();
			}

			// 取消退出
			if (exitApp) {
				// Only a forced update quits the app on cancel; for an optional update, Cancel
				// just closes the dialog.
				rootActivity.finish();
				BaseApplication app = (BaseApplication) rootActivity.getApplication();
				app.exitApp();
			}
		}
	};
}
