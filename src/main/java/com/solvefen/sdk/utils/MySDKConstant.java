/*
 * Shared settings of the SDK: filled from the bundled game_info.properties or from the server's
 * config (MySDKUtils), from the screen size (GamoSDK.initialize) and from the login (DialogMain).
 */
package com.solvefen.sdk.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is static and mutable and shared by the whole process, so values outlive any one
 * call. Strings and lists start empty and numbers at zero until something sets them.
 */
public class MySDKConstant {

	public static final int FLOATING_RQ_CODE = 5469;

	public static double sdk_version = 1.0;
	public static String platform = "1";

	public static String game_id = "";
	public static String client_id = "";
	public static String client_secret = "";
	public static String service_id = "";
	public static String service_key = "";
	public static String gcm_register_id = "";
	public static String sender_id = "";
	public static String faceapp_id = "";
	public static String providerid = "";
	public static String af_dev_key = "";
	public static String ggservice_email = "";
	public static String gg_client_id = "";
	public static String iap_base64 = "";
	public static List<String> iap_product_ids = new ArrayList<>();
	public static List<String> iap_product_kame = new ArrayList<>();

	public static int status_kame = 0;
	public static String package_name = "";
	public static String intent = "";
	public static String kame_download = "";
	public static String kame_filename = "";

	public static boolean isGuest = false;
	public static String fanpage = "";
	public static String giftpage = "";
	public static String eventpage = "";
	public static String termpage = "";
	public static String policypage = "";
	public static String sdk_language = "";

	/**
	 * Set by DialogMain after a successful login: username gets the server's UserName and
	 * response_userid its UserId.
	 */
	public static String username = "";
	public static String response_userid = "";
	public static String logID = "";
	public static String logOpenURL = "";

	public static int sizeWidth = 0;
	public static int sizeHeight = 0;
}
