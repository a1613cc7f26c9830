/*
 * Gesture stages in order: DOWN, any MOVEs, then UP.
 */
package pro.userx.model;

/**
 * A touch's part of its gesture; a cancelled gesture ends as UP.
 */
public enum TouchKind {
    DOWN,
    MOVE,
    UP
}
