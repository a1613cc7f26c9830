/*
 * Lifecycle values, named after the Activity callbacks onResume and onPause.
 */
package pro.userx.model;

/**
 * The activity phases the stream records.
 */
public enum ActivityPhase {
    RESUMED,
    PAUSED
}
