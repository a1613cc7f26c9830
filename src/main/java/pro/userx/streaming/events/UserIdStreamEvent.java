/*
 * Records a change of user id, timestamped when the event is built.
 */
package pro.userx.streaming.events;

import android.text.TextUtils;

import lombok.SneakyThrows;

import org.json.JSONObject;

import app.capture.Clock;

public class UserIdStreamEvent extends StreamEvent {
    private final String value;

    public UserIdStreamEvent(String value) {
        super(StreamEventType.USER_ID, Clock.now());
        this.value = value;
    }

    @Override
    @SneakyThrows
    public String toJson() {
        JSONObject object = createJson();
        // A null or empty value still produces an event, carrying only the base fields, with no
        // value key.
        if (!TextUtils.isEmpty(value)) {
            object.put("value", value);
        }
        return object.toString();
    }
}
