/*
 * Drives KenBurnsView under Robolectric, where a wide bitmap is panned and zoomed as the main
 * looper clock advances. Also checks Transition's interpolation and aspect-ratio rule, and how
 * RandomTransitionGenerator chains transitions.
 */
package view.kbv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KenBurnsViewTest {

  /** The rect of the bitmap that the view shows, in bitmap coordinates. */
  private static RectF shownRect(KenBurnsView view) {
    // The inverse of the image matrix maps the view's bounds back into bitmap pixels; invert
    // returns false when there is no inverse, as at zero scale.
    Matrix inverse = new Matrix();
    assertTrue(view.getImageMatrix().invert(inverse));
    RectF r = new RectF(0, 0, view.getWidth(), view.getHeight());
    inverse.mapRect(r);
    return r;
  }

  @Test
  public void pansAndZoomsInsideTheImageUntilStopped() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    KenBurnsView view = new KenBurnsView(activity);
    activity.setContentView(view, new ViewGroup.LayoutParams(300, 200));
    view.setImageBitmap(Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888));
    view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 300, 200);

    Matrix before = new Matrix(view.getImageMatrix());
    for (int i = 0; i < 5; i++) {
      // Each step advances the main looper by 3 s, running the frames due in that time.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
      RectF shown = shownRect(view);
      // The rect must stay inside the 1200×600 bitmap, with half a pixel of float slack, and keep
      // the view's 300 / 200 = 1.5 ratio, so nothing is stretched.
      assertTrue(shown.toString(), shown.left >= -0.5f && shown.top >= -0.5f
          && shown.right <= 1200.5f && shown.bottom <= 600.5f);
      assertEquals(1.5f, shown.width() / shown.height(), 0.02f);
    }
    assertNotEquals(before, view.getImageMatrix());

    view.stopAnimation();
    Matrix stopped = new Matrix(view.getImageMatrix());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals(stopped, view.getImageMatrix());
  }

  @Test
  public void transitionInterpolatesFromStartToEnd() {
    Transition t = new Transition(new RectF(0, 0, 100, 50), new RectF(100, 50, 300, 150), 1000,
        new LinearInterpolator());
    // Linear at 500 of 1000 ms is halfway: left (0+100)/2 = 50, top 25, right (100+300)/2 = 200,
    // bottom 100; at 5000 the end rect comes back.
    assertEquals(new RectF(50, 25, 200, 100), new RectF(t.interpolateRect(500)));
    assertEquals(new RectF(100, 50, 300, 150), new RectF(t.interpolateRect(5000)));
  }

  @Test(expected = AspectRatioException.class)
  public void rectsOfDistinctAspectRatiosAreRefused() {
    // Ratio 2 against ratio 1, so the constructor throws.
    new Transition(new RectF(0, 0, 100, 50), new RectF(0, 0, 100, 100), 1000, new LinearInterpolator());
  }

  @Test
  public void nextTransitionStartsWhereTheLastEndedWhileNothingChanges() {
    RandomTransitionGenerator generator = new RandomTransitionGenerator();
    RectF drawable = new RectF(0, 0, 1200, 600);
    RectF viewport = new RectF(0, 0, 300, 200);
    Transition first = generator.nextTransition(drawable, viewport);
    Transition second = generator.nextTransition(drawable, viewport);
    assertEquals(first.getEndRect(), new RectF(second.interpolateRect(0)));

    Transition afterNewImage = generator.nextTransition(new RectF(0, 0, 600, 1200), viewport);
    RectF start = new RectF(afterNewImage.interpolateRect(0));
    // A new, narrower image restarts the chain, so the start must fit its 600 width.
    assertTrue(start.width() <= 600);
  }
}
