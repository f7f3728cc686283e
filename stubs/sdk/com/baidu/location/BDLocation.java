// Stand-in for the Baidu location SDK's BDLocation: one fix with the address found for it.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final float radius;
	private final int locType;
	private final String province, city, district, addrStr;

	public BDLocation(double latitude, double longitude, float radius, int locType,
			String province, String city, String district, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.locType = locType;
		this.province = province;
		this.city = city;
		this.district = district;
		this.addrStr = addrStr;
	}

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public float getRadius() { return radius; }
	/** 61 for a GPS fix, 161 for a network fix: the success codes. */
	public int getLocType() { return locType; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getDistrict() { return district; }
	public String getAddrStr() { return addrStr; }
}
