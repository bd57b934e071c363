/* Stand-in for Facebook's ShareLinkContent. */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    /**
     * No getter here; Facebook's class has getContentUrl.
     */
    private Uri contentUrl;

    public static final class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
