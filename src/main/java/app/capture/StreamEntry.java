/*
 * Names one session folder, relative to StreamStore's root.
 */
package app.capture;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A session folder of the stream store.
 */
@Getter
@AllArgsConstructor
public class StreamEntry {
    private final String folderName;
}
