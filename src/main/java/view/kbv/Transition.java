/*
 * Describes one animation between two rects of the same aspect ratio. The constructor rejects
 * mismatched rects and precomputes the change in size and center. interpolateRect then maps
 * elapsed time to an intermediate rect, moving width, height and center by the eased progress.
 */
package view.kbv;

import android.graphics.RectF;
import android.view.animation.Interpolator;

public class Transition {
  // Bits to hold start and end rects for interpolation and a buffer for the current
  private RectF startRect, endRect;
  private final RectF rectBuffer = new RectF();
  // Total change in width, height and center
  private float widthDelta, heightDelta, centerXDelta, centerYDelta;

  private long durationMs;
  private Interpolator interpolator;

  public Transition(RectF startRect, RectF endRect, long durationMs,
                    Interpolator interpolator) {
    if (!RectUtils.aspectRatiosMatch(startRect, endRect)) {
      throw new AspectRatioException();
    }

    this.startRect = startRect;
    this.endRect = endRect;
    this.durationMs = durationMs;
    this.interpolator = interpolator;

    this.widthDelta = endRect.width() - startRect.width();
    this.heightDelta = endRect.height() - startRect.height();
    this.centerXDelta = endRect.centerX() - startRect.centerX();
    this.centerYDelta = endRect.centerY() - startRect.centerY();
  }

  public RectF getEndRect() {
    return endRect;
  }

  public long getDuration() {
    return durationMs;
  }

  public RectF interpolateRect(long timeProgress) {
    // Progress is clamped at 1, so times past the duration hold the end rect; for example, 5000 ms
    // of 10000 gives 0.5.
    float progressF = Math.min((float) timeProgress / durationMs, 1f);
    float interpolatedProgress = interpolator.getInterpolation(progressF);

    float width = startRect.width() + widthDelta * interpolatedProgress,
        height = startRect.height() + heightDelta * interpolatedProgress,
        centerX = startRect.centerX() + centerXDelta * interpolatedProgress,
        centerY = startRect.centerY() + centerYDelta * interpolatedProgress;

    // Building the rect from center and size keeps the zoom centered while it pans.
    float left = centerX - width / 2f, top = centerY - height / 2f;

    // The same buffer is returned on every call, so a caller that keeps the rect must copy it
    // before the next call.
    rectBuffer.set(left, top, left + width, top + height);
    return rectBuffer;
  }
}
