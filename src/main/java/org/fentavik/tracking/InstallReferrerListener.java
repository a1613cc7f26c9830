/*
 * Receives an install referrer with its parsed parameters, or an error code.
 */
package org.fentavik.tracking;

import java.util.Hashtable;

public interface InstallReferrerListener {
    void onReferrerReady(String referrer, Hashtable<String, String> params);

    void onReferrerFailed(int errorCode);
}
