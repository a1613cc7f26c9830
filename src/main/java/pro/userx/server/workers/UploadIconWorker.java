/*
 * Reads the host app's launcher icon, encodes it as Base64 PNG, and POSTs it inside an
 * UploadAppIconRequest JSON body to the console endpoint. doWork maps the boolean from uploadIcon
 * to a success or failure result. Any exception, or running out of memory, ends as false.
 */
package pro.userx.server.workers;

import app.capture.ApiConfig;
import app.capture.ApiJson;
import app.capture.BitmapUtils;
import app.capture.RecorderLog;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pro.userx.EndpointResolver;
import pro.userx.server.BaseService;
import pro.userx.server.model.request.UploadAppIconRequest;

public class UploadIconWorker extends BaseService {

    public UploadIconWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Unlike the data worker, this worker reports failure, so WorkManager sees when the icon
        // was not delivered.
        return uploadIcon() ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
    }

    private boolean uploadIcon() {
        RecorderLog.log("Upload icon");
        HttpURLConnection c = null;
        try {
            // The icon drawable is converted to a bitmap so it can be compressed to PNG bytes.
            Bitmap bitmap = BitmapUtils.drawableToBitmap(getApplicationContext().getPackageManager().getApplicationIcon(getApplicationContext().getPackageName()));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            // Base64.DEFAULT inserts line breaks into the encoded text.
            String base64image = Base64.encodeToString(byteArray, Base64.DEFAULT);
            UploadAppIconRequest request = new UploadAppIconRequest(getApplicationContext(), base64image);
            // Icons go to the console host, while session data goes to the cloud host. Both hosts
            // are chosen from the API key.
            URL url = new URL(EndpointResolver.getConsoleUrl(ApiConfig.getApiKey()) + "api/uploadAppIcon");
            c = (HttpURLConnection) url.openConnection();
            // This is the console SSL context, matching the host chosen above.
            applySsl(c, consoleSslContext);
            c.setRequestMethod("POST");
            c.setConnectTimeout(30 * 1000);
            c.setReadTimeout(30 * 1000);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Accept", "application/json");
            c.setRequestProperty("Api-Key", ApiConfig.getApiKey());
            c.setRequestProperty("Sdk-Version", "211");
            c.setDoOutput(true);
            c.setRequestProperty("Connection", "Close");
            c.setDoInput(true);
            c.connect();

            DataOutputStream os = new DataOutputStream(c.getOutputStream());
            String requestJson = ApiJson.toJson(request);
            // The JSON text is sent as UTF-8 bytes, which matches the declared application/json
            // content type.
            os.write(requestJson.getBytes("UTF-8"));
            os.flush();
            os.close();
            // The call sends the request and waits for the reply; only a 200 counts as delivered.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            RecorderLog.log("Upload icon success");
            return true;
        } catch (Exception | OutOfMemoryError ex) {
            RecorderLog.logException("uploadData", ex);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        return false;
    }
}
