package org.fentavik.ads;

public class AdShowResult extends AdDisplayInfo {
  /**
   * The boolean is dropped, and the strings go to a constructor that keeps none.
   */
  public AdShowResult(String paramString1, String paramString2, String paramString3, boolean paramBoolean) {
    super(paramString1, paramString2, paramString3);
  }
}
