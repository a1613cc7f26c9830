/*
 * Produces pan-and-zoom transitions between random crop rects of a drawable. Each nextTransition
 * call starts where the previous transition ended, unless the drawable rect changed or the
 * viewport's aspect ratio no longer matches that end rect; in those cases it starts from a fresh
 * random crop. The end rect is always a new random crop. Every crop takes the viewport's aspect
 * ratio, so Transition accepts the pair.
 */
package view.kbv;

import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

public class RandomTransitionGenerator implements TransitionGenerator {
  private final Random random = new Random(System.currentTimeMillis());
  /**
   * Drawable rect from the previous call, compared by equals to detect a new drawable.
   */
  private RectF lastRect;
  private Transition currentTransition;
  private long durationMs;
  private Interpolator interpolator;

  public RandomTransitionGenerator() {
    this(10000, new AccelerateDecelerateInterpolator());
  }

  public RandomTransitionGenerator(long durationMs, Interpolator interpolator) {
    setDuration(durationMs);
    setInterpolator(interpolator);
  }

  private RectF randomCropRect(RectF drawableRect, RectF viewportRect) {
    // Compute initial crop rect for 1X scale
    RectF r;
    // Example: drawable 2000x1000 (ratio 2.0), viewport 500x500 (ratio 1.0) takes the first
    // branch, so cropWidth = 1000 / 500 * 500 = 1000, giving a 1000x1000 crop with the viewport's
    // ratio.
    if (RectUtils.aspectRatio(drawableRect) > RectUtils.aspectRatio(viewportRect)) {
      // Image more horizontally elongated than viewport, crop horizontally
      float cropWidth = drawableRect.height() / viewportRect.height() * viewportRect.width();
      r = new RectF(0, 0, cropWidth, drawableRect.height());
    } else {
      // Image more vertically elongated than viewport, crop vertically
      float cropHeight = drawableRect.width() / viewportRect.width() * viewportRect.height();
      r = new RectF(0, 0, drawableRect.width(), cropHeight);
    }

    // Scale somewhere between 0.75X and 1X
    float scale = RectUtils.roundTo(random.nextFloat(), 2) * .25f + .75f;
    float w = r.width() * scale, h = r.height() * scale;

    // Compute range of valid origin coordinates so the scaled rect
    // is panned to a random location within the drawable
    int xOffsetRange = (int) (drawableRect.width() - w),
        yOffsetRange = (int) (drawableRect.height() - h);

    // nextInt needs a positive bound, so a zero range, where the crop spans the whole drawable,
    // uses offset 0; offsets stay below the range, which keeps the rect inside the drawable.
    int xOffset = xOffsetRange > 0 ? random.nextInt(xOffsetRange) : 0,
        yOffset = yOffsetRange > 0 ? random.nextInt(yOffsetRange) : 0;

    return new RectF(xOffset, yOffset, xOffset + w, yOffset + h);
  }

  @Override
  public Transition nextTransition(RectF drawableRect, RectF viewportRect) {
    RectF transitionRect;
    Transition lastTransition = currentTransition, nextTransition;

    boolean drawableChanged = true, viewportChanged = true;

    if (currentTransition != null) {
      transitionRect = lastTransition.getEndRect();
      drawableChanged = !drawableRect.equals(lastRect);
      viewportChanged = !RectUtils.aspectRatiosMatch(transitionRect, viewportRect);
    } else {
      transitionRect = null;
    }

    // Reusing the previous end rect keeps the motion continuous from one transition to the next.
    RectF nextRect = transitionRect != null && !drawableChanged && !viewportChanged
        ? transitionRect
        : randomCropRect(drawableRect, viewportRect);

    nextTransition = new Transition(nextRect, randomCropRect(drawableRect, viewportRect), durationMs, interpolator);
    currentTransition = nextTransition;
    lastRect = drawableRect;

    return nextTransition;
  }

  public void setDuration(long durationMs) {
    this.durationMs = durationMs;
  }

  public void setInterpolator(Interpolator interpolator) {
    this.interpolator = interpolator;
  }
}
