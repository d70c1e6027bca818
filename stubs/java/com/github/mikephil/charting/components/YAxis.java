package com.github.mikephil.charting.components;

// Stands in for MPAndroidChart 3.1's YAxis: a left or a right value axis.
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency axisDependency;
    private boolean drawZeroLine;

    /**
     * The library also has a no-argument constructor, which gives LEFT.
     */
    public YAxis(AxisDependency position) {
        axisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }
}
