// Stand-in for Firebase Remote Config's settings holder (com.google.firebase.remoteconfig.
// FirebaseRemoteConfigSettings), written for this project; it is not the library's code. It only keeps the
// two intervals the app may set.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private final long fetchTimeoutInSeconds;
    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
        this.minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public long getFetchTimeoutInSeconds() {
        return fetchTimeoutInSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long fetchTimeoutInSeconds = 60L;
        private long minimumFetchIntervalInSeconds = 12L * 60L * 60L;

        public Builder setFetchTimeoutInSeconds(long seconds) {
            if (seconds < 0L) {
                throw new IllegalArgumentException("Fetch timeout must be a non-negative number of seconds");
            }
            this.fetchTimeoutInSeconds = seconds;
            return this;
        }

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            if (seconds < 0L) {
                throw new IllegalArgumentException("Minimum interval must be a non-negative number of seconds");
            }
            this.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
