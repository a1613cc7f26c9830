/*
 * These are Robolectric tests of the recording SDK, run against a local RecorderServer that logs
 * each call. setUp points EndpointResolver at that server. Tests then start the recorder, build
 * activities, add events or touches, and trigger the background upload with onTrimMemory. They
 * check the server's calls, the session files under StreamStore or the ShadowLog. Recorder state
 * is static, so tearDown waits for any start still running, resets the statics and saved configs,
 * and stops the server. started() and idle() must follow anything that hands work to another
 * thread or the main looper before results are read.
 */
package app.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static system.optimizer.Fixtures.idle;
import static system.optimizer.Fixtures.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.view.MotionEvent;

import androidx.work.impl.WorkManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import pro.userx.EndpointResolver;
import pro.userx.EventType;
import pro.userx.QueueEvent;
import pro.userx.UserX;
import pro.userx.model.ActivityPhase;
import pro.userx.server.model.request.DeviceScreenType;
import pro.userx.server.model.request.ThirdPartyId;
import pro.userx.streaming.events.ActivityStreamEvent;
import pro.userx.streaming.events.CrashStreamEvent;
import pro.userx.streaming.events.CustomStreamEvent;
import pro.userx.streaming.events.DeviceInfoStreamEvent;
import pro.userx.streaming.events.ScreenStreamEvent;
import pro.userx.streaming.events.SystemStreamEvent;
import pro.userx.streaming.events.UserIdStreamEvent;
import recorder.RecorderServer;
import system.optimizer.R;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "recorder") // a sandbox of its own: no other class's test has started the recorder
public class RecorderTest {
    /**
     * A second, separate activity class, so events can show a className other than Activity.
     */
    public static class SecondActivity extends Activity {
    }

    private Application app;
    private String key;
    private RecorderServer server;

    @Before
    public void setUp() throws Exception {
        // The Application has started the recorder with the app's key; its config download waits on the main looper.
        app = RuntimeEnvironment.getApplication();
        // The same key the Application started the recorder with, so this server and later inits
        // use it too.
        key = app.getString(R.string.recorder_key);
        ApiConfig.init(app);
        EndpointResolver.init(app);
        server = new RecorderServer(key);
        // Runs before anything idles the main looper, so the waiting config download goes to this
        // test's server.
        EndpointResolver.setBaseUrl(server.url());
    }

    /** The recorder's statics outlive a test: stop it and unbind it from this test's app. */
    @After
    public void tearDown() throws Exception {
        // Waits for a running start only when the recorder reports itself initialized, so that
        // start can't finish after reset.
        if (RecordingController.isInitialized()) {
            started();
        }
        reset();
        ApiConfig.resetSaved(); // the next test's Application starts the recorder before setUp points ApiConfig at its app
        server.stop();
        // Closes the WorkManager database opened for this app before the next test's Application
        // opens its own.
        WorkManagerImpl.getInstance(app).getWorkDatabase().close();
    }

    /** Leaves the recorder not yet started, as a test before init needs it. */
    private void reset() throws Exception {
        // Stops recording and marks the session inactive before clearing folders and holders, so
        // nothing is written into the new folder afterwards.
        RecordingController.stopRecording(true);
        RecordingController.getInstance().getSessionState().setSessionActive(false);
        PendingParams.flush();
        // Starts a fresh stream folder, so events written before reset don't mix with the test's
        // own.
        EventTracker.newFolder(app);
        ActivityHolder.clear();
        ScreenRegistry.reset();
        // Reflection clears the static context and the initialized flag, so the next init runs as
        // if the recorder had never started.
        Field appContext = RecordingController.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, null);
        Field initialized = RecordingController.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        // Clears old logs, so a later started() waits for a new "End initialization" line rather
        // than finding an earlier one.
        ShadowLog.clear();
    }

    /** The rest of the start (the Application's or a test's init) that runs on a pool thread, then what it posted. */
    private void started() throws InterruptedException {
        // The "End initialization" log under tag SdkCore marks the end of the pool-thread start;
        // idle then runs what that start posted to the main looper.
        waitFor(0, () -> ShadowLog.getLogsForTag("SdkCore").stream().anyMatch(log -> log.msg.equals("End initialization")));
        idle();
    }

    /**
     * Each frame is read as an 8-byte long, a 4-byte length and that many bytes, and frames are
     * counted until the input runs out. Two frames of 3 and 5 bytes take 12 + 3 + 12 + 5 = 32
     * bytes and count 2. A cut-off frame throws.
     */
    private static int frames(byte[] bytes) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        int frames = 0;
        for (; in.available() > 0; frames++) {
            in.readLong();
            in.readFully(new byte[in.readInt()]);
        }
        return frames;
    }

    private static int recordedFrames() {
        // listFiles gives null when the video folder doesn't exist yet, and that counts as no
        // chunks.
        File[] chunks = StreamStore.file(EventTracker.getVideoName(EventTracker.getSessionId())).listFiles();
        int frames = 0;
        try {
            for (File chunk : chunks == null ? new File[0] : chunks) {
                frames += frames(Files.readAllBytes(chunk.toPath()));
            }
        } catch (Exception e) {
            // A read or parse error, such as a chunk still being written, makes the whole count 0,
            // so waitFor keeps polling.
            return 0;
        }
        return frames;
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(StreamStore.file(name).toPath()), "UTF-8");
    }

    private static String events() {
        // Flushes first so buffered events are in the file before it is read.
        EventTracker.flush();
        try {
            return read(EventTracker.getSessionId() + "/events");
        } catch (Exception e) {
            // A missing events file gives "", which keeps waitFor conditions false rather than
            // failing.
            return "";
        }
    }

    /** Records an activity's frames, goes to the background and gives the session's folder. */
    private String recordAndGoToBackground() throws Exception {
        started();
        RecordingController.getInstance().setVideoTimeout(0);
        Robolectric.buildActivity(Activity.class).setup();
        // Waits until at least one frame is on disk, so the upload has video to send.
        waitFor(0, () -> recordedFrames() > 0);
        // The folder is taken before going to the background, since the upload assertions compare
        // against this session's name.
        String folder = EventTracker.getSessionId();
        // TRIM_MEMORY_UI_HIDDEN is what Android sends when the app's UI leaves the screen; here it
        // starts the upload.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        idle();
        return folder;
    }

    @Test
    public void eventsAndScreenNamesBeforeAndAfterInitReachTheStream() throws Exception {
        started();
        // Resets after the Application's own start has finished, so this test's events come before
        // an init.
        reset();
        UserX.addEvent("opened");
        UserX.addScreenName("Home");
        // The recorder must pass on what was added before this init; the meta upload checks
        // "opened" and "Home".
        RecordingController.getApi().init(app, key);
        started();
        Robolectric.buildActivity(Activity.class).setup();
        UserX.addEvent("cleaned", "size", "12");
        UserX.addScreenName("Result");
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        idle();

        // The first uploadSessionV2 call carries the session's meta as JSON text.
        String meta = new String(server.calls("uploadSessionV2").get(0).body, "UTF-8");
        assertTrue(meta.contains("\"name\":\"opened\""));
        // The params are a JSON string inside JSON, so {"size":"12"} arrives escaped under
        // "label".
        assertTrue(meta.contains("\"name\":\"cleaned\",\"params\":{\"label\":\"{\\\"size\\\":\\\"12\\\"}\"}"));
        assertTrue(meta.contains("\"title\":\"Home\""));
        assertTrue(meta.contains("\"title\":\"Result\""));
    }

    @Test
    public void aSessionWithTwoActivitiesWritesTheirEventsTouchesAndFrames() throws Exception {
        started();
        RecordingController.getInstance().setVideoTimeout(0);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        waitFor(0, () -> recordedFrames() > 0);
        int framesOfFirst = recordedFrames();
        // Pausing the first activity before the second starts gives exactly one PAUSED phase in
        // the events.
        first.pause();
        Activity second = Robolectric.buildActivity(SecondActivity.class).setup().get();
        // New frames beyond the first activity's count show the second activity is being recorded.
        waitFor(0, () -> recordedFrames() > framesOfFirst);
        // A touch down at (10, 20) goes through the window callback, the same path real input
        // takes.
        second.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        waitFor(0, () -> events().contains("\"type\":\"TOUCH\",") && events().contains("\"kind\":\"DOWN\",\"x\":10,\"y\":20"));

        String events = events();
        // The device info must be the first event of a session's stream.
        assertTrue(events.startsWith("{\"type\":\"DEVICE_INFO\""));
        // The -1 limit keeps trailing empty parts, so parts minus one is the number of matches.
        // For example, "xRy" split on "R" gives 2 parts, which is one match.
        assertEquals(2, events.split("\"phase\":\"RESUMED\"", -1).length - 1);
        assertEquals(1, events.split("\"phase\":\"PAUSED\"", -1).length - 1);
        assertTrue(events.contains("\"className\":\"Activity\""));
        assertTrue(events.contains("\"className\":\"SecondActivity\""));
        // The session URL points at the activity the holder has as current, here the second.
        assertTrue(RecordingController.getApi().getSessionUrl().endsWith("activityId=" + ActivityHolder.getActivityId()));
    }

    @Test
    public void theBackgroundUploadSendsMetaVideoAndIconAndDeletesThem() throws Exception {
        String folder = recordAndGoToBackground();

        // The meta upload names the folder taken before going to the background.
        assertEquals(folder, server.calls("uploadSessionV2").get(0).streamName);
        assertTrue(frames(server.calls("uploadVideo").get(0).body) > 0);
        assertEquals(1, server.calls("uploadAppIcon").size());
        // After a successful upload the session's events and video files are gone.
        assertFalse(StreamStore.file(folder + "/events").exists());
        assertFalse(StreamStore.file(EventTracker.getVideoName(folder)).exists());
    }

    @Test
    public void aRefusedVideoEndsTheUpload() throws Exception {
        // The server refuses the video upload in this test.
        server.canUploadVideo = false;
        String folder = recordAndGoToBackground();

        assertEquals(1, server.calls("uploadSessionV2").size());
        assertTrue(server.calls("uploadVideo").isEmpty());
        // A single "trying to upload" log shows the refusal ends the work without a retry.
        assertEquals(1, ShadowLog.getLogsForTag("UploadDataWorker").stream().filter(log -> log.msg.startsWith("trying to upload")).count());
        // The refused video is deleted anyway.
        assertFalse(StreamStore.file(EventTracker.getVideoName(folder)).exists());
    }

    @Test
    public void theConfigDownloadFillsApiConfig() throws Exception {
        // The server answers getConfigs with these values, and started() lets that download
        // finish.
        server.configs.put("recordingAllowed", false);
        server.configs.put("sessionLength", 60000);
        server.configs.put("recordingPause", 5000);
        started();

        assertFalse(ApiConfig.isRecordingEnabled());
        assertEquals(60000, ApiConfig.getSessionLength());
        assertTrue(EndpointResolver.hasDefaultConfigs());
        // The config request identifies the app by its package name.
        assertTrue(new String(server.calls("getConfigs").get(0).body, "UTF-8").contains(app.getPackageName()));

        // Setting the external id sends another getConfigs after idle, and this time the body
        // carries the id.
        RecordingController.getApi().setExternalId("user-7");
        idle();
        assertTrue(new String(server.calls("getConfigs").get(1).body, "UTF-8").contains("user-7"));
        assertTrue(RecordingController.getApi().getDeviceSessionsUrl().endsWith("externalId=user-7"));
        assertNull(RecordingController.getApi().getSessionUrl()); // no activity has been current
    }

    @Test
    public void initTakesOnlyAKeyOfTheFormatAndNotWhileTheAccountIsBlocked() throws Exception {
        started();
        reset();
        // A key not in the expected format is refused, and the recorder stays uninitialized.
        RecordingController.getApi().init(app, "bad key");
        assertFalse(RecordingController.isInitialized());
        ApiConfig.setSavedAppVersion(AppUtils.getAppVersion(app));
        // A block starting now and lasting 60000 ms, with the saved app version equal to the
        // current one, must also refuse the real key.
        ApiConfig.setConfigs(new JSONObject().put("blockStart", Clock.now()).put("blockDuration", 60000));
        RecordingController.getApi().init(app, key);
        assertFalse(RecordingController.isInitialized());
    }

    @Test
    public void recordingNeedsTheConfigsAllowingItAndInManualModeAManualStart() throws Exception {
        started();
        reset();
        RecordingController.getApi().initManual(key);
        // In manual mode the start completes without a session until startManualSession is called.
        started();
        assertFalse(RecordingController.isSessionActive());

        RecordingController.getApi().startManualSession();
        idle();
        assertTrue(RecordingController.isSessionActive());
        // A manual session has a video recorder, and stopping the session releases it.
        assertNotNull(RecordingController.getVideoRecorder());
        RecordingController.getApi().stopManualSession();
        assertFalse(RecordingController.isSessionActive());
        assertNull(RecordingController.getVideoRecorder());

        RecordingController controller = RecordingController.getInstance();
        controller.getSessionState().markManualStart();
        // With recording not allowed, startSession still succeeds but startVideoRecording refuses.
        ApiConfig.setConfigs(new JSONObject().put("recordingAllowed", false));
        assertTrue(controller.startSession());
        assertFalse(controller.startVideoRecording());
        // A blockDuration of 1 makes startSession refuse, and trackingAllowed false does the same
        // with no block.
        ApiConfig.setConfigs(new JSONObject().put("blockDuration", 1));
        assertFalse(controller.startSession());
        ApiConfig.setConfigs(new JSONObject().put("blockDuration", 0).put("trackingAllowed", false));
        assertFalse(controller.startSession());
    }

    @Test
    public void aRedrawIsDroppedWithoutAQueueOrWithNineHundredWaiting() throws Exception {
        RecordingController.getApi();
        // Without a video queue a redraw must simply do nothing.
        RecordingController.redrawScreen();
        // A queue with room for 1000, so any drop below that comes from the recorder's own limit
        // and not from the queue being full.
        ArrayBlockingQueue<QueueEvent> queue = new ArrayBlockingQueue<>(1000);
        Field videoQueue = RecordingController.class.getDeclaredField("videoQueue");
        videoQueue.setAccessible(true);
        videoQueue.set(RecordingController.getInstance(), queue);
        // With 899 waiting, one redraw is added to make 900, and the next one is dropped, so the
        // size stays 900.
        for (int i = 0; i < 899; i++) {
            queue.add(new QueueEvent(EventType.REDRAW, i));
        }
        RecordingController.redrawScreen();
        assertEquals(900, queue.size());
        RecordingController.redrawScreen();
        assertEquals(900, queue.size());
        // Puts the queue back to null so no later test sees this one.
        videoQueue.set(RecordingController.getInstance(), null);
    }

    @Test
    public void theStreamGoesOnInANewFolderAfterNewFolderAndPastTheSessionLength() throws Exception {
        EventTracker.trackEvent("a", null);
        // newFolder returns the folder just closed, whose events start with DEVICE_INFO and
        // contain "a".
        String first = EventTracker.newFolder(app);
        assertTrue(read(first + "/events").startsWith("{\"type\":\"DEVICE_INFO\""));
        assertTrue(read(first + "/events").contains("\"name\":\"a\""));
        // Right after a new folder, with nothing written to it, newFolder returns null.
        assertNull(EventTracker.newFolder(app));

        EventTracker.trackEvent("b", null);
        String second = EventTracker.getSessionId();
        // Session ids parse as numbers and a later one is larger.
        assertTrue(Long.parseLong(second) > Long.parseLong(first));
        RecordingController.getApi().setSessionLength(0);
        // A session length of 0 plus a 2 ms sleep puts the session past its length, so the next
        // event opens another folder.
        Thread.sleep(2);
        EventTracker.trackEvent("c", null);
        assertNotEquals(second, EventTracker.getSessionId());
        EventTracker.flush();
        assertEquals(first, StreamStore.getStreams().get(0).getFolderName());
        // Three streams exist after the flush, and the first listed is the oldest.
        assertEquals(3, StreamStore.getStreams().size());
    }

    @Test
    public void eachStreamEventWritesItsFields() throws Exception {
        JSONObject activity = new JSONObject(new ActivityStreamEvent(5, "", ActivityPhase.PAUSED).toJson());
        assertEquals("ACTIVITY", activity.getString("type"));
        assertEquals(5, activity.getLong("time"));
        assertEquals("PAUSED", activity.getString("phase"));
        // An empty id leaves the "id" key out of the JSON.
        assertFalse(activity.has("id"));

        JSONObject crash = new JSONObject(new CrashStreamEvent("boom", null, "user-1").toJson());
        assertEquals("boom", crash.getString("message"));
        // A null stack trace is left out.
        assertFalse(crash.has("stackTrace"));
        assertEquals("user-1", crash.getString("externalId"));

        JSONObject custom = new JSONObject(new CustomStreamEvent(0, "e", Collections.<String, String>emptyMap()).toJson());
        // A time of 0 is replaced by a positive one, and empty params are left out.
        assertTrue(custom.getLong("time") > 0);
        assertFalse(custom.has("params"));

        JSONObject device = new JSONObject(new DeviceInfoStreamEvent("k", "p", "2.1.1", 211, false, "d", "m", "model", "1.0", "1",
                "15", 320, 470, false, 320, 470, "", "u", null, Collections.singletonMap(ThirdPartyId.FIREBASE, "f-1")).toJson());
        assertEquals("ANDROID", device.getString("osName"));
        assertEquals("f-1", device.getJSONObject("thirdPartyIds").getString("FIREBASE"));
        assertFalse(device.has("gaid"));
        assertEquals("u", device.getString("userId"));

        JSONObject screen = new JSONObject(new ScreenStreamEvent("Main", "", DeviceScreenType.DRAWER_LAYOUT, true).toJson());
        assertEquals("DRAWER_LAYOUT", screen.getString("screenType"));
        // An empty title is left out, while the manual flag is written.
        assertFalse(screen.has("title"));
        assertTrue(screen.getBoolean("manual"));

        JSONObject system = new JSONObject(new SystemStreamEvent(7, "s", Collections.singletonMap("k", "v")).toJson());
        assertEquals("SYSTEM", system.getString("type"));
        assertEquals("v", system.getJSONObject("params").getString("k"));

        JSONObject userId = new JSONObject(new UserIdStreamEvent(null).toJson());
        assertEquals("USER_ID", userId.getString("type"));
        // A null user id leaves out "value" but still writes the type.
        assertFalse(userId.has("value"));
    }
}
