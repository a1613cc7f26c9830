/*
 * Declares the two POST endpoints, resolved against trackerUrl, that send a JSON body and return
 * the raw response.
 */
package unnamed;

import okhttp3.ResponseBody;

interface TrackerApi {
    @retrofit2.http.POST("Install.php")
    retrofit2.Call<ResponseBody> registerInstall(@retrofit2.http.Body InstallInfo installInfo);

    @retrofit2.http.POST("RegisterActions.php")
    retrofit2.Call<ResponseBody> registerActions(@retrofit2.http.Body ActionAdSettings appActions);
}
