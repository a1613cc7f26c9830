// Stand-in for Play Install Referrer's InstallReferrerClient: answers as the Play Store does for
// this install. startConnection reports OK (posted to the main looper); the referrer is the store's
// answer for an install without a campaign link unless setInstallReferrer gave another, and the
// install time is the package's first-install time.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    private static volatile String installReferrer = "utm_source=google-play&utm_medium=organic";
    private final Context context;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public interface InstallReferrerResponse {
        int OK = 0;
        int SERVICE_UNAVAILABLE = 1;
        int FEATURE_NOT_SUPPORTED = 2;
    }

    /** Sets the referrer string later connections give, for a run or a test. */
    public static void setInstallReferrer(String referrer) {
        installReferrer = referrer;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    /**
     * Binds to nothing and never calls onInstallReferrerServiceDisconnected, unlike the real
     * client, which connects to the Play Store service.
     */
    public void startConnection(InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK));
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        long firstInstallTime;
        try {
            firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RemoteException(e.getMessage());
        }
        return new ReferrerDetails(installReferrer, firstInstallTime / 1000);
    }

    /**
     * Does nothing here; the real client unbinds from the Play Store service.
     */
    public void endConnection() {
    }
}
