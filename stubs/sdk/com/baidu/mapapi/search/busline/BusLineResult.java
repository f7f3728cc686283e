// Stand-in for the Baidu search SDK's BusLineResult: the app only passes it on; this stand-in never sends one.
package com.baidu.mapapi.search.busline;

public class BusLineResult {
}
