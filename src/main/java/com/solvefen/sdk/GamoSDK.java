/*
 * Acts as one shared entry point that a game calls for analytics (Firebase, AppsFlyer, Facebook
 * app events), Facebook sharing, locale switching, a server-driven login dialog, logout and in-app
 * payments. initialize must run first: it stores the host Activity and client id that the other
 * methods read, and many public methods guard on it through checkInitialization. showLoginView
 * loads server config through MySDKUtils.setGameInfoServer, then connects Google Play Billing,
 * registers the purchase-complete receiver and shows the login dialog. A payment runs showIAP,
 * callInitIAP, callInitIAPAsyncTask (server approval, then the Play billing flow or an external
 * Kame activity), iapUpdateListener, handlePurchase, VerifyGApp and callVerifyIAPAsyncTask, with
 * iapDelegate reporting back to the caller and clearing mIapProcessing. The host activity must
 * forward onActivityResult and gamoSDKOnDestroy for sharing, login and billing cleanup to work.
 */
package com.solvefen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.solvefen.sdk.asyntasks.AsncTaskDownload;
import com.solvefen.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.solvefen.sdk.models.IAPInfo;
import com.solvefen.sdk.models.MyApiClient;
import com.solvefen.sdk.utils.MySDKConstant;
import com.solvefen.sdk.utils.MySDKUtils;
import com.solvefen.sdk.utils.OtherService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives on the one instance returned by getSharedInstance plus a few static flags, so
 * every caller shares the same activity, dialogs, billing client and pending order.
 */
public class GamoSDK {

    /**
     * Created lazily by getSharedInstance; being public and static, any code can also read or
     * replace it directly.
     */
    public static GamoSDK mGamoSDK;
    /**
     * Set to true when the overlay permission is refused in checkResultForFloatingView and reset
     * to false by initialize.
     */
    public static boolean mFloatingBtnCancelState = false;
    /**
     * Host activity captured by initialize; used as the context for dialogs, string resources, the
     * billing flow and receiver registration, so it is null until initialize runs.
     */
    private Activity mActivity;
    /**
     * Holds the most recently created progress dialog; showLoadingDialog(false) and the Kame
     * branches dismiss whichever dialog this points to.
     */
    private ProgressDialog mLoadingDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created in initialize; Facebook share results reach the registered callbacks only if the
     * host forwards its activity results through onActivityResult.
     */
    private CallbackManager fbShareCallbackManager = null;
    private ShareDialog fbShareDialog;
    private final static String IAP_TAG = "IAP_Tag";
    private String ClientID = null;
    /**
     * Static and checked under lock in initialize; once true, later initialize calls are ignored
     * even if they pass a different activity or client id.
     */
    static boolean isInitialized = false;
    private OtherService mService;
    private DialogMain mDialogMain;
    /**
     * Filled asynchronously by queryProductDetails after billing connects; while it is null,
     * getAProductDetail returns null and a purchase fails with code -1003.
     */
    private List<SkuDetails> skuDetails = null;
    private BillingClient billingClient;
    /**
     * Monitor for initialize so that the check of isInitialized and the setup after it happen as
     * one step.
     */
    private static final Object lock = new Object();


    /**
     * Result callbacks for showIAP; transactionId carries the purchase token only when building
     * the verification request fails, and is empty in every other failure path.
     */
    public interface OnPaymentIAPListener {
        void onPaymentSuccessful(@NonNull String message);

        void onPaymentFailed(@NonNull String message, int code, String transactionId);
    }

    /**
     * Receives a fixed success text, or the failing exception's message, which can be null.
     */
    public interface OnFirebaseTopicListener {
        void onSuccessful(String message);

        void onFailed(String message);
    }

    /**
     * Creates the instance on first call without initializing it; initialize still has to be
     * called on the returned object before most features work.
     */
    public static GamoSDK getSharedInstance() {
        if (mGamoSDK == null) {
            mGamoSDK = new GamoSDK();
        }
        return mGamoSDK;
    }

    /**
     * Initialize SDK
     */
    public void initialize(@NonNull Activity mA, @NonNull String clientId) {
        // Holding the lock makes concurrent initialize calls run the setup once; the second caller
        // sees isInitialized true and returns.
        synchronized (lock) {
            if (isInitialized) {
                return; // SDK is already initialized, do nothing
            }

            mActivity = mA;
            ClientID = clientId;
            mFloatingBtnCancelState = false;
            // The helper service is built against this activity and is later used for install and
            // app-open tracking.
            mService = new OtherService(mActivity);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);

            // Screen width and height are stored in shared MySDKConstant fields, taken from the
            // activity's display at the moment initialize runs.
            DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
            MySDKConstant.sizeWidth = metrics.widthPixels;
            MySDKConstant.sizeHeight = metrics.heightPixels;


            // The share dialog is bound to the initializing activity; all three share methods
            // reuse this single dialog and callback manager.
            fbShareCallbackManager = CallbackManager.Factory.create();
            fbShareDialog = new ShareDialog(mActivity);
            isInitialized = true; // Mark SDK as initialized
        }
    }

    /**
     * Throws IllegalStateException instead of letting later code hit a null mActivity or
     * mFirebaseAnalytics.
     */
    private static void checkInitialization() {
        if (!isInitialized) {
            throw new IllegalStateException("You must call GamoSDK.initialize() before using GamoSDK");
        }
    }

    //#region FIREBASE
    public void trackingEventOnFirebase(String name, String params) {
        checkInitialization();
        try {
            Bundle bundle = new Bundle();

            // params must be a JSON object string; each value is read with getString, so
            // {"level":5,"mode":"hard"} becomes bundle entries level="5" and mode="hard". Invalid
            // JSON or a null string is caught and the event is not logged.
            JSONObject jsonObject = new JSONObject(params);
            Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                bundle.putString(key, value);
            }

            mFirebaseAnalytics.logEvent(name, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses only FirebaseMessaging, not SDK state, so it works without initialize; the listener is
     * called asynchronously when the subscription task finishes.
     */
    public void firebaseSubscribeToTopic(String topic, @NonNull OnFirebaseTopicListener listener) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                listener.onSuccessful("Subscribe Topic Success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                listener.onFailed(e.getMessage());
            }
        });
    }

    /**
     * Mirror of firebaseSubscribeToTopic, with its own success text; also independent of
     * initialize.
     */
    public void firebaseUnSubscribeToTopic(String topic, @NonNull OnFirebaseTopicListener listener) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                listener.onSuccessful("UnSubscribe Topic Success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                listener.onFailed(e.getMessage());
            }
        });
    }

    /**
     * Logs Firebase's standard LOGIN event, storing the given id and name in the ITEM_ID and
     * ITEM_NAME params; mFirebaseAnalytics is only set by initialize, so it must be called after
     * it.
     */
    public void trackingLoginOnFirebase(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    /**
     * Needs initialize for mFirebaseAnalytics; the screen name and class are passed straight to
     * Firebase for the given activity.
     */
    public void trackingScreenOnFirebase(Activity activity, String screenName, String className) {
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, className);
    }

    public void setUserPropertiesOnFirebase(String name, String value) {
        mFirebaseAnalytics.setUserProperty(name, value);
    }

    public void setUserIdOnFirebase(String id) {
        mFirebaseAnalytics.setUserId(id);
    }

    //#endregion

    //#region AppsFlyer

    public void startTrackingAF(Application application) {
        // The dev key comes from MySDKConstant.af_dev_key at call time, so it has to be populated
        // before this runs.
        checkInitialization();
        try {
            AppsFlyerLib.getInstance().start(application, MySDKConstant.af_dev_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the push token to AppsFlyer for uninstall tracking; any exception is printed and
     * ignored.
     */
    public void trackUninstallAF(@NonNull Context context, String token) {
        try {
            AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by callVerifyIAPAsyncTask after a verified purchase with the order id as content id,
     * order info as content type and the amount string as revenue; currency is fixed to VND.
     */
    public void trackIAPEventAF(@NonNull Context context, String contentId, String contentType, String revenue) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_revenue", revenue);
            eventValue.put("af_content_id", contentId);
            eventValue.put("af_content_type", contentType);
            eventValue.put("af_currency", "VND");
            AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * afType and afValue are passed through unchanged to AppsFlyer's logEvent.
     */
    public void trackEventAF(@NonNull Context context, String afType, Map<String, Object> afValue) {
        checkInitialization();
        try {
            AppsFlyerLib.getInstance().logEvent(context, afType, afValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Track login event for Appsflyer
     */
    public void trackLoginEventAF(@NonNull Context context, String username, String password) {
        // Only the username and MySDKConstant.game_id are put into the af_login event values.
        checkInitialization();
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_customer_user_id", username);
            eventValue.put("af_description", MySDKConstant.game_id);
            AppsFlyerLib.getInstance().logEvent(context, "af_login", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Track Register event for AppsFlyer
     */
    public void trackingRegisEventAF(@NonNull Context context, String username, String password) {
        // Same values as the login event but under af_complete_registration; exceptions here are
        // swallowed without printing.
        checkInitialization();
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_customer_user_id", username);
            eventValue.put("af_description", MySDKConstant.game_id);
            AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", eventValue);
        } catch (Exception e) {

        }
    }

    /**
     * Track completed tutorial for AppsFlyer
     */
    public void trackingTurialCompletedEventAF(@NonNull Context context) {
        // User id, username and game id are read from MySDKConstant at call time, so the event
        // reflects whatever those fields hold when it is sent.
        checkInitialization();
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_customer_user_id", MySDKConstant.response_userid);
            eventValue.put("af_content", MySDKConstant.username);
            eventValue.put("af_description", MySDKConstant.game_id);
            AppsFlyerLib.getInstance().logEvent(context, "af_tutorial_completion", eventValue);
        } catch (Exception e) {

        }
    }

    /**
     * Track completed level archive for AppsFlyer
     */
    public void trackingLevelArchiveEventAF(@NonNull Context context, String levelArchive) {
        // Reads only static fields and the given context, so it runs without checkInitialization;
        // the level string goes into af_level.
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_customer_user_id", MySDKConstant.response_userid);
            eventValue.put("af_content", MySDKConstant.username);
            eventValue.put("af_description", MySDKConstant.game_id);
            eventValue.put("af_level", levelArchive);
            AppsFlyerLib.getInstance().logEvent(context, "af_level_achieved", eventValue);
        } catch (Exception e) {

        }
    }

    /**
     * Same value layout as the level event, with the value under af_level, but logged as
     * af_achievement_unlocked.
     */
    public void trackingArchiveUnlockEventAF(@NonNull Context context, String levelArchive) {
        checkInitialization();
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_customer_user_id", MySDKConstant.response_userid);
            eventValue.put("af_content", MySDKConstant.username);
            eventValue.put("af_description", MySDKConstant.game_id);
            eventValue.put("af_level", levelArchive);
            AppsFlyerLib.getInstance().logEvent(context, "af_achievement_unlocked", eventValue);
        } catch (Exception e) {

        }
    }

    /**
     * Track spent credits for AppsFlyer
     */
    public void trackingSpentCreditEventAF(@NonNull Context context, String levelArchive) {
        // Reuses the af_level key for the given string under the af_spent_credits event.
        checkInitialization();
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_customer_user_id", MySDKConstant.response_userid);
            eventValue.put("af_content", MySDKConstant.username);
            eventValue.put("af_description", MySDKConstant.game_id);
            eventValue.put("af_level", levelArchive);
            AppsFlyerLib.getInstance().logEvent(context, "af_spent_credits", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Track start trial for AppsFlyer
     */
    public void trackingStartTrialEventAF(@NonNull Context context) {
        // Sends the current user id, username and game id with af_start_trial.
        checkInitialization();
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_customer_user_id", MySDKConstant.response_userid);
            eventValue.put("af_content", MySDKConstant.username);
            eventValue.put("af_description", MySDKConstant.game_id);
            AppsFlyerLib.getInstance().logEvent(context, "af_start_trial", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Track a custom event for AppsFlyer, given as JSON with "event" and "params"
     */
    public void trackingStartTrialEventCustomAF(@NonNull Context context, String eventJson) {
        checkInitialization();
        try {
            // Expects {"event":"boss_kill","params":{"boss":"dragon","tries":3}}, which logs
            // boss_kill with boss="dragon" and tries="3"; a missing event or params key throws
            // JSONException, which is caught, so nothing is logged.
            JSONObject jsonObject = new JSONObject(eventJson);
            String eventName = jsonObject.getString("event");
            Map<String, Object> eventValue = new HashMap<String, Object>();
            JSONObject params = jsonObject.getJSONObject("params");
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                eventValue.put(key, params.getString(key));
            }
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //#endregion

    //#region Facebook
    public void trackingUserLevelFB(String charName, String charId, String level, String score) {
        Bundle parameter = new Bundle();
        // Only charName is quoted; charId, level and score are inserted raw, so they must already
        // be JSON literals. Example: charName Ann, charId 12, level 3, score 900 gives
        // [{"charid":12, "charName":"Ann"}, {"level": 3, "score": 900}].
        parameter.putString("fb_content", "[{\"charid\":" + charId + ", \"charName\":" + JSONObject.quote(charName) + "}, {\"level\": " + level + ", \"score\": " + score + "}]");
        trackingEventFB("fb_mobile_level_achieved", parameter);
    }

    /**
     * A new AppEventsLogger bound to mActivity is created on every call, so mActivity must be set
     * first.
     */
    public void trackingEventFB(String eventName, Bundle bundle) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        logger.logEvent(eventName, bundle);
    }
    //#endregion


    //#region FACEBOOK SHARE
    public void sharePhotoToFacebook(Bitmap mImageShared, FacebookCallback<Sharer.Result> mCallBack) {
        checkInitialization();
        try {
            // If the share dialog cannot show photo content, the method returns without calling
            // mCallBack at all.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(mImageShared)
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();

                if (fbShareDialog != null) {
                    // The callback is registered on the shared dialog on every call before showing
                    // it; its result arrives only through onActivityResult.
                    fbShareDialog.registerCallback(fbShareCallbackManager, mCallBack);
                    fbShareDialog.show(content);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void shareLinkToFacebook(Uri contentUri, FacebookCallback<Sharer.Result> mCallBack) {
        checkInitialization();
        try {
            // Same flow as photo sharing but for a link built from contentUri.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(contentUri)
                        .build();
                if (fbShareDialog != null) {
                    fbShareDialog.registerCallback(fbShareCallbackManager, mCallBack);
                    fbShareDialog.show(content);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void shareVideoToFacebook(Uri mVideoUri, FacebookCallback<Sharer.Result> mCallBack) {
        checkInitialization();
        try {
            // The video is given as a local URI via setLocalUrl; when video content cannot be
            // shown, no callback fires.
            if (ShareDialog.canShow(ShareVideoContent.class)) {
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(mVideoUri)
                        .build();
                ShareVideoContent content = new ShareVideoContent.Builder()
                        .setVideo(video)
                        .build();

                if (fbShareDialog != null) {
                    fbShareDialog.registerCallback(fbShareCallbackManager, mCallBack);
                    fbShareDialog.show(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //#endregion

    public void setLanguage(String language) {
        checkInitialization();
        Locale locale = null;
        // language must be non-null; an empty string or "vi" selects the root locale from
        // Locale(""), so default resources are used, while "en" gives Locale("en").
        if (language.length() > 0 && !language.equals("vi")) {
            locale = new Locale(language);
        } else {
            locale = new Locale("");
        }

        // The JVM default is set before the Chinese special cases, so for "zh-rTW" the default
        // locale stays the one built from the raw string while the resources get Locale.TAIWAN.
        Locale.setDefault(locale);

        if (language.equals("zh-rTW")) {
            locale = Locale.TAIWAN;
        } else if (language.equals("zh-rCN")) {
            locale = Locale.CHINA;
        }

        Resources resources = mActivity.getResources();
        Configuration configuration = resources.getConfiguration();
        // Updating the activity's Resources configuration makes later getString calls on mActivity
        // resolve in the chosen locale.
        configuration.locale = locale;
        resources.updateConfiguration(configuration,
                mActivity.getResources().getDisplayMetrics());
    }


    /**
     * Fetches game config from the server and, on success, sets locale, billing, AppsFlyer and the
     * login dialog before showing it; eventListener is handed to DialogMain for login results.
     */
    public void showLoginView(@NonNull DialogLoginID.OnLoginListener eventListener) {
        checkInitialization();
        try {
            AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
                @Override
                public void onStart(int statusCode) {
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        JSONObject objResult = new JSONObject(content);
                        // The response must be JSON with Code, Message and Data; Code 1 is the
                        // only success value.
                        int responseCode = objResult.getInt("Code");
                        String message = objResult.getString("Message");

                        if (responseCode == 1) {
                            JSONObject mData = objResult.getJSONObject("Data");
                            // Server Data is passed to MySDKUtils.setGameInfoServer before any
                            // MySDKConstant value such as sdk_language or af_dev_key is read
                            // below.
                            MySDKUtils.setGameInfoServer(mActivity, mData);

                            setLanguage(MySDKConstant.sdk_language);

                            //Init IAP;
                            initIAP(mActivity);
                            registerIapCompleteReceiver();

                            AppsFlyerLib.getInstance().start(mActivity.getApplication(), MySDKConstant.af_dev_key);

                            // A fresh DialogMain is created per call; onActivityResult forwards
                            // login results to the latest one only.
                            mDialogMain = new DialogMain(mActivity, eventListener);
                            mDialogMain.showDialog();
                            // Install tracking is sent only while MySDKUtils.getFlagInstalled
                            // reports false.
                            if (!MySDKUtils.getFlagInstalled(mActivity)) {
                                if (mService != null) {
                                    mService.gamoTrackingInstallUser();
                                }
                            }
                            //Tracking AppOpen
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gamoTrackingAppOpen("", "", "");
                                }
                            });


                        } else {
                            // A non-1 code shows "(code) message", e.g. code 3 with message "Bad
                            // client" shows "(3) Bad client"; eventListener is not called on this
                            // branch.
                            showConfirmDialog("Error!", "(" + responseCode + ") " + message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Malformed JSON or a missing key is the only path here that reports
                        // onLoginFailed.
                        eventListener.onLoginFailed();
                    }
                }

                @Override
                public void onFailure(int statusCode, String content) {
                    // Transport failure only shows a dialog; the login listener is not notified.
                    showConfirmDialog("Error!", mActivity.getResources().getString(R.string.txt_error_content_20));
                }
            };
            // The request is JSON with clientid, platform "1" and sign from MySDKUtils.MD5 of the
            // client id, Base64-encoded with DEFAULT flags, which add line breaks to long output.
            JSONObject input = new JSONObject();
            input.put("clientid", ClientID);


            String platform = "1";

            input.put("platform", platform);
            input.put("sign", MySDKUtils.MD5(ClientID));
            String base64 = Base64.encodeToString(input.toString().getBytes(), Base64.DEFAULT);

            MyApiClient apiClient = new MyApiClient();
            apiClient.callLoadConfig(base64, ClientID, platform, delegate);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the floating view, logs out of Facebook, sends the server logout, clears the stored
     * access token, reports success, then signs out of Google.
     */
    public void logoutAccount(@NonNull DialogLoginID.OnLogoutListener logoutListener) {
        checkInitialization();
        removeFloatingView();
        LoginManager.getInstance().logOut();
        //Logout
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int statusCode) {

            }

            @Override
            public void onSuccess(int statusCode, String content) {

            }

            @Override
            public void onFailure(int statusCode, String content) {

            }
        };
        String out_client_id = MySDKConstant.client_id;
        String out_signature = MySDKConstant.client_secret;
        // The account name comes from MySDKUtils storage, not from MySDKConstant.username.
        String out_acc = MySDKUtils.getUserName(mActivity);

        String encode = MySDKUtils.getLogoutParameter(out_acc, mActivity);
        MyApiClient apiClient = new MyApiClient();
        apiClient.callLogout(encode, out_client_id, out_signature, delegate);

        // The stored access token is overwritten and the listener told of success right after
        // sending the request, without waiting for the server reply.
        MySDKUtils.saveAccessToken(mActivity,"");
        logoutListener.onLogoutSuccessful();

        // Google sign-out is best effort; any exception is swallowed after the listener has
        // already been told of success.
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
            mGoogleSignInClient.signOut();

        }catch (Exception ex){

        }
    }

    public void gamoSDKOnResume() {
    }

    public void gamoSDKOnPause() {
    }


    /**
     * Requires initialize because mService is only created there; showLoginView calls this with
     * three empty strings.
     */
    public void gamoTrackingAppOpen(String IntentAction, String FlagName, String bundle_data) {
        checkInitialization();
        mService.gamoTrackingAppOpen(IntentAction, FlagName, bundle_data);
    }


    /*
     * SHOW FLOATING VIEW
     * */
    public void showFloatingView() {
    }

    /*
     * REMOVE FLOATING VIEW
     * */
    public void removeFloatingView() {
        // Can be called when no floating view exists because of the null check; any exception is
        // ignored.
        try {
            if (FloatingView.instance != null) {
                FloatingView.instance.removeFloating();
            }
        } catch (Exception e) {

        }
    }

    //#region TẠO FLOATING VIEW

    private void startFloatingWidgetService() {
        //Start service view floating
        try {
            // Starts the FloatingView service on the host activity; failures to start are ignored.
            Intent intent = new Intent(mActivity, FloatingView.class);
            mActivity.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * FLOATING VIEW
     */
    public void checkResultForFloatingView(int requestCode, int resultCode, Intent data) {
        // Acts only on FLOATING_RQ_CODE; the service starts only on API 23 or later with overlay
        // permission granted, and every other case shows the toast and sets
        // mFloatingBtnCancelState.
        if (requestCode == MySDKConstant.FLOATING_RQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(mActivity.getApplicationContext())) {
                startFloatingWidgetService();
            } else {
                // The toast text is the English one when MySDKUtils.checkEnglishLanguage is true,
                // otherwise the escaped non-English text.
                String message = MySDKUtils.checkEnglishLanguage()
                        ? "You has denied permission draw to show floating button."
                        : "\u17a2\u17d2\u1793\u1780\u1794\u17b6\u1793\u1794\u178a\u17b7\u179f\u17c1\u1792\u179f\u17b7\u1791\u17d2\u1792\u17b7\u1782\u17bc\u179a\u178a\u17be\u1798\u17d2\u1794\u17b8\u1794\u1784\u17d2\u17a0\u17b6\u1789\u1794\u17ca\u17bc\u178f\u17bb\u1784\u17a2\u17c1\u1780\u17d2\u179a\u1784\u17cb\u17d4";
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                mFloatingBtnCancelState = true;
            }
        }
    }

    /**
     * Must be called from the host's onActivityResult: first feeds Facebook share results, then
     * login results to the current DialogMain.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fbShareCallbackManager != null) {
            fbShareCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (mDialogMain != null) {
            mDialogMain.checkCallbackLoginResult(requestCode, resultCode, data);
        }
    }


    /**
     * Builds a non-cancelable alert on mActivity with one close button whose null listener simply
     * dismisses it.
     */
    public void showConfirmDialog(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setIcon(0);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        String txt_action = mActivity.getResources().getString(R.string.btn_close);
        alertDialogBuilder.setPositiveButton(txt_action, null);
        alertDialogBuilder.show();
    }

    /**
     * true creates and shows a new ProgressDialog and replaces mLoadingDialog; false dismisses the
     * most recently created one if any.
     */
    public void showLoadingDialog(Context context, boolean isLoading) {
        if (isLoading) {
            mLoadingDialog = new ProgressDialog(context);
            mLoadingDialog.setIcon(0);
            mLoadingDialog.setMessage("Loading...");
            mLoadingDialog.setCanceledOnTouchOutside(false);
            // Consuming BACK on key-up, together with setCanceledOnTouchOutside(false), keeps the
            // user from dismissing the dialog while a request runs.
            mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    return false;
                }
            });
            mLoadingDialog.show();
        } else {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        }
    }


    /**
     * Host should call this from its own onDestroy; the billing connection is ended only when the
     * client exists and reports ready.
     */
    public void gamoSDKOnDestroy() {
        if (FloatingView.instance != null) {
            FloatingView.instance.onDestroy();
        }
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }
    //#endregion


    //#region IN APP
    private static Boolean mIapProcessing = false;
    /**
     * Play Billing listener attached when the client is built; every purchase-flow result lands
     * here and each failure is mapped to iapDelegate.iapFail with a response code and message.
     */
    private PurchasesUpdatedListener iapUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            // OK with a list sends each purchase to handlePurchase; OK with a null list matches no
            // branch below and ends in the -6 case.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                //When payment is successfully completed, the user gets the list.
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                if (iapDelegate != null) {
                    String mess = "You have cancelled the transaction.";
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.USER_CANCELED, mess, "");
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                // SERVICE_UNAVAILABLE(2),
                if (iapDelegate != null) {
                    String mess = "Error 2, SERVICE UNAVAILABLE on your device.";
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, mess, "");
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                // BILLING_UNAVAILABLE(3),
                if (iapDelegate != null) {
                    String mess = "Error 3, BILLING_UNAVAILABLE on your device.";
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, mess, "");
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                // ITEM_UNAVAILABLE(4),
                if (iapDelegate != null) {
                    String mess = "Error 4, ITEM_UNAVAILABLE on your product.";
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, mess, "");
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                // DEVELOPER_ERROR(5),
                if (iapDelegate != null) {
                    String mess = "Error 5, DEVELOPER_ERROR.";
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.DEVELOPER_ERROR, mess, "");
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                //Consume old PurchaseToken if already successfully bought
                ClearPurchaseBuyError();
                //ITEM_ALREADY_OWNED(7),
                if (iapDelegate != null) {
                    String mess = "Error 7, ITEM_ALREADY_OWNED on your product.";
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, mess, "");
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                // ITEM_NOT_OWNED(8);
                if (iapDelegate != null) {
                    String mess = "Error 8, ITEM_NOT_OWNED on your product.";
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, mess, "");
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                // SERVICE_DISCONNECTED(-1),
                if (iapDelegate != null) {
                    String mess = "Error -1, SERVICE DISCONNECTED on your device.";
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, mess, "");
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                // FEATURE_NOT_SUPPORTED(-2);
                if (iapDelegate != null) {
                    String mess = "Error -2, FEATURE_NOT_SUPPORTED on your device.";
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, mess, "");
                }
            } else {
                // Any other response code is reported as -6
                if (iapDelegate != null) {
                    String mess = mActivity.getResources().getString(R.string.txt_error_content_14);
                    iapDelegate.iapFail(-6, mess, "");
                }
            }
        }
    };

    /**
     * Queries INAPP purchase history and consumes each record whose SKU equals the current order's
     * SKU; results are only logged by consumeListener. Needs mIapInfo set by showIAP.
     */
    private void ClearPurchaseBuyError() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesHistoryList) {
                        if (purchasesHistoryList != null) {
                            for (PurchaseHistoryRecord purchase : purchasesHistoryList) {
                                if (purchase.getSku().equals(mIapInfo.getSku())) {
                                    ConsumeParams consumeParams =
                                            ConsumeParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                    billingClient.consumeAsync(consumeParams, consumeListener);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Shared by all consume calls; it only logs, so consume failures never reach the payment
     * listener.
     */
    private ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                //Renew item success!
                Log.d(IAP_TAG, "renew item success!");
            } else {
                //Renew item fail!
                Log.d(IAP_TAG, "renew item fail!");
            }
        }
    };


    /**
     * Reset to empty by each showIAP and set in handlePurchase; passed to the caller only when
     * building the verify request fails.
     */
    private String mIapToken = "";
    /**
     * The order being paid; replaced on each accepted showIAP and read by later async callbacks,
     * so they always see the latest order.
     */
    private IAPInfo mIapInfo = null;
    /**
     * Wraps the caller's listener for the current order; null until the first accepted showIAP, so
     * billing results before that are not reported.
     */
    private IAPInfo.OnIAPDelegate iapDelegate = null;

    public void showIAP(@NonNull Context context, @NonNull String productId, @NonNull String orderId, @NonNull String orderInfo, @NonNull String amount,
                        @NonNull String username, @NonNull String server, @NonNull String extraInfo, @NonNull String character, @NonNull OnPaymentIAPListener listener) {
        checkInitialization();
        try {
            mIapToken = "";
            String message = "";
            // Each failed check overwrites message, so only the last failure in check order is
            // shown: an empty productId plus a wrong username shows "UserName is null or invalid".
            // The listener is not called on validation failure.
            Boolean boolCheck = true;
            if (listener == null) {
                message = "OnPaymentIAPListener is null.";
                boolCheck = false;
            }
            if (productId == null || productId.length() == 0) {
                message = "ProductID is null.";
                boolCheck = false;
            }
            if (orderId == null || orderId.length() == 0) {
                message = "OrderId is null";
                boolCheck = false;
            }
            if (orderInfo == null) {
                message = "OrderInfor is null";
                boolCheck = false;
            }
            if (amount == null || amount.length() == 0) {
                message = "Amount is null";
                boolCheck = false;
            }
            // The username must match MySDKConstant.username ignoring case, e.g. "Player1" passes
            // when the stored name is "player1".
            if (username == null || username.length() == 0 || !username.equalsIgnoreCase(MySDKConstant.username)) {
                message = "UserName is null or invalid";
                boolCheck = false;
            }
            if (!boolCheck) {
                showConfirmDialog("Error!", message);
                return;
            }
            // Only one purchase can run; a second call while mIapProcessing is true does nothing
            // and calls no listener.
            if (!mIapProcessing) {
                mIapProcessing = true;
                // Both outcomes notify the listener, clear the processing flag and dismiss the
                // loading dialog using the context given to showIAP.
                iapDelegate = new IAPInfo.OnIAPDelegate() {
                    @Override
                    public void iapSuccess(String msg) {
                        listener.onPaymentSuccessful(msg);
                        mIapProcessing = false;
                        showLoadingDialog(context, false);
                    }

                    @Override
                    public void iapFail(int review, String msg, String token) {
                        listener.onPaymentFailed(msg, review, token);
                        mIapProcessing = false;
                        showLoadingDialog(context, false);
                    }
                };

                mIapInfo = new IAPInfo();
                // Order data is stored before the loading dialog and server call, because every
                // later step reads it from mIapInfo.
                mIapInfo.initWithData(orderId, orderInfo, server, amount, productId, extraInfo, character);
                showLoadingDialog(context, true);
                callInitIAP();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showConfirmDialog("Error!", "-1001 Error, can not call Google payment.");
        }
    }

    private void callInitIAP() {
        try {
            String mUserName = MySDKConstant.username;
            String mClientID = MySDKConstant.client_id;
            String mServiceID = MySDKConstant.service_id;
            String mOrderId = mIapInfo.getOrderID();
            String mOrderInfor = mIapInfo.getOrderInfo();
            String mSku = mIapInfo.getSku();
            String mServer = mIapInfo.getServer();
            String mAmount = mIapInfo.getAmount();
            String mExtraInfo = mIapInfo.getExtraInfo();
            String mCharacter = mIapInfo.getCharacter();

            // Signature input is clientId + serviceId + orderId + amount + "google" + service_key,
            // in that order, e.g. "c1"+"s1"+"o1"+"100"+"google" followed by the key, then passed
            // through MySDKUtils.MD5.
            String mSignature = mClientID + mServiceID + mOrderId + mAmount + "google" + MySDKConstant.service_key;
            mSignature = MySDKUtils.MD5(mSignature);
            String mPlatform = MySDKConstant.platform;
            String mPackageName = MySDKUtils.getGamePackage(mActivity);
            // Non-empty orderInfo, extraInfo and character are URL-encoded as UTF-8 before going
            // into the JSON, so "Gold x10" is sent as "Gold+x10".
            if (mOrderInfor != null && mOrderInfor.length() > 0) {
                mOrderInfor = URLEncoder.encode(mOrderInfor, "UTF-8");
            }

            if (mExtraInfo != null && mExtraInfo.length() > 0) {
                mExtraInfo = URLEncoder.encode(mExtraInfo, "UTF-8");
            }

            if (mCharacter != null && mCharacter.length() > 0) {
                mCharacter = URLEncoder.encode(mCharacter, "UTF-8");
            }

            // The init request carries the order, the signature, the package name and the
            // language, with an empty redirecturl, then Base64 encoding.
            JSONObject param_json = new JSONObject();
            param_json.put("username", mUserName);
            param_json.put("clientid", mClientID);
            param_json.put("serviceid", mServiceID);
            param_json.put("orderid", mOrderId);
            param_json.put("orderinfo", mOrderInfor);
            param_json.put("paymentmethod", "google");
            param_json.put("redirecturl", "");
            param_json.put("signature", mSignature);
            param_json.put("productid", mSku);
            param_json.put("packagename", mPackageName);
            param_json.put("server", mServer);
            param_json.put("amount", mAmount);
            param_json.put("platform", mPlatform);
            param_json.put("extrainfo", mExtraInfo);
            param_json.put("character", mCharacter);
            param_json.put("lang", MySDKConstant.sdk_language);
            String base64 = Base64.encodeToString(param_json.toString().getBytes(), Base64.DEFAULT);
            callInitIAPAsyncTask(base64);
        } catch (Exception e) {
            String message = mActivity.getResources().getString(R.string.txt_error_content_17);
            iapDelegate.iapFail(-1004, message, "");
        }
    }

    /**
     * When status_kame is 1 the external Kame path runs instead and the server init call, with its
     * encoded body, is skipped.
     */
    private void callInitIAPAsyncTask(String baseUrl) {
        if (MySDKConstant.status_kame == 1) {
            callKameIAP();
        } else {
            AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
                @Override
                public void onStart(int statusCode) {
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        JSONObject jsonResult = new JSONObject(content);
                        int reviewCode = jsonResult.getInt("Code");
                        String reviewMessage = jsonResult.getString("Message");

                        // Code 1 means the server accepted the order: billing null fails with
                        // -1002, an unloaded SKU with -1003, otherwise the Play flow starts and
                        // its result arrives in iapUpdateListener.
                        if (reviewCode == 1) {
                            SkuDetails skuDetails = getAProductDetail(mIapInfo.getSku());
                            if (billingClient == null) {
                                iapDelegate.iapFail(-1002, mActivity.getResources().getString(R.string.txt_error_content_18), "");
                            } else {
                                if (skuDetails != null) {
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails).build();
                                    billingClient.launchBillingFlow(mActivity, billingFlowParams);
                                } else {
                                    iapDelegate.iapFail(-1003, mActivity.getResources().getString(R.string.txt_error_content_19), "");
                                }
                            }

                        } else {
                            // Any other server code and message are forwarded as the failure.
                            iapDelegate.iapFail(reviewCode, reviewMessage, "");
                        }
                    } catch (JSONException e) {
                        // Unparseable server replies fail with -99 and transport failures with
                        // -100, both using the same localized text.
                        iapDelegate.iapFail(-99, mActivity.getResources().getString(R.string.txt_error_content_20), "");
                    }
                }

                @Override
                public void onFailure(int statusCode, String content) {
                    iapDelegate.iapFail(-100, mActivity.getResources().getString(R.string.txt_error_content_20), "");
                }
            };
            String mClientID = MySDKConstant.client_id;
            String mSignature = MySDKConstant.client_secret;
            MyApiClient apiClient = new MyApiClient();
            apiClient.callInitIAP(baseUrl, mClientID, mSignature, delegate);
        }
    }

    /**
     * Sends the order to an external app when MySDKUtils.isKameOpen confirms it is present;
     * otherwise offers to download and install it.
     */
    private void callKameIAP() {
        boolean isKameOpen = MySDKUtils.isKameOpen(mActivity, MySDKConstant.package_name);
        if (isKameOpen) {
            // The SDK SKU is mapped to a Kame SKU; an empty mapping fails the order with -2002.
            String sku = MySDKUtils.getSkuKame(mIapInfo.getSku());
            if (!TextUtils.isEmpty(sku)) {
                // The intent action comes from MySDKConstant.intent; this class handles the
                // outcome in iapCompleteReceiver, whose action is built from the same package name
                // passed as an extra here.
                Intent kameIntent = new Intent(MySDKConstant.intent);
                kameIntent.putExtra("mOrderId", mIapInfo.getOrderID());
                kameIntent.putExtra("mOrderInfor", mIapInfo.getOrderInfo());
                kameIntent.putExtra("mServer", mIapInfo.getServer());
                kameIntent.putExtra("mAmount", mIapInfo.getAmount());
                kameIntent.putExtra("mIapSku", sku);
                kameIntent.putExtra("mCharacter", mIapInfo.getCharacter());
                kameIntent.putExtra("mExtraInfo", mIapInfo.getExtraInfo());
                kameIntent.putExtra("mUserName", MySDKConstant.username);
                kameIntent.putExtra("packageName", mActivity.getApplication().getPackageName());
                mActivity.startActivity(kameIntent);
            } else {
                iapDelegate.iapFail(-2002, "Sku Kame not map with sdk origin", "");
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mIapProcessing = false;
                    mLoadingDialog.dismiss();
                }
            }
        } else {
            // When the external app is absent the processing flag is cleared and the dialog
            // dismissed, but no payment callback is sent on this path.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mIapProcessing = false;
                mLoadingDialog.dismiss();
            }

            new AlertDialog.Builder(mActivity).setMessage("Are you sure you want install shop game?").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On Yes, kame_download is fetched into kame_filename; on success an
                            // installer intent is started, and a download failure does nothing.
                            new AsncTaskDownload(MySDKConstant.kame_filename, new AsncTaskDownload.AsyncTasDownloadDelegate() {
                                @SuppressLint("WrongConstant")
                                @Override
                                public void onSuccess(File file) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri fileUri = FileProvider.getUriForFile(mActivity, MySDKConstant.package_name + ".provider", file);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                                    } else {
                                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                    }
                                    mActivity.startActivity(intent);
                                }

                                @Override
                                public void onFailure() {

                                }
                            }).execute(new String[]{MySDKConstant.kame_download});
                        }
                    }).setNegativeButton("No", null).show();
        }
    }

    /**
     * Translates the external app's broadcast into the payment result: type "fail" gives code 2411
     * with the message, "success" reports success, any other value gives 2412.
     */
    BroadcastReceiver iapCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("message");
            String status = intent.getStringExtra("type");
            if (status.equals("fail")) {
                iapDelegate.iapFail(2411, data, "");
            } else if (status.equals("success")) {
                iapDelegate.iapSuccess(data);
            } else {
                iapDelegate.iapFail(2412, "ERROR!!!!", "");
            }
        }
    };

    /**
     * Listens for the action "<package name>.completed" on the host activity; registered from
     * showLoginView.
     */
    private void registerIapCompleteReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mActivity.getApplication().getPackageName() + ".completed");
        mActivity.registerReceiver(iapCompleteReceiver, intentFilter);
    }

    /**
     * Builds the billing client once with iapUpdateListener and pending purchases enabled, then
     * connects if not ready; a successful setup loads the configured product ids.
     */
    private void initIAP(Context context) {
        try {
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(context).setListener(iapUpdateListener).enablePendingPurchases().build();
            }
            if (!billingClient.isReady()) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            queryProductDetails(MySDKConstant.iap_product_ids);
                        } else {
                            Log.d(IAP_TAG, billingResult.getDebugMessage());
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // On disconnect it calls itself, which reconnects using the existing
                        // client.
                        initIAP(context);
                    }
                });
            }
        } catch (Exception e) {
            Log.d(IAP_TAG, e.getMessage());
        }
    }

    /**
     * Returns the list as last loaded, which is null before the first product query finishes.
     */
    public List<SkuDetails> getProductDetails() {
        return skuDetails;
    }

    private void queryProductDetails(List<String> list) {
        // A null or empty id list logs and returns, leaving skuDetails unchanged.
        if (list == null || list.size() == 0) {
            Log.d(IAP_TAG, "List product ids is empty!");
            return;
        }
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(list).setType(BillingClient.SkuType.INAPP);
        if (billingClient != null) {
            billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    // The list is stored whatever the billing result code, then every owned INAPP
                    // item is consumed.
                    skuDetails = list;
                    resetAllItemHasPurchased();
                }
            });
        } else {
            Log.d(IAP_TAG, "BillingClient is null");
        }
    }

    /**
     * Case-insensitive match on SKU, first match wins; returns null when nothing is loaded or
     * nothing matches.
     */
    private SkuDetails getAProductDetail(String productID) {
        SkuDetails skuDetail = null;
        try {
            if (skuDetails != null) {
                for (SkuDetails details : skuDetails) {
                    if (details.getSku().equalsIgnoreCase(productID)) {
                        skuDetail = details;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return skuDetail;
    }


    /**
     * Runs a synchronous INAPP purchase query and consumes every owned purchase it returns, so
     * those items can be bought again.
     */
    private void resetAllItemHasPurchased(){
        if (billingClient==null)return;
        Purchase.PurchasesResult result=billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if (result.getBillingResult().getResponseCode()==BillingClient.BillingResponseCode.OK){
            for (Purchase p : result.getPurchasesList()){
                ConsumeParams consumeParams= ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();
                billingClient.consumeAsync(consumeParams, consumeListener);
            }
        }

    }


    /**
     * Only a PURCHASED item whose SKU equals the current order proceeds: its token is kept,
     * consumption is started and server verification begins using the Play order id as the
     * transaction id.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSku().equals(mIapInfo.getSku())) {
            String orderID = purchase.getOrderId();
            mIapToken = purchase.getPurchaseToken();
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(mIapToken).build();
            billingClient.consumeAsync(consumeParams, consumeListener);
            VerifyGApp(mIapToken, orderID);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            if (iapDelegate != null) {
                String message = mActivity.getResources().getString(R.string.txt_error_content_15);
                iapDelegate.iapFail(-7, message, "");
            }
        } else {
            if (iapDelegate != null) {
                String message = mActivity.getResources().getString(R.string.txt_error_content_16);
                iapDelegate.iapFail(-1003, message, "");
            }
        }
    }

    private void VerifyGApp(String mToken, String mTransaction) {
        try {
            String mClientID = MySDKConstant.client_id;
            String mServiceID = MySDKConstant.service_id;
            String mOrderId = mIapInfo.getOrderID();
            String mGGService_Email = MySDKConstant.ggservice_email;
            // Signature input is clientId + serviceId + orderId + service_key + ggservice_email +
            // transaction id, in that order, then passed through MySDKUtils.MD5.
            String mSignature = mClientID + mServiceID + mOrderId + MySDKConstant.service_key + mGGService_Email + mTransaction;
            mSignature = MySDKUtils.MD5(mSignature);

            JSONObject objJson = new JSONObject();
            objJson.put("clientid", mClientID);
            objJson.put("serviceid", mServiceID);
            objJson.put("orderid", mOrderId);
            objJson.put("signature", mSignature);
            objJson.put("token", mToken);
            objJson.put("transactionid", mTransaction);
            objJson.put("ggserviceemail", mGGService_Email);
            objJson.put("lang", MySDKConstant.sdk_language);
            String base64 = Base64.encodeToString(objJson.toString().getBytes(), Base64.DEFAULT);
            callVerifyIAPAsyncTask(base64);
        } catch (NoSuchAlgorithmException e) {
            iapDelegate.iapFail(-1006, mActivity.getResources().getString(R.string.txt_error_content_21), mIapToken);
        } catch (UnsupportedEncodingException e) {
            iapDelegate.iapFail(-1007, mActivity.getResources().getString(R.string.txt_error_content_22), mIapToken);
        } catch (Exception e) {
            iapDelegate.iapFail(-1008, mActivity.getResources().getString(R.string.txt_error_content_23), mIapToken);
        }
    }

    /**
     * Posts the encoded verify request; Code 1 reports success and then logs the AppsFlyer
     * purchase event.
     */
    private void callVerifyIAPAsyncTask(String baseUrl) {
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int statusCode) {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject objJson = new JSONObject(content);
                    int reviewCode = objJson.getInt("Code");
                    String reviewMsg = objJson.getString("Message");

                    if (reviewCode == 1) {
                        iapDelegate.iapSuccess(mActivity.getResources().getString(R.string.txt_success_content_1));
                        //TRACKING AF
                        trackIAPEventAF(mActivity, mIapInfo.getOrderID(), mIapInfo.getOrderInfo(), mIapInfo.getAmount());
                    } else {
                        // Other codes are reported as "code, message", e.g. Code 5 with Message
                        // "Invalid" becomes "5, Invalid".
                        String message = reviewCode + ", " + reviewMsg;
                        iapDelegate.iapFail(reviewCode, message, "");
                    }
                } catch (JSONException e) {
                    // Parse failures use -99 and transport failures -100, each with that number
                    // prefixed to the localized text.
                    String message = "-99, " + mActivity.getResources().getString(R.string.txt_error_content_4);
                    iapDelegate.iapFail(-99, message, "");
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                String message = "-100, " + mActivity.getResources().getString(R.string.txt_error_content_4);
                iapDelegate.iapFail(-100, message, "");
            }
        };
        String mClientID = MySDKConstant.client_id;
        String mSignature = MySDKConstant.client_secret;
        MyApiClient apiClient = new MyApiClient();
        apiClient.callVerifyIAP(baseUrl, mClientID, mSignature, delegate);
    }
    //#endregion

}
