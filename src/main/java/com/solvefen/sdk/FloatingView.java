/*
 * Service that shows the SDK's floating button over other apps while it runs.
 */
package com.solvefen.sdk;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * A started service that adds one image button through the window manager in onCreate. It keeps
 * itself in the static instance so other code can call removeFloating. Both removeFloating and
 * onDestroy remove the button and clear instance.
 */
public class FloatingView extends Service {

    public static FloatingView instance;
    private WindowManager mWindowManager;
    private View mFloatingButton;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        ImageView button = new ImageView(this);
        button.setImageResource(R.drawable.ic_floating);
        // From Android O on, windows over other apps need TYPE_APPLICATION_OVERLAY; older versions
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window beneath. Gravity places the
        // button at the top-left corner.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        mWindowManager.addView(button, params);
        mFloatingButton = button;
    }

    /**
     * Takes the button away and stops the service.
     */
    public void removeFloating() {
        removeButton();
        instance = null;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeButton();
        instance = null;
    }

    /**
     * The null check makes a second call harmless: stopSelf in removeFloating leads to onDestroy,
     * which calls this again.
     */
    private void removeButton() {
        if (mFloatingButton != null) {
            mWindowManager.removeView(mFloatingButton);
            mFloatingButton = null;
        }
    }
}
