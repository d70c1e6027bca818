package com.github.mikephil.charting.components;

// Stands in for MPAndroidChart 3.1's ComponentBase: what the legend and the axes share.
public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = 0xFF000000;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * In dp, as in the library.
     */
    public void setTextSize(float size) {
        // Kept as given; the library clamps it to 6 to 24 and converts it to pixels.
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
