/*
 * Relative chunk paths of one video, ordered by their numeric names.
 */
package app.capture;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The chunk files of one video, sent in one request.
 */
@Getter
@AllArgsConstructor
public class VideoChunkGroup {
    private final List<String> files;
}
