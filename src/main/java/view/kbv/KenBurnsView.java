/*
 * Each frame, the view asks its current Transition for the image rect at the elapsed time. It
 * scales that rect to cover the view, sets it as the image matrix and posts itself again about 60
 * times a second. A new image or view size clears the transition and starts a new one from the
 * generator. Once the elapsed time reaches a transition's duration, the next one begins. The loop
 * stops while there is no image, no size, or after stopAnimation.
 */
package view.kbv;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that pans and zooms through the transitions a RandomTransitionGenerator gives it,
 * drawing the current interpolated rect of its image to fill the view.
 */
public class KenBurnsView extends ImageView {
  /**
   * Integer division gives 16 ms between frames.
   */
  private static final long FRAME_DELAY = 1000 / 60;

  private final Matrix matrix = new Matrix();
  private final TransitionGenerator transitionGenerator = new RandomTransitionGenerator();
  private final RectF viewportRect = new RectF();
  /**
   * One Runnable instance, so removeCallbacks can always find and cancel the pending frame.
   */
  private final Runnable frame = this::updateMatrix;
  private RectF drawableRect;
  private Transition currentTrans;
  private long elapsedTime;
  private long lastFrameTime;
  private boolean paused;

  public KenBurnsView(Context context) {
    this(context, null);
  }

  public KenBurnsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Goes to super directly to set MATRIX, which makes ImageView apply setImageMatrix.
    super.setScaleType(ScaleType.MATRIX);
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    // Called from ImageView's constructor too, before this class's fields are set.
    if (viewportRect == null) return;
    // Drawables without a positive intrinsic size, such as plain colors, which report -1, leave
    // drawableRect null, and updateMatrix then draws nothing.
    drawableRect = drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
        ? new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) : null;
    restart();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The view size is the target every transition is fitted to, so a change starts over.
    viewportRect.set(0, 0, w, h);
    restart();
  }

  public void stopAnimation() {
    // Once paused is set, restart and size changes also return early, because updateMatrix checks
    // it first.
    paused = true;
    removeCallbacks(frame);
  }

  private void restart() {
    currentTrans = null;
    updateMatrix();
  }

  private void updateMatrix() {
    // Cancels any queued frame so only one loop runs, even when restart calls this in between
    // frames.
    removeCallbacks(frame);
    if (paused || drawableRect == null || viewportRect.isEmpty()) return;
    long now = SystemClock.uptimeMillis();
    if (currentTrans == null) {
      startNewTransition();
    } else {
      // Adds the real time since the last frame, so a late frame jumps ahead instead of slowing
      // the motion.
      elapsedTime += now - lastFrameTime;
    }
    lastFrameTime = now;
    RectF current = currentTrans.interpolateRect(elapsedTime);
    // The larger ratio makes the rect cover the whole view. For example, a 1000 x 500 view showing
    // a 500 x 500 rect gets max(2, 1) = 2, giving 1000 x 1000 with the lower half outside the
    // view.
    float scale = Math.max(viewportRect.width() / current.width(), viewportRect.height() / current.height());
    // The rect's corner is first moved to the origin and then scaled, so the rect's top-left lands
    // on the view's top-left.
    matrix.setTranslate(-current.left, -current.top);
    matrix.postScale(scale, scale);
    setImageMatrix(matrix);
    // The finished transition's last rect has just been drawn; the next frame starts the new
    // transition from elapsed 0.
    if (elapsedTime >= currentTrans.getDuration()) startNewTransition();
    postDelayed(frame, FRAME_DELAY);
  }

  private void startNewTransition() {
    currentTrans = transitionGenerator.nextTransition(drawableRect, viewportRect);
    elapsedTime = 0;
  }
}
