/*
 * Aliases the layout id from system.optimizer.R for this package.
 */
package org.fentavik;

/**
 * Layout ids used by SmartInterstitialActivity.
 */
public final class LayoutIds {
  public static final int activity_smart_interstitial = system.optimizer.R.layout.activity_smart_interstitial;
}
