/*
 * Replaces TranslateAnimation's straight-line step with a quadratic Bézier. The fields keep the
 * three points, and the superclass receives only the two ends.
 */
package system.optimizer.problems.animations;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * Moves a view from (fromX, fromY) to (toX, toY) along a quadratic curve bent towards (ctrlX, ctrlY).
 */
public class FlyToAnimation extends TranslateAnimation {
    private final float fromX, toX, fromY, toY, ctrlX, ctrlY;

    public FlyToAnimation(float fromX, float toX, float fromY, float toY, float ctrlX, float ctrlY) {
        super(fromX, toX, fromY, toY);
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.ctrlX = ctrlX;
        this.ctrlY = ctrlY;
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        float u = 1 - t;
        // With u = 1 - t the weights are u², 2ut and t², which always sum to 1. For example, at t
        // = 0.5 that is a quarter of the start, half the control point and a quarter of the end.
        // The curve passes through the start at t = 0 and the end at t = 1.
        transformation.getMatrix().setTranslate(u * u * fromX + 2 * u * t * ctrlX + t * t * toX,
                u * u * fromY + 2 * u * t * ctrlY + t * t * toY);
    }
}
