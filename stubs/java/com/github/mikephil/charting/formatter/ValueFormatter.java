package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

// Stands in for MPAndroidChart 3.1's ValueFormatter: turns a value into the text shown for it.
public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
