package org.fentavik.ads;

public class AdDisplayInfo {
  /**
   * All three strings are ignored; no field keeps them.
   */
  protected AdDisplayInfo(String paramString1, String paramString2, String paramString3) {}
}
