/*
 * Base of the stream's events: each subclass supplies toJson and can start from createJson, so
 * that its line carries the type name and the time.
 */
package pro.userx.streaming.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the session's stream, written as one JSON line by EventTracker.
 */
public abstract class StreamEvent {
    private final StreamEventType type;
    private final long time;

    protected StreamEvent(StreamEventType type, long time) {
        this.type = type;
        this.time = time;
    }

    public abstract String toJson();

    /** The fields every event has: its type by name and its wall time. */
    protected JSONObject createJson() throws JSONException {
        // Subclasses add their own fields to the returned object; a field they name type or time
        // would overwrite these.
        JSONObject object = new JSONObject();
        object.put("type", type.name());
        object.put("time", time);
        return object;
    }
}
