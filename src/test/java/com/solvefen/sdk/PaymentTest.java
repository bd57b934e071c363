/*
 * Exercises the purchase path that starts at SDKAdapter.pay with a JSON order, for a player logged
 * in through initAndLogin. On the Play Billing route, the BillingClient in this document cancels
 * every billing flow. So one test takes GamoSDK's private purchase listener by reflection and
 * feeds it a finished purchase to reach consume, verify and AppsFlyer tracking. Other tests cover
 * refusal before login, an unknown product and an order with missing keys. Setting "status_kame"
 * to "1" in the server config turns on a second route: pay either launches an installed shop app
 * with a PAY intent or offers to download it.
 */
package com.solvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.Collections;

import org.cocos2dx.javascript.SDKAdapter;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PaymentTest extends AppTestBase {

    /**
     * Only productId varies, through %s; ext "order-1" comes back as orderid on payment/init, as
     * mOrderId in the shop intent and as af_content_id, and price "1000" comes back as af_revenue.
     */
    private static final String PAY = "{\"productId\":\"%s\",\"ext\":\"order-1\",\"price\":\"1000\",\"playerId\":\"p1\",\"serverId\":\"s1\"}";

    @Test
    public void storeTakesNoPayment() throws Exception {
        initAndLogin("erin");
        // The BillingClient here answers launchBillingFlow with USER_CANCELED and no purchase,
        // which the SDK shows as a "Fail!" dialog with the cancel text; payment/init has already
        // been sent by then.
        SDKAdapter.pay(String.format(PAY, "gem_100"));
        AlertDialog fail = waitForAlert("Fail!");
        assertEquals("You have cancelled the transaction.", message(fail));
        // The username in the init body comes from the login, not from the order JSON, which only
        // has playerId.
        JSONObject order = server.received.get("payment/init").get(0);
        assertEquals("order-1", order.getString("orderid"));
        assertEquals("erin", order.getString("username"));
    }

    @Test
    public void purchaseIsConsumedAndVerified() throws Exception {
        initAndLogin("frank");
        SDKAdapter.pay(String.format(PAY, "gem_100"));
        // Waiting for the cancelled flow ensures the billing client and its listener exist before
        // a purchase is pushed into it.
        waitForAlert("Fail!");
        // The field is read by name, so renaming iapUpdateListener in GamoSDK breaks this test at
        // runtime, not at compile time.
        Field field = GamoSDK.class.getDeclaredField("iapUpdateListener");
        field.setAccessible(true);
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) field.get(GamoSDK.getSharedInstance());
        Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA.1").put("productId", "gem_100")
                .put("purchaseToken", "token-1").put("purchaseState", Purchase.PurchaseState.PURCHASED).toString(), "");
        // Calling the listener with OK and a PURCHASED purchase stands for a payment Play
        // completed; the SDK must then consume token-1 and send orderId GPA.1 as transactionid to
        // payment/verify.
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        AlertDialog success = waitForAlert("Success!");
        assertEquals(activity.getString(R.string.txt_success_content_1), message(success));
        assertTrue(logs("BillingClient").contains("consume token-1"));
        assertEquals("GPA.1", server.received.get("payment/verify").get(0).getString("transactionid"));
        assertTrue(logs("AppsFlyer").contains("logEvent af_purchase {af_content_id=order-1, af_content_type=order-1, af_currency=VND, af_revenue=1000}"));
    }

    @Test
    public void productOutsideTheStoreFails() {
        initAndLogin("gina");
        // gem_999 is not in the bundled product list (gem_100, gem_500, asserted in SdkTest), and
        // the SDK answers with error text 19.
        SDKAdapter.pay(String.format(PAY, "gem_999"));
        assertEquals(activity.getString(R.string.txt_error_content_19), message(waitForAlert("Fail!")));
    }

    @Test
    public void payBeforeLoginIsRefused() {
        SDKAdapter.init();
        SDKAdapter.pay(String.format(PAY, "gem_100"));
        assertEquals("UserName is null or invalid", message(waitForAlert("Error!")));
    }

    @Test
    public void payWithMissingKeyShowsNothing() {
        initAndLogin("hank");
        // Without ext, price, playerId and serverId the call must end quietly: no dialog and no
        // payment/init body.
        SDKAdapter.pay("{\"productId\":\"gem_100\"}");
        waitFor(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(server.received.get("payment/init"));
    }

    @Test
    public void installedShopAppTakesThePayment() throws Exception {
        server.config.put("status_kame", "1");
        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.solvefen.shop";
        // Registering the package in Robolectric's package manager is what makes the SDK treat the
        // shop app as installed.
        shadowOf(activity.getPackageManager()).installPackage(shop);
        initAndLogin("ivy");
        SDKAdapter.pay(String.format(PAY, "gem_500"));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.solvefen.shop.PAY", intent.getAction());
        // The shop SKU is the product id with "shop_" in front: gem_500 becomes shop_gem_500.
        assertEquals("shop_gem_500", intent.getStringExtra("mIapSku"));
        assertEquals("order-1", intent.getStringExtra("mOrderId"));
        assertEquals("ivy", intent.getStringExtra("mUserName"));
        // The shop app reports back by this broadcast; its "message" extra becomes the body of the
        // Success dialog.
        activity.sendBroadcast(new Intent("com.solvefen.game.completed").putExtra("type", "success").putExtra("message", "Paid in shop"));
        assertEquals("Paid in shop", message(waitForAlert("Success!")));
    }

    @Test
    public void missingShopAppIsDownloaded() throws Exception {
        server.config.put("status_kame", "1");
        initAndLogin("jack");
        SDKAdapter.pay(String.format(PAY, "gem_100"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want install shop game?", message(ask));
        // Confirming writes shop.apk under Download in external storage and opens it through the
        // content URI below rather than a file URI.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("content://com.solvefen.shop.provider/download/shop.apk", uri.toString());
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/shop.apk");
        assertEquals("stand-in shop app package shop.apk", new String(Files.readAllBytes(apk.toPath())));
    }
}
