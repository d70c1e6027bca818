package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.components.YAxis;

// Stands in for MPAndroidChart 3.1's Highlight: the entry a tap selected, by its values, its data
// set and the axis that set is drawn against.
public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;
    private final YAxis.AxisDependency axis;

    public Highlight(float x, float y, int dataSetIndex, YAxis.AxisDependency axis) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
        this.axis = axis;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public YAxis.AxisDependency getAxis() {
        return axis;
    }
}
