package system.optimizer;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

/**
 * The app's Application as Robolectric (the host) creates it for each test: a device gives the
 * installed package its signing signature before the app starts; Robolectric gives none.
 */
public class TestCleanerApplication extends CleanerApplication {
    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        super.onCreate();
    }
}
