package app.capture;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

/**
 * Watches the external images collection for changes, on its own background thread.
 */
public class ScreenshotObserver {

    public interface Listener {
        void onScreenshot(ScreenshotEvent event);
    }

    private final ContentResolver resolver;
    private final ContentObserver observer;

    public ScreenshotObserver(ContentResolver resolver, Listener listener) {
        // Change callbacks run on this dedicated thread, not the main thread.
        HandlerThread thread = new HandlerThread("ScreenshotWatch");
        thread.start();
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
