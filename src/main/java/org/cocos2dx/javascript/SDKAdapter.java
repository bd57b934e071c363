/*
 * Static bridge between the JavaScript game layer and the Gamo account, payment and tracking SDK,
 * plus analytics setup. Calls that touch the SDK are posted to the UI thread, and results go back
 * to script as evalString calls posted on the GL thread. init must run first, because it stores
 * the shared GamoSDK instance in mGamoSDK, and login, logout, pay, emitData and _onActivityResult
 * use that field without checking it. login records username, which pay later passes to the
 * payment screen. The underscore lifecycle methods forward activity events to the SDK.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.solvefen.sdk.DialogLoginID;
import com.solvefen.sdk.GamoSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKAdapter {

    private static String ClientID = "YOUR_GAMO_CLIENT_ID";
    /**
     * Set only by a successful login and empty until then; pay sends whatever value it holds.
     */
    private static String username = "";

	private static GamoSDK mGamoSDK;

    public static void exit(){};

	/**
	 * A first line such as MemTotal: 3891234 kB splits on whitespace into MemTotal:, 3891234 and
	 * kB, so index 1 divided by 1024 gives 3800 MB. If the read fails, the result is 0.
	 */
	public static int getTotalMemory() {
		String memInfoPath = "/proc/meminfo";
		String firstLine;
		String[] tokens;
		long initial_memory = 0;

		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);
			// First line of meminfo holds the total memory
			firstLine = bufferedReader.readLine();

			tokens = firstLine.split("\\s+");
			for (String num : tokens) {
				// Each token is logged with the whole line as its tag.
				Log.i(firstLine, num + "\t");
			}

			// Value is in kB; convert to MB
			initial_memory = Integer.parseInt(tokens[1]) / 1024;
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (int) initial_memory;
	}

    public static void init() {
		final AppActivity activity = (AppActivity)AppActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// mGamoSDK becomes non-null only when this posted runnable runs, not when init
				// returns.
				GamoSDK.getSharedInstance().initialize(activity, ClientID);
				mGamoSDK=GamoSDK.getSharedInstance();

			}
		});
		// Analytics setup runs on the calling thread and does not wait for the SDK initialization
		// posted above.
		UMConfigure.init(activity, 1, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
	}

	/**
	 * Publishes package name, version and memory size to script in a single evalString on the
	 * calling thread. For example, com.a, 1.2 and code 5 give packageInfo 'com.a-1.2-5'. If the
	 * lookup fails, the version parts stay empty and 0.
	 */
	public static void initPackageInfo(){
		AppActivity activity = (AppActivity)AppActivity.getContext();

		String pkgName = "";
		String versionName = "";
		int versionCode=0;
		int memoryInfo = 0;
		try {
			pkgName = activity.getPackageName();
			versionName = activity.getPackageManager().getPackageInfo(pkgName, 0).versionName;
			versionCode = activity.getPackageManager().getPackageInfo(pkgName, 0).versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		memoryInfo = getTotalMemory();
        Cocos2dxJavascriptJavaBridge.evalString(String.format("sdkApi.packageInfo = '%s-%s-%s';sdkApi.sdkName = 'gamo';sdkApi.channel='Android';sdkApi.memory=%d;sdkApi.isCheckObb=true;",pkgName,versionName,versionCode,memoryInfo));
	}

	public static void login() {
		final AppActivity activity = (AppActivity)AppActivity.getContext();
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				mGamoSDK.showLoginView(new DialogLoginID.OnLoginListener() {
					@Override
					public void onLoginSuccessful(String GamoID, String username, String accessToken) {
                        SDKAdapter.username = username;

                        activity.runOnGLThread( new Runnable() {
                            @Override
                            public void run() {
                                // JSONObject.quote turns the token into a quoted, escaped string
                                // literal, so it can be placed inside the script text.
                                Cocos2dxJavascriptJavaBridge.evalString("sdkApi.verifyToken({token:"+JSONObject.quote(accessToken)+"});");
                            }
                        });
					}

					// The failure and bind callbacks send nothing to script.
					@Override
					public void onLoginFailed() {

					}

					@Override
					public void onBindIDSuccessful(String s) {

					}
				});
			}
		});
	}

	public static void logout() {
		final AppActivity activity = (AppActivity)AppActivity.getContext();
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				mGamoSDK.logoutAccount(new DialogLoginID.OnLogoutListener() {
					@Override
					public void onLogoutSuccessful() {
						activity.runOnGLThread( new Runnable() {
							@Override
							public void run() {
								Cocos2dxJavascriptJavaBridge.evalString("sdkApi.logoutCallBack();");
							}
						});
					}
					@Override
					public void onLogoutFailed() {

					}
				});
			}
		});
	}

	/**
	 * Each field must be present and be a JSON string. A missing key raises JSONException, which
	 * is caught and logged. A number fails the String cast, and that error is not caught here.
	 */
	public static void pay(String json) {
		try {
			final AppActivity activity = (AppActivity) AppActivity.getContext();
			JSONObject jsonObject = new JSONObject(json);
			final String productId = (String)jsonObject.get("productId");
			final String ext = (String)jsonObject.get("ext");
			final String price = (String)jsonObject.get("price");
			final String playerId = (String)jsonObject.get("playerId");
			final String serverId = (String)jsonObject.get("serverId");

			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// ext fills both the third and fourth arguments, and username comes from the
					// last successful login.
					mGamoSDK.showIAP(activity, productId, ext, ext, price, username, serverId, playerId, "", new GamoSDK.OnPaymentIAPListener() {
						@Override
						public void onPaymentSuccessful(String orderId) {
							// Outcomes are shown only in an SDK dialog with the order id; nothing
							// is reported back to script.
							mGamoSDK.showConfirmDialog("Success!", orderId);

						}

						@Override
						public void onPaymentFailed(String orderId, int errorCode, String errorMsg) {
							mGamoSDK.showConfirmDialog("Fail!", orderId);

						}
					});
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the back key to script under the handler name andoirdBackPressed, on the GL thread
	 * where the other sdkApi calls are made.
	 */
	public static void backPressed(){
		AppActivity activity = (AppActivity)AppActivity.getContext();
		activity.runOnGLThread( new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("sdkApi.andoirdBackPressed();");
			}
		});
	}

    public static void emitData(String json){
		final AppActivity activity = (AppActivity) AppActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject data = new JSONObject(json);
					// type must be a JSON integer for this cast to succeed; the other fields read
					// here must be JSON strings.
					Integer type = (Integer)data.get("type");
					String playerId = (String)data.get("playerId");
					String playerLevel = (String)data.get("playerLevel");
					String playerName = (String)data.get("playerName");
					String serverId = (String)data.get("serverId");
					String serverName = (String)data.get("serverName");
					String vipLevel = (String)data.get("vipLevel");
					String playerGem = (String)data.get("playerGem");
					String guildName = (String)data.get("guildName");

					List<Integer> trackedTypes = Arrays.asList(new Integer[] {
							4,//app open
							6,//tutorial completed
							7//level up
					});

					// Only the types listed in trackedTypes, 4, 6 and 7, go on to a tracking call;
					// every other type returns here.
					if(!trackedTypes.contains(type)) return;

					if (type == 4) {
						mGamoSDK.gamoTrackingAppOpen(serverId, playerId, playerName);
					}
					else if(type == 6) {
						mGamoSDK.trackingTurialCompletedEventAF(activity);
					}
					else if(type == 7) {
						mGamoSDK.trackingLevelArchiveEventAF(activity, playerLevel);
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

    }

	public static void _onResume(){
		// The lifecycle forwarders skip the call until init's posted runnable has set mGamoSDK.
		if(mGamoSDK != null){
			mGamoSDK.gamoSDKOnResume();
		}
	}
	public static void _onPause(){
		if(mGamoSDK != null){
			mGamoSDK.gamoSDKOnPause();
		}
	}
	public static void _onDestroy(){
		if(mGamoSDK != null){
			mGamoSDK.gamoSDKOnDestroy();
		}
	}
	public static void _onNewIntent(Intent intent){
	}
	public static void _onActivityResult(int requestCode, int resultCode, Intent data){
		// Unlike the other forwarders, this one does not check mGamoSDK, so it relies on init
		// having completed.
		mGamoSDK.onActivityResult(requestCode,resultCode,data);
	}
	public static void _onConfigurationChanged(Configuration configuration){
	}
	public static void _onStop(){
	}
	public static void _onStart(){
	}
	public static void _onRestart(){
	}
	public static void _onSaveInstanceState(Bundle outState){
	}
	public static void _onRestoreInstanceState(Bundle savedInstanceState){
	}
}
