/*
 * Immutable window width and height; @Value gives getters and equality.
 */
package pro.userx.model;

import lombok.Value;

/**
 * The window's size when a touch was made, so its point can be placed on the frames.
 */
@Value
public class ScreenState {
    int width;
    int height;
}
