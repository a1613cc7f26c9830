/*
 * Immutable event built by one of two public constructors; both delegate to the private one, which
 * sets every field.
 */
package pro.userx;

import lombok.Getter;

import app.capture.Clock;
import pro.userx.model.ScreenState;
import pro.userx.model.TouchKind;
import pro.userx.model.TouchPoint;

/**
 * An event on the video or touch queue. A redraw carries its elapsed time; a touch its kind, point
 * and screen, stamped with the wall time it was made.
 */
@Getter
public class QueueEvent {
    private final EventType type;
    private final long time;
    private final TouchKind kind;
    private final TouchPoint touch;
    private final ScreenState screenState;

    public QueueEvent(EventType type, long time) {
        // A redraw has no kind, touch or screen, so these getters return null for it; TouchWorker
        // reads them only for TOUCH. VideoRecorder compares a redraw's time only with earlier
        // redraw times.
        this(type, time, null, null, null);
    }

    public QueueEvent(EventType type, TouchKind kind, TouchPoint touch, ScreenState screenState) {
        this(type, Clock.now(), kind, touch, screenState);
    }

    private QueueEvent(EventType type, long time, TouchKind kind, TouchPoint touch, ScreenState screenState) {
        this.type = type;
        this.time = time;
        this.kind = kind;
        this.touch = touch;
        this.screenState = screenState;
    }
}
