/*
 * Facts about the device that the tracking bodies send.
 */
package com.solvefen.sdk.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class DeviceInfo {

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns the Wi-Fi MAC address, or "" when it can't be read.
	 */
	public static String getMACAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			return info.getMacAddress();
		} catch (Exception ex) {
			return "";
		}
	}
}
