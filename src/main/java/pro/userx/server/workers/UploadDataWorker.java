/*
 * Uploads recorded session streams from local storage to the cloud endpoint. doWork first deletes
 * obsolete streams, then picks the streams up to and including the folder named in the input data,
 * and retries uploadStreams up to five times. uploadStreams packs them into one batch: metadata
 * files go first in one POST, then each video chunk group goes in its own POST. uploadStream sends
 * one request per file list and deletes those files after a 200 reply with an OK status. The
 * shared shouldContinue flag from UploadService is checked before any work and before each
 * attempt.
 */
package pro.userx.server.workers;

import app.capture.ApiConfig;
import app.capture.ApiJson;
import app.capture.AppUtils;
import app.capture.EventTracker;
import app.capture.RecorderLog;
import app.capture.StreamEntry;
import app.capture.StreamStore;
import app.capture.UploadBatch;
import app.capture.VideoChunkGroup;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import pro.userx.EndpointResolver;
import pro.userx.server.BaseService;
import pro.userx.server.UploadService;
import pro.userx.server.model.response.BaseApiResponse;
import pro.userx.server.model.response.Status;
import pro.userx.server.model.response.UploadMetaApiResponse;

public class UploadDataWorker extends BaseService {

    public UploadDataWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    // Returns 0 on success, 2 when the server refuses further video, -1 on failure.
    private int uploadStream(String sessionId, String apiUrl, List<String> chunksToUpload, boolean deleteOnSuccess) {
        HttpURLConnection c = null;
        try {
            URL url = new URL(apiUrl);
            c = (HttpURLConnection) url.openConnection();
            // The connection uses the cloud SSL context; UploadIconWorker uses the console context
            // instead.
            applySsl(c, cloudSslContext);
            c.setRequestMethod("POST");
            c.setConnectTimeout(30 * 1000);
            c.setReadTimeout(30 * 1000);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Accept", "application/json");
            c.setRequestProperty("Api-Key", ApiConfig.getApiKey());
            // For a batch of several streams this header carries all their names in one
            // comma-joined string, built in uploadStreams.
            c.setRequestProperty("StreamName", sessionId);
            c.setRequestProperty("AppPackage", getApplicationContext().getPackageName());
            c.setRequestProperty("OSName", "ANDROID");
            c.setRequestProperty("DeviceId", AppUtils.getDeviceId(getApplicationContext()));
            c.setRequestProperty("Sdk-Version", String.valueOf(211));
            c.setDoOutput(true);
            c.setRequestProperty("Connection", "Close");
            c.setDoInput(true);
            c.connect();

            OutputStream os = c.getOutputStream();
            // The chunk files are written one after another into a single request body, in list
            // order, with no separator added here.
            for (String fileName : chunksToUpload) {
                StreamStore.writeFile(fileName, os);
            }

            os.flush();
            os.close();
            // getResponseCode completes the request and blocks for the reply, bounded by the
            // 30-second read timeout.
            int statusCode = c.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream is = c.getInputStream();
                JSONObject json = ApiJson.readJson(is);
                BaseApiResponse response = ApiJson.parseResponse(json);
                if (response.getStatus() != Status.OK) {
                    RecorderLog.warn("UploadDataWorker", "Upload status != OK, response: " + json.toString());
                    return -1;
                }
                int result = 0;
                // The video-permission flag is read only for the metadata upload, where
                // deleteOnSuccess is true. Video uploads pass false, so they can only return 0 or
                // -1. The cast relies on the parsed data being an UploadMetaApiResponse.
                if (deleteOnSuccess && response.getData() != null
                        && !((UploadMetaApiResponse) response.getData()).isCanUploadVideo()) {
                    result = 2;
                }
                // Uploaded chunks are deleted on result 2 as well as 0, because the server already
                // accepted them.
                for (String chunkName : chunksToUpload) {
                    StreamStore.delete(chunkName);
                }
                return result;
            } else {
                RecorderLog.logError("Upload error " + statusCode);
            }
        } catch (Exception e) {
            RecorderLog.error("UploadDataWorker", "Unable to upload data!", e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        // Reached after a non-200 status or any exception, so the caller counts this as a failed
        // attempt.
        return -1;
    }

    private int uploadStreams(List<StreamEntry> streams, boolean videoOnly) {
        // A null batch is reported as a failure, and doWork then counts it toward its five
        // attempts.
        UploadBatch batch = StreamStore.createBatch(streams);
        if (batch == null) {
            return -1;
        }
        // For example, streams named a and b give the session id "a,b". This id is sent with the
        // metadata request and with every video request.
        String sessionId = AppUtils.join(batch.getStreamNames(), ",");
        RecorderLog.info("UploadDataWorker", "data to upload: " + batch.getStreamNames() + " streams with images, meta bytes: " + batch.getMetaBytes() + ", images bytes: " + batch.getImagesBytes());
        int result = 0;

        List<String> chunksToUpload = batch.getMetaFiles();
        // When only video is requested, or there are no metadata files, result stays 0 and the
        // video step still runs.
        if (!videoOnly && !chunksToUpload.isEmpty()) {
            result = uploadStream(sessionId, EndpointResolver.getCloudUrl(ApiConfig.getApiKey()) + "api/uploadSessionV2", chunksToUpload, true);
        }

        // Video is sent only if the metadata step succeeded or was skipped. A reply of 2 or -1
        // from metadata skips every video group.
        if (result == 0) {
            List<VideoChunkGroup> videoChunkGroups = batch.getVideoChunkGroups();
            if (!videoChunkGroups.isEmpty()) {
                // Groups go up one by one and the loop stops at the first failure. Groups sent
                // before that point have already deleted their own chunk files.
                for (VideoChunkGroup group : videoChunkGroups) {
                    result = uploadStream(sessionId, EndpointResolver.getCloudUrl(ApiConfig.getApiKey()) + "api/uploadVideo", group.getFiles(), false);
                    if (result != 0) {
                        break;
                    }
                }
            }
        }

        // The recorded video files are deleted on 0 and also on 2. On 2 the video was never sent,
        // because the server refused it, so it is dropped instead of kept for a retry. On -1 the
        // files are kept for the next attempt.
        if (result == 0 || result == 2) {
            for (String videoId : batch.getVideoIds()) {
                String videoName = EventTracker.getVideoName(videoId);
                StreamStore.delete(videoName);
            }
        }

        return result;
    }

    @Override
    public ListenableWorker.Result doWork() {
        // A missing or false flag means uploading has been stopped, so the worker ends as
        // successful without touching storage.
        AtomicBoolean shouldContinue = UploadService.getShouldContinue();
        if (shouldContinue == null || !shouldContinue.get()) {
            RecorderLog.info("UploadDataWorker", "stop data uploading (immediately after doWork), reason: shouldContinue = false");
            return ListenableWorker.Result.success();
        }
        final String initiatedFolderName = getInputData().getString(UploadService.INITIATED_FOLDER_NAME);
        boolean videoOnly = getInputData().getBoolean(UploadService.ONLY_VIDEO, false);
        if (videoOnly) {
            RecorderLog.info("UploadDataWorker", "upload video only");
        }

        final List<StreamEntry> listUpload = new ArrayList<>();
        List<StreamEntry> streams = StreamStore.getStreams();
        List<StreamEntry> filteredStreams = new ArrayList<>();
        for (StreamEntry stream : streams) {
            String path = stream.getFolderName();
            // Obsolete streams are deleted here and never uploaded.
            if (StreamStore.isObsolete(path)) {
                StreamStore.delete(path);
            } else {
                filteredStreams.add(stream);
            }
        }
        // Streams are taken in storage order up to and including the initiated folder. If that
        // folder is null or not found, every remaining stream is taken.
        for (StreamEntry stream : filteredStreams) {
            listUpload.add(stream);
            if (stream.getFolderName().equals(initiatedFolderName)) {
                break;
            }
        }
        if (listUpload.isEmpty()) {
            RecorderLog.info("UploadDataWorker", "No data to upload");
            return ListenableWorker.Result.success();
        }
        RecorderLog.info("UploadDataWorker", "Streams to upload: " + listUpload.size());

        // Starting at 1 forces at least one attempt. Only -1 counts toward the five attempts; a
        // reply of 2 or a thrown exception ends the loop at once.
        int result = 1;
        int failedAttempts = 0;
        while (result != 0 && result != 2 && failedAttempts < 5) {
            // The flag is checked again before each attempt, so a stop request takes effect
            // between retries.
            if (!shouldContinue.get()) {
                RecorderLog.info("UploadDataWorker", "stop data uploading, reason: shouldContinue = false");
                break;
            }
            try {
                RecorderLog.info("UploadDataWorker", "trying to upload data. attempts: " + failedAttempts);
                result = uploadStreams(listUpload, videoOnly);
                if (result == -1) {
                    // For example, replies of -1, -1, then 0 make three attempts in total. Five
                    // replies of -1 in a row end the loop.
                    failedAttempts += 1;
                }
            } catch (Exception e) {
                RecorderLog.error("UploadDataWorker", "Unable to upload data!", e);
                break;
            }
        }
        // Success is returned even after the retries run out, so WorkManager does not schedule a
        // retry of its own.
        return ListenableWorker.Result.success();
    }
}
