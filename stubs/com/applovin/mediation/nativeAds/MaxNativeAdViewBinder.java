package com.applovin.mediation.nativeAds;

import android.view.View;

/** Stand-in for AppLovin MAX's native view binder: the main view and the ids of its asset views. */
public class MaxNativeAdViewBinder {
    final View mainView;
    final int titleId;
    final int bodyId;
    final int iconId;
    final int mediaId;
    final int optionsId;
    final int callToActionId;

    private MaxNativeAdViewBinder(Builder builder) {
        mainView = builder.mainView;
        titleId = builder.titleId;
        bodyId = builder.bodyId;
        iconId = builder.iconId;
        mediaId = builder.mediaId;
        optionsId = builder.optionsId;
        callToActionId = builder.callToActionId;
    }

    /**
     * The real builder can also start from a layout resource id and set advertiser and star rating
     * view ids; this one takes only a view and six ids.
     */
    public static class Builder {
        private final View mainView;
        private int titleId;
        private int bodyId;
        private int iconId;
        private int mediaId;
        private int optionsId;
        private int callToActionId;

        public Builder(View mainView) {
            this.mainView = mainView;
        }

        public Builder setTitleTextViewId(int id) {
            titleId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            bodyId = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            iconId = id;
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            mediaId = id;
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            optionsId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToActionId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
