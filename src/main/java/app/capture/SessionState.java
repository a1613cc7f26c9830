/*
 * Holds session flags that several threads read, hence the volatile fields; the recording checks
 * combine them with ApiConfig and RecorderState.
 */
package app.capture;

import lombok.Getter;
import lombok.Setter;

/**
 * The session's own state: manual mode, whether a manual start was accepted, and whether the
 * session is active.
 */
public class SessionState {
    @Getter
    @Setter
    private volatile boolean manualMode;
    @Getter
    @Setter
    private volatile boolean sessionActive;
    /**
     * Only a getter: markManualStart and markManualStop are its only writers.
     */
    @Getter
    private volatile boolean manualStartAccepted;

    /** The session records for as long as it is active. */
    public boolean isSessionRecording() {
        return sessionActive;
    }

    /** The screen is recorded when the configs allow recording and the app has not turned video off. */
    public boolean isScreenRecordingAllowed() {
        // Both must hold, so either switch turned off stops screen recording while the session can
        // stay active.
        return ApiConfig.isRecordingEnabled() && RecorderState.getInstance().isRecordVideo();
    }

    /** Manual sessions are started and stopped only in manual mode. */
    public boolean isManualSessionAllowed() {
        return manualMode;
    }

    public void markManualStart() {
        manualStartAccepted = true;
    }

    public void markManualStop() {
        manualStartAccepted = false;
    }
}
