/*
 * Drains the touch queue on its own thread, turning each TOUCH event into one JSON line for
 * EventTracker.write; events of other types are taken and dropped.
 */
package app.capture;

import java.util.concurrent.ArrayBlockingQueue;

import lombok.SneakyThrows;

import org.json.JSONObject;

import pro.userx.EventType;
import pro.userx.QueueEvent;

/**
 * Writes the touches from its queue into the stream as TOUCH lines, on its own thread, until
 * interrupted.
 */
public class TouchWorker implements Runnable {
    private final ArrayBlockingQueue queue;

    public TouchWorker(ArrayBlockingQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // take blocks until an event arrives; an interrupt while waiting throws and ends
                // run, while the loop test catches an interrupt set between events.
                QueueEvent event = (QueueEvent) queue.take();
                if (event.getType() == EventType.TOUCH) {
                    EventTracker.write(toJson(event));
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Lets JSONObject.put's checked JSONException through without a throws clause.
     */
    @SneakyThrows
    private static String toJson(QueueEvent event) {
        JSONObject object = new JSONObject();
        object.put("type", "TOUCH");
        object.put("time", event.getTime());
        object.put("kind", event.getKind().name());
        object.put("x", event.getTouch().getX());
        object.put("y", event.getTouch().getY());
        // The window size at the touch, used to place the point on the frames.
        object.put("width", event.getScreenState().getWidth());
        object.put("height", event.getScreenState().getHeight());
        return object.toString();
    }
}
