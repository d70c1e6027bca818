package com.github.mikephil.charting.components;

// Stands in for MPAndroidChart 3.1's Description: the text the chart draws at its bottom right.
public class Description {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
