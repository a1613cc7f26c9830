/*
 * Single-method callback that receives an AdShowResult when an ad-show attempt ends.
 */
package org.fentavik.ads;

public interface AdShowCallback {
  void onResult(AdShowResult result);
}
