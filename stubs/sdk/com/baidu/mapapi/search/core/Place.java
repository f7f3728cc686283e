// Stand-in data for the Baidu search SDK (not one of its classes): the small place list the search
// stand-ins answer from, and the hand-off of their results to the main thread.
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public final class Place {
	private static final String[] DATA = {
		// name|city|district|address|latitude|longitude
		"上海虹桥国际机场|上海市|长宁区|上海市长宁区虹桥路2550号|31.1979|121.3363",
		"上海浦东国际机场|上海市|浦东新区|上海市浦东新区启航路900号|31.1443|121.8083",
		"上海虹桥站|上海市|闵行区|上海市闵行区申贵路1500号|31.1942|121.3201",
		"上海站|上海市|静安区|上海市静安区秣陵路303号|31.2497|121.4560",
		"上海南站|上海市|徐汇区|上海市徐汇区沪闵路9001号|31.1547|121.4302",
		"东方明珠广播电视塔|上海市|浦东新区|上海市浦东新区世纪大道1号|31.2397|121.4998",
		"上海中心大厦|上海市|浦东新区|上海市浦东新区银城中路501号|31.2335|121.5056",
		"外滩|上海市|黄浦区|上海市黄浦区中山东一路|31.2400|121.4900",
		"人民广场|上海市|黄浦区|上海市黄浦区人民大道|31.2317|121.4726",
		"南京东路步行街|上海市|黄浦区|上海市黄浦区南京东路|31.2355|121.4800",
		"豫园|上海市|黄浦区|上海市黄浦区安仁街218号|31.2272|121.4921",
		"徐家汇|上海市|徐汇区|上海市徐汇区漕溪北路|31.1950|121.4370",
		"静安寺|上海市|静安区|上海市静安区南京西路1686号|31.2235|121.4453",
		"上海体育场|上海市|徐汇区|上海市徐汇区天钥桥路666号|31.1830|121.4375",
		"五角场|上海市|杨浦区|上海市杨浦区淞沪路|31.2990|121.5140",
		"世纪公园|上海市|浦东新区|上海市浦东新区锦绣路1001号|31.2160|121.5510",
		"上海迪士尼度假区|上海市|浦东新区|上海市浦东新区申迪西路753号|31.1440|121.6570",
		"中山公园|上海市|长宁区|上海市长宁区长宁路780号|31.2215|121.4165",
		"北京首都国际机场|北京市|顺义区|北京市顺义区首都机场路|40.0799|116.6031",
		"北京大兴国际机场|北京市|大兴区|北京市大兴区大兴机场路|39.5098|116.4105",
		"北京站|北京市|东城区|北京市东城区毛家湾胡同甲13号|39.9029|116.4270",
		"北京西站|北京市|丰台区|北京市丰台区莲花池东路118号|39.8950|116.3220",
		"北京南站|北京市|丰台区|北京市丰台区永外大街车站路12号|39.8652|116.3786",
		"天安门广场|北京市|东城区|北京市东城区东长安街|39.9055|116.3976",
		"故宫博物院|北京市|东城区|北京市东城区景山前街4号|39.9163|116.3972",
		"王府井大街|北京市|东城区|北京市东城区王府井大街|39.9110|116.4105",
		"国家体育场|北京市|朝阳区|北京市朝阳区国家体育场南路1号|39.9929|116.3965",
		"三里屯|北京市|朝阳区|北京市朝阳区三里屯路|39.9365|116.4550",
		"国贸|北京市|朝阳区|北京市朝阳区建国门外大街1号|39.9087|116.4590",
		"望京|北京市|朝阳区|北京市朝阳区望京街|39.9960|116.4700",
		"中关村|北京市|海淀区|北京市海淀区中关村大街|39.9830|116.3160",
		"颐和园|北京市|海淀区|北京市海淀区新建宫门路19号|39.9999|116.2755",
		"北京大学|北京市|海淀区|北京市海淀区颐和园路5号|39.9869|116.3059",
		"清华大学|北京市|海淀区|北京市海淀区双清路30号|40.0000|116.3264",
		"西单|北京市|西城区|北京市西城区西单北大街|39.9070|116.3740",
		"天坛公园|北京市|东城区|北京市东城区天坛东里甲1号|39.8822|116.4066",
	};
	private static final List<Place> ALL = new ArrayList<Place>();
	static {
		for (String row : DATA) {
			String[] f = row.split("\\|");
			ALL.add(new Place(f[0], f[1], f[2], f[3], new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]))));
		}
	}

	public final String name, city, district, address;
	public final LatLng pt;

	private Place(String name, String city, String district, String address, LatLng pt) {
		this.name = name;
		this.city = city;
		this.district = district;
		this.address = address;
		this.pt = pt;
	}

	/** An empty or null city matches every city; "上海" matches "上海市". */
	private boolean inCity(String c) {
		return c == null || c.length() == 0 || city.startsWith(c.replace("市", ""));
	}

	/** Places in the city whose name contains the keyword, within radius metres of center if one is given. */
	public static List<Place> search(String city, String keyword, LatLng center, int radius) {
		List<Place> found = new ArrayList<Place>();
		for (Place p : ALL) {
			if (p.inCity(city) && keyword != null && keyword.length() > 0 && p.name.contains(keyword)
					&& (center == null || DistanceUtil.getDistance(center, p.pt) <= radius))
				found.add(p);
		}
		return found;
	}

	/** The first place in the city whose name or address contains the text, or whose name the text contains; else null. */
	public static Place find(String city, String text) {
		if (text == null || text.length() == 0) return null;
		for (Place p : ALL) {
			if (p.inCity(city) && (p.name.contains(text) || p.address.contains(text) || text.contains(p.name)))
				return p;
		}
		return null;
	}

	public static Place nearest(LatLng pt) {
		Place best = null;
		for (Place p : ALL) {
			if (best == null || DistanceUtil.getDistance(pt, p.pt) < DistanceUtil.getDistance(pt, best.pt))
				best = p;
		}
		return best;
	}

	/** Results reach the listeners later, on the main thread, as from a server. */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
