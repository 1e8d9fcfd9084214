// Stand-in for Urban Airship's com.urbanairship.AirshipConfigOptions (Airship Android SDK): the credentials takeOff
// is given.
package com.urbanairship;

/**
 * Holds the three credentials copied from the Builder at build(); nothing here checks that they
 * are set or valid.
 */
public class AirshipConfigOptions {
    public final String appKey;
    public final String appSecret;
    public final String fcmSenderId;

    private AirshipConfigOptions(Builder builder) {
        appKey = builder.appKey;
        appSecret = builder.appSecret;
        fcmSenderId = builder.fcmSenderId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String appKey;
        private String appSecret;
        private String fcmSenderId;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setFcmSenderId(String fcmSenderId) {
            this.fcmSenderId = fcmSenderId;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
