// Stand-in for the Baidu search SDK's PoiDetailResult: the app only passes it on; this stand-in never sends one.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
