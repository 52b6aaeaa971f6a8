package com.bytedance.sdk.openadsdk.api.init;

/** Stand-in for the Pangle SDK's direct init settings. */
public class PAGConfig {
    final String appId;

    PAGConfig(Builder builder) {
        appId = builder.appId;
    }

    /** Builds the settings. */
    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * These four setters drop their value, which Pangle's builder keeps for init.
         */
        public Builder supportMultiProcess(boolean multiProcess) {
            return this;
        }

        public Builder setUserData(String userData) {
            return this;
        }

        public Builder setAdxId(String adxId) {
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(this);
        }
    }
}
