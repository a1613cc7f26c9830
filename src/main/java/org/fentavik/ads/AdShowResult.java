/*
 * Result handed to AdShowCallback; forwards its three strings to the AdDisplayInfo constructor.
 */
package org.fentavik.ads;

public class AdShowResult extends AdDisplayInfo {
  public AdShowResult(String feature, String source, String placement, boolean shown) {
    super(feature, source, placement);
  }
}
