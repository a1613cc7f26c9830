/*
 * Float helpers that let transitions compare rect shapes with a small tolerance.
 */
package view.kbv;

import android.graphics.RectF;

public final class RectUtils {
  protected static float aspectRatio(RectF rect) {
    return rect.width() / rect.height();
  }

  protected static boolean aspectRatiosMatch(RectF a, RectF b) {
    int precision = 2;
    // Both ratios are rounded to two decimals and may still differ by up to 0.01, so small float
    // errors in crop sizes don't count as a mismatch.
    return Math.abs(roundTo(aspectRatio(a), precision) - roundTo(aspectRatio(b), precision)) <= 0.01f;
  }

  protected static float roundTo(float f, int precision) {
    float base = (float) Math.pow(10, precision);
    // Example: roundTo(0.4567, 2) = round(45.67) / 100 = 0.46.
    return Math.round(f * base) / base;
  }
}
