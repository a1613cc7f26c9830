/*
 * Nothing is cached, so each call checks again. The build-tags test runs first, and the first su
 * path found ends the search with true. If none of the listed files exists and the tags lack
 * "test-keys", the answer is false.
 */
package system.optimizer.problem.utils;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: a build signed with test keys, or an su binary in one of
 * the usual places.
 */
public class RootDetector {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"};

    public static boolean isRooted() {
        // Build.TAGS can be null on some builds, and the check keeps contains from throwing then.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
