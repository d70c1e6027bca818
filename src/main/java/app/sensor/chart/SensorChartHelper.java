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
import com.github.mikephil.charting.data.h;
import com.github.mikephil.charting.data.j;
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

public class SensorChartHelper {
    /**
     * Sets up the temperature chart's listener, legend and axes. list must be non-empty, because
     * Collections.max and min throw NoSuchElementException on an empty list. Readings from 18.2 to
     * 24.7 give bounds of 17.2 and 25.7 for the left axis. minPoint and maxPoint go to the x axis
     * unchanged, so they must use the same seconds unit as the models' getDate().
     */
    public static void configureTempChart(Activity activity, final LineChart tChart, int minPoint, int maxPoint, List<SensorTempModel> list) {

        if (!tChart.r()) {
            tChart.g();
        }
        List<Float> floatlist = new ArrayList<>();
        for (SensorTempModel tempModel : list) {
            floatlist.add(tempModel.getTemperature());
        }
        final float max = Collections.max(floatlist) + 1;
        final float min = Collections.min(floatlist) - 1;

        tChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.c_2() {
            @Override
            public void a(Entry entry, c.a.a.a.d.d dVar) {
                dVar.b();
                // SimpleDateFormat uses the default time zone and locale. It is not thread-safe,
                // so moving it to a shared field would need its own locking.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                entry.f();
                float y = entry.c();
                int i = (int) entry.a();
                // The int is multiplied by 1000L, so the product is a long. As an int product it
                // would overflow for any value above 2,147,483, which is about 25 days in seconds.
                String str = sdf.format(i * 1000L);

                com.github.mikephil.charting.components.c_2 description = new com.github.mikephil.charting.components.c_2();
                description.m(str + " " + "Temperature" + y + "°C");
                tChart.setDescription(description);
            }

            @Override
            public void b() {

            }
        });

        tChart.setDrawGridBackground(false);
        tChart.setBackgroundColor(Color.WHITE);

        h<c.a.a.a.e.b.f> dataSets = new j();
        dataSets.v(Color.WHITE);
        // A new, empty data object replaces whatever an earlier load attached to this chart.
        tChart.setData(dataSets);

        Legend l = tChart.getLegend();
        l.I(Legend.LegendForm.LINE);
        l.i(11f);
        l.h(Color.BLACK);
        l.L(Legend.LegendVerticalAlignment.BOTTOM);
        l.J(Legend.LegendHorizontalAlignment.LEFT);
        l.K(Legend.LegendOrientation.HORIZONTAL);
        l.G(false);


        XAxis xAxis = tChart.getXAxis();
        //x
        xAxis.g(true);
        xAxis.i(11f);
        xAxis.h(Color.BLACK);
        xAxis.G(true);
        xAxis.F(false);
        xAxis.P(XAxis.XAxisPosition.BOTTOM);
        xAxis.D(maxPoint);
        xAxis.E(minPoint);
        // 3600f * 6 is 21600, which is six hours since the x values are in seconds.
        xAxis.H(3600f * 6);
        xAxis.L(new c.a.a.a.c.d() {
            @Override
            public String a(float value, com.github.mikephil.charting.components.a axis) {
                // The cast to int drops the fraction, so 3600.5 becomes 3600 seconds, which is
                // 3600000 ms for Date.
                long date = 1000L * (int) value;

                return new SimpleDateFormat("HH:mm").format(new Date(date));
            }
        });

        //y
        YAxis leftAxis = tChart.getAxisLeft();
        leftAxis.h(activity.getResources().getColor(R.color.tempColor));
        leftAxis.D(max);
        leftAxis.E(min);
        leftAxis.G(true);
        leftAxis.I(true);

        YAxis rightAxis = tChart.getAxisRight();
        rightAxis.g(false);

    }

    /**
     * Builds one entry per model, with x = getDate() + 0.5 and the int date as the third argument.
     * When getData() is non-null and reports g() > 0, set 0 takes the new values in place.
     * Otherwise a newly styled set becomes the chart's data.
     */
    public static void loadTempData(Activity activity, LineChart tChart, List<SensorTempModel> tempModelList) {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < tempModelList.size(); i++) {
            int time = tempModelList.get(i).getDate();
            LogUtils.e("floattime", time+"  "+ tempModelList.get(i).getTemperature() + "" );
            values.add(new Entry((time + 0.5f), tempModelList.get(i).getTemperature(), time));
        }

        // The update branch reads set 0 as a LineDataSet, so the current data must be the kind
        // this method builds in its else branch.
        if (tChart.getData() != null &&
                ((j) tChart.getData()).g() > 0) {
            LineDataSet set1 = (LineDataSet) ((j) tChart.getData()).f(0);
            set1.b1(values);
            ((j) tChart.getData()).t();
            tChart.u();

        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(values, activity.getResources().getString(R.string.temperature));
            set1.U0(YAxis.AxisDependency.LEFT);  //y
            set1.V0(activity.getResources().getColor(R.color.tempColor));
            set1.j1(Color.WHITE);
            set1.h1(1f);
            set1.f1(65);
            set1.g1(activity.getResources().getColor(R.color.tempColor));
            set1.d1(Color.rgb(244, 117, 117));
            set1.k1(false);
            set1.W0(false);
            set1.e1(true);
            set1.l1(false);


            // create a data object with the data sets
            h<c.a.a.a.e.b.f> data = new j(set1);

            ((j) data).v(Color.BLACK);
            ((j) data).w(9f);
            ((j) data).u(new c.a.a.a.c.f() {
                @Override
                public String a(float value, Entry entry, int dataSetIndex, c.a.a.a.g.j viewPortHandler) {
                    // String.format without a Locale uses the default locale. So 23.456 shows as
                    // "23.46", or as "23,46" where the decimal separator is a comma.
                    String format = String.format("%.2f", value);
                    return format;
                }
            });

            // set data
            tChart.setData(data);



            // View.invalidate must run on the UI thread. runOnUiThread runs it at once when the
            // caller is already there and posts it otherwise.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tChart.invalidate();
                }
            });

        }
    }

    /**
     * Same setup as the temperature chart, with a second range for humidity. Temperature bounds go
     * to the left axis and humidity bounds to the right, each padded by 1, so humidity from 40 to
     * 65 gives 39 and 66. The list must be non-empty.
     */
    public static void configureTempHumidityChart(Activity activity, final LineChart tChart, int minPoint, int maxPoint, List<SensorHTModel> tempModelList) {

        if (!tChart.r()) {
            tChart.g();
        }
        List<Float> temperaturelist = new ArrayList<>();
        List<Float> humiditylist = new ArrayList<>();
        for (SensorHTModel htModel : tempModelList) {
            temperaturelist.add(htModel.getTemperature());
            humiditylist.add(htModel.getHumidity());
        }


        final float maxtemperature = Collections.max(temperaturelist) + 1;
        final float mintemperature = Collections.min(temperaturelist) - 1;

        final float maxhumidity = Collections.max(humiditylist) + 1;
        final float minhumidity = Collections.min(humiditylist) - 1;


        tChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.c_2() {
            @Override
            public void a(Entry entry, c.a.a.a.d.d dVar) {
                YAxis.AxisDependency axisDependency = dVar.b();
                entry.f();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                float y = entry.c();
                int i = (int) entry.a();
                // Multiplying by 1000L keeps the product in long, as in the temperature listener.
                String str = sdf.format(i * 1000L);

                com.github.mikephil.charting.components.c_2 description = new com.github.mikephil.charting.components.c_2();
                // loadTempHumidityData gives temperature LEFT and humidity RIGHT, so the axis
                // decides the label and unit. A null dependency would throw NullPointerException
                // in this switch.
                switch (axisDependency) {
                    case LEFT:
                        description.m(str + " " + "Temperature" + y + "°C");
                        break;
                    case RIGHT:
                        description.m(str + " " + "Humidity" + y + "%");
                        break;
                }
                tChart.setDescription(description);
            }

            @Override
            public void b() {

            }
        });

        tChart.setDrawGridBackground(false);
        tChart.setBackgroundColor(Color.WHITE);

        h<c.a.a.a.e.b.f> dataSets = new j();
        dataSets.v(Color.WHITE);
        // A new, empty data object replaces whatever an earlier load attached to this chart.
        tChart.setData(dataSets);


        Legend l = tChart.getLegend();
        l.I(Legend.LegendForm.LINE);
        l.i(11f);
        l.h(Color.BLACK);
        l.L(Legend.LegendVerticalAlignment.BOTTOM);
        l.J(Legend.LegendHorizontalAlignment.LEFT);
        l.K(Legend.LegendOrientation.HORIZONTAL);
        l.G(false);


        XAxis xAxis = tChart.getXAxis();
        //x
        xAxis.g(true);
        xAxis.i(11f);
        xAxis.h(Color.BLACK);
        xAxis.G(true);
        xAxis.F(false);
        xAxis.P(XAxis.XAxisPosition.BOTTOM);
        xAxis.D(maxPoint);
        xAxis.E(minPoint);
        xAxis.H(3600f * 6);
        xAxis.L(new c.a.a.a.c.d() {
            @Override
            public String a(float value, com.github.mikephil.charting.components.a axis) {
                // Truncates to whole seconds, then converts to milliseconds for Date.
                long date = 1000L * (int) value;

                return new SimpleDateFormat("HH:mm").format(new Date(date));
            }
        });

        //y
        YAxis leftAxis = tChart.getAxisLeft();
        leftAxis.h(activity.getResources().getColor(R.color.tempColor));
        leftAxis.D(maxtemperature);
        leftAxis.E(mintemperature);
        leftAxis.G(true);
        leftAxis.I(true);

        YAxis rightAxis = tChart.getAxisRight();
        rightAxis.h(activity.getResources().getColor(R.color.colorPrimary));
        rightAxis.D(maxhumidity);
        rightAxis.E(minhumidity);
        rightAxis.G(false);
        rightAxis.b0(false);
        rightAxis.I(false);

    }

    /**
     * Loads temperature and humidity as two sets of equal length and matching x values.
     */
    public static void loadTempHumidityData(Activity activity, LineChart tChart, List<SensorHTModel> tempModelList) {
        ArrayList<Entry> temperaturesList = new ArrayList<>();

        for (int i = 0; i < tempModelList.size(); i++) {
            int time = tempModelList.get(i).getDate();
            LogUtils.e("floattime", time+"  "+ tempModelList.get(i).getTemperature()  + "   " + tempModelList.get(i).getHumidity());
            temperaturesList.add(new Entry((time + 0.5f), tempModelList.get(i).getTemperature(), time));
        }

        ArrayList<Entry> humidityList = new ArrayList<>();
        // This second pass reuses each model's date, so the humidity entries line up with the
        // temperature entries index for index.
        for (int i = 0; i < tempModelList.size(); i++) {
            int time = tempModelList.get(i).getDate();
            humidityList.add(new Entry((time + 0.5f), tempModelList.get(i).getHumidity(), time));
        }

        if (tChart.getData() != null &&
                ((j) tChart.getData()).g() > 0) {
            // Index 0 must hold temperature and index 1 humidity, the order the else branch passes
            // them to j.
            LineDataSet set1 = (LineDataSet) ((j) tChart.getData()).f(0);
            LineDataSet set2 = (LineDataSet) ((j) tChart.getData()).f(1);

            set1.b1(temperaturesList);
            set2.b1(humidityList);
            ((j) tChart.getData()).t();
            tChart.u();

        } else {
            // create a dataset and give it a type

            LineDataSet temperatureSet = new LineDataSet(temperaturesList, activity.getResources().getString(R.string.temperature));
            temperatureSet.U0(YAxis.AxisDependency.LEFT);
            temperatureSet.V0(activity.getResources().getColor(R.color.tempColor));
            temperatureSet.j1(Color.WHITE);
            temperatureSet.h1(1f);
            temperatureSet.f1(65);
            temperatureSet.g1(activity.getResources().getColor(R.color.tempColor));
            temperatureSet.k1(false);
            temperatureSet.W0(false);
            temperatureSet.e1(true);
            temperatureSet.l1(false);


            LineDataSet humiditySet = new LineDataSet(humidityList, activity.getResources().getString(R.string.humidity));
            // RIGHT pairs with the right axis bounds from configureTempHumidityChart and with the
            // RIGHT case of its listener.
            humiditySet.U0(YAxis.AxisDependency.RIGHT);
            humiditySet.V0(activity.getResources().getColor(R.color.colorPrimary));
            humiditySet.h1(2f);
            humiditySet.e1(true);
            humiditySet.f1(65);
            humiditySet.W0(false);
            humiditySet.g1(activity.getResources().getColor(R.color.colorPrimary));

            humiditySet.k1(false);
            humiditySet.d1(Color.rgb(244, 117, 117));
            humiditySet.l1(false);


            // create a data object with the data sets

            h<c.a.a.a.e.b.f> data = new j(temperatureSet, humiditySet);


            ((j) data).v(Color.BLACK);
            ((j) data).w(9f);
            ((j) data).u(new c.a.a.a.c.f() {
                @Override
                public String a(float value, Entry entry, int dataSetIndex, c.a.a.a.g.j viewPortHandler) {
                    // Uses the default locale, as in loadTempData.
                    String format = String.format("%.2f", value);
                    return format;
                }
            });

            // set data
            tChart.setData(data);

            // invalidate is routed through runOnUiThread so it runs on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tChart.invalidate();
                }
            });


        }

    }

    /**
     * Sets up the pressure chart. getPressure() is cast to float before padding, so 1013.25 hPa
     * gives bounds of 1012.25 and 1014.25. The list must be non-empty.
     */
    public static void configurePressureChart(Activity activity, final LineChart tChart, int minPoint, int maxPoint, List<SensorAPModel> list) {
        if (!tChart.r()) {
            tChart.g();
        }
        List<Float> floatlist = new ArrayList<>();
        for (SensorAPModel tempModel : list) {
            floatlist.add((float) tempModel.getPressure());
        }
        final float max = Collections.max(floatlist) + 1;
        final float min = Collections.min(floatlist) - 1;

        tChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.c_2() {
            @Override
            public void a(Entry entry, c.a.a.a.d.d dVar) {
                YAxis.AxisDependency axisDependency = dVar.b();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                entry.f();
                float y = entry.c();
                int i = (int) entry.a();
                String str = sdf.format(i * 1000L);

                com.github.mikephil.charting.components.c_2 description = new com.github.mikephil.charting.components.c_2();
                // The pressure set is given LEFT, so only that case supplies text. Any other
                // dependency sets a description without text from this switch.
                switch (axisDependency) {
                    case LEFT:
                        description.m(str + " " + y + "hPa");
                        break;
                }
                tChart.setDescription(description);
            }

            @Override
            public void b() {

            }
        });

        tChart.setDrawGridBackground(false);
        tChart.setBackgroundColor(Color.WHITE);

        h<c.a.a.a.e.b.f> dataSets = new j();
        dataSets.v(Color.WHITE);
        // A new, empty data object replaces whatever an earlier load attached to this chart.
        tChart.setData(dataSets);


        Legend l = tChart.getLegend();
        l.I(Legend.LegendForm.LINE);
        l.i(11f);
        l.h(Color.BLACK);
        l.L(Legend.LegendVerticalAlignment.BOTTOM);
        l.J(Legend.LegendHorizontalAlignment.LEFT);
        l.K(Legend.LegendOrientation.HORIZONTAL);
        l.G(false);


        XAxis xAxis = tChart.getXAxis();
        //x
        xAxis.g(true);
        xAxis.i(11f);
        xAxis.h(Color.BLACK);
        xAxis.G(true);
        xAxis.F(false);
        xAxis.P(XAxis.XAxisPosition.BOTTOM);
        xAxis.D(maxPoint);
        xAxis.E(minPoint);

        xAxis.H(3600f * 6);
        xAxis.L(new c.a.a.a.c.d() {
            @Override
            public String a(float value, com.github.mikephil.charting.components.a axis) {
                long date = 1000L * (int) value;
                return new SimpleDateFormat("HH:mm").format(new Date(date));
            }
        });


        //y
        YAxis leftAxis = tChart.getAxisLeft();
        leftAxis.h(activity.getResources().getColor(R.color.tempColor));
        leftAxis.D(max);
        leftAxis.E(min);
        leftAxis.G(true);
        leftAxis.I(true);

        YAxis rightAxis = tChart.getAxisRight();
        rightAxis.g(false);


    }

    /**
     * Loads pressure as a single set at index 0. The update and create branches follow the same
     * rules as loadTempData.
     */
    public static void loadPressureData(Activity activity, final LineChart pChart, List<SensorAPModel> apModelList) {
        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < apModelList.size(); i++) {
            int time = apModelList.get(i).getDate();
            float pressure = (float) apModelList.get(i).getPressure();
            LogUtils.e("floattime",time+"  "+ pressure);
            values.add(new Entry((time + 0.5f), pressure, time));

        }
        if (pChart.getData() != null &&
                ((j) pChart.getData()).g() > 0) {

            LineDataSet set1 = (LineDataSet) ((j) pChart.getData()).f(0);
            set1.b1(values);

            ((j) pChart.getData()).t();
            pChart.u();

        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(values, activity.getResources().getString(R.string.atmo_pressure));
            set1.U0(YAxis.AxisDependency.LEFT);  //y
            set1.V0(activity.getResources().getColor(R.color.tempColor));
            set1.j1(Color.WHITE);
            set1.h1(1f);
            set1.f1(65);
            set1.g1(activity.getResources().getColor(R.color.tempColor));
            set1.d1(Color.rgb(244, 117, 117));
            set1.k1(false);
            set1.W0(false);
            set1.e1(true);
            set1.l1(false);

            // create a data object with the data sets
            h<c.a.a.a.e.b.f> data = new j(set1);
            ((j) data).v(Color.BLACK);
            ((j) data).w(9f);
            ((j) data).u(new c.a.a.a.c.f() {
                @Override
                public String a(float value, Entry entry, int dataSetIndex, c.a.a.a.g.j viewPortHandler) {
                    String format = String.format("%.2f", value);
                    return format;
                }
            });

            // set data
            pChart.setData(data);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pChart.invalidate();
                }
            });
        }
    }


    /**
     * Sets up the chart for x, y and z readings on one left axis. The bounds come from the stepped
     * padding below rather than a fixed ±1.
     */
    public static void configureMagChart(FragmentActivity activity, LineChart chart, int minPoint, int maxPoint, ArrayList<SensorMAGModel> sensorMAGModelList) {
        if (!chart.r()) {
            chart.g();
        }
        List<Double> mlist = new ArrayList<>();
        for (SensorMAGModel tempModel : sensorMAGModelList) {
            mlist.add(tempModel.getXAxis());
            mlist.add(tempModel.getYAxis());
            mlist.add(tempModel.getZAxis());
        }
        // All three axes share one list, so a single range covers x, y and z. The list must be
        // non-empty or Collections.max throws NoSuchElementException. The doubles are padded by 1
        // before the float cast.
        float max = (float) (Collections.max(mlist) + 1);
        float min = (float) (Collections.min(mlist) - 1);

        // pad the axis range by a margin that grows with the magnitude; otherwise the bound is zero
        if (max > 8000) {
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
            max += 50;
        } else if (max > 50) {
            max += 10;
        }else if (max>10){
            max += 5;
        }else if (max>1){
            max += 1;
        }else {
            max = 0;
        }

        // The negative bands do not mirror the positive ones, because the widest step starts below
        // -10000 here but above 8000 for max. So -9000 (-9001 after the -1) gets 500 more below
        // it, while +9000 gets 1000 more above. A smallest reading of -12 becomes -13, then -18. A
        // smallest reading of 0 or more leaves -1 or more after the -1, so the bottom bound
        // becomes exactly 0.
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
            min -= 1;
        }else {
            min = 0;
        }



        chart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.c_2() {
            @Override
            public void a(Entry entry, c.a.a.a.d.d dVar) {
                float element=entry.f();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                float y = entry.c();
                int i = (int) entry.a();

                String str = sdf.format(i * 1000L);

                com.github.mikephil.charting.components.c_2 description = new com.github.mikephil.charting.components.c_2();
                description.m(str + " " + y + "mg");
                LogUtils.e("date3"," value "+element);
                chart.setDescription(description);


            }

            @Override
            public void b() {

            }
        });
        chart.setDrawGridBackground(false);
        chart.setBackgroundColor(Color.WHITE);

        h<c.a.a.a.e.b.f> dataSets = new j();
        dataSets.v(Color.WHITE);
        // A new, empty data object replaces whatever an earlier load attached to this chart.
        chart.setData(dataSets);

        Legend l = chart.getLegend();
        l.I(Legend.LegendForm.LINE);
        l.i(11f);
        l.h(Color.BLACK);
        l.L(Legend.LegendVerticalAlignment.BOTTOM);
        l.J(Legend.LegendHorizontalAlignment.LEFT);
        l.K(Legend.LegendOrientation.HORIZONTAL);
        l.G(false);

        XAxis xAxis = chart.getXAxis();
        //x
        xAxis.g(true);
        xAxis.i(11f);
        xAxis.h(Color.BLACK);
        xAxis.G(true);
        xAxis.F(false);
        xAxis.P(XAxis.XAxisPosition.BOTTOM);
        xAxis.D(maxPoint);
        xAxis.E(minPoint);
        xAxis.H(3600f * 6);
        xAxis.L(new c.a.a.a.c.d() {
            @Override
            public String a(float value, com.github.mikephil.charting.components.a axis) {
                long date = 1000L * (int) value;
                return new SimpleDateFormat("HH:mm").format(new Date(date));
            }
        });

        //y
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.h(activity.getResources().getColor(R.color.tempColor));
        leftAxis.D(max);
        leftAxis.E(min);
        leftAxis.G(true);
        leftAxis.I(true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.g(false);
    }


    /**
     * Loads x, y and z as three sets, all on the left axis, sharing the same x values.
     */
    public static void loadMagData(Activity activity, LineChart chart, List<SensorMAGModel> sensorMAGModelList) {
        ArrayList<Entry> xvalues = new ArrayList<>();
        ArrayList<Entry> yvalues = new ArrayList<>();
        ArrayList<Entry> zvalues = new ArrayList<>();
        for (int i = 0; i < sensorMAGModelList.size(); i++) {
            int time = sensorMAGModelList.get(i).getDate();
            double xAxis = sensorMAGModelList.get(i).getXAxis();
            double yAxis = sensorMAGModelList.get(i).getYAxis();
            double zAxis = sensorMAGModelList.get(i).getZAxis();
            LogUtils.e("voctex.tag ",time + " xAxis " + xAxis + " yAxis " + yAxis + " zAxis " + zAxis);
            LogUtils.e("voctex.tag ",Float.valueOf(time+"") + " xAxis " + xAxis + " yAxis " + yAxis + " zAxis " + zAxis);
            xvalues.add(new Entry((time + 0.5f), (float) xAxis, time));
            yvalues.add(new Entry((time + 0.5f), (float) yAxis, time));
            zvalues.add(new Entry((time + 0.5f), (float) zAxis, time));
        }
        if (chart.getData() != null &&
                ((j) chart.getData()).g() > 0) {
            // Indexes 0, 1 and 2 must hold x, y and z, the order the else branch passes them to j.
            LineDataSet set1 = (LineDataSet) ((j) chart.getData()).f(0);
            LineDataSet set2 = (LineDataSet) ((j) chart.getData()).f(1);
            LineDataSet set3 = (LineDataSet) ((j) chart.getData()).f(2);
            set1.b1(xvalues);
            set2.b1(yvalues);
            set3.b1(zvalues);

            ((j) chart.getData()).t();
            chart.u();

        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(xvalues, activity.getResources().getString(R.string.lis_xaxis));
            set1.U0(YAxis.AxisDependency.LEFT);  //y
            set1.V0(activity.getResources().getColor(R.color.tempColor));
            set1.j1(Color.WHITE);
            set1.h1(1f);
            set1.f1(65);
            set1.g1(activity.getResources().getColor(R.color.tempColor));
            set1.d1(Color.rgb(244, 117, 117));
            set1.k1(false);
            set1.W0(false);
            set1.e1(true);
            set1.l1(false);

            LineDataSet set2 = new LineDataSet(yvalues, activity.getResources().getString(R.string.lis_yaxis));
            set2.U0(YAxis.AxisDependency.LEFT);
            set2.V0(activity.getResources().getColor(R.color.colorPrimary));
            set2.h1(1f);
            set2.e1(true);
            set2.f1(65);
            set2.W0(false);
            set2.g1(activity.getResources().getColor(R.color.colorPrimary));

            set2.d1(Color.rgb(244, 117, 117));
            set2.k1(false);
            set2.l1(false);

            LineDataSet set3 = new LineDataSet(zvalues, activity.getResources().getString(R.string.lis_zaxis));
            set3.U0(YAxis.AxisDependency.LEFT);
            set3.V0(activity.getResources().getColor(R.color.shallow_blue));
            set3.h1(1f);
            set3.e1(true);
            set3.f1(65);
            set3.W0(false);
            set3.g1(activity.getResources().getColor(R.color.shallow_blue));

            set3.d1(Color.rgb(244, 117, 117));
            set3.k1(false);
            set3.l1(false);

            // create a data object with the data sets
            h<c.a.a.a.e.b.f> data = new j(set1,set2,set3);
            ((j) data).v(Color.BLACK);
            ((j) data).w(9f);
            ((j) data).u(new c.a.a.a.c.f() {
                @Override
                public String a(float value, Entry entry, int dataSetIndex, c.a.a.a.g.j viewPortHandler) {
                    String format = String.format("%.2f", value);
                    return format;
                }
            });

            // set data
            chart.setData(data);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chart.invalidate();
                }
            });
        }

    }


    /**
     * Configures two charts from one list: aChart for the a readings and dChart for the d
     * readings, each with its own bounds. The list must be non-empty, since both bound pairs use
     * Collections.max and min.
     */
    public static void configureSixAxisCharts(Activity activity, LineChart aChart, LineChart dChart, int minPoint, int maxPoint, List<SensorSixAxisModel> sixAxisModelList) {
        if (!aChart.r()) {
            aChart.g();
        }
        List<Double> alist = new ArrayList<>();
        List<Double> dlist = new ArrayList<>();
        for (SensorSixAxisModel tempModel : sixAxisModelList) {
            alist.add(tempModel.getA_XAxis());
            alist.add(tempModel.getA_YAxis());
            alist.add(tempModel.getA_ZAxis());

            dlist.add(tempModel.getD_XAxis());
            dlist.add(tempModel.getD_YAxis());
            dlist.add(tempModel.getD_ZAxis());
        }
        float aMax = (float) (Collections.max(alist) + 1.0);
        // The d readings are padded by only 0.0001, against 1.0 for the a readings. For example, d
        // values from 0.002 to 0.015 give bounds of 0.0019 and 0.0151. These bounds cover every
        // sample, including those whose d values are all zero, so one such sample makes the d
        // range span at least -0.0001 to 0.0001.
        float dMax = (float) (Collections.max(dlist) + 0.0001);
        float aMin = (float) (Collections.min(alist) - 1.0);
        float dMin = (float) (Collections.min(dlist) - 0.0001);

        aChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.c_2() {
            @Override
            public void a(Entry entry, c.a.a.a.d.d dVar) {
                YAxis.AxisDependency axisDependency = dVar.b();
                entry.f();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                float y = entry.c();
                int i = (int) entry.a();
                String str = sdf.format(i * 1000L);

                com.github.mikephil.charting.components.c_2 description = new com.github.mikephil.charting.components.c_2();
                switch (axisDependency) {
                    case LEFT:
                        description.m(str + " " + y + "gee");
                        break;
                }
                aChart.setDescription(description);
            }

            @Override
            public void b() {

            }
        });

        aChart.setDrawGridBackground(false);
        aChart.setBackgroundColor(Color.WHITE);

        h<c.a.a.a.e.b.f> dataSets = new j();
        dataSets.v(Color.WHITE);
        // A new, empty data object replaces whatever an earlier load attached to aChart.
        aChart.setData(dataSets);

        Legend l = aChart.getLegend();
        l.I(Legend.LegendForm.LINE);
        l.i(11f);
        l.h(Color.BLACK);
        l.L(Legend.LegendVerticalAlignment.BOTTOM);
        l.J(Legend.LegendHorizontalAlignment.LEFT);
        l.K(Legend.LegendOrientation.HORIZONTAL);
        l.G(false);


        XAxis aXAxis = aChart.getXAxis();
        //x
        aXAxis.g(true);
        aXAxis.i(11f);
        aXAxis.h(Color.BLACK);
        aXAxis.G(true);
        aXAxis.F(false);
        aXAxis.P(XAxis.XAxisPosition.BOTTOM);
        aXAxis.D(maxPoint);
        aXAxis.E(minPoint);
        aXAxis.H(3600f * 6);
        aXAxis.L(new c.a.a.a.c.d() {
            @Override
            public String a(float value, com.github.mikephil.charting.components.a axis) {
                long date = 1000L * (int) value;
                return new SimpleDateFormat("HH:mm").format(new Date(date));
            }
        });


        //y
        YAxis aLeftAxis = aChart.getAxisLeft();
        aLeftAxis.h(activity.getResources().getColor(R.color.tempColor));
        aLeftAxis.D(aMax);
        aLeftAxis.E(aMin);
        aLeftAxis.G(true);
        aLeftAxis.I(true);

        YAxis rightAxis = aChart.getAxisRight();
        rightAxis.g(false);


        if (!dChart.r()) {
            dChart.g();
        }

        dChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.c_2() {
            @Override
            public void a(Entry entry, c.a.a.a.d.d dVar) {
                YAxis.AxisDependency axisDependency = dVar.b();
                entry.f();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                float y = entry.c();
                int i = (int) entry.a();
                String str = sdf.format(i * 1000L);

                com.github.mikephil.charting.components.c_2 description = new com.github.mikephil.charting.components.c_2();
                switch (axisDependency) {
                    case LEFT:
                        description.m(str + " " + y + "rad/s");
                        break;
                }
                dChart.setDescription(description);
            }

            @Override
            public void b() {

            }
        });

        dChart.setDrawGridBackground(false);
        dChart.setBackgroundColor(Color.WHITE);

        h<c.a.a.a.e.b.f> dChartDataSets = new j();
        dChartDataSets.v(Color.WHITE);
        // A new, empty data object replaces whatever an earlier load attached to dChart.
        dChart.setData(dChartDataSets);


        Legend dLegend = dChart.getLegend();
        dLegend.I(Legend.LegendForm.LINE);
        dLegend.i(11f);
        dLegend.h(Color.BLACK);
        dLegend.L(Legend.LegendVerticalAlignment.BOTTOM);
        dLegend.J(Legend.LegendHorizontalAlignment.LEFT);
        dLegend.K(Legend.LegendOrientation.HORIZONTAL);
        dLegend.G(false);

        XAxis dXAxis = dChart.getXAxis();
        //x
        dXAxis.g(true);
        dXAxis.i(11f);
        dXAxis.h(Color.BLACK);
        dXAxis.G(true);
        dXAxis.F(false);
        dXAxis.P(XAxis.XAxisPosition.BOTTOM);
        dXAxis.D(maxPoint);
        dXAxis.E(minPoint);
        dXAxis.H(3600f * 6);
        dXAxis.L(new c.a.a.a.c.d() {
            @Override
            public String a(float value, com.github.mikephil.charting.components.a axis) {
                long date = 1000L * (int) value;
                return new SimpleDateFormat("HH:mm").format(new Date(date));
            }
        });

        //y
        YAxis dLeftAxis = dChart.getAxisLeft();
        dLeftAxis.h(activity.getResources().getColor(R.color.tempColor));
        dLeftAxis.D(dMax);
        dLeftAxis.E(dMin);
        dLeftAxis.G(true);
        dLeftAxis.I(true);

        YAxis dleftAxis = dChart.getAxisRight();
        dleftAxis.g(false);

    }

    /**
     * Splits the samples between the two charts, using the rule below for every sample after the
     * first.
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
            double
                    a_xAxis = sensorSixAxisModelList.get(i).getA_XAxis();
            double a_yAxis = sensorSixAxisModelList.get(i).getA_YAxis();
            double a_zAxis = sensorSixAxisModelList.get(i).getA_ZAxis();

            double d_xAxis = sensorSixAxisModelList.get(i).getD_XAxis();
            double d_yAxis = sensorSixAxisModelList.get(i).getD_YAxis();
            double d_zAxis = sensorSixAxisModelList.get(i).getD_ZAxis();


            // The first sample is plotted on both charts whatever its d values. So a non-empty
            // list gives each of the six sets at least one entry, and an empty list leaves all six
            // empty.
            if (i == 0) {
                xvalues.add(new Entry((time + 0.5f), (float) a_xAxis, time));
                yvalues.add(new Entry((time + 0.5f), (float) a_yAxis, time));
                zvalues.add(new Entry((time + 0.5f), (float) a_zAxis, time));
                dxvalues.add(new Entry((time + 0.5f), (float) d_xAxis, time));
                dyvalues.add(new Entry((time + 0.5f), (float) d_yAxis, time));
                dzvalues.add(new Entry((time + 0.5f), (float) d_zAxis, time));
            } else {
                // after the first sample, a sample whose d-values are all zero goes to the first chart, any other to the second
                if (d_xAxis == 0 && d_yAxis == 0 && d_zAxis == 0) {
                    xvalues.add(new Entry((time + 0.5f), (float) a_xAxis, time));
                    yvalues.add(new Entry((time + 0.5f), (float) a_yAxis, time));
                    zvalues.add(new Entry((time + 0.5f), (float) a_zAxis, time));
                } else {
                    dxvalues.add(new Entry((time + 0.5f), (float) d_xAxis, time));
                    dyvalues.add(new Entry((time + 0.5f), (float) d_yAxis, time));
                    dzvalues.add(new Entry((time + 0.5f), (float) d_zAxis, time));
                }
            }


        }
        // Each chart chooses its update or create branch on its own, so one can be updated in
        // place while the other is rebuilt.
        if (aChart.getData() != null &&
                ((j) aChart.getData()).g() > 0) {
            // Indexes 0, 1 and 2 must hold the x, y and z sets in the order the else branch
            // creates them.
            LineDataSet set1 = (LineDataSet) ((j) aChart.getData()).f(0);
            LineDataSet set2 = (LineDataSet) ((j) aChart.getData()).f(1);
            LineDataSet set3 = (LineDataSet) ((j) aChart.getData()).f(2);
            set1.b1(xvalues);
            set2.b1(yvalues);
            set3.b1(zvalues);


            ((j) aChart.getData()).t();
            aChart.u();

        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(xvalues, activity.getResources().getString(R.string.lis_xaxis));
            set1.U0(YAxis.AxisDependency.LEFT);  //y
            set1.V0(activity.getResources().getColor(R.color.tempColor));
            set1.j1(Color.WHITE);
            set1.h1(1f);
            set1.f1(65);
            set1.g1(activity.getResources().getColor(R.color.tempColor));
            set1.d1(Color.rgb(244, 117, 117));
            set1.k1(false);
            set1.W0(false);
            set1.e1(true);
            set1.l1(false);

            LineDataSet set2 = new LineDataSet(yvalues, activity.getResources().getString(R.string.lis_yaxis));
            set2.U0(YAxis.AxisDependency.LEFT);
            set2.V0(activity.getResources().getColor(R.color.colorPrimary));
            set2.h1(1f);
            set2.e1(true);
            set2.f1(65);
            set2.W0(false);
            set2.g1(activity.getResources().getColor(R.color.colorPrimary));

            set2.k1(false);
            set2.d1(Color.rgb(244, 117, 117));
            set2.l1(false);

            LineDataSet set3 = new LineDataSet(zvalues, activity.getResources().getString(R.string.lis_zaxis));
            set3.U0(YAxis.AxisDependency.LEFT);
            set3.V0(activity.getResources().getColor(R.color.shallow_blue));
            set3.h1(1f);
            set3.e1(true);
            set3.f1(65);
            set3.W0(false);
            set3.g1(activity.getResources().getColor(R.color.shallow_blue));

            set3.k1(false);
            set3.d1(Color.rgb(244, 117, 117));
            set3.l1(false);

            // create a data object with the data sets
            h<c.a.a.a.e.b.f> data = new j(set1, set2, set3);
            ((j) data).v(Color.BLACK);
            ((j) data).w(9f);
            ((j) data).u(new c.a.a.a.c.f() {
                @Override
                public String a(float value, Entry entry, int dataSetIndex, c.a.a.a.g.j viewPortHandler) {
                    String format = String.format("%.2f", value);
                    return format;
                }
            });

            // set data
            aChart.setData(data);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aChart.invalidate();
                }
            });
        }

        if (dChart.getData() != null &&
                ((j) dChart.getData()).g() > 0) {
            // Same ordering rule as for aChart: x, y and z at 0, 1 and 2.
            LineDataSet set1 = (LineDataSet) ((j) dChart.getData()).f(0);
            LineDataSet set2 = (LineDataSet) ((j) dChart.getData()).f(1);
            LineDataSet set3 = (LineDataSet) ((j) dChart.getData()).f(2);

            set1.b1(dxvalues);
            set2.b1(dyvalues);
            set3.b1(dzvalues);


            ((j) dChart.getData()).t();
            dChart.u();

        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(dxvalues, activity.getResources().getString(R.string.lis_xaxis));
            set1.U0(YAxis.AxisDependency.LEFT);  //y
            set1.V0(activity.getResources().getColor(R.color.tempColor));
            set1.j1(Color.WHITE);
            set1.h1(1f);
            set1.f1(65);
            set1.g1(activity.getResources().getColor(R.color.tempColor));
            set1.d1(Color.rgb(244, 117, 117));
            set1.k1(false);
            set1.W0(false);
            set1.e1(true);
            set1.l1(false);

            LineDataSet set2 = new LineDataSet(dyvalues, activity.getResources().getString(R.string.lis_yaxis));
            set2.U0(YAxis.AxisDependency.LEFT);
            set2.V0(activity.getResources().getColor(R.color.colorPrimary));
            set2.h1(1f);
            set2.e1(true);
            set2.f1(65);
            set2.W0(false);
            set2.g1(activity.getResources().getColor(R.color.colorPrimary));

            set2.k1(false);
            set2.d1(Color.rgb(244, 117, 117));
            set2.l1(false);

            LineDataSet set3 = new LineDataSet(dzvalues, activity.getResources().getString(R.string.lis_zaxis));
            set3.U0(YAxis.AxisDependency.LEFT);
            set3.V0(activity.getResources().getColor(R.color.shallow_blue));
            set3.h1(1f);
            set3.e1(true);
            set3.f1(65);
            set3.W0(false);
            set3.g1(activity.getResources().getColor(R.color.shallow_blue));

            set3.k1(false);
            set3.d1(Color.rgb(244, 117, 117));
            set3.l1(false);

            // create a data object with the data sets
            h<c.a.a.a.e.b.f> data = new j(set1, set2, set3);
            ((j) data).v(Color.BLACK);
            ((j) data).w(9f);
            ((j) data).u(new c.a.a.a.c.f() {
                @Override
                public String a(float value, Entry entry, int dataSetIndex, c.a.a.a.g.j viewPortHandler) {
                    String format = String.format("%.2f", value);
                    return format;
                }
            });

            // set data
            dChart.setData(data);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dChart.invalidate();
                }
            });
        }

    }
}
