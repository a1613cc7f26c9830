/*
 * Seven kinds; renaming a constant changes the type string written to the stream.
 */
package pro.userx.streaming.events;

/**
 * The kinds of stream events, written by name.
 */
public enum StreamEventType {
    DEVICE_INFO,
    ACTIVITY,
    SCREEN,
    EVENT,
    USER_ID,
    SYSTEM,
    CRASH
}
