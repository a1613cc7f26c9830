/*
 * Has no getters: its two fields form the upload body, and @Keep keeps them and their names
 * through code shrinking.
 */
package pro.userx.server.model.request;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * The body of the icon upload: the app's package and its launcher icon as base64 PNG.
 */
@Keep
public class UploadAppIconRequest {
    @Keep
    private final String appPackage;
    @Keep
    private final String icon;

    public UploadAppIconRequest(Context context, String icon) {
        this.appPackage = context.getPackageName();
        this.icon = icon;
    }
}
