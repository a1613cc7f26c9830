/*
 * Makes bitmaps for the recorder. capture draws the current activity's decor view into a new
 * full-size bitmap and covers each registered masked view with a black rectangle. drawableToBitmap
 * renders any drawable at its intrinsic size.
 */
package app.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.FutureTask;

/**
 * Bitmaps of the screen and of drawables.
 */
public class BitmapUtils {

    /**
     * The current activity's window as it draws now, with the masked views (RecordingController's
     * view refs) painted over in black; null without an activity or before its layout.
     */
    public static Bitmap capture() {
        // Views draw on the main thread only: another thread (the video recorder's) waits for it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The task re-enters capture on the main thread, where the looper check passes and the
            // drawing below runs.
            FutureTask<Bitmap> task = new FutureTask<>(BitmapUtils::capture);
            new Handler(Looper.getMainLooper()).post(task);
            try {
                // Blocks the calling thread until the main thread has run the task, so a busy main
                // thread delays the caller too.
                return task.get();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so that the caller can still see the interrupt.
                Thread.currentThread().interrupt();
                return null;
            } catch (Exception e) {
                // A failure inside the capture on the main thread arrives wrapped in an
                // ExecutionException and also gives null.
                return null;
            }
        }
        Activity activity = ActivityHolder.getCurrentActivity();
        if (activity == null) {
            return null;
        }
        View root = activity.getWindow().getDecorView();
        // A decor view that has not been laid out has size 0, and createBitmap throws for a width
        // or height of 0.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 x 2340 window costs 10 108 800 bytes per
        // capture.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        int[] location = new int[2];
        // The loop walks an array copy of the refs rather than the collection itself.
        for (Object ref : RecordingController.getViewRefs().toArray()) {
            View view = ((WeakReference<View>) ref).get();
            // Views that are collected, not shown, or in another window are skipped, so that only
            // views drawn in this bitmap are covered.
            if (view == null || !view.isShown() || view.getRootView() != root) {
                continue;
            }
            // Window coordinates match the bitmap, which starts at the decor view's top-left, so
            // the rectangle covers the view's bounds as drawn.
            view.getLocationInWindow(location);
            canvas.drawRect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight(), paint);
        }
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's own bitmap is returned, not a copy, so changing it also changes the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so color and shape drawables become a 1 x
        // 1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
