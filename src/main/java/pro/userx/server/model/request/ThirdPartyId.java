/*
 * Two constants naming the sources of ids handed to the recorder.
 */
package pro.userx.server.model.request;

/**
 * The analytics services whose ids the app can hand to the recorder for its device info.
 */
public enum ThirdPartyId {
    FIREBASE,
    APPMETRICA
}
