/*
 * Immutable x and y as floats; @Value gives getters and equality.
 */
package pro.userx.model;

import lombok.Value;

/**
 * Where a touch was, in window pixels.
 */
@Value
public class TouchPoint {
    float x;
    float y;
}
