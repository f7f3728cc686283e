// Stand-in for the Baidu search SDK's TransitRouteResult: the app only passes it on; this stand-in never sends one.
package com.baidu.mapapi.search.route;

public class TransitRouteResult {
}
