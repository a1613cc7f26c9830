/*
 * Base type, constructed by subclasses or same-package code through its protected constructor.
 */
package org.fentavik.ads;

public class AdDisplayInfo {
  protected AdDisplayInfo(String feature, String source, String placement) {}
}
