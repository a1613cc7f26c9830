/*
 * Drains the video queue on its own thread. Throttled REDRAW events become JPEG frames through
 * BitmapUtils.capture and FrameStore.write, and each frame's size is added to RecorderState's
 * recorded bytes.
 */
package app.capture;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

import pro.userx.EventType;
import pro.userx.QueueEvent;

/**
 * Takes the video queue's events on its own thread until interrupted: a REDRAW at least timeout
 * ms after the last frame captures the current screen and writes it as a frame of the session's
 * video, in ApiConfig's quality. Redraws closer together are skipped.
 */
public class VideoRecorder implements Runnable {
    private final ArrayBlockingQueue queue;
    /**
     * volatile so that a change made on another thread reaches run.
     */
    private volatile long timeout = 500;
    /**
     * Event time of the last written frame; -1 lets the first REDRAW through.
     */
    private long lastFrame = -1;

    public VideoRecorder(ArrayBlockingQueue queue) {
        this.queue = queue;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                QueueEvent event = (QueueEvent) queue.take();
                // Example: with timeout 500 and a frame at 1000, a redraw at 1400 is skipped and
                // one at 1500 is taken.
                if (event.getType() != EventType.REDRAW || (lastFrame >= 0 && event.getTime() - lastFrame < timeout)) {
                    continue;
                }
                Bitmap bitmap = BitmapUtils.capture();
                if (bitmap == null) {
                    continue;
                }
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                // compress takes a quality from 0 to 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, ApiConfig.getVideoQuality(), jpeg);
                try {
                    FrameStore.write(Clock.now(), jpeg.toByteArray());
                    RecorderState state = RecorderState.getInstance();
                    state.setRecordedBytes(state.getRecordedBytes() + jpeg.size());
                    // Set only after a successful write, so a failed write lets the next redraw
                    // retry at once.
                    lastFrame = event.getTime();
                } catch (IOException e) {
                    RecorderLog.error("VideoRecorder", e);
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
