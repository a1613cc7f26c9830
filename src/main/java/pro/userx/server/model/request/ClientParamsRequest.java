/*
 * Keeps only the variadic arguments; getCategory and getLabel split them into the event's name and
 * a label built from the rest.
 */
package pro.userx.server.model.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * A client call for the stream: its first argument names the event, the others make its label.
 */
public class ClientParamsRequest {
    private final String[] args;

    /** The activity name, time and screen are not kept: the stream stamps each event itself. */
    public ClientParamsRequest(String activityName, long time, String screen, String... args) {
        this.args = args;
    }

    /** An event with parameters: their JSON is its label. */
    public ClientParamsRequest(String activityName, long time, String screen, String category, HashMap<String, String> params) {
        // A null map passes a null second argument, which getLabel skips, so the label is null; a
        // map {k=v} gives the label {"k":"v"}.
        this(activityName, time, screen, category, params == null ? null : new JSONObject(params).toString());
    }

    public String getCategory() {
        // With no arguments there is no category.
        return args.length > 0 ? args[0] : null;
    }

    /** The arguments after the first, those given, joined by " / "; null when there are none. */
    public String getLabel() {
        List<String> rest = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i] != null) {
                rest.add(args[i]);
            }
        }
        // Arguments ("buy", null, "x", "y") give "x / y".
        return rest.isEmpty() ? null : TextUtils.join(" / ", rest);
    }
}
