/*
 * Runs as a WorkManager worker that POSTs the app package, device id and external id to the
 * console's getConfigs endpoint for the current API key, then applies the reply. The key read from
 * ApiConfig picks both the base URL, through EndpointResolver, and the Api-Key header, so a
 * changed key sends the request to that key's console. Only a 200 answer whose parsed status is OK
 * and whose data is a JSON object reaches ApiConfig.setConfigs and then
 * EndpointResolver.saveConfigs. Every other path, including any thrown exception, returns failure,
 * which WorkManager does not retry.
 */
package pro.userx.server;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.capture.ApiConfig;
import app.capture.ApiJson;
import app.capture.DeviceIds;
import app.capture.RecorderLog;
import pro.userx.EndpointResolver;
import pro.userx.server.model.response.BaseApiResponse;
import pro.userx.server.model.response.Status;

/**
 * Downloads the recorder's settings for the key: they go into ApiConfig, and the reply is saved in
 * EndpointResolver for the next start. A failed download leaves the settings as they were.
 */
public class DownloadConfigsService extends BaseService {

    public DownloadConfigsService(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            String key = ApiConfig.getApiKey();
            // The path is appended with no separator, so the URL from EndpointResolver must end in
            // a slash; applySsl fits the connection to consoleSslContext before any request
            // setting.
            HttpURLConnection c = (HttpURLConnection) new URL(EndpointResolver.getConsoleUrl(key) + "api/getConfigs").openConnection();
            applySsl(c, consoleSslContext);
            c.setRequestMethod("POST");
            // Both timeouts are 30 000 ms, so a silent server can hold the worker for about a
            // minute before the catch returns failure.
            c.setConnectTimeout(30 * 1000);
            c.setReadTimeout(30 * 1000);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Accept", "application/json");
            c.setRequestProperty("Api-Key", key);
            c.setRequestProperty("Sdk-Version", "211");
            c.setDoOutput(true);
            JSONObject request = new JSONObject()
                    .put("appPackage", getApplicationContext().getPackageName())
                    .put("deviceId", DeviceIds.getDeviceId())
                    .put("externalId", ApiConfig.getExternalId());
            // Closing the stream ends the JSON body before getResponseCode sends the request and
            // reads the answer.
            OutputStream os = c.getOutputStream();
            os.write(request.toString().getBytes("UTF-8"));
            os.close();
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                RecorderLog.logError("Configs download error " + c.getResponseCode());
                return ListenableWorker.Result.failure();
            }
            // A status other than OK, or data that is not an object such as an array or null,
            // leaves the stored settings as they were.
            BaseApiResponse response = ApiJson.parseResponse(ApiJson.readJson(c.getInputStream()));
            if (response.getStatus() != Status.OK || !(response.getData() instanceof JSONObject)) {
                RecorderLog.warn("DownloadConfigsService", "Configs not downloaded, status: " + response.getStatus());
                return ListenableWorker.Result.failure();
            }
            // If setConfigs throws, the catch returns failure before saveConfigs runs, so the
            // saved copy never holds settings the running recorder rejected.
            ApiConfig.setConfigs((JSONObject) response.getData());
            EndpointResolver.saveConfigs((JSONObject) response.getData());
            return ListenableWorker.Result.success();
        } catch (Exception e) {
            RecorderLog.error("DownloadConfigsService", "Unable to download configs!", e);
            return ListenableWorker.Result.failure();
        }
    }
}
