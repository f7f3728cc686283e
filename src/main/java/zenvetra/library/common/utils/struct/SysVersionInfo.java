/*
 * Bundles the device description, the installed app's version and the server's latest-release
 * details, all set through setters. The two checks at the end compare integer version codes only.
 * needUPdate compares the server's update code with the installed app code, and isUpdateForce
 * compares the minimum supported code with it. Version name strings play no part in either check.
 */
package zenvetra.library.common.utils.struct;

/**
 * 手机和应用的版本信息, 以及服务器上最新版本的更新信息
 */
public class SysVersionInfo {
	private String _phoneType;
	private int _androidSDK;
	private String _androidRelease;
	private int _appCode;
	private String _appVersion;
	private String _appPackName;
	private String _updateInfo;
	private int _updateCode;
	private String _updateUrl;
	private String _updateVersion;
	private double _updateSize;
	private int _minVersion;

	public String getPhoneType() {
		return _phoneType;
	}

	public void setPhoneType(String phoneType) {
		_phoneType = phoneType;
	}

	public int getAndroidSDK() {
		return _androidSDK;
	}

	public void setAndroidSDK(int androidSDK) {
		_androidSDK = androidSDK;
	}

	public String getAndroidRelease() {
		return _androidRelease;
	}

	public void setAndroidRelease(String androidRelease) {
		_androidRelease = androidRelease;
	}

	public int getAppCode() {
		return _appCode;
	}

	public void setAppCode(int appCode) {
		_appCode = appCode;
	}

	public String getAppVersion() {
		return _appVersion;
	}

	public void setAppVersion(String appVersion) {
		_appVersion = appVersion;
	}

	public void setAppPackName(String appPackName) {
		_appPackName = appPackName;
	}

	public String getUpdateInfo() {
		return _updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		_updateInfo = updateInfo;
	}

	public int getUpdateCode() {
		return _updateCode;
	}

	public void setUpdateCode(int updateCode) {
		_updateCode = updateCode;
	}

	public String getUpdateUrl() {
		return _updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		_updateUrl = updateUrl;
	}

	public String getUpdateVersion() {
		return _updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		_updateVersion = updateVersion;
	}

	public double getUpdateSize() {
		return _updateSize;
	}

	public void setUpdateSize(double updateSize) {
		_updateSize = updateSize;
	}

	public void setMinVersion(int minVersion) {
		_minVersion = minVersion;
	}

	/** 服务器上的版本号比当前安装的大时需要更新 */
	public boolean needUPdate() {
		// The test is strictly greater. With appCode 12, an updateCode of 12 gives false and 13
		// gives true. Unset fields are 0, so an object that was never filled never asks for an
		// update.
		return _updateCode > _appCode;
	}

	/** 最低可用版本比当前安装的大时必须更新 */
	public boolean isUpdateForce() {
		// This check is independent of needUPdate: minVersion 15 with appCode 12 gives true even
		// if updateCode was left at 0.
		return _minVersion > _appCode;
	}
}
