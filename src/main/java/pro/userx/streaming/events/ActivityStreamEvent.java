/*
 * Records one activity lifecycle phase at the time the caller gives. It adds an optional id and
 * the phase name to the JSON base from createJson.
 */
package pro.userx.streaming.events;

import android.text.TextUtils;

import lombok.SneakyThrows;

import org.json.JSONObject;

import pro.userx.model.ActivityPhase;

public class ActivityStreamEvent extends StreamEvent {
    private final String id;
    private final ActivityPhase phase;

    public ActivityStreamEvent(long time, String id, ActivityPhase phase) {
        super(StreamEventType.ACTIVITY, time);
        this.id = id;
        this.phase = phase;
    }

    @Override
    @SneakyThrows
    public String toJson() {
        JSONObject object = createJson();
        // A null or empty id leaves the key out instead of writing an empty string.
        if (!TextUtils.isEmpty(id)) {
            object.put("id", id);
        }
        // phase must not be null, or name() throws. @SneakyThrows lets the checked JSONException
        // escape without being declared.
        object.put("phase", phase.name());
        return object.toString();
    }
}
