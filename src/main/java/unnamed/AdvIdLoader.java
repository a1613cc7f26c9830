/*
 * Fetches the device advertising ID on a background thread and publishes it through two volatile
 * static fields for other threads to read. startLoad runs one shared AsyncTask, whose
 * doInBackground asks Play Services for the ID, stores it, sets advIdLoaded and then calls
 * AdTracker.setUserProperties. Because the flag is written after the ID, a reader that sees
 * advIdLoaded true also sees the stored ID, which may be null.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class AdvIdLoader {

    // Advertising ID string
    public static volatile String advertisingId;

    // Advertising ID loading status
    public static volatile boolean advIdLoaded;

    // Start advertising ID request
    public static void startLoad(Context context) {
        // loadTask is a single AsyncTask instance, and an AsyncTask can be executed only once, so
        // a second startLoad call throws IllegalStateException.
        loadTask.execute(context);
    }

    private static AsyncTask<Context, Void, String> loadTask = new AsyncTask<Context, Void, String>() {

        @Override
        protected void onPostExecute(String advertisingId) {}

        @Override
        protected String doInBackground(Context... params) {

            Context appContext = params[0];

            String advertisingId = null;
            AdvertisingIdClient.Info adInfo = null;
            //Should be in background thread
            Log.d("TR@CK_AdvId", "Requesting advertising ID...");
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
            } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // If the lookup above failed, adInfo is still null, so getId throws and is caught
                // here, leaving advertisingId null.
                advertisingId = adInfo.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            AdvIdLoader.advertisingId = advertisingId;
            // Marking ads ID as loaded in any case, once the id is in place
            advIdLoaded = true;

            Log.d("TR@CK_AdvId", "Advertising ID loaded");

            // Runs after both fields are set, so setUserProperties can read the loaded ID.
            AdTracker.setUserProperties(appContext);
            return advertisingId;
        }
    };
}
