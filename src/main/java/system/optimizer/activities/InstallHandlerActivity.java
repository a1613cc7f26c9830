/*
 * Turns an incoming deep link into a browser redirect: its url query parameter is the target, and
 * every other query parameter of the link is appended to it. A tracking event is logged and
 * flushed, then the target opens with ACTION_VIEW. Any failure, such as missing data, a missing or
 * non-web url, or no app to open it, falls into the catch branch. That branch logs a failure event
 * and opens a fixed fallback address. Both branches reach finish, so the activity shows nothing
 * itself.
 */
package system.optimizer.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;

import org.fentavik.tracking.EventTracker;

// This activity is just passthrough helper that redirects user from install deeplink to the final url
public class InstallHandlerActivity extends Activity {
    /**
     * A field rather than a local so the anonymous map initializers can read it; getData can
     * return null, which throws in the try and is checked in the catch.
     */
    private Uri intentUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            intentUri = getIntent().getData();
            //extract the url value
            Uri uri = Uri.parse(intentUri.getQueryParameter("url"));
            // only web pages are opened; any other scheme takes the fallback below
            if (!"https".equals(uri.getScheme()) && !"http".equals(uri.getScheme()))
                throw new IllegalArgumentException("Not a web url: " + uri);
            // add our custom query params to the url
            Uri.Builder builder = uri.buildUpon();
            // Each name appears once and getQueryParameter gives its first value, so a repeated
            // parameter carries only its first value; for url=T&src=ad&cost=2 the result is T plus
            // src=ad&cost=2 after T's own query.
            for (String queryParamName : intentUri.getQueryParameterNames()) {
                if (!"url".equals(queryParamName)) {
                    builder.appendQueryParameter(queryParamName, intentUri.getQueryParameter(queryParamName));
                }
            }
            final Uri  redirectUri = builder.build();

            Log.d("InstallDeeplink", "redirectUri " + redirectUri);

            // track a custom event
            EventTracker.trackEvent(this, "UserRedirect", new HashMap<String, Object>() {
                {
                    put("originalUrl", intentUri.toString());
                    put("success", true);
                    put("redirectUrl", redirectUri.toString());
                }
            });


            // IMPORTANT: flush the events before the redirect
            EventTracker.flush();

            //redirect to the final url
            startActivity(new Intent(Intent.ACTION_VIEW, redirectUri));
        } catch (Exception e) {
            // getMessage may be null, and it is then logged and stored as such.
            Log.d("InstallDeeplink", "Error during deeplink parsing " + e.getMessage());
            final String stackTrace = Arrays.toString(e.getStackTrace());
            // log a custom event
            EventTracker.trackEvent(this, "UserRedirect", new HashMap<String, Object>() {
                {
                    put("originalUrl", intentUri == null ? "" : intentUri.toString());
                    put("success", false);
                    // The same fixed address that the catch branch opens below; its braced fields
                    // are sent as written, with no substitution.
                    put("fallbackUrl", "https://redirect.example/landing?zoneid={zoneid}&param1={source}&cost={cost}&external_id={clickid}");
                    put("error", e.getMessage());
                    put("stackTrace", stackTrace);
                }
            });

            // IMPORTANT: flush the events before the redirect
            EventTracker.flush();
            // fallback to a default url
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://redirect.example/landing?zoneid={zoneid}&param1={source}&cost={cost}&external_id={clickid}")));
        }
        // Reached after either branch; if the fallback startActivity itself throws, the exception
        // leaves onCreate and this call is skipped.
        finish();
    }

}
