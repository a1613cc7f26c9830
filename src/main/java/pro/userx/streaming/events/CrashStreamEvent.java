/*
 * Records a crash message and stack trace, timestamped when the event is built. It adds them, plus
 * an optional external id, to the JSON base from createJson.
 */
package pro.userx.streaming.events;

import android.text.TextUtils;

import lombok.SneakyThrows;

import org.json.JSONObject;

import app.capture.Clock;

public class CrashStreamEvent extends StreamEvent {
    private final String message;
    private final String stackTrace;
    private final String externalId;

    public CrashStreamEvent(String message, String stackTrace, String externalId) {
        super(StreamEventType.CRASH, Clock.now());
        this.message = message;
        this.stackTrace = stackTrace;
        this.externalId = externalId;
    }

    @Override
    @SneakyThrows
    public String toJson() {
        JSONObject object = createJson();
        // With org.json, putting a null value removes the key, so a null message or stack trace is
        // simply left out of the output.
        object.put("message", message);
        object.put("stackTrace", stackTrace);

        // An empty external id is left out just like a null one.
        if (!TextUtils.isEmpty(externalId)) {
            object.put("externalId", externalId);
        }
        return object.toString();
    }
}
