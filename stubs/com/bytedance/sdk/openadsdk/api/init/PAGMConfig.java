package com.bytedance.sdk.openadsdk.api.init;

/** Stand-in for the Pangle SDK's mediation init settings. */
public class PAGMConfig {
    final String appId;
    final int gdprConsent;
    final int childDirected;
    final String userData;

    PAGMConfig(Builder builder) {
        appId = builder.appId;
        gdprConsent = builder.gdprConsent;
        childDirected = builder.childDirected;
        userData = builder.userData;
    }

    /** Builds the settings. */
    public static class Builder {
        private String appId;
        private int gdprConsent = -1;
        private int childDirected = -1;
        private String userData;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Ignored here, as is supportMultiProcess; Pangle's builder keeps both for init.
         */
        public Builder debugLog(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean multiProcess) {
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            gdprConsent = consent;
            return this;
        }

        public Builder setChildDirected(int childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public Builder setUserData(String userData) {
            this.userData = userData;
            return this;
        }

        public PAGMConfig build() {
            return new PAGMConfig(this);
        }
    }
}
