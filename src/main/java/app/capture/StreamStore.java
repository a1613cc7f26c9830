/*
 * Stores each session's data as files in a "userx" folder under the app's files. append writes
 * events and chunks, createBatch gathers a list of folders into an UploadBatch, writeFile copies
 * one file into an upload, and delete removes a folder. append, delete and createBatch share the
 * class lock, so a batch is never built during an append or a delete.
 */
package app.capture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The session folders under the app's files, oldest first: each holds its stream's events file
 * and its video's chunk files. Names are relative to the folders' root.
 */
public class StreamStore {
    static final String EVENTS = "events";
    /** A folder older than a week is obsolete. */
    private static final long OBSOLETE_MS = 7L * 24 * 60 * 60 * 1000;

    static File file(String name) {
        return new File(new File(RecordingController.getAppContext().getFilesDir(), "userx"), name);
    }

    public static List<StreamEntry> getStreams() {
        // list gives null when the root does not exist yet, which yields an empty list.
        String[] names = file("").list();
        List<StreamEntry> streams = new ArrayList<>();
        if (names != null) {
            // A plain string sort: time names with the same digit count come out oldest first.
            Arrays.sort(names);
            for (String name : names) {
                streams.add(new StreamEntry(name));
            }
        }
        return streams;
    }

    /** Past a week, by the time in its name; a folder not named by a time is obsolete too. */
    public static boolean isObsolete(String folderName) {
        try {
            // Example: a folder named "1000" becomes obsolete once Clock.now() passes 604801000, a
            // week's 604800000 ms later.
            return Clock.now() - Long.parseLong(folderName) > OBSOLETE_MS;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public static synchronized void delete(String name) {
        delete(file(name));
    }

    private static void delete(File file) {
        // Children go first because a directory deletes only when empty; a plain file lists null
        // and is simply deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void writeFile(String name, OutputStream os) throws IOException {
        // Throws FileNotFoundException for a missing name; the caller's stream is written to but
        // never closed here.
        InputStream in = new FileInputStream(file(name));
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    static synchronized void append(String name, byte[] bytes) throws IOException {
        File file = file(name);
        // Creates the session's folders on the first write to them.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file, true);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * The streams' events files, and each stream's video as one group of its chunks in the order
     * they were written; null when none of the folders is there.
     */
    public static synchronized UploadBatch createBatch(List<StreamEntry> streams) {
        UploadBatch batch = new UploadBatch();
        for (StreamEntry stream : streams) {
            String name = stream.getFolderName();
            // A folder listed earlier but gone since is skipped, so the batch holds only folders
            // still on disk.
            if (!file(name).isDirectory()) {
                continue;
            }
            batch.streamNames.add(name);
            File events = file(name + "/" + EVENTS);
            if (events.isFile()) {
                batch.metaFiles.add(name + "/" + EVENTS);
                batch.metaBytes += events.length();
            }
            String video = EventTracker.getVideoName(name);
            String[] chunks = file(video).list();
            if (chunks == null || chunks.length == 0) {
                continue;
            }
            List<Long> numbers = new ArrayList<>();
            for (String chunk : chunks) {
                // Chunk names are numbers and are sorted as numbers: "10" follows "9", where a
                // string sort would put it first.
                numbers.add(Long.parseLong(chunk));
            }
            Collections.sort(numbers);
            List<String> files = new ArrayList<>();
            for (Long number : numbers) {
                files.add(video + "/" + number);
                batch.imagesBytes += file(video + "/" + number).length();
            }
            // Both lists are added to together, so videoIds and videoChunkGroups stay
            // index-aligned; a stream with no chunks is in neither.
            batch.videoIds.add(name);
            batch.videoChunkGroups.add(new VideoChunkGroup(files));
        }
        return batch.streamNames.isEmpty() ? null : batch;
    }
}
