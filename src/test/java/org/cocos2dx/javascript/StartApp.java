/*
 * Runs the game's calls into SDKAdapter in a fixed order, each through step. Step runs the action,
 * keeps the main looper idle for 1.5 seconds, then prints only what appeared since the previous
 * step: evaluated scripts, shown dialogs, new server bodies and the latest toast. The counters and
 * the map act as cursors into lists that only grow, so each item is printed once. The login dialog
 * is filled in only if the login step left it showing.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.solvefen.sdk.AppTestBase;
import com.solvefen.sdk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (mvn -B test -Dtest=StartApp -Duser=… -Dpassword=… -Dpay='{…}'): launches the
 * app with the server stand-in, plays the game script's part in order and prints what the script
 * and the player see.
 */
public class StartApp extends AppTestBase {

    /**
     * Index of the first script not yet printed; each step continues from here, and dialogsShown
     * does the same for dialogs.
     */
    private int scriptsShown;
    private int dialogsShown;
    private int toastsShown;
    /**
     * Per server path, how many bodies were already reported; only the newest body is printed, so
     * two calls to one path in one step show as one line.
     */
    private final Map<String, Integer> callsShown = new HashMap<>();

    @Test
    public void start() {
        System.out.println("App started: " + activity.getLocalClassName() + ", server stand-in at " + server.url());
        step("SDKAdapter.init()", SDKAdapter::init);
        step("SDKAdapter.initPackageInfo()", SDKAdapter::initPackageInfo);
        step("SDKAdapter.login()", SDKAdapter::login);
        Dialog login = ShadowDialog.getLatestDialog();
        // The login dialog is recognised by its btn_login view; if login showed none, this step is
        // skipped and pay runs without a typed login.
        if (login != null && login.isShowing() && login.findViewById(R.id.btn_login) != null) {
            step("login dialog: " + System.getProperty("user", "player1") + " / password",
                    () -> typeAndLogin(login, System.getProperty("user", "player1"), System.getProperty("password", "secret")));
        }
        step("SDKAdapter.pay(…)", () -> SDKAdapter.pay(System.getProperty("pay",
                "{\"productId\":\"gem_100\",\"ext\":\"order-1\",\"price\":\"1000\",\"playerId\":\"p1\",\"serverId\":\"s1\"}")));
        step("SDKAdapter.emitData(type 4)", () -> SDKAdapter.emitData("{\"type\":4,\"playerId\":\"p1\",\"playerLevel\":\"1\","
                + "\"playerName\":\"Hero\",\"serverId\":\"s1\",\"serverName\":\"One\",\"vipLevel\":\"0\",\"playerGem\":\"0\",\"guildName\":\"\"}"));
        step("back key", activity::onBackPressed);
        step("SDKAdapter.logout()", SDKAdapter::logout);
    }

    private void step(String name, Runnable action) {
        System.out.println("> " + name);
        action.run();
        // The fixed window lets work posted to the main looper, such as billing callbacks, run
        // before printing; anything finishing later is printed under the next step.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the step at once without printing anything from it.
                return;
            }
        }
        List<String> scripts = scripts();
        for (; scriptsShown < scripts.size(); scriptsShown++) {
            System.out.println("  evalString: " + scripts.get(scriptsShown));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            Dialog dialog = dialogs.get(dialogsShown);
            // Alert dialogs print title and message, the login dialog a fixed line, and any other
            // dialog nothing, though the cursor still moves past it.
            if (dialog instanceof AlertDialog) {
                System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | " + message((AlertDialog) dialog));
            } else if (dialog.findViewById(R.id.btn_login) != null) {
                System.out.println("  dialog: login (username, password, Login, Google, Facebook)");
            }
        }
        server.received.forEach((call, bodies) -> {
            if (bodies.size() > callsShown.getOrDefault(call, 0)) {
                callsShown.put(call, bodies.size());
                System.out.println("  server took: " + call + " " + bodies.get(bodies.size() - 1));
            }
        });
        // Only the latest toast's text is printed, even if several toasts appeared during the
        // step.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
