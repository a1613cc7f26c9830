/*
 * Snapshot of the device, app and SDK details, timestamped when the event is built. toJson writes
 * every scalar field onto the JSON base from createJson. It then adds the advertising id, user id
 * and external device id only when they are non-empty, and adds third-party ids as a nested object
 * only when the map has entries. osName is fixed rather than taken from the caller.
 */
package pro.userx.streaming.events;

import android.text.TextUtils;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

import app.capture.Clock;
import pro.userx.server.model.request.ThirdPartyId;

public class DeviceInfoStreamEvent extends StreamEvent {
    private final String apiKey;
    private final String appPackage;
    private final String osName;
    private final String sdkVersion;
    private final int sdkVersionCode;

    private final boolean root;
    private final String deviceId;
    private final String deviceManufacturer;
    private final String deviceModel;
    private final String appVersion;
    private final String appBuild;
    private final String osVersion;

    private final int screenWidth;
    private final int screenHeight;
    private final boolean tablet;
    private final int screenWidthDp;
    private final int screenHeightDp;
    private final String gaid;
    private final String userId;
    private final String externalDeviceId;
    /**
     * Keys are ThirdPartyId values. toJson writes each key through String.valueOf.
     */
    private final Map<ThirdPartyId, String> thirdPartyIds;

    public DeviceInfoStreamEvent(String apiKey, String appPackage, String sdkVersion, int sdkVersionCode, boolean root,
                                 String deviceId, String deviceManufacturer, String deviceModel,
                                 String appVersion, String appBuild, String osVersion,
                                 int screenWidth, int screenHeight, boolean tablet, int screenWidthDp, int screenHeightDp, String gaid,
                                 String userId, String externalDeviceId, Map<ThirdPartyId, String> thirdPartyIds) {
        // The timestamp is taken at construction, not when the JSON is written.
        super(StreamEventType.DEVICE_INFO, Clock.now());
        this.apiKey = apiKey;
        this.appPackage = appPackage;
        // The OS name is always "ANDROID", matching the OSName header that UploadDataWorker sends.
        this.osName = "ANDROID";
        this.sdkVersion = sdkVersion;
        this.sdkVersionCode = sdkVersionCode;
        this.root = root;
        this.deviceId = deviceId;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceModel = deviceModel;
        this.appVersion = appVersion;
        this.appBuild = appBuild;
        this.osVersion = osVersion;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.tablet = tablet;
        this.screenWidthDp = screenWidthDp;
        this.screenHeightDp = screenHeightDp;
        this.gaid = gaid;
        this.userId = userId;
        this.externalDeviceId = externalDeviceId;
        this.thirdPartyIds = thirdPartyIds;
    }

    @Override
    @SneakyThrows
    public String toJson() {
        JSONObject object = createJson();
        // Here an empty string is still written. With org.json, a null value removes the key
        // instead, so these fields can be missing from the output.
        object.put("apiKey", apiKey);
        object.put("appPackage", appPackage);
        object.put("osName", osName);
        object.put("sdkVersion", sdkVersion);
        object.put("sdkVersionCode", sdkVersionCode);
        object.put("root", root);
        object.put("deviceId", deviceId);
        object.put("deviceManufacturer", deviceManufacturer);
        object.put("deviceModel", deviceModel);
        object.put("appVersion", appVersion);
        object.put("appBuild", appBuild);
        object.put("osVersion", osVersion);
        object.put("screenWidth", screenWidth);
        object.put("screenHeight", screenHeight);
        object.put("tablet", tablet);
        object.put("screenWidthDp", screenWidthDp);
        object.put("screenHeightDp", screenHeightDp);
        // These three ids are left out when null or empty, unlike the always-written fields above.
        if (!TextUtils.isEmpty(gaid)) {
            object.put("gaid", gaid);
        }

        if (!TextUtils.isEmpty(userId)) {
            object.put("userId", userId);
        }

        if (!TextUtils.isEmpty(externalDeviceId)) {
            object.put("externalDeviceId", externalDeviceId);
        }

        if (thirdPartyIds != null && !thirdPartyIds.isEmpty()) {
            JSONObject ids = new JSONObject();
            for (Map.Entry<ThirdPartyId, String> id : thirdPartyIds.entrySet()) {
                // Each key becomes its string form, so an enum key is written by its toString. A
                // value of null drops that entry.
                ids.put(String.valueOf(id.getKey()), id.getValue());
            }
            object.put("thirdPartyIds", ids);
        }

        return object.toString();
    }
}
