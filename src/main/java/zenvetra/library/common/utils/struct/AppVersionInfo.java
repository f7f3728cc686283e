/*
 * Plain holder for app version fields; the constructor starts strings empty and numbers at zero,
 * avoiding nulls.
 */
package zenvetra.library.common.utils.struct;

public class AppVersionInfo {
	
	public String PackageName;
	public String Version;
	public int Code;
	public String AppName;
	public long Size;
	
	public AppVersionInfo() {
		PackageName = "";
		Version = "";
		Code = 0;
		AppName = "";
		Size = 0;
	}
}
