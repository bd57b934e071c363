/* Stand-in for Facebook's SharePhotoContent. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent {

    /**
     * No getter here; Facebook's class has getPhotos.
     */
    private final List<SharePhoto> photos = new ArrayList<>();

    public static final class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return content;
        }
    }
}
