/*
 * Background worker whose doWork does nothing and reports success at once, so WorkManager treats
 * every run as finished without reading or sending any data.
 */
package pro.userx.server.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import pro.userx.server.BaseService;

public class UploadAppEventWorker extends BaseService {

    public UploadAppEventWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        return ListenableWorker.Result.success();
    }
}
