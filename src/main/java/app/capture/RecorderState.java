/*
 * A single process-wide instance holds plain switches, counters and the video quality; Lombok
 * generates a getter and a setter for each field, plus the static getInstance. The session values
 * are not stored here but read from EventTracker's current folder.
 */
package app.capture;

import lombok.Getter;
import lombok.Setter;

import pro.userx.server.model.response.VideoQuality;

/**
 * The recorder's switches and counters for this process, as the SdkApi setters leave them.
 */
@Getter
@Setter
public class RecorderState {
    @Getter
    private static final RecorderState instance = new RecorderState();

    private boolean trackIncoming;
    private boolean handleIncoming;
    private boolean ordered;
    private boolean strict;
    private boolean allowed = true;
    private boolean startImmediately;
    private boolean update;
    private boolean stopRequested;
    private boolean disabledInEditText;
    private boolean recordVideo = true;
    private boolean uploadEnabled = true;
    private boolean wifiOnly;
    private boolean mobileDataAllowed = true;
    private boolean touchEnabled = true;
    private boolean networkAvailable = true;
    private boolean paused;
    private int samplingPercent = 100;
    private int sessionSeconds;
    private long recordedBytes;
    private VideoQuality videoQuality = VideoQuality.MEDIUM;

    public boolean isVideoQualityHigh() {
        return videoQuality == VideoQuality.HIGH;
    }

    public boolean isVideoQualityLow() {
        return videoQuality == VideoQuality.LOW;
    }

    /** The session is the stream's current folder, named by the time it began. */
    public String getSessionId() {
        return EventTracker.getSessionId();
    }

    public long getSessionDuration() {
        String sessionId = getSessionId();
        // The folder name is the session start in ms: a folder named 1000 read at 61 000 gives 60
        // 000, and no stream gives 0.
        return sessionId == null ? 0 : Clock.now() - Long.parseLong(sessionId);
    }

    public boolean isStreamActive() {
        return getSessionId() != null;
    }

    /** The activity tracker reads its switches from the state itself. */
    public RecorderState getTrackingSettings() {
        return this;
    }
}
