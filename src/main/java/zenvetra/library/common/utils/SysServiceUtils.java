/*
 * Wraps Android system services to report network, SIM, GPS, storage, screen and version state,
 * read contacts, place a call and enable a component. Each method that builds a result returns
 * null when the context is null. Otherwise it queries the service and copies the values into a
 * plain info object from the struct package.
 */
package zenvetra.library.common.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import zenvetra.library.common.utils.struct.ContactInfo;
import zenvetra.library.common.utils.struct.ScreenInfo;
import zenvetra.library.common.utils.struct.SimInfo;
import zenvetra.library.common.utils.struct.StorageInfo;
import zenvetra.library.common.utils.struct.SysVersionInfo;

import java.util.ArrayList;
import java.util.List;

public class SysServiceUtils 
{

	public static boolean isConnect(Context context) 
	{
		boolean ret = false;

		NetworkInfo nwi = getNetWorkState(context);
		if (nwi != null) 
		{
			// Ethernet, Wi-Fi and mobile count as connected, while any other type, including the
			// dummy type, leaves false. Only the active network's type is tested, not whether it
			// is fully connected.
			switch (nwi.getType()) 
			{
			case ConnectivityManager.TYPE_ETHERNET:
				ret = true;
				break;

			case ConnectivityManager.TYPE_WIFI:
				ret = true;
				break;

			case ConnectivityManager.TYPE_MOBILE:
				ret = true;
				break;

			case ConnectivityManager.TYPE_DUMMY: // 实际上已废弃
				break;
			}
		}

		return ret;
	}

	public static NetworkInfo getNetWorkState(Context context) 
	{
		NetworkInfo result = null;

		if (context == null) 
		{
			result = null;
		} 
		else 
		{
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, and isConnect treats
			// that as not connected.
			result = cm.getActiveNetworkInfo();
		}

		return result;
	}

	// ==============================================================================

	public static SimInfo getSimInfo(Context context) 
	{
		SimInfo result = null;

		if (context == null) 
		{
			result = null;
		} 
		else 
		{
			result = new SimInfo();

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Reading the SIM serial number needs the phone-state permission. The description is
			// derived from the state just stored, so setState must come first.
			result.setState(tm.getSimState());
			result.setDescription(getSIMDesc(result));
			result.setKey(tm.getSimSerialNumber());
		}

		return result;
	}

	private static String getSIMDesc(SimInfo simInfo) 
	{
		String result = "";
		// Maps each SIM state to a fixed description, and SIM_STATE_UNKNOWN and any state not
		// listed share the default text.
		switch (simInfo.getState()) 
		{
		case TelephonyManager.SIM_STATE_ABSENT:
			result = "无SIM卡";
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			result = "需要NetworkPIN解锁";// 手机网络锁定
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			result = "需要PIN解锁";// 手机SIM 卡PIN加锁
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			result = "需要PUK解锁";// 手机SIM 卡PUK加锁
			break;
		case TelephonyManager.SIM_STATE_READY:
			result = "SIM正常";
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
		default:
			result = "未知状态";
			break;
		}
		return result;
	}

	// ==============================================================================
	/**
	 * 判断GPS是否打开
	 * 
	 * @return
	 */
	public static boolean isGpsOpen(Context context) 
	{
		if (context == null) 
		{
			return false;
		} 
		else 
		{
			LocationManager locManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// True only when the GPS provider itself is enabled; network location is not
			// considered.
			return locManager
					.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		}
	}

	// ==============================================================================

	public static List<ContactInfo> getContacts(Context context) 
	{
		List<ContactInfo> result = null;

		if (context == null) 
		{
			result = null;
		} 
		else 
		{
			result = new ArrayList<ContactInfo>();

			ContentResolver cr = context.getContentResolver();
			// Contacts come sorted by display name with locale-aware collation, so the result
			// keeps that order.
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					null, null, ContactsContract.Contacts.DISPLAY_NAME
							+ " COLLATE LOCALIZED ASC");
			ContactInfo user = null;

			// An empty cursor skips the loop and yields an empty list, not null.
			if (cur.moveToFirst()) 
			{
				int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
				int displayNameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

				do 
				{
					String contactId = cur.getString(idColumn);
					String disPlayName = cur.getString(displayNameColumn);
					user = new ContactInfo();
					user.setName(disPlayName);
					int phoneCount = cur.getInt(cur
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

					Log.d("username", disPlayName);

					// Contacts without any phone number are skipped and do not appear in the
					// result.
					if (phoneCount > 0) 
					{
						// Selects every phone row of this contact, with the id concatenated into
						// the selection text.
						Cursor phones = cr
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = " + contactId, null, null);

						if (phones.moveToFirst()) 
						{
							do 
							{
								String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

								String phoneType = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

								// Only the first number of type mobile is kept: the contact is
								// added once and break leaves the loop, so the log lines below run
								// only for non-mobile numbers. Contacts that have only other
								// number types never reach the result.
								if (Integer.parseInt(phoneType) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) 
								{
									user.setPhone(phoneNumber);
									result.add(user);
									break;
								}

								Log.d("phoneNumber", phoneNumber);
								Log.d("phoneType", phoneType);
							} while (phones.moveToNext());
						}
						// Each per-contact cursor is closed before moving on to the next contact.
						phones.close();
					}
				} while (cur.moveToNext());
			}
			cur.close();
		}

		return result;
	}

	// ==============================================================================

	/***
	 * 拨打电话
	 * @param context
	 * @param phoneNum
	 */
	public static void jumpToCallApp(Context context, String phoneNum) 
	{
		if (context != null) 
		{
			// ACTION_CALL dials at once without a confirmation screen and needs the CALL_PHONE
			// permission. phoneNum is appended to the tel: scheme as given.
			String action = Intent.ACTION_CALL;
			Intent intent = new Intent(action, Uri.parse("tel:" + phoneNum));
			context.startActivity(intent);
		}
	}

	// ==============================================================================

	/**
	 * 获取存储信息
	 * @return
	 */
	@SuppressLint("NewApi")
	public static StorageInfo getStorageInfo(Context context) 
	{
		StorageInfo result = null;

		if (context == null) 
		{
			result = null;
		} 
		else 
		{
			result = new StorageInfo();

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) 
			{
				result.setHaveSD(true);
			} 
			else 
			{
				result.setHaveSD(false);
			}

			// SD figures are filled only when external storage is mounted; otherwise those fields
			// keep their defaults.
			if (result.haveSD()) 
			{
				result.setSDPath(Environment.getExternalStorageDirectory().getAbsolutePath());
				StatFs statfs = new StatFs(result.getSDPath());
				// From API 18 on, the long getters are used, because older releases offer only the
				// int versions. The values are a block size and block counts, so bytes are size
				// times count.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
				{
					result.setSDBlockSize(statfs.getBlockSizeLong());
					result.setSDBlockTotal(statfs.getBlockCountLong());
					result.setSDBlockIdle(statfs.getAvailableBlocksLong());
				} 
				else 
				{
					result.setSDBlockSize(statfs.getBlockSize());
					result.setSDBlockTotal(statfs.getBlockCount());
					result.setSDBlockIdle(statfs.getAvailableBlocks());
				}
			}

			// The app's data directory is taken as the parent of its cache directory, e.g.
			// /data/data/pkg/cache becomes /data/data/pkg. That directory's file system supplies
			// the internal-storage figures.
			String appPath = context.getCacheDir().getAbsolutePath();
			appPath = appPath.substring(0, appPath.lastIndexOf("/"));

			result.setCurrentPath(appPath);
			StatFs sysstatfs = new StatFs(result.getCurrentPath());
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
			{
				result.setSysBlockSize(sysstatfs.getBlockSizeLong());
				result.setSysBlockTotal(sysstatfs.getBlockCountLong());
				result.setSysBlockIdle(sysstatfs.getAvailableBlocksLong());
			} 
			else 
			{
				result.setSysBlockSize(sysstatfs.getBlockSize());
				result.setSysBlockTotal(sysstatfs.getBlockCount());
				result.setSysBlockIdle(sysstatfs.getAvailableBlocks());
			}
		}

		return result;
	}

	// ==============================================================================

	public static SysVersionInfo getAndroidVersion(Context context) 
	{
		SysVersionInfo info = null;

		if (context == null) 
		{
			info = null;
		} 
		else 
		{
			info = new SysVersionInfo();

			info.setPhoneType(android.os.Build.MODEL);
			info.setAndroidSDK(android.os.Build.VERSION.SDK_INT);
			info.setAndroidRelease(android.os.Build.VERSION.RELEASE);

			try 
			{
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				info.setAppCode(packageInfo.versionCode);
				info.setAppVersion(packageInfo.versionName);
				info.setAppPackName(packageInfo.packageName);
			} catch (PackageManager.NameNotFoundException e) {
				// A missing package is only logged: the device fields are still set and the app
				// fields stay unset.
				Log.e("SysServiceUtils", "getAndroidVersione()" + e.getMessage());
			}
		}

		return info;
	}

	// ==============================================================================

	/*
	 * <activity-alias android:name="CLASSNAME" android:icon="ICO"
	 * android:label="XXXX" android:targetActivity="MainActivity"
	 * android:enabled="true"> <intent-filter> <action
	 * android:name="android.intent.action.MAIN" /> <category
	 * android:name="android.intent.category.LAUNCHER" /> </intent-filter>
	 * </activity-alias>
	 */
	public static void enableComponentIfNeeded(Context context,String componentName) 
	{
		if (context == null) 
		{
			return;
		}
		PackageManager pmManager = context.getPackageManager();
		if (pmManager == null) 
		{
			return;
		}
		// The class name is resolved inside this app's own package, as for an activity-alias like
		// the one sketched above.
		ComponentName cnComponentName = new ComponentName(context.getPackageName(), componentName);
		int status = pmManager.getComponentEnabledSetting(cnComponentName);
		// Writes the setting only when it is not already enabled, so a default state is also
		// replaced by an explicit enable. DONT_KILL_APP keeps the running app alive.
		if (status != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) 
		{
			pmManager.setComponentEnabledSetting(cnComponentName,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		}
	}

	// ==============================================================================

	/**
	 * 获取屏幕分辨率
	 * @param context
	 * @return
	 */
	public static ScreenInfo getScreenSize(Context context) 
	{
		ScreenInfo size = null;

		if (context == null) 
		{
			size = null;
		} 
		else 
		{
			size = new ScreenInfo();
			// Pixel sizes and density come from the display metrics of the context's resources.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			size._width = dm.widthPixels;
			size._height = dm.heightPixels;
			size._dpi = dm.densityDpi;
		}

		return size;
	}
}
