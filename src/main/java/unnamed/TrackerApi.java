package unnamed;

import okhttp3.ResponseBody;

/**
 * Endpoint paths are relative to the base URL set in InstallReferrerTracker.
 */
interface TrackerApi {
    @y.y.l("Install.php")
    y.b<ResponseBody> registerInstall(@y.y.a InstallInfo installInfo);

    @y.y.l("RegisterActions.php")
    y.b<ResponseBody> registerActions(@y.y.a ActionAdSettings appActions);
}
