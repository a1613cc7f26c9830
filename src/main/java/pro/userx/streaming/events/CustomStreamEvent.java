/*
 * Records a named event with optional string parameters. A time of 0 is replaced by the current
 * clock, and the fields are added to the JSON base.
 */
package pro.userx.streaming.events;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

import app.capture.Clock;

public class CustomStreamEvent extends StreamEvent {
    private final String name;
    private final Map<String, String> params;

    public CustomStreamEvent(long time, String name, Map<String, String> params) {
        // For example, time 0 becomes Clock.now(), while any nonzero time is kept as given.
        super(StreamEventType.EVENT, time == 0 ? Clock.now() : time);
        this.name = name;
        this.params = params;
    }

    @Override
    @SneakyThrows
    public String toJson() {
        JSONObject object = createJson();
        object.put("name", name);

        // Parameters are copied into a nested object. A null or empty map leaves the key out.
        if (params != null && !params.isEmpty()) {
            object.put("params", new JSONObject(params));
        }
        return object.toString();
    }
}
