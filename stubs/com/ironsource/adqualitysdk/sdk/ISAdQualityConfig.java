// Stand-in for the IronSource ad quality SDK (not available here).
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {
    final String userId;
    final ISAdQualityInitListener listener;

    private ISAdQualityConfig(String userId, ISAdQualityInitListener listener) {
        this.userId = userId;
        this.listener = listener;
    }

    public static class Builder {
        private String userId;
        private ISAdQualityInitListener listener;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAdQualityInitListener(ISAdQualityInitListener listener) {
            this.listener = listener;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(userId, listener);
        }
    }
}
