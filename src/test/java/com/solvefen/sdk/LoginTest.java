/*
 * End-to-end login scenarios against the local server: a new Gamo account, a refused password,
 * empty input, Google and Facebook sign-in, a cancelled Google result, and logout. Each checks
 * both what the game's scripts received and what the server recorded in server.tokens and in
 * server.received, keyed by endpoint.
 */
package com.solvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.solvefen.sdk.utils.MySDKConstant;
import com.solvefen.sdk.utils.MySDKUtils;

import org.cocos2dx.javascript.SDKAdapter;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void newAccountLogsInAndIsTrackedOnce() throws Exception {
        String token = initAndLogin("alice");
        // The token passed to the script must be the saved one, and the server must map it to the
        // account.
        assertTrue(scripts().contains("sdkApi.verifyToken({token:\"" + token + "\"});"));
        assertEquals("alice", server.tokens.get(token));
        assertEquals("alice", MySDKConstant.username);
        // Install tracking answers on its own, so the test waits for the flag before counting
        // install requests.
        waitFor(() -> MySDKUtils.getFlagInstalled(activity));
        assertEquals(1, server.received.get("tracking/install").size());
        JSONObject appOpen = server.received.get("tracking/appopen").get(0);
        assertEquals("YOUR_GAMO_CLIENT_ID", appOpen.getString("clientid"));

        SDKAdapter.login();
        // A second login must add an app-open report while the install count stays at one.
        waitFor(() -> server.received.get("tracking/appopen").size() == 2);
        assertEquals(1, server.received.get("tracking/install").size());
    }

    @Test
    public void wrongPasswordShowsTheRefusal() {
        SDKAdapter.init();
        Dialog dialog = openLoginDialog();
        typeAndLogin(dialog, "bob", "right");
        // The first login has to succeed and close its dialog before the wrong password is tried
        // in a new dialog.
        waitFor(() -> !dialog.isShowing());
        Dialog second = openLoginDialog();
        typeAndLogin(second, "bob", "wrong");
        // The toast shows the server's Message through loginFailed, and the dialog must stay open
        // after the refusal.
        waitFor(() -> "Wrong username or password.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(second.isShowing());
    }

    @Test
    public void emptyPasswordSendsNothing() {
        SDKAdapter.init();
        typeAndLogin(openLoginDialog(), "carol", "");
        // The empty check shows its toast synchronously, so no wait is needed, and no login
        // request may reach the server.
        assertEquals(activity.getString(R.string.txt_error_login_empty), ShadowToast.getTextOfLatestToast());
        assertNull(server.received.get("login"));
    }

    @Test
    public void googleAccountLogsIn() throws Exception {
        SDKAdapter.init();
        openLoginDialog().findViewById(R.id.btn_login_google).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in request must carry the configured Google client id.
        assertEquals(MySDKConstant.gg_client_id, request.intent.getStringExtra("server_client_id"));
        Intent result = new Intent().putExtra("account_id", "g-42").putExtra("account_email", "g@example.com");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        waitFor(() -> scripts().stream().anyMatch(s -> s.startsWith("sdkApi.verifyToken")));
        JSONObject register = server.received.get("register").get(0);
        assertEquals("google", register.getString("type"));
        // register sends the Google account id as the username, so the server's UserName comes
        // back as "g-42".
        assertEquals("g-42", MySDKConstant.username);
    }

    @Test
    public void googleResultWithoutAccountFails() {
        SDKAdapter.init();
        openLoginDialog().findViewById(R.id.btn_login_google).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result without data makes getResult throw, so the social error toast appears
        // and nothing is registered.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.txt_error_login_social), ShadowToast.getTextOfLatestToast());
        assertNull(server.received.get("register"));
    }

    @Test
    public void facebookAccountLogsIn() throws Exception {
        SDKAdapter.init();
        openLoginDialog().findViewById(R.id.btn_login_facebook).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent().putExtra("user_id", "fb-7").putExtra("access_token", "fb-token");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        waitFor(() -> scripts().stream().anyMatch(s -> s.startsWith("sdkApi.verifyToken")));
        JSONObject register = server.received.get("register").get(0);
        assertEquals("facebook", register.getString("type"));
        // The Facebook user id must be sent as the registered username.
        assertEquals("fb-7", register.getString("username"));
    }

    @Test
    public void logoutForgetsTheSession() {
        String token = initAndLogin("dave");
        SDKAdapter.logout();
        waitForScript("sdkApi.logoutCallBack();");
        // Checked once the logout callback script has run.
        assertEquals("", MySDKUtils.getAccessToken(activity));
        // The server side is awaited separately rather than assumed finished when the script runs.
        waitFor(() -> server.received.containsKey("logout"));
        waitFor(() -> !server.tokens.containsKey(token));
        // No token of the account may remain on the server, not only the one from this login.
        assertFalse(server.tokens.containsValue("dave"));
    }
}
