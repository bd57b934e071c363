/* Stand-in for Facebook's ShareVideoContent. */
package com.facebook.share.model;

public final class ShareVideoContent {

    /**
     * No getter here; Facebook's class has getVideo.
     */
    private ShareVideo video;

    public static final class Builder {
        private final ShareVideoContent content = new ShareVideoContent();

        public Builder setVideo(ShareVideo video) {
            content.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return content;
        }
    }
}
