// Stand-in for the Umeng share SDK's UMServiceFactory.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) { return new UMSocialService(descriptor); }
}
