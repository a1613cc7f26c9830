/*
 * Watches for changes and reports the newest image row once. onChange queries the images
 * collection newest first, compares the row's id with the last one reported, and passes a
 * ScreenshotEvent to the listener.
 */
package app.capture;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

/**
 * ScreenshotObserver's observer: on a change, the newest row of the images collection, when it
 * is not the one seen last, goes to the listener's onScreenshot.
 */
public class ScreenshotContentObserver extends ContentObserver {
    private final ContentResolver resolver;
    private final ScreenshotObserver.Listener listener;
    /**
     * No row has this id, so the first newest row is always reported.
     */
    private long lastId = -1;

    public ScreenshotContentObserver(Handler handler, ContentResolver resolver, ScreenshotObserver.Listener listener) {
        super(handler);
        this.resolver = resolver;
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = resolver.query(images, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // Column 0 is _ID and column 1 is DISPLAY_NAME, in projection order; a repeated change
            // for the same row returns here.
            if (cursor == null || !cursor.moveToFirst() || cursor.getLong(0) == lastId) {
                return;
            }
            lastId = cursor.getLong(0);
            listener.onScreenshot(new ScreenshotEvent(ContentUris.withAppendedId(images, lastId), cursor.getString(1)));
        } catch (SecurityException e) {
            RecorderLog.error("ScreenshotObserver", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
