/*
 * Callback that hands over a Google Mobile Ads AdView once it is ready.
 */
package org.fentavik.ads;

import com.google.android.gms.ads.AdView;

public interface AdViewCallback {
  void onAdViewReady(AdView adView);
}
