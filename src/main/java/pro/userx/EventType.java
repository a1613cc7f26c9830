/*
 * VideoRecorder acts on REDRAW and TouchWorker on TOUCH; each skips the other type.
 */
package pro.userx;

/**
 * What a QueueEvent asks of its worker: a frame of the screen, or a touch to write.
 */
public enum EventType {
    REDRAW,
    TOUCH
}
