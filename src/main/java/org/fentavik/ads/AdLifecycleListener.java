/*
 * Callback for an interstitial show attempt, with its parameters.
 */
package org.fentavik.ads;

import java.util.HashMap;

public interface AdLifecycleListener {
  void onInterstitialTryShow(HashMap<String, Object> params);
}
