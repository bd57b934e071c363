/*
 * Stand-in for Facebook's ShareDialog (the Facebook SDK is not available here). Showing a share
 * starts an activity for result; that result reaches the registered callback through the
 * CallbackManager: OK gives onSuccess with the extra "post_id", anything else onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

public class ShareDialog {

    public static final int SHARE_REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(SHARE_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(Object content) {
        Intent intent = new Intent("com.facebook.platform.SHARE").putExtra("content_type", content.getClass().getSimpleName());
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
