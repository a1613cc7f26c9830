/*
 * Drives the whole app from its launcher intent while keeping a stack of activity controllers that
 * mirrors the task's back stack. Each screen that is started, finished or brought back goes
 * through the lifecycle calls a device would make. The replacement servers are created inside the
 * Application's onCreate and kept in static fields, because the @AfterClass report must read the
 * same objects after the test. Every screen change resets a quiet counter, and the run ends only
 * after a full quiet stretch, when the front screen is saved once more.
 */
package system.optimizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.fentavik.ads.services.SmartInterstitialInternalService;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pro.userx.EndpointResolver;
import recorder.RecorderServer;
import system.optimizer.problems.services.MonitorShieldService;
import tracker.TrackerServer;
import unnamed.InstallReferrerTracker;

/**
 * The start command (README: mvn -B test -Dtest=Start): the app under Robolectric as Android would
 * run it. Robolectric creates the Application from the manifest; this runner does the host's part:
 * it creates the app's bound services and hands over their binders, opens the launcher activity
 * and each activity started after it (printing each and writing its screen to target/screens/),
 * and runs the main looper. Where the splash asks for consent, it taps "Continue with ads" as a
 * user would. The app runs against the replacement servers of stubs/servers on this machine, set
 * up before the app starts; at the end each call they accepted is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = Start.SetUp.class)
public class Start {
    private static TrackerServer tracker;
    private static RecorderServer recorder;

    /** The app on a device set up beforehand: its servers' addresses are set before it starts. */
    public static class SetUp extends TestCleanerApplication {
        @Override
        public void onCreate() {
            // The servers start and their URLs are stored before super.onCreate, because the app
            // reads them during its own onCreate.
            try {
                tracker = new TrackerServer(TrackerServer.DEFAULT_PORT);
                recorder = new RecorderServer(getString(R.string.recorder_key));
            } catch (IOException e) {
                // onCreate can't throw a checked exception, so a failure to open a server aborts
                // the app's start here.
                throw new IllegalStateException(e);
            }
            InstallReferrerTracker.trackerUrl = tracker.url();
            EndpointResolver.init(this);
            EndpointResolver.setBaseUrl(recorder.url());
            super.onCreate();
        }
    }

    @AfterClass
    public static void servers() {
        // Only these four recorder paths are reported; calls on any other path are not printed.
        for (String path : new String[] {"getConfigs", "uploadSessionV2", "uploadVideo", "uploadAppIcon"})
            for (RecorderServer.Call call : recorder.calls(path))
                System.out.println("start: recorder accepted api/" + path + " (" + call.body.length + " bytes)");
        tracker.installs.forEach(body -> System.out.println("start: tracker accepted Install.php " + body));
        tracker.actions.forEach(body -> System.out.println("start: tracker accepted RegisterActions.php " + body));
        // Stopped only after printing, since the call lists belong to the running servers.
        recorder.stop();
        tracker.stop();
    }

    /**
     * The front screen is the head of the deque: push adds a screen on top, and peek and pop act
     * on the top.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Numbers the screenshots so their file names sort in the order they were taken.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each service is created and its onBind binder registered for its ComponentName, so the
        // app's bindService for that component connects to this binder. This must come before the
        // first activity, which may bind while it is created.
        for (Class<?> service : new Class<?>[] {MonitorShieldService.class, SmartInterstitialInternalService.class})
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                    Robolectric.setupService(service.asSubclass(android.app.Service.class)).onBind(null));
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Runs until no screen has changed for ten seconds of the main looper's clock.
        for (int quiet = 0; quiet < 100; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Activity front = screens.peek().get();
            View consent = front.findViewById(R.id.btnContinueWithAds);
            if (consent != null && consent.isShown()) {
                System.out.println("start: tap continue with ads");
                consent.performClick();
                quiet = 0;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent without a component names no class of the app, so it is only printed; open
            // would fail on it in Class.forName.
            if (next != null && next.getComponent() == null) {
                System.out.println("start: outside the app " + next);
            } else if (next != null) {
                // The leaving screen is saved before it stops, so the image shows it as it was
                // when it started the next one.
                shot(front);
                // A finishing screen is destroyed and removed; otherwise it stays on the stack,
                // stopped, to come back when the new one finishes.
                if (front.isFinishing())
                    screens.pop().pause().stop().destroy();
                else
                    screens.peek().pause().stop();
                open(next);
                quiet = 0;
            } else if (front.isFinishing() && screens.size() > 1) {
                screens.pop().pause().stop().destroy();
                screens.peek().restart().resume();
                shown();
                quiet = 0;
            }
        }
        shot(screens.peek().get());
    }

    private void open(Intent intent) throws Exception {
        // Only explicit intents reach here; setup runs create, start, post-create, resume and
        // visible.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(type, intent).setup());
        shown();
    }

    private void shown() throws Exception {
        Activity front = screens.peek().get();
        System.out.println("start: front " + front.getClass().getName());
        shot(front);
    }

    private void shot(Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi's density of 2, so the image
        // has the device's full size.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Names come out like 03-MainActivity.png; mkdirs has no effect when the folder already
        // exists.
        try (FileOutputStream out = new FileOutputStream(new File(dir,
                String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName())))) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
