// Stand-in for the Baidu search SDK's ShareUrlResult: the app only passes it on; this stand-in never sends one.
package com.baidu.mapapi.search.share;

public class ShareUrlResult {
}
