/*
 * Base for Robolectric tests that run the real AppActivity against a local AccountServer over
 * HTTP. Before each test it resets the static SDK state that would carry over between tests in one
 * JVM. It then starts the server, points MyApiClient at it through the system property and
 * launches the activity; after each test it stops the server. Helpers turn the main looper while
 * the HTTP threads work, read the scripts the bridge logged, and operate the login dialog.
 */
package com.solvefen.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.solvefen.sdk.models.MyApiClient;
import com.solvefen.sdk.utils.MySDKConstant;
import com.solvefen.sdk.utils.MySDKUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKAdapter;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.server.AccountServer;

/** Starts the app as the host does, with the server stand-in on 127.0.0.1, and plays the script. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AccountServer server;
    protected AppActivity activity;

    @Before
    public void startApp() throws Exception {
        GamoSDK.mGamoSDK = null;
        GamoSDK.isInitialized = false;
        // mIapProcessing and SDKAdapter's username are private, so they are reset through
        // reflection.
        setStatic(GamoSDK.class, "mIapProcessing", false);
        setStatic(SDKAdapter.class, "username", "");
        MySDKConstant.username = "";
        MySDKConstant.response_userid = "";
        FloatingView.instance = null;
        // Port 0 lets the system choose a free port, which url() then reports.
        server = new AccountServer(0).start();
        // Set before the activity starts, so the first request already goes to this server.
        System.setProperty(MyApiClient.BASE_URL_PROPERTY, server.url());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Works only on static fields, since set gets null as its target. A boxed false is unboxed for
     * a boolean field.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, letting the HTTP and GL threads work. */
    protected static void waitFor(BooleanSupplier condition) {
        // A ten-second deadline. Each pass runs the answers posted to the main looper, checks the
        // condition, then sleeps 10 ms so background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" once the deadline has passed and the condition still doesn't
            // hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * The bridge logs each evaluated script under its TAG, so this lists the scripts sent to the
     * game, in order.
     */
    protected static List<String> scripts() {
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    protected static void waitForScript(String script) {
        waitFor(() -> scripts().contains(script));
    }

    protected static AlertDialog waitForAlert(String title) {
        // Looks only at the latest alert, so an earlier alert with the title no longer matches
        // once another has been shown.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Opens the login dialog through the script's call, once the config has loaded. */
    protected static Dialog openLoginDialog() {
        SDKAdapter.login();
        // Waits until the latest dialog is showing and has btn_login, which marks the login
        // layout.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_login) != null);
        return ShadowDialog.getLatestDialog();
    }

    protected static void typeAndLogin(Dialog dialog, String username, String password) {
        ((EditText) dialog.findViewById(R.id.edt_username)).setText(username);
        ((EditText) dialog.findViewById(R.id.edt_password)).setText(password);
        // performClick runs the same handler as a tap, so the empty-field check and the server
        // call behave as in the app.
        dialog.findViewById(R.id.btn_login).performClick();
    }

    /** init, then a Gamo login of a new account; returns the token the script got. */
    protected String initAndLogin(String username) {
        SDKAdapter.init();
        typeAndLogin(openLoginDialog(), username, "secret");
        // A verifyToken script marks the end of the login. The returned token is the one saved in
        // preferences.
        waitFor(() -> scripts().stream().anyMatch(s -> s.startsWith("sdkApi.verifyToken")));
        return MySDKUtils.getAccessToken(activity);
    }
}
