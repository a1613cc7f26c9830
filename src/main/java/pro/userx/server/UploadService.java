/*
 * Builds WorkManager requests for uploads from the options set on its Builder. An icon-only
 * request is enqueued as a plain one-time UploadIconWorker job that can run beside other work.
 * Otherwise the folder name and the video flag travel as input Data to an UploadDataWorker job in
 * a unique chain named after the worker class, so each data upload waits for the one before it.
 * The static shouldContinue flag starts true, is shared by every instance, and is read and written
 * only through its two accessors.
 */
package pro.userx.server;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.atomic.AtomicBoolean;

import pro.userx.server.workers.UploadDataWorker;
import pro.userx.server.workers.UploadIconWorker;

/**
 * Enqueues an upload: the app icon alone, or the streams (up to the initiated folder, or only
 * their video) through UploadDataWorker, one data upload after another.
 */
public class UploadService {
    public static final String INITIATED_FOLDER_NAME = "INITIATED_FOLDER_NAME";
    public static final String ONLY_VIDEO = "ONLY_VIDEO";

    /**
     * Shared by every caller in the process; being atomic, it can be set on one thread and read on
     * a worker thread.
     */
    private static final AtomicBoolean shouldContinue = new AtomicBoolean(true);

    private final Builder builder;

    private UploadService(Builder builder) {
        this.builder = builder;
    }

    public static void setShouldContinue(boolean value) {
        shouldContinue.set(value);
    }

    public static AtomicBoolean getShouldContinue() {
        return shouldContinue;
    }

    public void uploadData() {
        WorkManager workManager = WorkManager.getInstance(builder.context);
        if (builder.iconOnly) {
            workManager.enqueue(new OneTimeWorkRequest.Builder(UploadIconWorker.class).build());
            return;
        }
        Data input = new Data.Builder()
                .putString(INITIATED_FOLDER_NAME, builder.folderName)
                .putBoolean(ONLY_VIDEO, builder.onlyVideo)
                .build();
        // APPEND_OR_REPLACE queues the job after any pending data upload, and starts a new chain
        // when the last one failed or was cancelled instead of inheriting that failure.
        workManager.enqueueUniqueWork(UploadDataWorker.class.getSimpleName(), ExistingWorkPolicy.APPEND_OR_REPLACE,
                new OneTimeWorkRequest.Builder(UploadDataWorker.class).setInputData(input).build());
    }

    public static class Builder {
        private final Context context;
        private boolean iconOnly;
        private boolean onlyVideo;
        private String folderName;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withIconOnly(boolean iconOnly) {
            this.iconOnly = iconOnly;
            return this;
        }

        public Builder withFolderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        public Builder withOnlyVideo() {
            this.onlyVideo = true;
            return this;
        }

        public UploadService build() {
            return new UploadService(this);
        }
    }
}
