package com.module.collage.bean;

/**
 * A handle on a line between collage cells, at a point of the collage's view: dragging it moves the
 * line; a horizontal line's handle is drawn turned.
 */
public class CollageChangePoint {

    public enum Orientation {
        horizontal, vertical
    }

    public float x;
    public float y;
    public Orientation orientation;

    public CollageChangePoint(float x, float y, Orientation orientation) {
        this.x = x;
        this.y = y;
        this.orientation = orientation;
    }
}
