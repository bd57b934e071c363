/*
 * Exercises GamoSDK features outside payment through its shared instance. These include analytics
 * forwarding after init, Firebase topic subscription, results of Facebook shares and language
 * switching. They also include the overlay-permission handling of the floating button service,
 * routing of game events sent through SDKAdapter.emitData, and reading game_info.properties into
 * the static fields of MySDKConstant. Several checks read what each analytics library logged
 * through logs(tag) and what the local server recorded per path in server.received. The last test
 * shows how a client-id refusal and an unreachable server surface as dialogs.
 */
package com.solvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.solvefen.sdk.utils.MySDKConstant;
import com.solvefen.sdk.utils.MySDKUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.javascript.SDKAdapter;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class SdkTest extends AppTestBase {

    /**
     * The event type is filled in through %d; the routing test sends types 5, 6, 7 and 4 with the
     * same player fields.
     */
    private static final String EVENT = "{\"type\":%d,\"playerId\":\"r1\",\"playerLevel\":\"12\",\"playerName\":\"Hero\","
            + "\"serverId\":\"S1\",\"serverName\":\"One\",\"vipLevel\":\"0\",\"playerGem\":\"5\",\"guildName\":\"G\"}";

    private GamoSDK sdk;

    @Before
    public void takeSdk() {
        sdk = GamoSDK.getSharedInstance();
    }

    @Test
    public void analyticsNeedInitAndReachTheStandIns() {
        // Tracking before SDKAdapter.init must throw IllegalStateException; fail runs only if no
        // exception comes.
        try {
            sdk.trackingEventOnFirebase("lvl", "{\"a\":\"1\"}");
            fail("tracking before init");
        } catch (IllegalStateException expected) {
        }
        SDKAdapter.init();
        // Init must log exactly one UMConfigure line and set sizeWidth to a positive width.
        assertEquals(Arrays.asList("init deviceType=1"), logs("UMConfigure"));
        assertTrue(MySDKConstant.sizeWidth > 0);
        sdk.trackingEventOnFirebase("lvl", "{\"a\":\"1\"}");
        // In the custom event JSON, "event" names the AppsFlyer event and the "params" object
        // becomes its value map, so x=1 is logged as {x=1}.
        sdk.trackingStartTrialEventCustomAF(activity, "{\"event\":\"trial\",\"params\":{\"x\":\"1\"}}");
        // A null parameter set is passed on and logged as "null", not dropped.
        sdk.trackingEventFB("fb_event", null);
        assertTrue(logs("FirebaseAnalytics").contains("logEvent lvl a=1"));
        assertTrue(logs("AppsFlyer").contains("logEvent trial {x=1}"));
        assertTrue(logs("AppEventsLogger").contains("logEvent fb_event null"));
        // Both calls are given the password "secret"; the check below requires that it never
        // appears in any AppsFlyer log, while af_login carries the user name and game_id.
        sdk.trackLoginEventAF(activity, "alice", "secret");
        sdk.trackingRegisEventAF(activity, "alice", "secret");
        assertTrue(logs("AppsFlyer").contains("logEvent af_login {af_customer_user_id=alice, af_description=" + MySDKConstant.game_id + "}"));
        assertTrue(logs("AppsFlyer").stream().noneMatch(log -> log.contains("secret")));
    }

    @Test
    public void topicsFollowFirebasesNamePattern() {
        List<String> answers = new ArrayList<>();
        // Each answer is appended in arrival order, so the indices below pair each call with its
        // result.
        GamoSDK.OnFirebaseTopicListener listener = new GamoSDK.OnFirebaseTopicListener() {
            @Override
            public void onSuccessful(String message) {
                answers.add(message);
            }

            @Override
            public void onFailed(String message) {
                answers.add("failed: " + message);
            }
        };
        sdk.firebaseSubscribeToTopic("news", listener);
        sdk.firebaseUnSubscribeToTopic("news", listener);
        // A space is not allowed in a Firebase topic name, so this call must fail with a message
        // naming the topic.
        sdk.firebaseSubscribeToTopic("big news", listener);
        assertEquals("Subscribe Topic Success", answers.get(0));
        assertEquals("UnSubscribe Topic Success", answers.get(1));
        assertTrue(answers.get(2).startsWith("failed: Invalid topic name: big news"));
    }

    @Test
    public void shareResultReachesTheCaller() {
        SDKAdapter.init();
        List<String> results = new ArrayList<>();
        FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                results.add("shared " + result.getPostId());
            }

            @Override
            public void onCancel() {
                results.add("cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                results.add("error");
            }
        };
        // The photo share starts an activity for result; feeding RESULT_OK with a post_id extra
        // must reach onSuccess with that id.
        sdk.sharePhotoToFacebook(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), callback);
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra("post_id", "post-1"));
        sdk.shareLinkToFacebook(android.net.Uri.parse("https://sdk.studio.example/"), callback);
        share = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with no data must reach onCancel, and results keeps both outcomes in
        // order.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("shared post-1", "cancelled"), results);
    }

    @Test
    public void languageChangesTheLocale() {
        SDKAdapter.init();
        sdk.setLanguage("en");
        assertEquals("en", activity.getResources().getConfiguration().locale.getLanguage());
        // "zh-rTW" is the Android resource-qualifier form and must map to Locale.TAIWAN, zh_TW,
        // not to a language named "zh-rtw".
        sdk.setLanguage("zh-rTW");
        assertEquals(Locale.TAIWAN, activity.getResources().getConfiguration().locale);
    }

    @Test
    public void floatingButtonFollowsTheOverlayPermission() {
        SDKAdapter.init();
        // The denial toast is looked up in sdk_language, so "en" fixes the text asserted below.
        MySDKConstant.sdk_language = "en";
        ShadowSettings.setCanDrawOverlays(false);
        // With overlays denied, this request code must only toast and set mFloatingBtnCancelState,
        // starting no service.
        sdk.checkResultForFloatingView(MySDKConstant.FLOATING_RQ_CODE, 0, null);
        assertEquals("You has denied permission draw to show floating button.", ShadowToast.getTextOfLatestToast());
        assertTrue(GamoSDK.mFloatingBtnCancelState);
        assertNull(shadowOf(activity).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        sdk.checkResultForFloatingView(MySDKConstant.FLOATING_RQ_CODE, 0, null);
        Intent start = shadowOf(activity).getNextStartedService();
        // The service is built from the intent the SDK started, so it gets the same extras the SDK
        // sent.
        ServiceController<FloatingView> service = Robolectric.buildService(FloatingView.class, start);
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(WindowManager.class));
        // Counting windows before create keeps the check independent of views already on the
        // window manager.
        int shown = windows.getViews().size();
        service.create();
        assertEquals(shown + 1, windows.getViews().size());
        // Removal must detach the view, clear FloatingView.instance and have the service stop
        // itself.
        sdk.removeFloatingView();
        assertEquals(shown, windows.getViews().size());
        assertNull(FloatingView.instance);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void gameEventsGoToTheirTrackers() throws Exception {
        SDKAdapter.init();
        SDKAdapter.emitData(String.format(EVENT, 5));
        SDKAdapter.emitData(String.format(EVENT, 6));
        SDKAdapter.emitData(String.format(EVENT, 7));
        // Per the assertions below, these four events give exactly two AppsFlyer logs, tutorial
        // completion before level achieved with af_level=12, and one server call,
        // tracking/appopen.
        SDKAdapter.emitData(String.format(EVENT, 4));
        waitFor(() -> server.received.containsKey("tracking/appopen"));
        JSONObject appOpen = server.received.get("tracking/appopen").get(0);
        // serverId, playerId and playerName reach the server as server, roleid and rolename, and
        // isplay is 1.
        assertEquals("S1", appOpen.getString("server"));
        assertEquals("r1", appOpen.getString("roleid"));
        assertEquals("Hero", appOpen.getString("rolename"));
        assertEquals(1, appOpen.getInt("isplay"));
        List<String> events = logs("AppsFlyer");
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("logEvent af_tutorial_completion "));
        assertTrue(events.get(1).startsWith("logEvent af_level_achieved ") && events.get(1).contains("af_level=12"));
        assertEquals(1, server.received.size());
    }

    @Test
    public void bundledConfigFillsTheConstants() throws Exception {
        // Reads assets/game_info.properties from the app's own assets; product_ids becomes a list,
        // here gem_100 and gem_500.
        MySDKUtils.getGameInfoPropeties(activity);
        assertEquals("YOUR_GAMO_CLIENT_ID", MySDKConstant.client_id);
        assertEquals(Arrays.asList("gem_100", "gem_500"), MySDKConstant.iap_product_ids);
        assertEquals("en", MySDKConstant.sdk_language);
        assertEquals("https://id.studio.example/News/Details/1", MySDKConstant.policypage);

        // A game's file holding only two keys: the rest read as empty and take their fallbacks.
        File apk = new File(activity.getCacheDir(), "short.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/game_info.properties"));
            zip.write("client_id=other\nproduct_ids=gem_1\n".getBytes());
        }
        // AssetManager has no public constructor and addAssetPath is hidden, so reflection builds
        // one that serves only the zip; the ContextWrapper swaps in these assets and leaves
        // everything else to the activity.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        MySDKUtils.getGameInfoPropeties(new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        assertEquals("other", MySDKConstant.client_id);
        // With no language key the language falls back to "vi", while a missing fanpage stays an
        // empty string.
        assertEquals("vi", MySDKConstant.sdk_language);
        assertEquals("", MySDKConstant.fanpage);
    }

    @Test
    public void serverRefusalAndOutageAreShown() throws Exception {
        SDKAdapter.init();
        // A ClientId on the server that differs from the app's makes the server refuse with code
        // -3, shown as "(-3) Unknown client id.".
        server.config.put("ClientId", "another-game");
        SDKAdapter.login();
        assertEquals("(-3) Unknown client id.", message(waitForAlert("Error!")));
        server.stop();
        SDKAdapter.login();
        // The earlier Error! dialog can still be the latest, so the condition is rechecked until
        // the latest one carries error text 20.
        waitFor(() -> activity.getString(R.string.txt_error_content_20).equals(message(waitForAlert("Error!"))));
        // The refusal ends the first attempt and the outage ends the second, before any body is
        // recorded under login.
        assertFalse(server.received.containsKey("login"));
    }
}
