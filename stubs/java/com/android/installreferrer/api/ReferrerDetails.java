// Stand-in for Play Install Referrer's ReferrerDetails: the install's referrer and install time.
package com.android.installreferrer.api;

/**
 * The real class also gives the referrer click time.
 */
public class ReferrerDetails {
    private final String installReferrer;
    private final long installBeginTimestampSeconds;

    ReferrerDetails(String installReferrer, long installBeginTimestampSeconds) {
        this.installReferrer = installReferrer;
        this.installBeginTimestampSeconds = installBeginTimestampSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginTimestampSeconds;
    }
}
