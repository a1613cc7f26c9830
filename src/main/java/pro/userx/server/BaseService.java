/*
 * Abstract androidx.work Worker base: subclasses implement doWork, and applySsl lets them put the
 * cloud or console context on a connection. Both contexts are the platform default, built for each
 * worker instance.
 */
package pro.userx.server;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The recorder's workers: the TLS contexts for its cloud (uploads) and console servers, and
 * applySsl to put one on a connection.
 */
public abstract class BaseService extends Worker {
    protected final SSLContext cloudSslContext = defaultContext();
    protected final SSLContext consoleSslContext = defaultContext();

    public BaseService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /** Only an https connection takes a context; plain http (a loopback server) needs none. */
    protected void applySsl(HttpURLConnection connection, SSLContext context) {
        // A null context, left by a failed getDefault, also leaves the connection's own socket
        // factory in place.
        if (connection instanceof HttpsURLConnection && context != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
        }
    }

    private static SSLContext defaultContext() {
        try {
            return SSLContext.getDefault();
        } catch (Exception e) {
            // Any failure gives null, which applySsl then skips.
            return null;
        }
    }
}
