/*
 * Fragment that shows one sensor frame of a connected beacon, pulls that sensor's history records
 * from the device, and exports them. setSensorDevice creates the static list for the chosen frame
 * type. onCreateView builds the views and takes the frame list and action button from the running
 * SensorActivity. The sync and export listeners then call the sync methods, which clear the lists
 * and start a device read with a callback, and the export methods, which sort the shared list on
 * the calling thread and hand the rest to a new worker thread.
 */
package com.melrelix.beaconplus.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.activitys.SensorActivity;
import com.melrelix.beaconplus.model.SensorFrame;
import com.melrelix.beaconplus.sdk.BeaconDevice;
import com.melrelix.beaconplus.sdk.ScanResult;
import com.melrelix.beaconplus.sdk.data.AtmoPressureData;
import com.melrelix.beaconplus.sdk.data.HtSensorData;
import com.melrelix.beaconplus.sdk.data.MagnetometerData;
import com.melrelix.beaconplus.sdk.data.SixAxisData;
import com.melrelix.beaconplus.sdk.data.TempSensorData;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.enums.Version;
import com.melrelix.beaconplus.sdk.util.ConvertUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class SensorFragment extends Fragment {
    TextView syncTextView;
    TextView tabTitleView;
    ProgressDialog progressDialog;
    SimpleDateFormat dateFormat;
    /**
     * The pattern uses underscores and hyphens instead of spaces and colons, so the formatted text
     * has neither.
     */
    private final String dateFormatPattern = "yyyy-MM-dd_HH-mm-ss";

    private View lineView;
    private View chartContainer;
    LineChart chartData1;
    LineChart chartData2;

    SensorActivity sensorActivity;
    ScanResult sensorDevice;
    private BeaconDevice sensorConnection;
    Context context;
    private Version deviceVersion;
    ArrayList<SensorFrame> frameList;

    /**
     * These lists are static, so every SensorFragment instance shares them. Each stays null until
     * setSensorDevice creates it for its frame type; the export methods check for null, the sync
     * methods do not.
     */
    static ArrayList<SixAxisData> sixAxisDataList;

    /**
     * Keyed by timestamp. A LinkedHashMap keeps insertion order, so after the sort in
     * exportSixAxisData its entries follow the sorted list order.
     */
    static LinkedHashMap<Integer, SixAxisData> sixAxisDataMap;

    static ArrayList<MagnetometerData> magnetometerDataList;

    static ArrayList<HtSensorData> htSensorDataList;

    static ArrayList<AtmoPressureData> atmoPressureDataList;

    static ArrayList<TempSensorData> tempSensorDataList;

    /**
     * Per-instance buffers. Each sync method clears the list for its own sensor type before
     * starting a device read.
     */
    List<TempSensorData> pendingTempSensorList = new ArrayList<>();
    List<SixAxisData> pendingSixAxisList = new ArrayList<>();
    ArrayList<MagnetometerData> pendingMagnetometerList = new ArrayList<>();
    List<HtSensorData> pendingHtSensorList = new ArrayList<>();
    List<AtmoPressureData> pendingAtmoPressureList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_sensor, container, false);
        syncTextView = (TextView) view.findViewById(R.id.tv_syn);
        tabTitleView = (TextView) view.findViewById(R.id.tv_tab_title);

        chartData1 = (LineChart) view.findViewById(R.id.chart_data1);
        chartData2 = (LineChart) view.findViewById(R.id.chart_data2);
        chartData1.setNoDataText(getString(R.string.not_sensor_data1));
        chartData2.setNoDataText(getString(R.string.not_sensor_data1));
        // Both charts share the same no-data text and colour.
        chartData1.setNoDataTextColor(m().getColor(R.color.black));
        chartData2.setNoDataTextColor(m().getColor(R.color.black));

        chartContainer = view.findViewById(R.id.rl_chart_data);
        lineView = view.findViewById(R.id.line);
        // The stored context is what the export methods pass to Toast when there is nothing to
        // export.
        context = j();
        dateFormat = new SimpleDateFormat(dateFormatPattern);

        // initData must run first, because initListeners reads sensorActivity, which initData
        // assigns.
        initData();
        initListeners();

        return view;
    }

    /**
     * Only the list matching frameType is replaced with a new empty list; lists of other types
     * keep their contents. The device version read here later picks which temperature history read
     * syncTempSensorData issues. A frame type outside the five listed leaves every list untouched.
     */
    public void setSensorDevice(ScanResult sensorDevice, FrameType frameType) {
        this.sensorDevice = sensorDevice;
        sensorConnection = sensorDevice.device;
        deviceVersion = sensorConnection.deviceInfo.getVersion();
        if (frameType == FrameType.FrameHTSensor) {
            htSensorDataList = new ArrayList<>();
        } else if (frameType == FrameType.FrameTempSensor) {
            tempSensorDataList = new ArrayList<>();
        } else if (frameType == FrameType.FrameSixAxis) {
            sixAxisDataList = new ArrayList<>();
        } else if (frameType == FrameType.FrameMAG) {
            magnetometerDataList = new ArrayList<>();
        } else if (frameType == FrameType.FrameAP) {
            atmoPressureDataList = new ArrayList<>();
        }
    }

    private void initData() {
        // The dialog is shown by each sync method; touches outside it do not dismiss it.
        progressDialog = new ProgressDialog(l());
        progressDialog.setMessage(getString(R.string.syndata));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        sensorActivity = (SensorActivity) SensorActivity.instance;
        // frames is read straight from the activity's field, and showFrameTitle(0) below needs it
        // to hold at least one frame.
        frameList = sensorActivity.frames;
        showFrameTitle(0);
    }

    private void initListeners() {
        // Both listeners get this fragment, so they can reach the fragment's sync and export
        // methods.
        syncTextView.setOnClickListener(new SyncClickListener(this));
        sensorActivity.actionButton.setOnClickListener(new ActionClickListener(this));
    }

    /**
     * i indexes frameList. Only the six-axis frame shows the chart container and divider line; the
     * other four types hide them, and any other type leaves the views as they were.
     */
    public void showFrameTitle(int i) {
        SensorFrame frameType = frameList.get(i);
        switch (frameType.getFrameType()) {
            case FrameHTSensor:
                tabTitleView.setText(getString(R.string.ht_sensor));
                lineView.setVisibility(View.GONE);
                chartContainer.setVisibility(View.GONE);
                break;
            case FrameTempSensor:
                tabTitleView.setText(getString(R.string.t_sensor));
                lineView.setVisibility(View.GONE);
                chartContainer.setVisibility(View.GONE);
                break;
            case FrameSixAxis:
                tabTitleView.setText(getString(R.string.six_axis_sensor)
                        + getString(R.string.motiondetect));
                lineView.setVisibility(View.VISIBLE);
                chartContainer.setVisibility(View.VISIBLE);
                break;
            case FrameMAG:
                tabTitleView.setText(getString(R.string.magnetometer));
                lineView.setVisibility(View.GONE);
                chartContainer.setVisibility(View.GONE);
                break;
            case FrameAP:
                tabTitleView.setText(getString(R.string.atmo_pressure_sensor));
                lineView.setVisibility(View.GONE);
                chartContainer.setVisibility(View.GONE);
                break;
        }
    }

    final void exportHtSensorData() {
        // Each export method has the same shape: a null or empty list shows a toast naming the
        // sensor and returns; otherwise the list is sorted and a new thread runs the export task.
        if (htSensorDataList == null || htSensorDataList.isEmpty()) {
            Toast.makeText(context, String.format(getString(R.string.no_sensor_data), getString(R.string.htsensor)),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The sort reorders the shared static list in place on the calling thread, before the
        // worker thread starts.
        Collections.sort(htSensorDataList, new HtSensorDataComparator(this));
        new Thread(new HtSensorExportTask(this)).start();
    }

    final void exportTempSensorData() {
        if (tempSensorDataList == null || tempSensorDataList.isEmpty()) {
            Toast.makeText(context, String.format(getString(R.string.no_sensor_data), getString(R.string.t_sensor)),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Collections.sort(tempSensorDataList, new TempSensorDataComparator(this));
        new Thread(new TempSensorExportTask(this)).start();
    }

    final void exportSixAxisData() {
        if (sixAxisDataList == null || sixAxisDataList.isEmpty()) {
            Toast.makeText(context, String.format(getString(R.string.no_sensor_data), getString(R.string.six_axis_sensor)),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Collections.sort(sixAxisDataList, new SixAxisDataComparator(this));
        // The map is created once and reused; clearing it drops entries left from an earlier
        // six-axis export.
        if (sixAxisDataMap == null) {
            sixAxisDataMap = new LinkedHashMap<>();
        }
        sixAxisDataMap.clear();

        // records sharing a timestamp are merged into a single entry
        for (SixAxisData dataInfo : sixAxisDataList) {
            // Example: two sorted records both with timestamp 100. The first creates an entry
            // holding its X1/Y1/Z1. The second finds that key and copies its X2/Y2/Z2 into the
            // same entry. A third record with 100 would overwrite those X2/Y2/Z2 values again, and
            // the first record's own X2/Y2/Z2 are never copied.
            int stamp = dataInfo.getTimestamp();
            if (sixAxisDataMap.containsKey(stamp)) {
                SixAxisData info = sixAxisDataMap.get(stamp);
                info.setX2(dataInfo.getX2());
                info.setY2(dataInfo.getY2());
                info.setZ2(dataInfo.getZ2());
            } else {
                // A new object is built instead of storing dataInfo, so the merge writes never
                // change the records in sixAxisDataList.
                SixAxisData info = new SixAxisData();
                info.setX1(dataInfo.getX1());
                info.setY1(dataInfo.getY1());
                info.setZ1(dataInfo.getZ1());
                info.setTimestamp(stamp);
                sixAxisDataMap.put(stamp, info);
            }
        }

        new Thread(new SixAxisExportTask(this)).start();
    }

    final void exportMagnetometerData() {
        if (magnetometerDataList == null || magnetometerDataList.isEmpty()) {
            Toast.makeText(context, String.format(getString(R.string.no_sensor_data), getString(R.string.magnetometer)),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Collections.sort(magnetometerDataList, new MagnetometerDataComparator(this));
        new Thread(new MagnetometerExportTask(this)).start();
    }

    final void exportAtmoPressureData() {
        if (atmoPressureDataList == null || atmoPressureDataList.isEmpty()) {
            Toast.makeText(context, String.format(getString(R.string.no_sensor_data), getString(R.string.atmo_pressure)),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Collections.sort(atmoPressureDataList, new AtmoPressureDataComparator(this));
        new Thread(new AtmoPressureExportTask(this)).start();
    }

    /**
     * Each sync method shows the dialog, empties the shared list and the pending buffer, and
     * captures the start time in milliseconds. It converts that time to whole seconds for
     * ConvertUtils.encodeTime, so 5250 ms becomes 5 s. The callback gets this fragment and the
     * millisecond start time.
     */
    final void syncHtSensorData() {
        progressDialog.show();
        htSensorDataList.clear();
        pendingHtSensorList.clear();
        long beginTime = System.currentTimeMillis();
        // The cast keeps the seconds value in an int, which is what encodeTime is given.
        int beginStamp = (int) (beginTime / 1000);
        sensorConnection.getSensorHandler().readHistory(ConvertUtils.encodeTime(beginStamp), new HtSensorSyncCallback(this, beginTime));
    }

    final void syncTempSensorData() {
        progressDialog.show();
        tempSensorDataList.clear();
        pendingTempSensorList.clear();
        long beginTime = System.currentTimeMillis();
        int beginStamp = (int) (beginTime / 1000);
        // Devices reporting VERSION2_NEW use the dedicated temperature history read. All other
        // versions use the generic readHistory call with the legacy callback.
        if (deviceVersion == Version.VERSION2_NEW) {
            sensorConnection.getSensorHandler().readTempHistory(ConvertUtils.encodeTime(beginStamp), new TempSensorSyncCallback(this, beginTime));
        } else {
            sensorConnection.getSensorHandler().readHistory(ConvertUtils.encodeTime(beginStamp), new LegacyTempSensorSyncCallback(this, beginTime));
        }
    }

    /**
     * Same sequence as the other sync methods, using the six-axis history read and its callback.
     */
    final void syncSixAxisData() {
        progressDialog.show();
        sixAxisDataList.clear();
        pendingSixAxisList.clear();
        long beginTime = System.currentTimeMillis();
        int beginStamp = (int) (beginTime / 1000);
        sensorConnection.getSensorHandler().readSixAxisHistory(ConvertUtils.encodeTime(beginStamp), new SixAxisSyncCallback(this, beginTime));
    }

    /**
     * Same sequence, using the magnetometer history read and its callback.
     */
    final void syncMagnetometerData() {
        progressDialog.show();
        magnetometerDataList.clear();
        pendingMagnetometerList.clear();
        long beginTime = System.currentTimeMillis();
        int beginStamp = (int) (beginTime / 1000);
        sensorConnection.getSensorHandler().readMagHistory(ConvertUtils.encodeTime(beginStamp), new MagnetometerSyncCallback(this, beginTime));
    }

    /**
     * Same sequence, using the atmospheric pressure history read and its callback.
     */
    final void syncAtmoPressureData() {
        progressDialog.show();
        atmoPressureDataList.clear();
        pendingAtmoPressureList.clear();
        long beginTime = System.currentTimeMillis();
        int beginStamp = (int) (beginTime / 1000);
        sensorConnection.getSensorHandler().readAtmoPressureHistory(ConvertUtils.encodeTime(beginStamp), new AtmoPressureSyncCallback(this, beginTime));
    }
}
