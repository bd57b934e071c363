/* Stand-in for Facebook's ShareVideo. */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {

    /**
     * No getter here; Facebook's class has getLocalUrl.
     */
    private Uri localUrl;

    public static final class Builder {
        private final ShareVideo video = new ShareVideo();

        public Builder setLocalUrl(Uri localUrl) {
            video.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return video;
        }
    }
}
