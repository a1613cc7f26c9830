/*
 * Three levels that map to the JPEG qualities 30, 60 and 90 on the 0 to 100 scale, read through
 * getValue.
 */
package pro.userx.server.model.response;

/**
 * The frames' quality; the value is the JPEG quality they are written with.
 */
public enum VideoQuality {
    LOW(30),
    MEDIUM(60),
    HIGH(90);

    private final int value;

    VideoQuality(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
