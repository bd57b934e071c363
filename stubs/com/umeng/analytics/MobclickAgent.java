/* Stand-in for Umeng's MobclickAgent (not available here): logs the page collection mode. */
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i("MobclickAgent", "setPageCollectionMode " + mode);
    }
}
