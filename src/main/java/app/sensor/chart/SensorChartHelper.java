/*
 * Configures and fills MPAndroidChart line charts for five kinds of sensor readings: temperature,
 * temperature with humidity, pressure, a three-part magnetic reading, and a six-value reading
 * spread over two charts. Each kind has a configure method and a load method, and they are meant
 * to be called in that order with lists that begin with the same date. Configure clears the chart,
 * installs a tap listener, legend and axis bounds, then leaves an empty LineData behind. The load
 * that follows therefore builds and styles fresh data sets, and a later load on the same chart
 * only swaps the entries of the sets already there. Both halves shift x by the same xBase of the
 * first date, and the axis formatters add that base back to print HH:mm labels.
 */
package app.sensor.chart;

import android.app.Activity;
import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.model.SensorAPModel;
import com.melrelix.beaconplus.sdk.model.SensorHTModel;
import com.melrelix.beaconplus.sdk.model.SensorMAGModel;
import com.melrelix.beaconplus.sdk.model.SensorSixAxisModel;
import com.melrelix.beaconplus.sdk.model.SensorTempModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Holds only static methods and no fields. All state lives in the LineChart objects passed in.
 * Each load method finds its data sets by position, so the set order it builds is the contract
 * between repeated loads.
 */
public class SensorChartHelper {
    /**
     * The x values of every chart count seconds from the base of the list's first date, because a
     * float near 1.7e9 steps by 128 seconds. The base is a whole number of six-hour label steps, so
     * the labels fall on the same hours, and each axis formatter adds it back.
     */
    private static int xBase(int seconds) {
        // With 50000 seconds, 50000 % 21600 is 6800, so the base is 43200 and a reading at 50000
        // gets x 6800.5. A float holds every integer below 2^24 and every half below 2^23, so
        // offsets stay exact for about 97 days past the base.
        return seconds - seconds % (3600 * 6);
    }

    /**
     * Sets up the temperature chart's listener, legend and axes. list must be non-empty, because
     * Collections.max and min throw NoSuchElementException on an empty list. Readings from 18.2 to
     * 24.7 give bounds of 17.2 and 25.7 for the left axis. minPoint and maxPoint must use the same
     * seconds unit as the models' getDate(); the x axis takes them from the same base as the
     * entries.
     */
    public static void configureTempChart(Activity activity, final LineChart tChart, int minPoint, int maxPoint, List<SensorTempModel> list) {

        // When the chart already has data, clear drops it. This keeps loadTempData from reusing a
        // set left over from an earlier list.
        if (!tChart.isEmpty()) {
            tChart.clear();
        }
        // Only the y readings are collected, to find the bounds of the left axis.
        List<Float> floatlist = new ArrayList<>();
        for (SensorTempModel tempModel : list) {
            floatlist.add(tempModel.getTemperature());
        }
        // The bounds are fixed here from this list alone. A later load with readings outside them
        // draws those points beyond the visible range unless this method runs again.
        final float max = Collections.max(floatlist) + 1;
        final float min = Collections.min(floatlist) - 1;

        // Writes the tapped point into the chart description, replacing any listener set on this
        // chart before.
        tChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
                // A new formatter is built on every tap. SimpleDateFormat uses the device's
                // default time zone and locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                float y = entry.getY();
                // Reads back the int seconds that loadTempData stored as the entry's data. The
                // cast unboxes that Integer, so an entry built without data would throw here.
                int i = (int) entry.getData();
                // Multiplying by 1000L widens to long before the product, so seconds near 1.7e9 do
                // not overflow int on the way to milliseconds. DateFormat.format(Object) accepts
                // the boxed Long as a Number.
                String str = sdf.format(i * 1000L);

                com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
                // A reading of 21.5 gives the time, a space, then Temperature21.5°C, with y
                // printed by Java's float-to-string rules.
                description.setText(str + " " + "Temperature" + y + "°C");
                tChart.setDescription(description);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Every configure method in this class gives its charts this same white background with no
        // grid backdrop.
        tChart.setDrawGridBackground(false);
        tChart.setBackgroundColor(Color.WHITE);

        // An empty LineData makes getDataSetCount() zero when loadTempData runs next. That sends
        // it down the branch that builds and styles a new set instead of reusing set 0.
        LineData dataSets = new LineData();
        dataSets.setValueTextColor(Color.WHITE);
        tChart.setData(dataSets);

        // The legend goes below the plot, left aligned and outside the drawing area, with
        // line-shaped keys.
        Legend l = tChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.BLACK);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);


        XAxis xAxis = tChart.getXAxis();
        //x
        xAxis.setEnabled(true);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The base comes from the first model, the same element loadTempData uses. Labels match
        // the entries only while both calls get lists that start with the same date.
        final int base = xBase(list.get(0).getDate());
        // maxPoint and minPoint are shifted by the same base as the entries. With base 43200 and
        // maxPoint 72000, the axis ends at x 28800.
        xAxis.setAxisMaximum(maxPoint - base);
        xAxis.setAxisMinimum(minPoint - base);
        // Labels are spaced no closer than 21600 seconds, which is six hours.
        xAxis.setGranularity(3600f * 6);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, com.github.mikephil.charting.components.AxisBase axis) {
                // The cast to int drops the fraction, so 3600.5 becomes 3600 seconds after the
                // base, which is added back before converting to ms for Date.
                long date = 1000L * (base + (int) value);

                // HH:mm is rendered in the default time zone, so the same x can print a different
                // label on a device set to another zone.
                return new SimpleDateFormat("HH:mm").format(new Date(date));
            }
        });

        //y
        YAxis leftAxis = tChart.getAxisLeft();
        leftAxis.setTextColor(activity.getResources().getColor(R.color.tempColor));
        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(min);
        leftAxis.setDrawGridLines(true);
        // This turns granularity on with whatever granularity value the axis already has; this
        // method sets none for it.
        leftAxis.setGranularityEnabled(true);

        YAxis rightAxis = tChart.getAxisRight();
        // Only the left axis carries data, so the right one is hidden rather than repeating the
        // same scale.
        rightAxis.setEnabled(false);

    }

    /**
     * Builds one entry per model, with x = getDate() + 0.5 counted from xBase of the first date,
     * and the int date as the third argument.
     * When getData() is non-null and reports getDataSetCount() > 0, set 0 takes the new values in place.
     * Otherwise a newly styled set becomes the chart's data.
     */
    public static void loadTempData(Activity activity, LineChart tChart, List<SensorTempModel> tempModelList) {
        // Entries are added in list order. The library's highlight lookup searches a line set by
        // x, so the list is expected in rising date order.
        ArrayList<Entry> values = new ArrayList<>();
        // An empty list runs no iterations and never evaluates get(0), so it yields an empty set.
        // configureTempChart would throw on the same empty list.
        for (int i = 0; i < tempModelList.size(); i++) {
            int time = tempModelList.get(i).getDate();
            // The base is recomputed from element 0 on every pass. With a first date of 50000 and
            // a reading at 57200, the base is 43200 and x is 14000.5. The axis formatter truncates
            // the half away, so x labels to the reading's own second.
            float x = time - xBase(tempModelList.get(0).getDate()) + 0.5f;
            // Writes one log line per reading through LogUtils.e, so long lists produce as many
            // lines.
            LogUtils.e("floattime", time+"  "+ tempModelList.get(i).getTemperature() + "" );
            // The third argument stores the int seconds as the entry's data. The listener
            // installed by configureTempChart reads it back for its timestamp.
            values.add(new Entry(x, tempModelList.get(i).getTemperature(), time));
        }

        // This is true only when a set already exists, for example on a second load without
        // configureTempChart in between. The set at index 0 must then be a LineDataSet for the
        // cast to succeed.
        if (tChart.getData() != null &&
                tChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) tChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            // The data object refreshes its own ranges and counts first, then the chart
            // recalculates from them. This branch does not call invalidate afterwards.
            tChart.getData().notifyDataChanged();
            tChart.notifyDataSetChanged();

        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(values, activity.getResources().getString(R.string.temperature));
            // LEFT ties the set to the axis whose bounds configureTempChart set.
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);  //y
            set1.setColor(activity.getResources().getColor(R.color.tempColor));
            set1.setCircleColor(Color.WHITE);
            set1.setLineWidth(1f);
            // Fill alpha runs from 0 to 255, so 65 gives a fill at about a quarter opacity under
            // the line.
            set1.setFillAlpha(65);
            set1.setFillColor(activity.getResources().getColor(R.color.tempColor));
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);
            // Neither point values nor circles are drawn, so a single value is read by tapping it.
            set1.setDrawValues(false);
            set1.setDrawFilled(true);
            set1.setDrawCircles(false);


            // create a data object with the data sets
            LineData data = new LineData(set1);

            // Value text settings on LineData apply to each set it holds.
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(9f);
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // String.format without a Locale uses the default one, so 21.456 becomes
                    // 21.46, or 21,46 in a locale with a decimal comma.
                    return String.format("%.2f", value);
                }
            });

            // set data
            tChart.setData(data);



            // runOnUiThread runs the redraw at once when already on the UI thread and otherwise
            // posts it there. tChart can be used inside the anonymous class because it is never
            // reassigned.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tChart.invalidate();
                }
            });

        }
    }

    /**
     * Sets up a chart with temperature on the left axis and humidity on the right, each bounded
     * one unit beyond its own readings. The list must be non-empty for Collections.max and min.
     * For example, humidity readings from 40 to 62 give a right axis from 39 to 63.
     */
    public static void configureTempHumidityChart(Activity activity, final LineChart tChart, int minPoint, int maxPoint, List<SensorHTModel> tempModelList) {

        // Dropping any shown data ensures the next load creates both sets in the order it expects.
        if (!tChart.isEmpty()) {
            tChart.clear();
        }
        List<Float> temperaturelist = new ArrayList<>();
        List<Float> humiditylist = new ArrayList<>();
        // A single pass fills both lists, so index k in each belongs to model k.
        for (SensorHTModel htModel : tempModelList) {
            temperaturelist.add(htModel.getTemperature());
            humiditylist.add(htModel.getHumidity());
        }


        final float maxtemperature = Collections.max(temperaturelist) + 1;
        final float mintemperature = Collections.min(temperaturelist) - 1;

        // Humidity gets bounds independent of temperature because it is drawn against its own
        // axis.
        final float maxhumidity = Collections.max(humiditylist) + 1;
        final float minhumidity = Collections.min(humiditylist) - 1;


        tChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
                // The axis tells which line was tapped: temperature sits on LEFT and humidity on
                // RIGHT, as loadTempHumidityData assigns them.
                YAxis.AxisDependency axisDependency = highlight.getAxis();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                float y = entry.getY();
                int i = (int) entry.getData();
                String str = sdf.format(i * 1000L);

                com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
                // A tapped humidity of 55 prints the time, a space, then Humidity55.0%.
                switch (axisDependency) {
                    case LEFT:
                        description.setText(str + " " + "Temperature" + y + "°C");
                        break;
                    case RIGHT:
                        description.setText(str + " " + "Humidity" + y + "%");
                        break;
                }
                tChart.setDescription(description);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        tChart.setDrawGridBackground(false);
        tChart.setBackgroundColor(Color.WHITE);

        // Leaving zero sets here sends the next loadTempHumidityData down the branch that creates
        // both sets.
        LineData dataSets = new LineData();
        dataSets.setValueTextColor(Color.WHITE);
        tChart.setData(dataSets);


        Legend l = tChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.BLACK);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);


        XAxis xAxis = tChart.getXAxis();
        //x
        xAxis.setEnabled(true);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The base comes from the first model, the same element the load method uses for every x.
        final int base = xBase(tempModelList.get(0).getDate());
        xAxis.setAxisMaximum(maxPoint - base);
        xAxis.setAxisMinimum(minPoint - base);
        // Labels are spaced no closer than six hours of seconds.
        xAxis.setGranularity(3600f * 6);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, com.github.mikephil.charting.components.AxisBase axis) {
                // Truncates to whole seconds, adds the base back, then converts to milliseconds
                // for Date.
                long date = 1000L * (base + (int) value);

                // value arrives already shifted, so the base added back yields the reading's own
                // seconds before the conversion to milliseconds.
                return new SimpleDateFormat("HH:mm").format(new Date(date));
            }
        });

        //y
        YAxis leftAxis = tChart.getAxisLeft();
        leftAxis.setTextColor(activity.getResources().getColor(R.color.tempColor));
        leftAxis.setAxisMaximum(maxtemperature);
        leftAxis.setAxisMinimum(mintemperature);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);

        YAxis rightAxis = tChart.getAxisRight();
        // The right axis uses the humidity line's colour and draws no grid lines, so only the
        // temperature grid shows.
        rightAxis.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        rightAxis.setAxisMaximum(maxhumidity);
        rightAxis.setAxisMinimum(minhumidity);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        // With granularity off, the right axis may place labels at fractional humidity steps.
        rightAxis.setGranularityEnabled(false);

    }

    /**
     * Builds a temperature entry list and a humidity entry list with identical x values and the
     * int seconds as data. It then either replaces the entries of sets 0 and 1 or, when the chart
     * has no sets, creates both and binds them to the left and right axes. An empty list yields
     * two empty sets without touching element 0.
     */
    public static void loadTempHumidityData(Activity activity, LineChart tChart, List<SensorHTModel> tempModelList) {
        ArrayList<Entry> temperaturesList = new ArrayList<>();

        // Both loops compute x the same way, so taps on either line of one model report the same
        // time.
        for (int i = 0; i < tempModelList.size(); i++) {
            int time = tempModelList.get(i).getDate();
            float x = time - xBase(tempModelList.get(0).getDate()) + 0.5f;
            // Logs the seconds with both readings of each model.
            LogUtils.e("floattime", time+"  "+ tempModelList.get(i).getTemperature()  + "   " + tempModelList.get(i).getHumidity());
            temperaturesList.add(new Entry(x, tempModelList.get(i).getTemperature(), time));
        }

        ArrayList<Entry> humidityList = new ArrayList<>();
        // This second pass over the same list mirrors the first point for point, carrying the
        // humidity value instead.
        for (int i = 0; i < tempModelList.size(); i++) {
            int time = tempModelList.get(i).getDate();
            float x = time - xBase(tempModelList.get(0).getDate()) + 0.5f;
            humidityList.add(new Entry(x, tempModelList.get(i).getHumidity(), time));
        }

        if (tChart.getData() != null &&
                tChart.getData().getDataSetCount() > 0) {
            // Index 0 must hold temperature and index 1 humidity, the order the else branch passes
            // them to LineData.
            LineDataSet set1 = (LineDataSet) tChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) tChart.getData().getDataSetByIndex(1);

            set1.setValues(temperaturesList);
            set2.setValues(humidityList);
            // Both sets are refreshed before the data and the chart are told to recompute their
            // ranges.
            tChart.getData().notifyDataChanged();
            tChart.notifyDataSetChanged();

        } else {
            // create a dataset and give it a type

            LineDataSet temperatureSet = new LineDataSet(temperaturesList, activity.getResources().getString(R.string.temperature));
            // LEFT matches the temperature bounds and the listener's LEFT case.
            temperatureSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            temperatureSet.setColor(activity.getResources().getColor(R.color.tempColor));
            temperatureSet.setCircleColor(Color.WHITE);
            temperatureSet.setLineWidth(1f);
            temperatureSet.setFillAlpha(65);
            temperatureSet.setFillColor(activity.getResources().getColor(R.color.tempColor));
            temperatureSet.setDrawCircleHole(false);
            temperatureSet.setDrawValues(false);
            temperatureSet.setDrawFilled(true);
            temperatureSet.setDrawCircles(false);


            LineDataSet humiditySet = new LineDataSet(humidityList, activity.getResources().getString(R.string.humidity));
            // RIGHT sends humidity to the axis bounded by its own readings, so its taps print with
            // a percent sign.
            humiditySet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            humiditySet.setColor(activity.getResources().getColor(R.color.colorPrimary));
            // The humidity line is drawn twice as thick as the temperature line. No circle colour
            // is set because circles are off.
            humiditySet.setLineWidth(2f);
            humiditySet.setDrawFilled(true);
            humiditySet.setFillAlpha(65);
            humiditySet.setDrawValues(false);
            humiditySet.setFillColor(activity.getResources().getColor(R.color.colorPrimary));

            humiditySet.setDrawCircleHole(false);
            humiditySet.setHighLightColor(Color.rgb(244, 117, 117));
            humiditySet.setDrawCircles(false);


            // create a data object with the data sets

            LineData data = new LineData(temperatureSet, humiditySet);


            // Value text settings apply to both sets inside this LineData.
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(9f);
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Formats with two decimals in the default locale, so 55.678 becomes 55.68.
                    return String.format("%.2f", value);
                }
            });

            // set data
            tChart.setData(data);

            // The redraw is posted to the UI thread only in this branch, after the new data object
            // is set.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tChart.invalidate();
                }
            });


        }

    }

    /**
     * Follows the same layout as configureTempChart, but for pressure: bounds one unit beyond the
     * readings, one left axis, and hPa in the tap description. The list must be non-empty.
     */
    public static void configurePressureChart(Activity activity, final LineChart tChart, int minPoint, int maxPoint, List<SensorAPModel> list) {
        if (!tChart.isEmpty()) {
            tChart.clear();
        }
        List<Float> floatlist = new ArrayList<>();
        for (SensorAPModel tempModel : list) {
            // The cast gives float elements whatever numeric type getPressure returns, so
            // Collections.max compares one type.
            floatlist.add((float) tempModel.getPressure());
        }
        final float max = Collections.max(floatlist) + 1;
        final float min = Collections.min(floatlist) - 1;

        tChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
                // Only LEFT is handled, which is where loadPressureData puts its one set. Any
                // other axis leaves the new description with its default text.
                YAxis.AxisDependency axisDependency = highlight.getAxis();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                float y = entry.getY();
                int i = (int) entry.getData();
                String str = sdf.format(i * 1000L);

                com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
                switch (axisDependency) {
                    case LEFT:
                        // A tapped 1013.25 prints the time, a space, then 1013.25hPa.
                        description.setText(str + " " + y + "hPa");
                        break;
                }
                tChart.setDescription(description);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        tChart.setDrawGridBackground(false);
        tChart.setBackgroundColor(Color.WHITE);

        LineData dataSets = new LineData();
        dataSets.setValueTextColor(Color.WHITE);
        // With zero sets here, the next loadPressureData builds a styled set instead of reusing
        // index 0.
        tChart.setData(dataSets);


        Legend l = tChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.BLACK);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);


        XAxis xAxis = tChart.getXAxis();
        //x
        xAxis.setEnabled(true);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The base comes from the first model, matching the x values loadPressureData computes.
        final int base = xBase(list.get(0).getDate());
        xAxis.setAxisMaximum(maxPoint - base);
        xAxis.setAxisMinimum(minPoint - base);

        xAxis.setGranularity(3600f * 6);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, com.github.mikephil.charting.components.AxisBase axis) {
                // Truncates to whole seconds, restores the base, then converts to milliseconds as
                // a long.
                long date = 1000L * (base + (int) value);
                return new SimpleDateFormat("HH:mm").format(new Date(date));
            }
        });


        //y
        YAxis leftAxis = tChart.getAxisLeft();
        // The left axis labels use tempColor, the same colour loadPressureData gives the pressure
        // line.
        leftAxis.setTextColor(activity.getResources().getColor(R.color.tempColor));
        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(min);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);

        YAxis rightAxis = tChart.getAxisRight();
        // The right axis stays hidden since the one set is bound to the left axis.
        rightAxis.setEnabled(false);


    }

    /**
     * Builds one entry per model, with x computed as in loadTempData and the int seconds as data.
     * It then either swaps the entries into set 0 or creates a styled set bound to the left axis.
     * pChart is final so the anonymous Runnable can use it.
     */
    public static void loadPressureData(Activity activity, final LineChart pChart, List<SensorAPModel> apModelList) {
        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < apModelList.size(); i++) {
            int time = apModelList.get(i).getDate();
            float x = time - xBase(apModelList.get(0).getDate()) + 0.5f;
            // The value is narrowed once and reused, so the log and the entry show the same float.
            float pressure = (float) apModelList.get(i).getPressure();
            LogUtils.e("floattime",time+"  "+ pressure);
            values.add(new Entry(x, pressure, time));

        }
        // Reached with a set present only if this chart already holds one, for example on a repeat
        // load without configurePressureChart.
        if (pChart.getData() != null &&
                pChart.getData().getDataSetCount() > 0) {

            LineDataSet set1 = (LineDataSet) pChart.getData().getDataSetByIndex(0);
            set1.setValues(values);

            pChart.getData().notifyDataChanged();
            // The chart recomputes its ranges after the data has refreshed its own.
            pChart.notifyDataSetChanged();

        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(values, activity.getResources().getString(R.string.atmo_pressure));
            // LEFT ties the line to the bounds configurePressureChart set and to the listener's
            // only case.
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);  //y
            set1.setColor(activity.getResources().getColor(R.color.tempColor));
            set1.setCircleColor(Color.WHITE);
            set1.setLineWidth(1f);
            set1.setFillAlpha(65);
            set1.setFillColor(activity.getResources().getColor(R.color.tempColor));
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);
            set1.setDrawValues(false);
            set1.setDrawFilled(true);
            set1.setDrawCircles(false);

            // create a data object with the data sets
            LineData data = new LineData(set1);
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(9f);
            // Two-decimal values in the default locale, for example 1013.256 shown as 1013.26.
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.format("%.2f", value);
                }
            });

            // set data
            pChart.setData(data);

            // Posts the redraw to the UI thread after the new data object is set.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pChart.invalidate();
                }
            });
        }
    }


    /**
     * Sets one left axis for all three magnetic components, bounded by the largest and smallest of
     * every x, y and z reading after a step-wise margin. Unlike the other configure methods, it
     * takes a FragmentActivity and an ArrayList. The list must be non-empty.
     */
    public static void configureMagChart(FragmentActivity activity, LineChart chart, int minPoint, int maxPoint, ArrayList<SensorMAGModel> sensorMAGModelList) {
        if (!chart.isEmpty()) {
            chart.clear();
        }
        // All three components share one list, so the bounds cover every line loadMagData draws.
        List<Double> mlist = new ArrayList<>();
        for (SensorMAGModel tempModel : sensorMAGModelList) {
            mlist.add(tempModel.getXAxis());
            mlist.add(tempModel.getYAxis());
            mlist.add(tempModel.getZAxis());
        }
        // The one-unit pad is added to the Double before the cast to float.
        float max = (float) (Collections.max(mlist) + 1);
        float min = (float) (Collections.min(mlist) - 1);

        // pad the axis range by a margin that grows with the magnitude; otherwise the bound is zero
        if (max > 8000) {
            // Readings topping at 8640 give 8641, which is over 8000 and becomes 9641.
            max += 1000;
        } else if (max > 5000) {
            max += 500;
        } else if (max > 3000) {
            max += 300;
        }else if (max > 1000) {
            max += 200;
        } else if (max > 700) {
            max += 100;
        }   else if (max > 100) {
            // Readings topping at 640 give 641, which is over 100 but not over 700, so the upper
            // bound is 691.
            max += 50;
        } else if (max > 50) {
            max += 10;
        }else if (max>10){
            max += 5;
        }else if (max>1){
            // Readings topping at 0.5 give 1.5, which rises to 2.5. Readings topping at 0 give
            // exactly 1, which is not above 1 and drops to the last branch.
            max += 1;
        }else {
            // Readings that never exceed zero end with an upper bound of exactly zero, so the axis
            // top sits at zero rather than one unit above the highest reading.
            max = 0;
        }

        // The lower bound mirrors the upper one, except that its first step begins below -10000
        // rather than above 8000. Readings bottoming at -9000 give -9001, which takes the -5000
        // step down to -9501.
        if (min < -10000) {
            min -= 1000;
        } else if (min < -5000) {
            min -= 500;
        } else if (min < -3000) {
            min -= 300;
        }else if (min < -1000) {
            min -= 200;
        } else if (min < -700) {
            min -= 100;
        }   else if (min < -100) {
            min -= 50;
        } else if (min < -50) {
            min -= 10;
        }else if (min<-10){
            min -= 5;
        }else if (min<-1){
            // Readings bottoming at -1.5 give -2.5, which is below -1 and becomes -3.5.
            min -= 1;
        }else {
            // Readings that stay above zero end here. A lowest reading of 20 gives 19, so the axis
            // starts at 0 and the lines sit well above it.
            min = 0;
        }



        // Taps on any of the three lines show the same mg suffix, since every set is on the left
        // axis.
        chart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
                // The shifted x is only logged. The printed time comes from the entry's data, not
                // from x.
                float element=entry.getX();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                float y = entry.getY();
                // Unboxes the Integer seconds stored by loadMagData. An entry without data would
                // throw here.
                int i = (int) entry.getData();

                // The long multiplication keeps seconds of any int size from overflowing on the
                // way to milliseconds.
                String str = sdf.format(i * 1000L);

                com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
                // A tapped -35.5 prints the time, a space, then -35.5mg.
                description.setText(str + " " + y + "mg");
                LogUtils.e("date3"," value "+element);
                chart.setDescription(description);


            }

            @Override
            public void onNothingSelected() {

            }
        });
        chart.setDrawGridBackground(false);
        chart.setBackgroundColor(Color.WHITE);

        LineData dataSets = new LineData();
        dataSets.setValueTextColor(Color.WHITE);
        // With zero sets here, the next loadMagData creates the x, y and z sets in order.
        chart.setData(dataSets);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.BLACK);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        XAxis xAxis = chart.getXAxis();
        //x
        xAxis.setEnabled(true);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The base comes from the first model, matching the x values loadMagData computes from
        // element 0.
        final int base = xBase(sensorMAGModelList.get(0).getDate());
        xAxis.setAxisMaximum(maxPoint - base);
        xAxis.setAxisMinimum(minPoint - base);
        xAxis.setGranularity(3600f * 6);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, com.github.mikephil.charting.components.AxisBase axis) {
                // Truncates the half-second offset, restores the base, then converts to
                // milliseconds.
                long date = 1000L * (base + (int) value);
                return new SimpleDateFormat("HH:mm").format(new Date(date));
            }
        });

        //y
        YAxis leftAxis = chart.getAxisLeft();
        // The bounds computed above apply to all three lines at once.
        leftAxis.setTextColor(activity.getResources().getColor(R.color.tempColor));
        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(min);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);

        YAxis rightAxis = chart.getAxisRight();
        // The right axis is hidden because all three sets are bound to the left axis.
        rightAxis.setEnabled(false);
    }


    /**
     * Builds x, y and z entry lists that share each model's x position and int seconds. It then
     * fills sets 0 to 2, or creates three left-axis sets coloured tempColor, colorPrimary and
     * shallow_blue. An empty list yields three empty sets.
     */
    public static void loadMagData(Activity activity, LineChart chart, List<SensorMAGModel> sensorMAGModelList) {
        ArrayList<Entry> xvalues = new ArrayList<>();
        ArrayList<Entry> yvalues = new ArrayList<>();
        ArrayList<Entry> zvalues = new ArrayList<>();
        for (int i = 0; i < sensorMAGModelList.size(); i++) {
            int time = sensorMAGModelList.get(i).getDate();
            // The base comes from element 0, as in configureMagChart, so labels line up while both
            // get the same first date.
            float x = time - xBase(sensorMAGModelList.get(0).getDate()) + 0.5f;
            double xAxis = sensorMAGModelList.get(i).getXAxis();
            double yAxis = sensorMAGModelList.get(i).getYAxis();
            double zAxis = sensorMAGModelList.get(i).getZAxis();
            // Logs the raw int seconds with the three components.
            LogUtils.e("voctex.tag ",time + " xAxis " + xAxis + " yAxis " + yAxis + " zAxis " + zAxis);
            // The seconds pass through a string into a Float, so 1700000001 prints as 1.7E9, since
            // a float near that size moves in steps of 128.
            LogUtils.e("voctex.tag ",Float.valueOf(time+"") + " xAxis " + xAxis + " yAxis " + yAxis + " zAxis " + zAxis);
            // The doubles are narrowed to float for Entry, which keeps only about seven
            // significant digits.
            xvalues.add(new Entry(x, (float) xAxis, time));
            yvalues.add(new Entry(x, (float) yAxis, time));
            zvalues.add(new Entry(x, (float) zAxis, time));
        }
        // This is false on the first load after configureMagChart, because its empty LineData
        // holds no sets.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            // Indexes 0, 1 and 2 must hold x, y and z, the order the else branch passes them to LineData.
            LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) chart.getData().getDataSetByIndex(1);
            LineDataSet set3 = (LineDataSet) chart.getData().getDataSetByIndex(2);
            set1.setValues(xvalues);
            set2.setValues(yvalues);
            set3.setValues(zvalues);

            // The data's ranges are refreshed before the chart recalculates from them.
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();

        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(xvalues, activity.getResources().getString(R.string.lis_xaxis));
            // All three sets use LEFT, whose bounds configureMagChart drew from every component.
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);  //y
            set1.setColor(activity.getResources().getColor(R.color.tempColor));
            set1.setCircleColor(Color.WHITE);
            set1.setLineWidth(1f);
            set1.setFillAlpha(65);
            set1.setFillColor(activity.getResources().getColor(R.color.tempColor));
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);
            set1.setDrawValues(false);
            set1.setDrawFilled(true);
            set1.setDrawCircles(false);

            // The y and z sets set no circle colour, which does not show while circles are off.
            LineDataSet set2 = new LineDataSet(yvalues, activity.getResources().getString(R.string.lis_yaxis));
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setColor(activity.getResources().getColor(R.color.colorPrimary));
            set2.setLineWidth(1f);
            set2.setDrawFilled(true);
            set2.setFillAlpha(65);
            set2.setDrawValues(false);
            set2.setFillColor(activity.getResources().getColor(R.color.colorPrimary));

            set2.setHighLightColor(Color.rgb(244, 117, 117));
            set2.setDrawCircleHole(false);
            set2.setDrawCircles(false);

            LineDataSet set3 = new LineDataSet(zvalues, activity.getResources().getString(R.string.lis_zaxis));
            set3.setAxisDependency(YAxis.AxisDependency.LEFT);
            set3.setColor(activity.getResources().getColor(R.color.shallow_blue));
            set3.setLineWidth(1f);
            set3.setDrawFilled(true);
            set3.setFillAlpha(65);
            set3.setDrawValues(false);
            set3.setFillColor(activity.getResources().getColor(R.color.shallow_blue));

            set3.setHighLightColor(Color.rgb(244, 117, 117));
            set3.setDrawCircleHole(false);
            set3.setDrawCircles(false);

            // create a data object with the data sets
            LineData data = new LineData(set1,set2,set3);
            // Value text settings apply to all three sets inside this LineData.
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(9f);
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.format("%.2f", value);
                }
            });

            // set data
            chart.setData(data);

            // Posts the redraw to the UI thread after the three new sets are in place.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chart.invalidate();
                }
            });
        }

    }


    /**
     * Configures two charts at once from one list: aChart for the a readings, labelled gee, and
     * dChart for the d readings, labelled rad/s. Both share one x base and the same minPoint and
     * maxPoint, so their time axes line up. The list must be non-empty.
     */
    public static void configureSixAxisCharts(Activity activity, LineChart aChart, LineChart dChart, int minPoint, int maxPoint, List<SensorSixAxisModel> sixAxisModelList) {
        if (!aChart.isEmpty()) {
            aChart.clear();
        }
        List<Double> alist = new ArrayList<>();
        List<Double> dlist = new ArrayList<>();
        // Every model feeds all six values into the bounds, including zero d readings that
        // loadSixAxisData keeps off dChart after the first sample. So whenever such samples exist,
        // the d bounds always include zero.
        for (SensorSixAxisModel tempModel : sixAxisModelList) {
            alist.add(tempModel.getA_XAxis());
            alist.add(tempModel.getA_YAxis());
            alist.add(tempModel.getA_ZAxis());

            dlist.add(tempModel.getD_XAxis());
            dlist.add(tempModel.getD_YAxis());
            dlist.add(tempModel.getD_ZAxis());
        }
        // The a bounds pad by one unit and the d bounds by 0.0001. d readings from -0.02 to 0.03
        // give a d axis of about -0.0201 to 0.0301.
        float aMax = (float) (Collections.max(alist) + 1.0);
        float dMax = (float) (Collections.max(dlist) + 0.0001);
        float aMin = (float) (Collections.min(alist) - 1.0);
        float dMin = (float) (Collections.min(dlist) - 0.0001);

        // Taps on aChart show the reading with a gee suffix whichever of its three lines was hit,
        // since all are on LEFT.
        aChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
                YAxis.AxisDependency axisDependency = highlight.getAxis();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                float y = entry.getY();
                int i = (int) entry.getData();
                String str = sdf.format(i * 1000L);

                com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
                switch (axisDependency) {
                    case LEFT:
                        // A tapped 0.98 prints the time, a space, then 0.98gee.
                        description.setText(str + " " + y + "gee");
                        break;
                }
                aChart.setDescription(description);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        aChart.setDrawGridBackground(false);
        aChart.setBackgroundColor(Color.WHITE);

        LineData dataSets = new LineData();
        dataSets.setValueTextColor(Color.WHITE);
        // With zero sets here, loadSixAxisData builds aChart's three sets fresh.
        aChart.setData(dataSets);

        Legend l = aChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.BLACK);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);


        XAxis aXAxis = aChart.getXAxis();
        //x
        aXAxis.setEnabled(true);
        aXAxis.setTextSize(11f);
        aXAxis.setTextColor(Color.BLACK);
        aXAxis.setDrawGridLines(true);
        aXAxis.setDrawAxisLine(false);
        aXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // One base from the first model serves both charts. loadSixAxisData computes x from the
        // same element, so entries and labels agree on both charts.
        final int base = xBase(sixAxisModelList.get(0).getDate());
        aXAxis.setAxisMaximum(maxPoint - base);
        aXAxis.setAxisMinimum(minPoint - base);
        aXAxis.setGranularity(3600f * 6);
        aXAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, com.github.mikephil.charting.components.AxisBase axis) {
                long date = 1000L * (base + (int) value);
                return new SimpleDateFormat("HH:mm").format(new Date(date));
            }
        });


        //y
        YAxis aLeftAxis = aChart.getAxisLeft();
        aLeftAxis.setTextColor(activity.getResources().getColor(R.color.tempColor));
        aLeftAxis.setAxisMaximum(aMax);
        aLeftAxis.setAxisMinimum(aMin);
        aLeftAxis.setDrawGridLines(true);
        // The a bounds apply to all three a lines.
        aLeftAxis.setGranularityEnabled(true);

        YAxis rightAxis = aChart.getAxisRight();
        // The right axis is hidden because every a set is bound to the left axis.
        rightAxis.setEnabled(false);


        // dChart gets the same treatment as aChart, with its own listener, legend and bounds.
        if (!dChart.isEmpty()) {
            dChart.clear();
        }

        // Taps on dChart show the reading with a rad/s suffix.
        dChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
                YAxis.AxisDependency axisDependency = highlight.getAxis();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                float y = entry.getY();
                int i = (int) entry.getData();
                String str = sdf.format(i * 1000L);

                com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
                switch (axisDependency) {
                    case LEFT:
                        // A tapped 0.5 prints the time, a space, then 0.5rad/s.
                        description.setText(str + " " + y + "rad/s");
                        break;
                }
                dChart.setDescription(description);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        dChart.setDrawGridBackground(false);
        dChart.setBackgroundColor(Color.WHITE);

        LineData dChartDataSets = new LineData();
        dChartDataSets.setValueTextColor(Color.WHITE);
        // With zero sets here, loadSixAxisData builds dChart's three sets fresh.
        dChart.setData(dChartDataSets);


        Legend dLegend = dChart.getLegend();
        dLegend.setForm(Legend.LegendForm.LINE);
        dLegend.setTextSize(11f);
        dLegend.setTextColor(Color.BLACK);
        dLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        dLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        dLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        dLegend.setDrawInside(false);

        XAxis dXAxis = dChart.getXAxis();
        //x
        dXAxis.setEnabled(true);
        dXAxis.setTextSize(11f);
        dXAxis.setTextColor(Color.BLACK);
        dXAxis.setDrawGridLines(true);
        dXAxis.setDrawAxisLine(false);
        dXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Reuses the a chart's base, so both x axes cover the same shifted range.
        dXAxis.setAxisMaximum(maxPoint - base);
        dXAxis.setAxisMinimum(minPoint - base);
        dXAxis.setGranularity(3600f * 6);
        dXAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, com.github.mikephil.charting.components.AxisBase axis) {
                long date = 1000L * (base + (int) value);
                return new SimpleDateFormat("HH:mm").format(new Date(date));
            }
        });

        //y
        YAxis dLeftAxis = dChart.getAxisLeft();
        dLeftAxis.setTextColor(activity.getResources().getColor(R.color.tempColor));
        // dMax and dMin come from the d list only, so this chart scales to the d readings with its
        // 0.0001 pad.
        dLeftAxis.setAxisMaximum(dMax);
        dLeftAxis.setAxisMinimum(dMin);
        dLeftAxis.setDrawGridLines(true);
        dLeftAxis.setGranularityEnabled(true);

        YAxis dRightAxis = dChart.getAxisRight();
        dRightAxis.setEnabled(false);

    }

    /**
     * Splits one list of six-value samples between two charts: aChart receives the a readings and
     * dChart the d readings, with x, y and z in sets 0, 1 and 2 of each. Each chart independently
     * either reuses its existing sets or builds and styles three new ones.
     */
    public static void loadSixAxisData(Activity activity, LineChart aChart, LineChart dChart, List<SensorSixAxisModel> sensorSixAxisModelList) {
        ArrayList<Entry> xvalues = new ArrayList<>();
        ArrayList<Entry> yvalues = new ArrayList<>();
        ArrayList<Entry> zvalues = new ArrayList<>();

        ArrayList<Entry> dxvalues = new ArrayList<>();
        ArrayList<Entry> dyvalues = new ArrayList<>();
        ArrayList<Entry> dzvalues = new ArrayList<>();
        for (int i = 0; i < sensorSixAxisModelList.size(); i++) {
            int time = sensorSixAxisModelList.get(i).getDate();
            // The base comes from element 0, the same one configureSixAxisCharts uses for both
            // charts.
            float x = time - xBase(sensorSixAxisModelList.get(0).getDate()) + 0.5f;
            double
                    a_xAxis = sensorSixAxisModelList.get(i).getA_XAxis();
            double a_yAxis = sensorSixAxisModelList.get(i).getA_YAxis();
            double a_zAxis = sensorSixAxisModelList.get(i).getA_ZAxis();

            double d_xAxis = sensorSixAxisModelList.get(i).getD_XAxis();
            double d_yAxis = sensorSixAxisModelList.get(i).getD_YAxis();
            double d_zAxis = sensorSixAxisModelList.get(i).getD_ZAxis();


            // The first sample always goes to both charts, so both start at the same x.
            if (i == 0) {
                xvalues.add(new Entry(x, (float) a_xAxis, time));
                yvalues.add(new Entry(x, (float) a_yAxis, time));
                zvalues.add(new Entry(x, (float) a_zAxis, time));
                dxvalues.add(new Entry(x, (float) d_xAxis, time));
                dyvalues.add(new Entry(x, (float) d_yAxis, time));
                dzvalues.add(new Entry(x, (float) d_zAxis, time));
            } else {
                // after the first sample, a sample whose d-values are all zero goes to the first chart, any other to the second
                if (d_xAxis == 0 && d_yAxis == 0 && d_zAxis == 0) {
                    // The == tests are exact on doubles, so 1e-9 counts as nonzero. For example, d
                    // values of (0,0,0) on the second sample put its a readings on aChart only,
                    // while (0.1,0,0) on the third put its d readings on dChart only and drop its
                    // a readings.
                    xvalues.add(new Entry(x, (float) a_xAxis, time));
                    yvalues.add(new Entry(x, (float) a_yAxis, time));
                    zvalues.add(new Entry(x, (float) a_zAxis, time));
                } else {
                    // Each chart can therefore skip times the other holds, and its lines join
                    // straight across those gaps.
                    dxvalues.add(new Entry(x, (float) d_xAxis, time));
                    dyvalues.add(new Entry(x, (float) d_yAxis, time));
                    dzvalues.add(new Entry(x, (float) d_zAxis, time));
                }
            }


        }
        // Decided by aChart's own data, independently of the dChart branch below.
        if (aChart.getData() != null &&
                aChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) aChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) aChart.getData().getDataSetByIndex(1);
            LineDataSet set3 = (LineDataSet) aChart.getData().getDataSetByIndex(2);
            // Sets are matched by position, so index 0, 1 and 2 must be the x, y and z sets the
            // else branch builds.
            set1.setValues(xvalues);
            set2.setValues(yvalues);
            set3.setValues(zvalues);


            aChart.getData().notifyDataChanged();
            aChart.notifyDataSetChanged();

        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(xvalues, activity.getResources().getString(R.string.lis_xaxis));
            // All three a sets use LEFT, the only axis configureSixAxisCharts bounds for aChart.
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);  //y
            set1.setColor(activity.getResources().getColor(R.color.tempColor));
            set1.setCircleColor(Color.WHITE);
            set1.setLineWidth(1f);
            set1.setFillAlpha(65);
            set1.setFillColor(activity.getResources().getColor(R.color.tempColor));
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);
            set1.setDrawValues(false);
            set1.setDrawFilled(true);
            set1.setDrawCircles(false);

            LineDataSet set2 = new LineDataSet(yvalues, activity.getResources().getString(R.string.lis_yaxis));
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setColor(activity.getResources().getColor(R.color.colorPrimary));
            set2.setLineWidth(1f);
            set2.setDrawFilled(true);
            set2.setFillAlpha(65);
            set2.setDrawValues(false);
            set2.setFillColor(activity.getResources().getColor(R.color.colorPrimary));

            set2.setDrawCircleHole(false);
            set2.setHighLightColor(Color.rgb(244, 117, 117));
            set2.setDrawCircles(false);

            LineDataSet set3 = new LineDataSet(zvalues, activity.getResources().getString(R.string.lis_zaxis));
            set3.setAxisDependency(YAxis.AxisDependency.LEFT);
            set3.setColor(activity.getResources().getColor(R.color.shallow_blue));
            set3.setLineWidth(1f);
            set3.setDrawFilled(true);
            set3.setFillAlpha(65);
            set3.setDrawValues(false);
            set3.setFillColor(activity.getResources().getColor(R.color.shallow_blue));

            set3.setDrawCircleHole(false);
            set3.setHighLightColor(Color.rgb(244, 117, 117));
            set3.setDrawCircles(false);

            // create a data object with the data sets
            LineData data = new LineData(set1, set2, set3);
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(9f);
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Two decimals in the default locale, so 0.9876 shows as 0.99.
                    return String.format("%.2f", value);
                }
            });

            // set data
            aChart.setData(data);

            // Posts aChart's redraw to the UI thread after its new sets are in place.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aChart.invalidate();
                }
            });
        }

        // dChart's branch depends only on its own data, so one chart may reuse its sets while the
        // other builds new ones.
        if (dChart.getData() != null &&
                dChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) dChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) dChart.getData().getDataSetByIndex(1);
            LineDataSet set3 = (LineDataSet) dChart.getData().getDataSetByIndex(2);

            // Sets are matched by position here too, with index 0, 1 and 2 taking the d x, y and z
            // lists.
            set1.setValues(dxvalues);
            set2.setValues(dyvalues);
            set3.setValues(dzvalues);


            dChart.getData().notifyDataChanged();
            dChart.notifyDataSetChanged();

        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(dxvalues, activity.getResources().getString(R.string.lis_xaxis));
            // All three d sets use LEFT, whose bounds configureSixAxisCharts set from the d
            // readings.
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);  //y
            set1.setColor(activity.getResources().getColor(R.color.tempColor));
            set1.setCircleColor(Color.WHITE);
            set1.setLineWidth(1f);
            set1.setFillAlpha(65);
            set1.setFillColor(activity.getResources().getColor(R.color.tempColor));
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);
            set1.setDrawValues(false);
            set1.setDrawFilled(true);
            set1.setDrawCircles(false);

            LineDataSet set2 = new LineDataSet(dyvalues, activity.getResources().getString(R.string.lis_yaxis));
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setColor(activity.getResources().getColor(R.color.colorPrimary));
            set2.setLineWidth(1f);
            set2.setDrawFilled(true);
            set2.setFillAlpha(65);
            set2.setDrawValues(false);
            set2.setFillColor(activity.getResources().getColor(R.color.colorPrimary));

            set2.setDrawCircleHole(false);
            set2.setHighLightColor(Color.rgb(244, 117, 117));
            set2.setDrawCircles(false);

            LineDataSet set3 = new LineDataSet(dzvalues, activity.getResources().getString(R.string.lis_zaxis));
            set3.setAxisDependency(YAxis.AxisDependency.LEFT);
            set3.setColor(activity.getResources().getColor(R.color.shallow_blue));
            set3.setLineWidth(1f);
            set3.setDrawFilled(true);
            set3.setFillAlpha(65);
            set3.setDrawValues(false);
            set3.setFillColor(activity.getResources().getColor(R.color.shallow_blue));

            set3.setDrawCircleHole(false);
            set3.setHighLightColor(Color.rgb(244, 117, 117));
            set3.setDrawCircles(false);

            // create a data object with the data sets
            LineData data = new LineData(set1, set2, set3);
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(9f);
            // Formats values with two decimals in the default locale.
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.format("%.2f", value);
                }
            });

            // set data
            dChart.setData(data);

            // Posts dChart's redraw to the UI thread after its new sets are in place.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dChart.invalidate();
                }
            });
        }

    }
}
