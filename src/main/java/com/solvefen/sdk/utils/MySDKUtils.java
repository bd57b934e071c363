/*
 * Static helpers that load the SDK's shared settings into MySDKConstant, either from the bundled
 * game_info.properties or from a server JSON object, and then build JSON request bodies from those
 * fields plus facts about the device. The body builders cover login, register, token refresh,
 * profile, logout, account linking, password recovery and tracking. Device id, access token,
 * username and several flags persist in the app's default SharedPreferences, so getDeviceId and
 * getAccessToken feed every request built later. One of the two loaders should run before any
 * builder, because the builders read client_id, sdk_language, providerid and the product lists
 * straight from MySDKConstant. The remaining helpers cover package info, connectivity, hashing to
 * hex, dp/px conversion and the comma splitter used for product id lists.
 */
package com.solvefen.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.json.JSONObject;

/**
 * Holds no state of its own; every method is static and shares state only through MySDKConstant
 * fields and the default SharedPreferences.
 */
public class MySDKUtils  {

	
	/**
	 * Copies keys one by one from game_info.properties into MySDKConstant. A missing key reads as
	 * an empty value, so the fallbacks below apply to it and every later key is still loaded; a
	 * file that can't be read is printed and leaves the fields as they were.
	 */
	public static void getGameInfoPropeties (Context context) {
		try {
		
			  MySDKPropertyReader propertyReader = new MySDKPropertyReader(context); 
			  Properties properties = propertyReader.getProperties("game_info.properties");
			  
			  MySDKConstant.game_id = properties.getProperty("game_id", "");
			  MySDKConstant.client_id = properties.getProperty("client_id", "");
			  MySDKConstant.client_secret = properties.getProperty("client_secret", "");
			  MySDKConstant.service_id = properties.getProperty("service_id", "");
			  MySDKConstant.service_key = properties.getProperty("service_key", "");
			  MySDKConstant.gcm_register_id = properties.getProperty("notif_id", "");
			  MySDKConstant.faceapp_id = properties.getProperty("faceapp_id", "");
			  MySDKConstant.providerid = properties.getProperty("providerid", "");
			  MySDKConstant.af_dev_key = properties.getProperty("af_dev_key", "");
			  MySDKConstant.ggservice_email = properties.getProperty("ggservice_email", "");
			  MySDKConstant.iap_base64 = properties.getProperty("iap_base64", "");
			  // The list is reset first so that an empty product_ids value leaves no ids from an
			  // earlier load; a value such as "p1,p2" becomes [p1, p2].
			  MySDKConstant.iap_product_ids = new ArrayList<>();
			  String product_ids = properties.getProperty("product_ids", "");
			  if (product_ids.length() > 0) {
				  MySDKConstant.iap_product_ids = MySDKUtils.split(product_ids, ",");
			  }
			  
			  // The guest flag comes from SharedPreferences rather than from the properties file,
			  // so it survives reloading the config.
			  MySDKConstant.isGuest = MySDKUtils.getFlagGuest(context);
			  MySDKConstant.fanpage = properties.getProperty("fanpage", "");
			  MySDKConstant.giftpage = properties.getProperty("giftpage", "");
			  MySDKConstant.eventpage = properties.getProperty("eventpage", "");
			  MySDKConstant.gg_client_id = properties.getProperty("gg_client_id", "");
			  MySDKConstant.sdk_language = properties.getProperty("sdk_language", "");
			  // An empty language falls back to "vi"; checkEnglishLanguage and nearly every
			  // request builder read this field.
			  if (MySDKConstant.sdk_language == null || MySDKConstant.sdk_language.length()==0 ) {
				  MySDKConstant.sdk_language ="vi";
			  }
			  MySDKConstant.termpage = properties.getProperty("termpage", "");
			  if (MySDKConstant.termpage == null || MySDKConstant.termpage.length()==0 ) {
				  MySDKConstant.termpage = "https://id.studio.example/News/Details/1" ;
			  }
			  
			  MySDKConstant.policypage = properties.getProperty("policypage", "");
			  if (MySDKConstant.policypage == null || MySDKConstant.policypage.length()==0 ) {
				  MySDKConstant.policypage = "https://id.studio.example/News/Details/1" ;
			  }
			  
		  } catch (Exception ex) {
			  ex.printStackTrace();
		  }     
	}
	
	/**
	 * Fills the same MySDKConstant fields from a server JSON object. The keys GameId through
	 * IAPBase64 use getString without a has() check, so a missing one throws JSONException; the
	 * catch prints it, and every field after it is left untouched. The optional keys further down
	 * are guarded by has(), so an absent key keeps the field's previous value and a response can
	 * override just some settings.
	 */
	public static void setGameInfoServer (Context context, JSONObject jsonObject) {
		try {
			  MySDKConstant.game_id = jsonObject.getString("GameId");
			  MySDKConstant.client_id = jsonObject.getString("ClientId");
			  MySDKConstant.client_secret = jsonObject.getString("ClientSecret");
			  MySDKConstant.service_id = jsonObject.getString("ServiceId");
			  MySDKConstant.service_key = jsonObject.getString("ServiceKey");
			  MySDKConstant.faceapp_id = jsonObject.getString("FacebookAppId");
			  MySDKConstant.af_dev_key = jsonObject.getString("AFDevKey");
			  MySDKConstant.ggservice_email = jsonObject.getString("GGServiceEmail");
			  MySDKConstant.iap_base64 = jsonObject.getString("IAPBase64");
			  // Reset before splitting so a response without Products clears any list from an
			  // earlier load instead of keeping it.
			  MySDKConstant.iap_product_ids = new ArrayList<>();
			  if (jsonObject.has("Products")) {
				  String product_ids = jsonObject.getString("Products");
				  if (product_ids.length()>0) {
					  MySDKConstant.iap_product_ids = MySDKUtils.split(product_ids, ",");  
				  }  
			  }
			  
			  // The value arrives as a string and is parsed here; a non-numeric value throws
			  // NumberFormatException, the shared catch takes it, and all later fields are
			  // skipped.
			  if (jsonObject.has("status_kame")) {
				  MySDKConstant.status_kame = Integer.parseInt(jsonObject.getString("status_kame"));
			  }
			  
			  // This list is read by index against iap_product_ids in getSkuKame, so its order
			  // must match Products position for position.
			  MySDKConstant.iap_product_kame = new ArrayList<>();
			  if (jsonObject.has("product_ids_kame")) {
				  String product_ids = jsonObject.getString("product_ids_kame");
				  if (product_ids.length()>0) {
					  MySDKConstant.iap_product_kame = MySDKUtils.split(product_ids, ",");  
				  }  
			  }
			  
			  if (jsonObject.has("package_name")) {
				  MySDKConstant.package_name = jsonObject.getString("package_name");  
			  }
			  
			  if (jsonObject.has("intent")) {
				  MySDKConstant.intent = jsonObject.getString("intent");  
			  }
			  
			  if (jsonObject.has("kame_download")) {
				  MySDKConstant.kame_download = jsonObject.getString("kame_download");  
			  }
			  
			  if (jsonObject.has("kame_filename")) {
				  MySDKConstant.kame_filename = jsonObject.getString("kame_filename");  
			  }
			  
			  MySDKConstant.isGuest = MySDKUtils.getFlagGuest(context);
			  if (jsonObject.has("Fanpage")) {
				  MySDKConstant.fanpage = jsonObject.getString("Fanpage");  
			  }
			  
			  if (jsonObject.has("GiftPage")) {
				  MySDKConstant.giftpage = jsonObject.getString("GiftPage");  
			  }
			  
			  if (jsonObject.has("EventPage")) {
				  MySDKConstant.eventpage = jsonObject.getString("EventPage");  
			  }
			  if (jsonObject.has("GGClientID")) {
				  MySDKConstant.gg_client_id = jsonObject.getString("GGClientID"); 
			  }

			  if (jsonObject.has("SDKLanguage")) {
				  MySDKConstant.sdk_language = jsonObject.getString("SDKLanguage");  
			  }	 
			  
			  // The default runs whether or not SDKLanguage was present, so an empty value left by
			  // an earlier load is also replaced with "vi".
			  if (MySDKConstant.sdk_language == null || MySDKConstant.sdk_language.length()==0 ) {
				  MySDKConstant.sdk_language ="vi";
			  }
			  

			  if (jsonObject.has("TermPage")) {
				  MySDKConstant.termpage = jsonObject.getString("TermPage");  
			  }	 
			  
			  // Same rule as the language: an absent or empty TermPage ends with the built-in
			  // page, and PolicyPage below is handled the same way.
			  if (MySDKConstant.termpage == null || MySDKConstant.termpage.length()==0 ) {
				  MySDKConstant.termpage = "https://id.studio.example/News/Details/1" ;
			  }	 

			  if (jsonObject.has("PolicyPage")) {
				  MySDKConstant.policypage = jsonObject.getString("PolicyPage");  
			  }	
			  
			  
			  if (MySDKConstant.policypage == null || MySDKConstant.policypage.length()==0 ) {
				  MySDKConstant.policypage = "https://id.studio.example/News/Details/1" ;
			  }	 
			  
			  
		  } catch (Exception ex) {
			  ex.printStackTrace();
			  
		  }     
	}
	
	
	
	  /**
	   * Decides that a package is installed purely by whether PackageManager can resolve its
	   * ApplicationInfo; NameNotFoundException means it is not installed. A null or empty name
	   * returns false without calling PackageManager.
	   */
	  public static boolean isKameOpen(Context context, String packagename){
          if(TextUtils.isEmpty(packagename)){
              return false;
          }else {
              try {
                  PackageManager pm = context.getPackageManager();
                  ApplicationInfo ai = pm.getApplicationInfo(packagename, PackageManager.GET_ACTIVITIES);
                  return true ;
              }catch (NameNotFoundException e){
                  return false;
              }
          }
      }

	/**
	 * Maps a store sku to the sku at the same index in iap_product_kame. Example: ids [p1, p2] and
	 * kame [k1, k2] with sku "p2" give pos 1, so the result is "k2". The method returns "" when
	 * either list is empty. It returns null when the sku is not listed, and also when the kame
	 * list is too short for pos, because the IndexOutOfBounds is caught. Callers must therefore
	 * handle both "" and null.
	 */
	public static String getSkuKame (String sku) {

		if (MySDKConstant.iap_product_ids.size()<=0) {
			return "";
		}

		if (MySDKConstant.iap_product_kame.size()<=0) {
			return "";
		}

		// pos stays -1 when no id matches; that value skips the lookup below and leaves kameSku
		// null.
		int pos = -1;
		for (int k=0;k<MySDKConstant.iap_product_ids.size();k++) {
			String sku_name = MySDKConstant.iap_product_ids.get(k);
			if (sku_name.equals(sku)) {
				pos = k;
				break;
			}

		}

		String kameSku = null;
		if (pos!=-1) {
			try {
				kameSku =  MySDKConstant.iap_product_kame.get(pos);
			} catch (Exception ex) {
				return null;
			}
		}

		return kameSku;


	}
	
	/**
	 * Builds the login body from the credentials plus device name, persisted device id and the APK
	 * signature hash. Unlike most builders it sends no lang key. Calling it has a side effect:
	 * getDeviceId writes the device id back to SharedPreferences. If a put throws, the object
	 * built so far is still returned.
	 */
	public static String getLoginParameter (String username, String password 
			,String clientid, Context context
		) {
		
		     JSONObject jsonparam = new JSONObject();
		     try {
			 	jsonparam.put("username", username);
				jsonparam.put("password", password);
				jsonparam.put("clientid", clientid);
				jsonparam.put("platform", getDeviceName());
				jsonparam.put("deviceid", getDeviceId(context));
				jsonparam.put("apksignature", checkSumSignature(context));
		     } catch (Exception ex) {
		    	 
		     }
		     
		 
		 return jsonparam.toString();
		
	}
	
	
	/**
	 * The access token is read from SharedPreferences, so it is an empty string until
	 * saveAccessToken has run once.
	 */
	public static String getFreshTokenParameter (String clientid, Context context) {
			
	     JSONObject jsonparam = new JSONObject();
	     try {
			jsonparam.put("accesstoken", getAccessToken(context));
			jsonparam.put("clientid", clientid);
			jsonparam.put("lang", MySDKConstant.sdk_language);
		 
	     } catch (Exception ex) {
	     }
	     
	 
		 return jsonparam.toString();
		
	}
	
	/**
	 * Same as the refresh body but also sends apksignature, which checkSumSignature computes on
	 * every call by scanning the installed packages.
	 */
	public static String getProfileParameter (String clientid, Context context) {
		
	     JSONObject jsonparam = new JSONObject();
	     try {
			jsonparam.put("accesstoken", getAccessToken(context));
			jsonparam.put("clientid", clientid);
			jsonparam.put("apksignature", checkSumSignature(context));
			jsonparam.put("lang", MySDKConstant.sdk_language);
		 
	     } catch (Exception ex) {
	     }
	     
	 
		 return jsonparam.toString();
		
	}
	
	/**
	 * The returnurl value is a fixed literal, not taken from MySDKConstant, so changing it means
	 * editing this method.
	 */
	public static String getLogoutParameter (String username, Context context) {
		
	     JSONObject jsonparam = new JSONObject();
	     try {
			jsonparam.put("username", username);
			jsonparam.put("accesstoken", getAccessToken(context));
			jsonparam.put("returnurl", "https://sdk.studio.example/");
			jsonparam.put("lang", MySDKConstant.sdk_language);
		 
	     } catch (Exception ex) {
	     }
	     
	 
		 return jsonparam.toString();
		
	}
	
	/**
	 * type is passed through unchanged; platform, deviceid and apksignature are derived the same
	 * way as in the login body.
	 */
	public static String getRegisterParameter (String username, String password, String email
			,String clientid, String type, Context context
		) {
		
		     JSONObject jsonparam = new JSONObject();
		     try {
			 	jsonparam.put("username", username);
				jsonparam.put("password", password);
				jsonparam.put("email", email);
				jsonparam.put("clientid", clientid);
				jsonparam.put("platform", getDeviceName());
				jsonparam.put("deviceid", getDeviceId(context));
				jsonparam.put("type", type);
				jsonparam.put("apksignature", checkSumSignature(context));
				jsonparam.put("lang", MySDKConstant.sdk_language);
		     } catch (Exception ex) {
		    
		     }
		     
		 
		 return jsonparam.toString();
		
	}
	
	
	/**
	 * Needs no Context: every value comes from the arguments except lang, which is read from
	 * MySDKConstant.
	 */
	public static String getLinkAccountParameter (String oldaccount, String newaccount, String password, String email) {
	    JSONObject jsonparam = new JSONObject();
	    try {
		 	jsonparam.put("oldaccount", oldaccount);
			jsonparam.put("newaccount", newaccount);
			jsonparam.put("password", password);
			jsonparam.put("email", email);
			jsonparam.put("lang", MySDKConstant.sdk_language);
	     } catch (Exception ex) {
	    
	     }
		 return jsonparam.toString();
	}
	
	/**
	 * The only builder that sends a single field and no lang key.
	 */
	public static String getOTPviaEmailParameter (String username) {
	    JSONObject jsonparam = new JSONObject();
	    try {
		 	jsonparam.put("username", username);
	     } catch (Exception ex) {
	    
	     }
		 return jsonparam.toString();
	}

	/**
	 * otp is sent as given; this method does no check on its length or format.
	 */
	public static String getRecoveryPasswordParameter (String username, String password, String otp) {
	    JSONObject jsonparam = new JSONObject();
	    try {
		 	jsonparam.put("username", username);
		 	jsonparam.put("password", password);
		 	jsonparam.put("otp", otp);
			jsonparam.put("lang", MySDKConstant.sdk_language);
	     } catch (Exception ex) {
	    
	     }
		 return jsonparam.toString();
	}
	
	/**
	 * Resolves a stable device id in this order: the value persisted under device_id, then
	 * ANDROID_ID, then a random UUID, then Build.SERIAL. Whatever results is saved back, so later
	 * calls return it from SharedPreferences. Example: on first launch with ANDROID_ID "abc",
	 * "abc" is saved and every later call returns "abc" without asking Secure again. Any exception
	 * yields a fresh UUID, which is then persisted the same way.
	 */
	public static String getDeviceId (Context c) {
		String deviceid =  getDeviceID(c);
		
		
		try {
			if (deviceid.length()==0) {
				deviceid = Secure.getString(c.getContentResolver(), Secure.ANDROID_ID);
				if (deviceid==null || deviceid.length()==0) {
					deviceid = UUID.randomUUID().toString();
					if (deviceid.length()==0) {
						deviceid = android.os.Build.SERIAL;
					}
				}
			}
			
		} catch (Exception ex) {
			deviceid = UUID.randomUUID().toString();
		}
		
		// Saving on every call, even when the value came from storage, is what makes a generated
		// UUID stick across launches.
		saveDeviceID (c, deviceid);
		
		
		return deviceid;
		
	}
	
	/**
	 * Builds a display name and avoids repeating the brand when the model already starts with it.
	 * Example: manufacturer "samsung" and model "SM-G960F" give "Samsung SM-G960F". The startsWith
	 * test is case-sensitive, so "Samsung" does not match a model that begins with "samsung".
	 */
	public static String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
		    return capitalize(manufacturer) + " " + model;
		  }
		}
	
	/**
	 * Builds a 10-character string from a 62-character alphabet using SecureRandom. nextInt(62)
	 * yields 0..61, so substring(number, number + 1) always selects exactly one character. If
	 * anything throws, a fixed literal is returned instead.
	 */
	public static String getRandomPass () {
		try {
			StringBuffer randStr = new StringBuffer();
			SecureRandom randomGenerator = new SecureRandom();
	        for(int i=0; i<10; i++){
	            int number = randomGenerator.nextInt(62);
	            randStr.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
	                    .substring(number, number + 1));
	        }
	        return randStr.toString();
		} catch (Exception ex) {
			
		}
		return "TxWabc0925";
	}
	
	/**
	 * Upper-cases only the first character and leaves the rest as is; null or empty input gives
	 * "".
	 */
	private static String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	      return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	      return s;
	    } else {
	      return Character.toUpperCase(first) + s.substring(1);
	    }
	  }
	
	/**
	 * Builds the app-open tracking body. Every text value that is null or empty becomes "N/A", so
	 * the server always receives each key. The two flags come from whether a role id and a user id
	 * are present. Key names are sent exactly as written here, so renaming one changes what the
	 * server receives.
	 */
	public static String getTrackingAppOpenParameter (Context c, String ServerName, String RoleID, String RoleName) {
		
	     JSONObject jsonparam = new JSONObject();
	     try {
	    	String logId = MySDKConstant.logID;
	    	if (logId == null || logId.length()==0) {
	    		logId =  "N/A";
	    	}
	    	String serverName = ServerName;
	    	if (serverName == null || serverName.length()==0) {
	    		serverName =  "N/A";
	    	}
	    	
	    	// isplay and roleid are set together: RoleID "" gives isplay 0 and roleid "N/A", while
	    	// "r1" gives isplay 1 and roleid "r1".
	    	int isPlay = 0;
	    	String roleid =  "N/A";
	    	if (RoleID != null && RoleID.length()>0) {
	    		isPlay = 1;
	    		roleid =  RoleID;
	    	}
	    	
	    	
	    	String roleName = RoleName;
	    	if (roleName == null || roleName.length()==0) {
	    		roleName =  "N/A";
	    	}
	    	
	    	
	    	// islogin is 1 only when MySDKConstant.response_userid is non-empty; otherwise userid
	    	// is sent as "N/A".
	    	int isLogin = 0;
	    	String userId = MySDKConstant.response_userid;
	    	if (userId != null && userId.length()>0) {
	    		isLogin = 1;
	    	} else {
	    		userId = "N/A";
	    	}
	    	
	    	
	    	String username = MySDKConstant.username;
	    	if (username == null || username.length()==0) {
	    		username =  "N/A";
	    	}
	    	
	    	String clientid = MySDKConstant.client_id;
	    	if (clientid == null || clientid.length()==0) {
	    		clientid =  "N/A";
	    	}
	    	
	    	
	    	String clientname = MySDKUtils.getGameName(c);
	    	if (clientname == null || clientname.length()==0) {
	    		clientname =  "N/A";
	    	}
	    	
	    	String clientversion = MySDKUtils.getVersionName(c);
	    	if (clientversion == null || clientversion.length()==0) {
	    		clientversion =  "N/A";
	    	}
	    	
	    	// sdk_version is a double and has no "N/A" fallback, so it is sent as whatever number
	    	// MySDKConstant holds.
	    	double sdkversion = MySDKConstant.sdk_version; 
	    	
	    	String platform= MySDKConstant.platform;
	    	if (platform == null || platform.length()==0) {
	    		platform =  "N/A";
	    	}
	    	
	    	String devicemodel = DeviceInfo.getPhoneModel();
	    	if (devicemodel == null || devicemodel.length()==0) {
	    		devicemodel =  "N/A";
	    	}
	    	
	    	
	    	String deviceversion = DeviceInfo.getAndroidVersion();
	    	if (deviceversion == null || deviceversion.length()==0) {
	    		deviceversion =  "N/A";
	    	}
	    	
	    	String macadress = DeviceInfo.getMACAddress(c);
	    	if (macadress == null || macadress.length()==0) {
	    		macadress =  "N/A";
	    	}
	    	
	    	
	    	String providerid = MySDKConstant.providerid;
	    	if (providerid == null || providerid.length()==0) {
	    		providerid =  "N/A";
	    	}
	    	
	    	// extrainfo is filled from MySDKConstant.logOpenURL, not from a parameter.
	    	String extrainfo  = MySDKConstant.logOpenURL;
	    	if (extrainfo == null || extrainfo.length()==0) {
	    		extrainfo =  "N/A";
	    	}
	    	
	    	// apksignature may be "", because checkSumSignature returns "" on failure and this
	    	// value gets no "N/A" fallback.
	    	String apksignature = checkSumSignature(c);
	    
	    	
	    	jsonparam.put("logid", logId);		
	    	jsonparam.put("islogin", isLogin);				
	    	jsonparam.put("isplay", isPlay);	
	    	jsonparam.put("userid", userId);			
	    	jsonparam.put("username",username);			
	    	jsonparam.put("server", serverName);		
	    	jsonparam.put("roleid", roleid);				 
	    	jsonparam.put("rolename", roleName);					
	    	jsonparam.put("clientid", clientid);					
	    	jsonparam.put("clientname", clientname);					
	    	jsonparam.put("clientvesion", clientversion);					
	    	jsonparam.put("sdkversion", sdkversion);				
	    	jsonparam.put("platform", platform);				
	    	jsonparam.put("devicemodel", devicemodel);				
	    	jsonparam.put("deviceversion", deviceversion);				
	    	jsonparam.put("macaddress", macadress);				
	    	jsonparam.put("providerid", providerid);				
	    	jsonparam.put("extrainfo", extrainfo);				
	    	jsonparam.put("apksignature", apksignature);				
	    	jsonparam.put("lang", MySDKConstant.sdk_language);	
	    
		 
	     } catch (Exception ex) {
	     }
	     
	 
		 return jsonparam.toString();
		
	}
	
	
	/**
	 * Tracking body for notification permission; it uses the same "N/A" substitution as the
	 * app-open body and adds sender_id.
	 */
	public static String getTrackingAllowNotificationParameter (Context c) {
		
	     JSONObject jsonparam = new JSONObject();
	     try {
	    	
	    	
	    	String userid = MySDKConstant.response_userid;
	    	if (userid == null || userid.length()==0) {
	    		userid =  "N/A";
	    	}
	    	
	    	String username = MySDKConstant.username;
	    	if (username == null || username.length()==0) {
	    		username =  "N/A";
	    	}
	    	
	    	String clientid = MySDKConstant.client_id;
	    	if (clientid == null || clientid.length()==0) {
	    		clientid =  "N/A";
	    	}
	    	
	    	String senderid = MySDKConstant.sender_id;
	    	if (senderid == null || senderid.length()==0) {
	    		senderid =  "N/A";
	    	}
	    	
	    	String platform= MySDKConstant.platform;
	    	if (platform == null || platform.length()==0) {
	    		platform =  "N/A";
	    	}
	    	

	    	String apksignature = checkSumSignature(c);
	    	
	    	jsonparam.put("userid", userid);			
	    	jsonparam.put("username",username);					
	    	jsonparam.put("senderid", senderid);					
	    	jsonparam.put("clientid", clientid);						
	    	jsonparam.put("platform", platform);				
	    	jsonparam.put("apksignature", apksignature);				
	    	jsonparam.put("lang", MySDKConstant.sdk_language);	
	    
		 
	     } catch (Exception ex) {
	     }
	     
	 
		 return jsonparam.toString();
		
	}
	
	/**
	 * Install tracking body. Calling getDeviceId here also persists the id, so the installed-user
	 * report and later requests share the same value.
	 */
	public static String getTrackingInstallUserParameter (Context c) {
		
	     JSONObject jsonparam = new JSONObject();
	     try {
	    	 String deviceid = MySDKUtils.getDeviceId(c);
		    	// Falls back to a fixed literal if the resolved id is empty.
		    	if (deviceid.length()==0) {
		    		deviceid = "windroye_devide_id";	
		    	}
		    	
		    	String providerid = MySDKConstant.providerid;
		    	if (providerid == null || providerid.length()==0) {
		    		providerid =  "N/A";
		    	}
		    	
		    	String clientid = MySDKConstant.client_id;
		    	if (clientid == null || clientid.length()==0) {
		    		clientid =  "N/A";
		    	}
		    	
		    	String clientname = MySDKUtils.getGameName(c);
		    	if (clientname == null || clientname.length()==0) {
		    		clientname =  "N/A";
		    	}
		    	
		    	String clientversion = MySDKUtils.getVersionName(c);
		    	if (clientversion == null || clientversion.length()==0) {
		    		clientversion =  "N/A";
		    	}
		    	
		    	double sdkversion = MySDKConstant.sdk_version; 
		    	
		    	String platform= MySDKConstant.platform;
		    	if (platform == null || platform.length()==0) {
		    		platform =  "N/A";
		    	}
		    	
		    	String devicemodel = DeviceInfo.getPhoneModel();
		    	if (devicemodel == null || devicemodel.length()==0) {
		    		devicemodel =  "N/A";
		    	}
		    	
		    	
		    	String deviceversion = DeviceInfo.getAndroidVersion();
		    	if (deviceversion == null || deviceversion.length()==0) {
		    		deviceversion =  "N/A";
		    	}
		    	
		    	String macadress = DeviceInfo.getMACAddress(c);
		    	if (macadress == null || macadress.length()==0) {
		    		macadress =  "N/A";
		    	}
	    	
	    	
	    	

	    	String apksignature = checkSumSignature(c);
	    	

	    	jsonparam.put("providerid", providerid);				
	    	jsonparam.put("clientid", clientid);					
	    	jsonparam.put("clientname", clientname);					
	    	jsonparam.put("clientvesion", clientversion);					
	    	jsonparam.put("sdkversion", sdkversion);				
	    	jsonparam.put("platform", platform);				
	    	jsonparam.put("devicemodel", devicemodel);				
	    	jsonparam.put("deviceversion", deviceversion);				
	    	jsonparam.put("macaddress", macadress);				
	    	jsonparam.put("deviceid", deviceid);								
	    	jsonparam.put("apksignature", apksignature);				
	    	jsonparam.put("lang", MySDKConstant.sdk_language);	
	    
		 
	     } catch (Exception ex) {
	     }
	     
	 
		 return jsonparam.toString();
		
	}
	
	
	/**
	 * Reports connectivity only when an active network exists and is both connected and available;
	 * no active network returns false. The ConnectivityManager lookup is not null-checked.
	 */
	public static boolean checkInternet (Context context) {
		ConnectivityManager connectivityManager
        = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo == null) {
		    return false;
		}
		
		if (!activeNetInfo.isConnected()) {
			return false;
		}
		
		if (!activeNetInfo.isAvailable()) {
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Returns the lowercase hex MD5 of s. ISO-8859-1 encodes one byte per character, so s.length()
	 * equals the byte count hashed. Characters outside Latin-1 are encoded as '?' before hashing.
	 */
	public static String MD5 (String s) 
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
       MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
       digest.update(s.getBytes("iso-8859-1"),0,s.length());
       byte sec_array[] = digest.digest();
       return convertToHex(sec_array);
   }
	
	
	/**
	 * Writes each byte as two lowercase hex digits. The do-while runs twice per byte: two_halfs++
	 * < 1 is true after the first pass (0 < 1) and false after the second. The first pass uses the
	 * high nibble and the second the low one. Example: byte 0xA5 (-91) is sign-extended by >>>,
	 * masked to 0xA, and written "a", then the low nibble 5 follows, giving "a5".
	 */
	private static String convertToHex(byte[] data) { 
		StringBuffer buf = new StringBuffer(); 
		for (int i = 0; i < data.length; i++) { 
		int halfbyte = (data[i] >>> 4) & 0x0F; 
		int two_halfs = 0; 
		do { 
		if ((0 <= halfbyte) && (halfbyte <= 9)) 
		buf.append((char) ('0' + halfbyte)); 
		else 
		buf.append((char) ('a' + (halfbyte - 10))); 
		halfbyte = data[i] & 0x0F; 
		} while(two_halfs++ < 1); 
		} 
		return buf.toString(); 
		}
	
	/**
	 * toggleSoftInput with flags 0, 0 shows the keyboard if hidden and hides it if shown, so
	 * calling it twice restores the original state.
	 */
	public static void toggleSoftKeyboard (Context context) {
		 InputMethodManager imm = (InputMethodManager)context.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		  imm.toggleSoftInput(0, 0);

	}
	
	
	/**
	 * Returns the version code as text, or "" when the app's own package cannot be resolved.
	 */
	public static String getVersionCode (Context context) {
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				return "" + pInfo.versionCode;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			
			return "";
	}
	
	/**
	 * Reads true when the language is "en". When sdk_language is null, equals throws and the
	 * fallback also returns true, so an unset language counts as English.
	 */
	public static boolean checkEnglishLanguage () {
		try {
			return (MySDKConstant.sdk_language.equals("en"));
		} catch (Exception ex) {
			
		}
		
		return true;
	}
	
	/**
	 * Can return null if the manifest has no versionName; the tracking builders map that to "N/A".
	 */
	public static String getVersionName (Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return pInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Returns the package name as reported by PackageManager; getGameIcon and getGameIconDrawable
	 * look the app up by this value.
	 */
	public static String getGamePackage (Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return "" + pInfo.packageName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return "";
	}

	/**
	 * Returns the app label, or "(unknown)" when the app's own ApplicationInfo cannot be found.
	 */
	public static String getGameName (Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo( context.getPackageName(), 0);
        } catch (final NameNotFoundException e) {
            ai = null;
        }
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        return applicationName;
	}
	
	/**
	 * Returns the icon resource id from ApplicationInfo, or 0 when the package is not found; 0 is
	 * not a valid resource id.
	 */
	public static int getGameIcon (Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String packageName = getGamePackage(context);
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(packageName, 0);
            return info.icon ;
        } catch (final NameNotFoundException e) {
            return 0;
        }
	}
	
	/**
	 * Returns the loaded icon Drawable, or null when the package lookup fails, so callers must
	 * null-check.
	 */
	public static Drawable getGameIconDrawable (Context context) {
	  PackageManager manager =  context.getPackageManager();
      try { 
    	Drawable icon = manager.getApplicationIcon(getGamePackage(context)); 
        return icon;
      } catch (NameNotFoundException ex) {
    	ex.printStackTrace();
     }
      
    return null;
	}
	
	/**
	 * The user name is stored under "user_name"; getting it returns "" until saveUserName has run.
	 */
	public static String getUserName (Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		 return sharedPreferences.getString("user_name","");
	}

	public static void saveUserName (Context context,String username) {
		 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		 // commit() writes synchronously and blocks until stored, so a read straight after this
		 // call sees the new value; all the save helpers here follow this pattern.
		 sharedPreferences.edit().putString("user_name", username).commit();
	}
	
	public static void saveDeviceID(Context context,String deviceid) {
		 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		 sharedPreferences.edit().putString("device_id", deviceid).commit();
	}
	
	/**
	 * Empty string means no id has been stored yet; getDeviceId uses that to decide to derive a
	 * new one.
	 */
	public static String getDeviceID(Context context) {
		 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		 return sharedPreferences.getString("device_id", "");
	}
	
	public static void saveFlagLogin(Context context,boolean flag) {
	        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

	        sharedPreferences.edit().putBoolean("flag_logon", flag).commit();
	}
	
	/**
	 * Stored under "flag_logon" and, unlike the other flags, defaults to true when never saved.
	 */
	public static boolean getFlagLogin(Context context) {
	        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

	        return sharedPreferences.getBoolean("flag_logon",true);
	}
	
	
	public static void saveFlagGuest(Context context,boolean flag) {
	        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	        sharedPreferences.edit().putBoolean("flag_guest", flag).commit();
	}
	
	/**
	 * Defaults to false; both config loaders copy this into MySDKConstant.isGuest.
	 */
	public static boolean getFlagGuest(Context context) {
	        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	        return sharedPreferences.getBoolean("flag_guest",false);
	}
	
	public static String getAccessToken (Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		 return sharedPreferences.getString("access_token","");
	}

	public static void saveAccessToken (Context context,String token) {
		 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		 sharedPreferences.edit().putString("access_token", token).commit();
	}
	
	/**
	 * "reg_notif" defaults to false until saveFlagNotif(true) is called.
	 */
	public static boolean getFlagNotif (Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean("reg_notif",false);
	}
	
	public static void saveFlagNotif (Context context, boolean flag) {
		 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		 sharedPreferences.edit().putBoolean("reg_notif", flag).commit();
	}
	
	/**
	 * "report_install" defaults to false, so it reads false until saveFlagInstalled(true) has been
	 * called.
	 */
	public static boolean getFlagInstalled (Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean("report_install",false);
	}
	
	public static void saveFlagInstalled (Context context, boolean flag) {
		 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		 sharedPreferences.edit().putBoolean("report_install", flag).commit();
	}
	
	
	

	
	/**
	 * Wraps the bitmap with the context's resources so the drawable is scaled for the screen
	 * density.
	 */
	public static Drawable toDrawable(Context context,Bitmap bitmap) {
		   return new BitmapDrawable(context.getResources(), bitmap);
	}
	
	
	/**
	 * Makes sizeWidth the smaller side and sizeHeight the larger, like portrait order; 1920 by
	 * 1080 becomes 1080 by 1920, and already-ordered or equal sizes are left alone.
	 */
	public static void swapSize () {
		
		int oldWidth = MySDKConstant.sizeWidth;
		 
		 if (MySDKConstant.sizeWidth>MySDKConstant.sizeHeight) {
			 MySDKConstant.sizeWidth = MySDKConstant.sizeHeight;
			 MySDKConstant.sizeHeight = oldWidth;
		 }
	}
	
	 /**
	  * Divides by density and truncates toward zero: 101 px at density 2.0 gives 50 dp.
	  */
	 public static int dpFromPx(Context context,float px) {
	    return (int) (px / context.getResources().getDisplayMetrics().density);
	 }

	 /**
	  * Multiplies by density and truncates: 33 dp at density 1.5 is 49.5, returned as 49.
	  */
	 public static int pxFromDp(Context context,float dp) {
	     return (int) (dp * context.getResources().getDisplayMetrics().density);
	}
	 
	/**
	 * Splits on every occurrence of separator and keeps empty fields, including a trailing one.
	 * Example "a,,b": "a" is added and s becomes ",b". The separator is then at index 0, so "" is
	 * added and s becomes "b". No separator remains, so the loop ends and "b" is added, giving [a,
	 * "", b]. "a," gives [a, ""], input without separator gives [input], and "" gives [""].
	 */
	public static List<String> split(String s, String separator) {
	    List<String> wordList = new ArrayList<>();
	    String word;
	    final int separatorLen = separator.length();

	    int indexOfSeparator = s.indexOf(separator);

	    while (indexOfSeparator >= 0) {

	        if (indexOfSeparator > 0) {
	            word = s.substring(0, indexOfSeparator);
	            wordList.add(word);
	            s = s.substring(indexOfSeparator + separatorLen);
	        } else { // separator appears at the beginning
	            word = "";
	            wordList.add(word);
	            // The leading-separator branch advances by one character, which matches the ","
	            // separator used by the config loaders.
	            if (indexOfSeparator + 1 < s.length()) {
	                s = s.substring(indexOfSeparator + 1, s.length());
	            } else {
	                s = s.substring(indexOfSeparator + 1);
	            }
	        }


	        if (s.contains(separator)) {
	            indexOfSeparator = s.indexOf(separator);
	        } else {
	            break;
	        }
	    }

	    // the remainder after the last separator is the last word
	    if (s.length() > 0) {
	        wordList.add(s);
	    } else {
	        wordList.add("");
	    }
		return wordList;
	}
	

	/**
	 * Finds this app among the installed packages, hashes its first signing certificate with MD5
	 * and returns upper-case hex, 32 characters long. It returns "" when the package is not listed
	 * or any step throws; the request builders send this value as apksignature.
	 */
	public static String checkSumSignature (Context context) {
	    	  PackageManager pm = context.getPackageManager();
			  final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			  for(final ApplicationInfo a : packages) {
				try {
					if (a.packageName.equalsIgnoreCase(context.getPackageName())) {
								PackageInfo info = pm.getPackageInfo(a.packageName, PackageManager.GET_SIGNATURES);
								// Only signatures[0] is hashed, so any further signing
								// certificates do not affect the result.
								Signature sig = info.signatures[0];
								byte[] signatureBytes = sig.toByteArray(); 
								String signature = getDigest(signatureBytes, "MD5");
								if (signature!=null && signature.length()>0) {
									return signature.toUpperCase();
								}
								
					 }
				} catch (Exception cnfe) {
					
				}
		    }
		return "";
	}
	
	
	/**
	 * Hex-encodes the digest and pads single digits with a leading zero: byte 0x0a becomes "0a",
	 * not "a", so MD5 always yields 32 characters.
	 */
	private static String getDigest(byte[] byteStr, String algo) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(algo);
        digest.update(byteStr);
        byte[] byteData = digest.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
            String hex=Integer.toHexString(0xff & byteData[i]);
            if (hex.length() == 1) sb.append('0');
            sb.append(hex);
        }
        return sb.toString();
    }
	
	/**
	 * Reads the file to the end in 80-byte chunks through a CheckedInputStream and returns the
	 * CRC32 checksum of its contents.
	 */
	private static long getApkChecksum (String fileName){
		Long crcValue = null;
	    try {
	        FileInputStream fis = new FileInputStream(new File( fileName));
	        CRC32 crc = new CRC32();
	        CheckedInputStream checksum = new CheckedInputStream(fis, crc);
	        byte[] buff = new byte[80];
	        while (checksum.read(buff) >= 0) { }
	        crcValue = crc.getValue();
	        checksum.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return crcValue;
	}
	
	
	/**
	 * Estimates the diagonal in inches from pixel counts and the physical dpi on each axis.
	 * Example: 1080 by 1920 at 400 dpi gives 2.7 and 4.8 inches, a diagonal of about 5.51, which
	 * is below 6.5 and returns false. Any Throwable also returns false.
	 */
	public static boolean isTablet(Context context)
    {
        try {
            // Compute screen size
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            // Tablet devices have a screen diagonal of at least 6.5 inches
            return size >= 6.5;
            
        } catch(Throwable t) {
        	return false;
        }
    }
	
}
