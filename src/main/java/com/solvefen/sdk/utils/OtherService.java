/*
 * Install and app-open tracking sent to the server. The install is reported until the server has
 * taken it once; the flag that records that lives in SharedPreferences.
 */
package com.solvefen.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.solvefen.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.solvefen.sdk.models.MyApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both calls post a body built by MySDKUtils and get their answer on the main thread. Refusals and
 * failures are only logged under the tag OtherService; nothing here retries them.
 */
public class OtherService {

	private static final String TAG = "OtherService";
	private final Activity mActivity;

	public OtherService(Activity activity) {
		mActivity = activity;
	}

	public void gamoTrackingInstallUser() {
		String body = MySDKUtils.getTrackingInstallUserParameter(mActivity);
		// This subclass replaces onSuccess, so an install refusal isn't logged. Only an accepted
		// answer sets the installed flag.
		new MyApiClient().callTrackingInstall(body, MySDKConstant.client_id, MySDKConstant.client_secret, new TrackingDelegate() {
			@Override
			public void onSuccess(int statusCode, String content) {
				if (isAccepted(content)) {
					MySDKUtils.saveFlagInstalled(mActivity, true);
				}
			}
		});
	}

	public void gamoTrackingAppOpen(String serverName, String roleId, String roleName) {
		String body = MySDKUtils.getTrackingAppOpenParameter(mActivity, serverName, roleId, roleName);
		new MyApiClient().callTrackingAppOpen(body, MySDKConstant.client_id, MySDKConstant.client_secret, new TrackingDelegate());
	}

	/**
	 * Accepted means a JSON body whose Code is 1. Text that isn't JSON, or a missing Code, counts
	 * as refused.
	 */
	private static boolean isAccepted(String content) {
		try {
			return new JSONObject(content).getInt("Code") == 1;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * The default delegate: it does nothing on start and logs refusals and transport failures with
	 * status and body.
	 */
	private static class TrackingDelegate implements AsyncTaskEntryDelegate {
		@Override
		public void onStart(int statusCode) {
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			if (!isAccepted(content)) {
				Log.d(TAG, "tracking refused: " + content);
			}
		}

		@Override
		public void onFailure(int statusCode, String content) {
			Log.d(TAG, "tracking failed: " + statusCode + " " + content);
		}
	}
}
