/*
 * Records a screen change: class name, optional title, screen kind and whether it was reported
 * manually, timestamped when the event is built and added to the JSON base from createJson.
 */
package pro.userx.streaming.events;

import android.text.TextUtils;

import lombok.SneakyThrows;

import org.json.JSONObject;

import app.capture.Clock;
import pro.userx.server.model.request.DeviceScreenType;

public class ScreenStreamEvent extends StreamEvent {
    private final String className;
    private final String title;
    private final DeviceScreenType screenType;
    private final boolean manual;

    public ScreenStreamEvent(String className, String title, DeviceScreenType screenType, boolean manual) {
        super(StreamEventType.SCREEN, Clock.now());
        this.className = className;
        this.title = title;
        this.screenType = screenType;
        this.manual = manual;
    }

    @Override
    @SneakyThrows
    public String toJson() {
        JSONObject object = createJson();
        // A null class name is dropped by org.json rather than written, but an empty one is kept.
        object.put("className", className);
        if (!TextUtils.isEmpty(title)) {
            object.put("title", title);
        }
        // screenType must not be null. A value of ACTIVITY, for example, is written as "ACTIVITY".
        object.put("screenType", screenType.name());
        // manual is always written, as true or false.
        object.put("manual", manual);
        return object.toString();
    }
}
