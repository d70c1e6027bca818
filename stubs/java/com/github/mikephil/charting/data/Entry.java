package com.github.mikephil.charting.data;

// Stands in for MPAndroidChart 3.1's Entry (with its BaseEntry): one point, and any object the
// caller keeps with it.
public class Entry {
    private final float x;
    private final float y;
    private final Object data;

    /**
     * The library also has Entry(x, y) and setters; here x and y are fixed.
     */
    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
