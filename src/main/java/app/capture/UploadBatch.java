/*
 * Filled by StreamStore.createBatch, which writes the package-private fields directly; other code
 * reads them through the Lombok getters.
 */
package app.capture;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * What one upload of some streams sends: their events files, their videos' chunk groups and the
 * byte counts of both, as StreamStore.createBatch found them.
 */
@Getter
public class UploadBatch {
    final List<String> streamNames = new ArrayList<>();
    final List<String> metaFiles = new ArrayList<>();
    final List<VideoChunkGroup> videoChunkGroups = new ArrayList<>();
    /**
     * Parallel to videoChunkGroups: the same index is the same stream.
     */
    final List<String> videoIds = new ArrayList<>();
    long metaBytes;
    long imagesBytes;
}
