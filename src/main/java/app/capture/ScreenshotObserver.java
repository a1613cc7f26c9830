package app.capture;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

/**
 * Watches the external images collection for changes, on a background thread that all observers
 * share.
 */
public class ScreenshotObserver {

    public interface Listener {
        void onScreenshot(ScreenshotEvent event);
    }

    private final ContentResolver resolver;
    private final ContentObserver observer;
    // Change callbacks run on this thread, not the main thread. It is started once, so an
    // observer that is dropped leaves no thread behind.
    private static final HandlerThread thread = new HandlerThread("ScreenshotWatch");
    static { thread.start(); }

    public ScreenshotObserver(ContentResolver resolver, Listener listener) {
        this.resolver = resolver;
        observer = new ScreenshotContentObserver(new Handler(thread.getLooper()), resolver, listener);
    }

    public void register() {
        // true also reports changes to individual image rows under the collection URI.
        resolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                observer);
    }

    public void unregister() {
        resolver.unregisterContentObserver(observer);
    }

}
