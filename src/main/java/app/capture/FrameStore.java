/*
 * Takes each encoded frame from the video recorder. write asks EventTracker for the current
 * folder, so frames follow the stream into a new folder, and then appends a length-prefixed record
 * to the current chunk through StreamStore.
 */
package app.capture;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The current video's frames, appended to numbered chunk files in its session folder: each frame
 * its wall time, its length and its JPEG bytes; a chunk takes FRAMES_PER_CHUNK frames.
 */
public class FrameStore {
    private static final int FRAMES_PER_CHUNK = 10;
    private static String chunk;
    private static int frames;
    /**
     * Chunk numbers keep rising across folders and releases for the life of the process, so a
     * folder's first chunk need not be 0.
     */
    private static long nextChunk;

    static synchronized void write(long time, byte[] jpeg) throws IOException {
        String video = EventTracker.getVideoName(EventTracker.currentFolder());
        // A new chunk starts when there is none, when the folder has changed, or after ten frames;
        // for example, the 11th frame in one folder opens chunk n+1.
        if (chunk == null || !chunk.startsWith(video + "/") || frames >= FRAMES_PER_CHUNK) {
            chunk = video + "/" + nextChunk++;
            frames = 0;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each record is 8 bytes of time, a 4-byte big-endian length and the JPEG, so a reader can
        // walk the chunk frame by frame; a 50 000-byte JPEG takes 50 012 bytes.
        out.writeLong(time);
        out.writeInt(jpeg.length);
        out.write(jpeg);
        StreamStore.append(chunk, bytes.toByteArray());
        // The frame is counted only after the append succeeds, so a failed frame does not use up a
        // slot.
        frames++;
    }

    /** Ends the current chunk; the next frame starts another. */
    public static synchronized void release() {
        chunk = null;
    }
}
