/*
 * Registered as the app's lifecycle callbacks, it keeps ActivityHolder on the resumed activity,
 * writes RESUMED and PAUSED stream events for it, tells ScreenRegistry of the screen and asks
 * RecordingController for a redraw. The first resume of a window wraps its Window.Callback in a
 * proxy that passes each touch to onTouch before the real callback runs, and it adds a pre-draw
 * listener that asks for a redraw on each frame. A resume after setInBackground(true) restarts the
 * session instead of being recorded. The flags are volatile so that writes from outside these
 * callbacks are seen by them.
 */
package app.capture;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import pro.userx.model.ActivityPhase;
import pro.userx.model.ScreenState;
import pro.userx.model.TouchKind;
import pro.userx.model.TouchPoint;
import pro.userx.streaming.events.ActivityStreamEvent;

/**
 * Follows the current activity: its phases and screens go into the stream, its window's touches
 * to the touch queue and its redraws to the video queue. Active once it has seen an activity
 * resume since its reset; the first resume after going to the background starts the session again.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Set only by a recorded resume; reset and stop clear it, and a resume that restarts the
     * session returns before setting it.
     */
    private volatile boolean active;
    /**
     * Consumed by the next resume: it is cleared there before startSession, so the replayed resume
     * falls through to the normal path.
     */
    private volatile boolean inBackground;
    /**
     * Read by the window proxy on every dispatch, so applySettings takes effect for windows that
     * are already wrapped.
     */
    private volatile boolean touchEnabled = true;

    public boolean isActive() {
        return active;
    }

    public void reset() {
        active = false;
        inBackground = false;
    }

    public void stop() {
        active = false;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public void applySettings(RecorderState settings) {
        touchEnabled = settings.isTouchEnabled();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The holder is updated first so that the event below carries the new activity's id; even
        // the background path leaves this activity current.
        ActivityHolder.setCurrentActivity(activity);
        RecordingController controller = RecordingController.getInstance();
        if (inBackground) {
            // startSession registers this tracker again and replays this resume.
            inBackground = false;
            // Video starts only when startSession reports that a session began; this resume itself
            // writes nothing.
            if (controller.startSession()) {
                controller.startVideoRecording();
            }
            return;
        }
        active = true;
        EventTracker.track(new ActivityStreamEvent(Clock.now(), ActivityHolder.getActivityId(), ActivityPhase.RESUMED));
        ScreenRegistry.onActivityResumed(activity);
        watchWindow(activity);
        // Asks for a frame at once, since the pre-draw listener fires only when the window next
        // draws.
        RecordingController.redrawScreen();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the current activity's pause is written, and it carries that activity's id.
        if (activity == ActivityHolder.getCurrentActivity()) {
            EventTracker.track(new ActivityStreamEvent(Clock.now(), ActivityHolder.getActivityId(), ActivityPhase.PAUSED));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clearing only when the current one is destroyed keeps a newer activity and its id when
        // an older activity is destroyed late.
        if (activity == ActivityHolder.getCurrentActivity()) {
            ActivityHolder.clear();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /** Once per window: its callback is wrapped to see the touches, and each redraw is asked for. */
    private void watchWindow(final Activity activity) {
        final Window window = activity.getWindow();
        final Window.Callback callback = window.getCallback();
        // A null callback has nothing to wrap, and a callback of any proxy class counts as already
        // watched, so neither the proxy nor the pre-draw listener is added twice.
        if (callback == null || Proxy.isProxyClass(callback.getClass())) {
            return;
        }
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // The touch is seen before the app's callback handles it, whatever that
                        // callback then returns.
                        if (touchEnabled && "dispatchTouchEvent".equals(method.getName())) {
                            onTouch(window.getDecorView(), (MotionEvent) args[0]);
                        }
                        try {
                            // The real callback's own exception is rethrown unwrapped, so the
                            // window sees the same exception it would without the proxy.
                            return method.invoke(callback, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                }));
        window.getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RecordingController.redrawScreen();
                // Returning true lets every draw go on; the listener only observes.
                return true;
            }
        });
    }

    private void onTouch(View decor, MotionEvent event) throws InterruptedException {
        TouchKind kind;
        // Extra-finger down and up actions and all other actions fall to default and are skipped;
        // CANCEL is recorded as UP so that every recorded gesture ends.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                kind = TouchKind.DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                kind = TouchKind.MOVE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                kind = TouchKind.UP;
                break;
            default:
                return;
        }
        // The point goes with the decor view's width and height as they are at the time of the
        // touch.
        RecordingController.getInstance().enqueueTouch(new TouchPoint(event.getX(), event.getY()),
                new ScreenState(decor.getWidth(), decor.getHeight()), kind);
    }
}
