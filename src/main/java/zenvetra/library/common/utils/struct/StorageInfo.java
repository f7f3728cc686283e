/*
 * Carries storage figures that a caller fills in through setters. These are whether an SD card
 * exists, its path, block size and total and idle block counts, the same three counts for the
 * system partition, and a current path. Every field starts at false, null or 0 until its setter
 * runs.
 */
package zenvetra.library.common.utils.struct;

/**
 * 存储信息: SD卡与系统分区的路径和块数
 */
public class StorageInfo {
	private boolean _haveSD;
	private String _sDPath;
	private long _sDBlockSize;
	private long _sDBlockTotal;
	private long _sDBlockIdle;
	private String _currentPath;
	private long _sysBlockSize;
	private long _sysBlockTotal;
	private long _sysBlockIdle;

	public boolean haveSD() {
		return _haveSD;
	}

	public void setHaveSD(boolean haveSD) {
		_haveSD = haveSD;
	}

	public String getSDPath() {
		return _sDPath;
	}

	public void setSDPath(String sDPath) {
		_sDPath = sDPath;
	}

	public void setSDBlockSize(long sDBlockSize) {
		_sDBlockSize = sDBlockSize;
	}

	public void setSDBlockTotal(long sDBlockTotal) {
		_sDBlockTotal = sDBlockTotal;
	}

	public void setSDBlockIdle(long sDBlockIdle) {
		_sDBlockIdle = sDBlockIdle;
	}

	public String getCurrentPath() {
		return _currentPath;
	}

	public void setCurrentPath(String currentPath) {
		_currentPath = currentPath;
	}

	public void setSysBlockSize(long sysBlockSize) {
		_sysBlockSize = sysBlockSize;
	}

	public void setSysBlockTotal(long sysBlockTotal) {
		_sysBlockTotal = sysBlockTotal;
	}

	public void setSysBlockIdle(long sysBlockIdle) {
		_sysBlockIdle = sysBlockIdle;
	}

}
