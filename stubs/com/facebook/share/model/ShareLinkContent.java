// Stand-in for the Facebook SDK's ShareLinkContent: a link to share, built with its Builder.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    private final String contentTitle;
    private final Uri contentUrl;
    private final String contentDescription;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentUrl = builder.contentUrl;
        contentDescription = builder.contentDescription;
    }

    public static class Builder {

        private String contentTitle;
        private Uri contentUrl;
        private String contentDescription;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        /**
         * Unlike the SDK's class, this stub has no getters, so the stored fields cannot be read
         * back.
         */
        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
