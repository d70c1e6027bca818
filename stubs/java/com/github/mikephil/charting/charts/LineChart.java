package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

// Stands in for MPAndroidChart 3.1's LineChart, with the members of Chart and BarLineChartBase that
// the app calls. It draws each data set of its LineData as a line in the set's colour over the
// ranges its axes set, with the axes' labels and grid, the legend and the description. A tap
// selects the nearest entry, marks it with the set's highlight colour and tells the listener.
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float density;
    private LineData data;
    private Description description = new Description();
    /**
     * Empty by default in this stub and drawn even when empty; the library starts with "No chart
     * data available." and skips an empty text.
     */
    private String noDataText = "";
    /**
     * The library's default no-data colour is an orange-yellow, rgb(247, 189, 51), not black as
     * here.
     */
    private int noDataTextColor = Color.BLACK;
    /**
     * On by default here; the library's BarLineChartBase leaves the grid background off until
     * setDrawGridBackground(true).
     */
    private boolean drawGridBackground = true;
    private OnChartValueSelectedListener listener;
    private Highlight highlight;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * As in the library, the caller invalidates the chart to show the new data.
     */
    public void setData(LineData data) {
        this.data = data;
        highlight = null;
    }

    public LineData getData() {
        return data;
    }

    public boolean isEmpty() {
        return data == null || data.getEntryCount() <= 0;
    }

    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    /**
     * The library recomputes its ranges here. This chart works them out as it draws, so it only
     * asks to be drawn again.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        if (data == null) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float pad = 8 * density;
        content.set(pad + labelWidth(axisLeft, pad), pad, getWidth() - pad - labelWidth(axisRight, pad),
                getHeight() - pad - (xAxis.isEnabled() ? (xAxis.getTextSize() * density + pad) : 0)
                        - (legend.isEnabled() ? (legend.getTextSize() * density + pad) : 0));
        if (drawGridBackground) {
            paint.setColor(0xFFEEEEEE);
            canvas.drawRect(content, paint);
        }
        drawAxis(canvas, xAxis, pad);
        drawAxis(canvas, axisLeft, pad);
        drawAxis(canvas, axisRight, pad);

        canvas.save();
        canvas.clipRect(content);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(canvas, data.getDataSetByIndex(i));
        }
        if (highlight != null && highlight.getDataSetIndex() < data.getDataSetCount()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density / 2);
            paint.setColor(data.getDataSetByIndex(highlight.getDataSetIndex()).getHighLightColor());
            float x = toX(highlight.getX());
            float y = toY(highlight.getY(), highlight.getAxis());
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        if (legend.isEnabled()) {
            paint.setTextSize(legend.getTextSize() * density);
            paint.setTextAlign(Paint.Align.LEFT);
            float x = content.left;
            float y = getHeight() - pad;
            for (int i = 0; i < data.getDataSetCount(); i++) {
                LineDataSet set = data.getDataSetByIndex(i);
                paint.setColor(set.getColor());
                canvas.drawRect(x, y - paint.getTextSize() / 3 - density, x + pad, y - paint.getTextSize() / 3 + density, paint);
                paint.setColor(legend.getTextColor());
                canvas.drawText(set.getLabel(), x + pad * 1.5f, y, paint);
                x += pad * 3 + paint.measureText(set.getLabel());
            }
        }
        if (description.getText() != null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(8 * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right - pad, content.bottom - pad, paint);
        }
    }

    /**
     * Only the finger's lift acts here, so a drag also selects; the library's chart also drags and
     * pinch-zooms by default and selects on a single tap alone.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && data != null) {
            selectNearest(event.getX(), event.getY());
        }
        return true;
    }

    /**
     * Every tap picks the nearest entry at any distance, and a second tap on it keeps it selected;
     * the library ignores entries farther than its maximum highlight distance, 500 dp by default,
     * and a repeated tap on the highlighted entry clears the selection.
     */
    private void selectNearest(float touchX, float touchY) {
        Entry nearest = null;
        Highlight selected = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float dx = toX(e.getX()) - touchX;
                float dy = toY(e.getY(), set.getAxisDependency()) - touchY;
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    nearest = e;
                    selected = new Highlight(e.getX(), e.getY(), i, set.getAxisDependency());
                }
            }
        }
        highlight = selected;
        if (listener != null) {
            if (nearest != null) {
                listener.onValueSelected(nearest, selected);
            } else {
                listener.onNothingSelected();
            }
        }
        invalidate();
    }

    /**
     * No value texts are drawn beside the points here; the library's line data sets draw them by
     * default while fewer than 100 entries are in view.
     */
    private void drawDataSet(Canvas canvas, LineDataSet set) {
        if (set.getEntryCount() == 0) {
            return;
        }
        Path line = new Path();
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            float x = toX(e.getX());
            float y = toY(e.getY(), set.getAxisDependency());
            if (j == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            // The fill always reaches the bottom of the content area; the library's default fill
            // formatter fills to zero when the data runs both above and below it.
            fill.lineTo(toX(set.getEntryForIndex(set.getEntryCount() - 1).getX()), content.bottom);
            fill.lineTo(toX(set.getEntryForIndex(0).getX()), content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        if (set.isDrawCirclesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float x = toX(e.getX());
                float y = toY(e.getY(), set.getAxisDependency());
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, 4 * density, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, 2 * density, paint);
                }
            }
        }
    }

    /**
     * Grid lines and labels at the axis's label values, and its axis line along the content edge.
     */
    private void drawAxis(Canvas canvas, AxisBase axis, float pad) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean isX = axis == xAxis;
        boolean isLeft = axis == axisLeft;
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(isX ? Paint.Align.CENTER : isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        paint.setStrokeWidth(density);
        for (float value : labelValues(axis)) {
            float at = isX ? toX(value) : toY(value, ((YAxis) axis).getAxisDependency());
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                if (isX) {
                    canvas.drawLine(at, content.top, at, content.bottom, paint);
                } else {
                    canvas.drawLine(content.left, at, content.right, at, paint);
                }
            }
            paint.setColor(axis.getTextColor());
            String label = axis.getValueFormatter().getAxisLabel(value, axis);
            if (isX) {
                // The x labels always sit below the content here; the library's XAxis is placed at
                // the top by default.
                canvas.drawText(label, at, content.bottom + pad / 2 + paint.getTextSize(), paint);
            } else {
                canvas.drawText(label, isLeft ? content.left - pad / 2 : content.right + pad / 2, at + paint.getTextSize() / 3, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            float edge = isLeft ? content.left : content.right;
            if (isX) {
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            } else {
                canvas.drawLine(edge, content.top, edge, content.bottom, paint);
            }
        }
    }

    /**
     * The room a y axis's labels take beside the content.
     */
    private float labelWidth(YAxis axis, float pad) {
        if (!axis.isEnabled()) {
            return 0;
        }
        paint.setTextSize(axis.getTextSize() * density);
        float width = 0;
        for (float value : labelValues(axis)) {
            width = Math.max(width, paint.measureText(axis.getValueFormatter().getAxisLabel(value, axis)));
        }
        return width + pad / 2;
    }

    /**
     * The values an axis labels: the multiples of a rounded step that fall in its range, about five
     * of them, and never closer together than the granularity when that is on.
     */
    private List<Float> labelValues(AxisBase axis) {
        List<Float> values = new ArrayList<>();
        double min = axis.getAxisMinimum();
        double max = axis.getAxisMaximum();
        double step = (max - min) / 5;
        if (!(step > 0)) {
            return values;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        step = Math.ceil(step / magnitude) * magnitude;
        if (axis.isGranularityEnabled()) {
            step = Math.max(step, axis.getGranularity());
        }
        for (long i = (long) Math.ceil(min / step); i * step <= max; i++) {
            values.add((float) (i * step));
        }
        return values;
    }

    /**
     * x values are taken relative to the axis minimum first, so that times in seconds near 1.7e9
     * keep their place.
     */
    private float toX(float x) {
        return content.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
    }

    private float toY(float y, YAxis.AxisDependency dependency) {
        YAxis axis = dependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        return content.bottom - (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * content.height();
    }
}
