// Stand-in for the Baidu search SDK's DistrictResult: the app only passes it on; this stand-in never sends one.
package com.baidu.mapapi.search.district;

public class DistrictResult {
}
