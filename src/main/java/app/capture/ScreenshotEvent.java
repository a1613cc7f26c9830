/*
 * Immutable pair; @Value makes private final fields, getters and equality.
 */
package app.capture;

import android.net.Uri;

import lombok.Value;

/**
 * A new image in the device's images: its row's URI and its file name.
 */
@Value
public class ScreenshotEvent {
    Uri uri;
    String name;
}
