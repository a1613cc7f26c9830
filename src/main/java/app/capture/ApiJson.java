/*
 * Turns server replies into BaseApiResponse: readJson drains a stream as UTF-8 into a JSONObject,
 * and parseResponse maps its status and data. toJson serializes outgoing request objects with
 * Gson.
 */
package app.capture;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import pro.userx.server.model.response.BaseApiResponse;
import pro.userx.server.model.response.Status;
import pro.userx.server.model.response.UploadMetaApiResponse;

/**
 * The JSON of the server calls: replies read and parsed, requests written.
 */
public class ApiJson {

    public static JSONObject readJson(InputStream is) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // The loop ends at end of stream, and the stream is closed here, so the caller cannot read
        // it again.
        while ((n = is.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        is.close();
        return new JSONObject(out.toString("UTF-8"));
    }

    /**
     * A reply is {status, data}: an unknown or missing status is ERROR; data carrying
     * canUploadVideo is a session upload's UploadMetaApiResponse, other data stays a JSONObject.
     */
    public static BaseApiResponse parseResponse(JSONObject json) {
        Status status;
        try {
            // A missing status makes valueOf throw just as an unknown name does, so both end as
            // ERROR; a name must match the enum's spelling and case exactly.
            status = Status.valueOf(json.optString("status"));
        } catch (IllegalArgumentException e) {
            status = Status.ERROR;
        }
        JSONObject data = json.optJSONObject("data");
        // Only the canUploadVideo flag is kept from such data; any other fields in it are dropped.
        if (data != null && data.has("canUploadVideo")) {
            return new BaseApiResponse(status, new UploadMetaApiResponse(data.optBoolean("canUploadVideo")));
        }
        return new BaseApiResponse(status, data);
    }

    public static String toJson(Object request) {
        // A new Gson with default settings is made on each call, so null fields are left out of
        // the JSON.
        return new Gson().toJson(request);
    }
}
