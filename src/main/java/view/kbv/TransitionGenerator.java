/*
 * Contract for choosing the next Transition from the current drawable and viewport rects.
 */
package view.kbv;

import android.graphics.RectF;

public interface TransitionGenerator {
  Transition nextTransition(RectF drawableRect, RectF viewportRect);
}
