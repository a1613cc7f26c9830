// Stands in for DecoView's DecoEvent (com.hookedonplay.decoviewlib.events), a library no registry
// here serves: an event DecoView plays after its delay over its duration.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {
    public enum EventType { EVENT_MOVE, EVENT_SHOW }

    private final Builder b;

    private DecoEvent(Builder builder) {
        b = builder;
    }

    public EventType getEventType() {
        return b.type;
    }

    /** For EVENT_SHOW: whether the series are shown (true) or hidden. */
    public boolean getDisplay() {
        return b.display;
    }

    public float getEndPosition() {
        return b.endPosition;
    }

    public long getDelay() {
        return b.delay;
    }

    /** -1 when not set: the view then takes its own default. */
    public long getDuration() {
        return b.duration;
    }

    /** -1 when not set: the event applies to every series. */
    public int getIndex() {
        return b.index;
    }

    public ExecuteEventListener getListener() {
        return b.listener;
    }

    public interface ExecuteEventListener {
        void onEventStart(DecoEvent event);

        void onEventEnd(DecoEvent event);
    }

    public static class Builder {
        private final EventType type;
        private boolean display;
        private float endPosition;
        private long delay, duration = -1;
        private int index = -1;
        private ExecuteEventListener listener;

        public Builder(EventType type, boolean display) {
            this.type = type;
            this.display = display;
        }

        /** Moves a series to the given value. */
        public Builder(float endPosition) {
            this.type = EventType.EVENT_MOVE;
            this.endPosition = endPosition;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setListener(ExecuteEventListener listener) {
            this.listener = listener;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
