/*
 * Queues client params calls in order until flush replays each as a custom event with its category
 * and label, then empties the queue.
 */
package app.capture;

import java.util.ArrayList;
import java.util.List;

import pro.userx.server.model.request.ClientParamsRequest;

/**
 * Client calls made before init or without a current activity; flush writes them into the stream.
 */
public class PendingParams {
    private static final List<ClientParamsRequest> pending = new ArrayList<>();

    public static synchronized void add(ClientParamsRequest request) {
        pending.add(request);
    }

    public static synchronized void flush() {
        for (ClientParamsRequest request : pending) {
            EventTracker.trackEvent(request.getCategory(), request.getLabel());
        }
        // The queue is cleared after replay, so a later flush does not write the same calls twice.
        pending.clear();
    }
}
