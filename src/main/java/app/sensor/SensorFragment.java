/*
 * Shows one sensor type's history and exports it for a connected beacon. A tap on the sync text
 * reads the sensor type of the activity's current tab. Each read clears that type's static
 * all-data list and the chart point list, then hands a callback to the sensor handler. The
 * callback fills both lists and posts a chart updater to the UI thread. The export button writes
 * the matching all-data list to a CSV file on a worker thread. Older Android writes a direct file;
 * newer Android uses the Downloads collection. setDevice must run first, because it supplies the
 * device, frame type, connection handler and the type's data list.
 */
package app.sensor;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.beacon.model.FrameInfo;

import com.github.mikephil.charting.charts.LineChart;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.activitys.SensorActivity;
import com.melrelix.beaconplus.sdk.MTConnectionHandler;
import com.melrelix.beaconplus.sdk.MTPeripheral;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.enums.Version;
import com.melrelix.beaconplus.sdk.model.SensorAPModel;
import com.melrelix.beaconplus.sdk.model.SensorHTModel;
import com.melrelix.beaconplus.sdk.model.SensorMAGModel;
import com.melrelix.beaconplus.sdk.model.SensorSixAxisModel;
import com.melrelix.beaconplus.sdk.model.SensorTempModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SensorFragment extends Fragment {
    TextView syncText;
    TextView titleText;
    /**
     * The chart that every chart updater draws on.
     */
    LineChart chart1;
    /**
     * Used only by the six-axis updater. updateTitle shows the chart container only for
     * FrameSixAxis.
     */
    LineChart chart2;

    private View chartContainer;
    private View lineView;

    /**
     * The activity's tab list, indexed by its currentPage to decide which sensor a sync or export
     * tap handles.
     */
    private ArrayList<FrameInfo> sensorItems;
    private MTPeripheral device;
    /**
     * Set by setDevice and read by initDialog and updateTitle to choose the title and which views
     * are shown.
     */
    private FrameType frameType;
    /**
     * Chooses between the two temperature read paths in readTempHistory.
     */
    private Version version;
    private SensorActivity sensorActivity;
    private MTConnectionHandler connectionHandler;

    /**
     * Shown at the start of every read and dismissed when that read's result stream ends.
     */
    ProgressDialog progressDialog;

    /**
     * Formats the current time as the CSV file name in every export.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Set in onCreateView and used for toasts and the content resolver.
     */
    Context context;

    /**
     * Static, so it is shared by every instance of this fragment. setDevice creates it for its
     * type, each read clears it, callbacks append every record, and an export copies it.
     */
    static ArrayList<SensorTempModel> allTempData;
    /**
     * Holds only readings from the last 24 hours, plus the two pads the chart updater appends.
     */
    List<SensorTempModel> tempPoints = new ArrayList<>();

    static ArrayList<SensorSixAxisModel> allSixAxisData;
    List<SensorSixAxisModel> sixAxisPoints = new ArrayList<>();
    /**
     * Static map reused by each six-axis export; it is cleared and refilled before every use.
     */
    private static LinkedHashMap<Integer, SensorSixAxisModel> sixAxisByDate;

    static ArrayList<SensorMAGModel> allMagData;
    ArrayList<SensorMAGModel> magPoints = new ArrayList<>();

    static ArrayList<SensorHTModel> allHtData;
    List<SensorHTModel> htPoints = new ArrayList<>();

    static ArrayList<SensorAPModel> allApData;
    List<SensorAPModel> apPoints = new ArrayList<>();


    /**
     * Finds the views and sets the context before initDialog and bindClickListeners run, since
     * both use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sensor, container, false);
        syncText = view.findViewById(R.id.tv_syn);
        titleText = view.findViewById(R.id.tv_tab_title);

        chart1 = view.findViewById(R.id.chart_data1);
        chart2 = view.findViewById(R.id.chart_data2);

        chart1.setNoDataText(getString(R.string.not_sensor_data1));
        chart2.setNoDataText(getString(R.string.not_sensor_data1));
        chart1.setNoDataTextColor(getResources().getColor(R.color.black));
        chart2.setNoDataTextColor(getResources().getColor(R.color.black));


        chartContainer = view.findViewById(R.id.rl_chart_data);
        lineView = view.findViewById(R.id.line);

        context = getContext();
        // On the older-Android path the formatted time also becomes part of a file path, so the
        // pattern avoids characters not allowed in file names.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        initDialog();
        bindClickListeners();

        return view;
    }

    /**
     * Builds the spinner dialog that blocks touches outside it during a read, and takes the tab
     * list from the activity.
     */
    private void initDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.syndata));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        // Relies on the static currentActivity being a SensorActivity. The cast throws if it is
        // any other type.
        sensorActivity = (SensorActivity) SensorActivity.currentActivity;
        sensorItems = sensorActivity.tabItems;
        // frameType is read here, so setDevice has to run before the view is created. A null
        // frameType would make the switch in updateTitle throw.
        if (frameType != FrameType.FramePIRSensor && frameType != FrameType.FrameVibration) {
            updateTitle();
        }
    }

    /**
     * Both listeners dispatch on the frame type of the activity's current tab, not on this
     * fragment's frameType. Types without a case do nothing.
     */
    private void bindClickListeners() {
        syncText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentTab = sensorActivity.currentPage;
                FrameInfo currentInfo = sensorItems.get(currentTab);
                FrameType frameType = currentInfo.getFrameType();
                switch (frameType) {
                    case FrameHTSensor:
                        readHtHistory();
                        break;
                    case FrameTempSensor:
                        readTempHistory();
                        break;
                    case FrameSixAxis:
                        readSixAxisHistory();
                        break;
                    case FrameMAG:
                        readMagHistory();
                        break;
                    case FrameAP:
                        readApHistory();
                        break;
                    default:
                        break;
                }
            }
        });

        // exportDataView belongs to the activity, and setOnClickListener replaces any earlier
        // listener. The listener from the fragment whose view was created last therefore handles
        // exports, using that fragment's device for the file path.
        sensorActivity.exportDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentTab = sensorActivity.currentPage;
                FrameInfo currentInfo = sensorItems.get(currentTab);
                FrameType frameType = currentInfo.getFrameType();
                switch (frameType) {
                    case FrameHTSensor:
                        exportHtCsv();
                        break;
                    case FrameTempSensor:
                        exportTempCsv();
                        break;
                    case FrameSixAxis:
                        exportSixAxisCsv();
                        break;
                    case FrameMAG:
                        exportMagCsv();
                        break;
                    case FrameAP:
                        exportApCsv();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Starts a temperature history read, and the callback collects the results.
     */
    private void readTempHistory() {
        progressDialog.show();
        // Clearing before the read keeps old results from mixing with new ones. The list must
        // exist, so setDevice must have been called with FrameTempSensor.
        allTempData.clear();
        tempPoints.clear();
        // The millisecond start time goes to the callback, so the 24-hour filter and the chart
        // window use the same moment the device was asked about.
        long startTime = System.currentTimeMillis();
        int currentTimeS = (int) (startTime / 1000);
        // VERSION2_NEW devices use the dedicated temperature read and TempHistoryCallback. All
        // others use readSensorHistory with LegacyTempHistoryCallback.
        if (version == Version.VERSION2_NEW) {
            connectionHandler.getMtSensorHandler().readTempSensorHistory(Tools.intToBytes(currentTimeS), new TempHistoryCallback(this, startTime));
        } else {
            connectionHandler.getMtSensorHandler().readSensorHistory(Tools.intToBytes(currentTimeS), new LegacyTempHistoryCallback(this, startTime));
        }
    }

    /**
     * Starts a six-axis history read after clearing both six-axis lists. SixAxisHistoryCallback
     * collects the results.
     */
    private void readSixAxisHistory() {
        progressDialog.show();
        allSixAxisData.clear();
        sixAxisPoints.clear();
        long startTime = System.currentTimeMillis();
        int currentTimeS = (int) (startTime / 1000);
        connectionHandler.getMtSensorHandler().readLSMHistory(Tools.intToBytes(currentTimeS), new SixAxisHistoryCallback(this, startTime));
    }

    /**
     * Starts a magnetometer history read after clearing allMagData and magPoints.
     * MagHistoryCallback collects the results.
     */
    private void readMagHistory() {
        progressDialog.show();
        allMagData.clear();
        magPoints.clear();
        long startTime = System.currentTimeMillis();
        int currentTimeS = (int) (startTime / 1000);
        connectionHandler.getMtSensorHandler().readLISHistory(Tools.intToBytes(currentTimeS), new MagHistoryCallback(this, startTime));
    }

    /**
     * Uses the same readSensorHistory call as the legacy temperature path, but with
     * HtHistoryCallback, which parses each record as temperature and humidity.
     */
    private void readHtHistory() {
        progressDialog.show();
        allHtData.clear();
        htPoints.clear();
        long startTime = System.currentTimeMillis();
        int currentTimeS = (int) (startTime / 1000);
        connectionHandler.getMtSensorHandler().readSensorHistory(Tools.intToBytes(currentTimeS), new HtHistoryCallback(this, startTime));
    }

    /**
     * Starts a pressure history read after clearing allApData and apPoints. ApHistoryCallback
     * collects the results.
     */
    private void readApHistory() {
        progressDialog.show();
        allApData.clear();
        apPoints.clear();
        long startTime = System.currentTimeMillis();
        int currentTimeS = (int) (startTime / 1000);
        connectionHandler.getMtSensorHandler().readDPSHistory(Tools.intToBytes(currentTimeS), new ApHistoryCallback(this, startTime));
    }

    /**
     * Writes the six-axis history as CSV, with accelerometer and gyroscope values for the same
     * timestamp merged into one row.
     */
    private void exportSixAxisCsv() {
        if (allSixAxisData != null && !allSixAxisData.isEmpty()) {
            if (sixAxisByDate == null) {
                sixAxisByDate = new LinkedHashMap<>();
            }
            sixAxisByDate.clear();
            // Merge accelerometer and gyroscope records that share a timestamp into one row
            for (SensorSixAxisModel data : allSixAxisData) {
                int date = data.getDate();
                // The first record for a date supplies the A values and the date, and a later
                // record with that date overwrites only the D values. Example: (10, A1), (10, D1),
                // (11, A2) gives two rows, the first with A1 and D1 and the second with A2 only.
                // LinkedHashMap keeps the dates in first-seen order.
                if (sixAxisByDate.containsKey(date)) {
                    SensorSixAxisModel sensorSixAxisModel = sixAxisByDate.get(date);
                    sensorSixAxisModel.setD_XAxis(data.getD_XAxis());
                    sensorSixAxisModel.setD_YAxis(data.getD_YAxis());
                    sensorSixAxisModel.setD_ZAxis(data.getD_ZAxis());
                } else {
                    SensorSixAxisModel sensorSixAxisModel = new SensorSixAxisModel();
                    sensorSixAxisModel.setA_XAxis(data.getA_XAxis());
                    sensorSixAxisModel.setA_YAxis(data.getA_YAxis());
                    sensorSixAxisModel.setA_ZAxis(data.getA_ZAxis());
                    sensorSixAxisModel.setDate(date);
                    sixAxisByDate.put(date, sensorSixAxisModel);
                }
            }

            // The thread writes its own copy, so another export that clears and refills the map
            // cannot change the rows under it.
            final LinkedHashMap<Integer, SensorSixAxisModel> rowsByDate = new LinkedHashMap<>(sixAxisByDate);
            // The file work runs off the UI thread, and results return through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String filePath = "";
                        OutputStreamWriter osw = null;
                        // Up to Android 10 (API 29) the file is written directly into an app
                        // folder under external storage. Later versions insert it into the
                        // Downloads collection through MediaStore.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                // One folder per device, named by the MAC string that getMac
                                // returns.
                                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BeaconPlus/SensorData_SixAxis/" + device.mMTFrameHandler.getMac() + "/";
                                File file = new File(filePath);
                                if (!file.exists()) {
                                    // The result of mkdirs is not checked, so a folder that cannot
                                    // be made surfaces as a FileNotFoundException on the next
                                    // open.
                                    file.mkdirs();
                                }
                                filePath = filePath + dateFormat.format(new Date(System.currentTimeMillis())).toString() + ".csv";

                                File wf = new File(filePath);
                                osw = new OutputStreamWriter(new FileOutputStream(wf));
                            } else {
                                // The thrown IOException goes to the catch below, so the user sees
                                // the write-failed toast.
                                throw new IOException("External storage is not mounted");
                            }
                        } else {
                            // On this path filePath stays empty. It is only used by the media-scan
                            // broadcast, which runs only on the older branch.
                            ContentValues values = new ContentValues();
                            String fileName = dateFormat.format(new Date(System.currentTimeMillis())).toString() + ".csv";
                            String path = Environment.DIRECTORY_DOWNLOADS + "/BeaconPlus/SensorData_SixAxis/" + device.mMTFrameHandler.getMac();
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
                            ContentResolver contentResolver = context.getContentResolver();
                            Uri uri =
                                    contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                            // Writing goes through the stream the resolver opens for the new
                            // Downloads entry.
                            OutputStream os = contentResolver.openOutputStream(uri);
                            osw = new OutputStreamWriter(os);
                        }
                        osw.write("Num, A_XAxis (gee), A_YAxis (gee), A_ZAxis (gee)," +
                                "D_XAxis (rad/s), D_YAxis (rad/s), D_ZAxis (rad/s), Time\n");

                        // Rows are numbered from 1 in the map's date order.
                        int i = 1;
                        Set<Integer> times = rowsByDate.keySet();
                        Iterator<Integer> iterator = times.iterator();
                        while (iterator.hasNext()) {
                            int time = iterator.next();
                            // Each row's text comes from the model's toString. Only the number and
                            // a comma-space are added in front of it.
                            osw.write(i + ", " + rowsByDate.get(time).toString());
                            i++;
                        }

                        osw.flush();
                        osw.close();

                        final String filePath2 = filePath;

                        // Toasts and broadcasts need the UI thread, so the finish step is posted
                        // back to it.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Only a direct file needs a media-scan broadcast to become
                                // visible. MediaStore entries are already indexed.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(new File(filePath2)));
                                    getActivity().sendBroadcast(intent);
                                }

                                Toast.makeText(context, String.format(getString(R.string.export_complete),
                                        getString(R.string.six_axis_sensor)), Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (FileNotFoundException e) {
                        // Failures are logged, and the user gets the write-failed toast.
                        e.printStackTrace();
                        // FileNotFoundException is a subclass of IOException, so it has to be
                        // caught first to get this separate log line.
                        Log.e("dev", "FileNotFoundException: " + e.getLocalizedMessage());
                        showExportFailed();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("dev", "IOException: " + e.getLocalizedMessage());
                        showExportFailed();
                    }

                }
            }).start();

        } else {
            // Also reached when setDevice never created the list for this type.
            Toast.makeText(context, String.format(getString(R.string.no_sensor_data),
                    getString(R.string.six_axis_sensor)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes every temperature record from the last read as CSV on a worker thread.
     */
    private void exportTempCsv() {
        if (allTempData != null && !allTempData.isEmpty()) {
            // The thread writes a copy, so a read started meanwhile cannot clear the list under it.
            final ArrayList<SensorTempModel> rows = new ArrayList<>(allTempData);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String filePath = "";
                        OutputStreamWriter osw = null;
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BeaconPlus/SensorData_Temp/" + device.mMTFrameHandler.getMac() + "/";
                                File file = new File(filePath);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                filePath = filePath + dateFormat.format(new Date(System.currentTimeMillis())).toString() + ".csv";

                                File wf = new File(filePath);
                                // FileOutputStream truncates a file of the same name if one
                                // exists.
                                osw = new OutputStreamWriter(new FileOutputStream(wf));
                            } else {
                                throw new IOException("External storage is not mounted");
                            }
                        } else {
                            ContentValues values = new ContentValues();
                            String fileName = dateFormat.format(new Date(System.currentTimeMillis())).toString() + ".csv";
                            String path = Environment.DIRECTORY_DOWNLOADS + "/BeaconPlus/SensorData_Temp/" + device.mMTFrameHandler.getMac();
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
                            ContentResolver contentResolver = context.getContentResolver();
                            Uri uri =
                                    contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                            OutputStream os = contentResolver.openOutputStream(uri);
                            osw = new OutputStreamWriter(os);
                        }
                        osw.write("Num, Temperature(℃), Time\n");

                        for (int i = 0; i < rows.size(); i++) {
                            // i + 1 is added as numbers before the string joins, so index 0 writes
                            // "1," and then the model's text.
                            osw.write(i + 1 + "," + rows.get(i).toString());
                        }
                        osw.flush();
                        osw.close();

                        final String filePath2 = filePath;
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(new File(filePath2)));
                                    getActivity().sendBroadcast(intent);
                                }

                                Toast.makeText(context, String.format(getString(R.string.export_complete),
                                        getString(R.string.t_sensor)), Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (FileNotFoundException e) {
                        // Failures are printed, and the user gets the write-failed toast.
                        e.printStackTrace();
                        // Caught before IOException because it is the subclass. Both paths show
                        // the same toast.
                        showExportFailed();

                    } catch (IOException e) {
                        e.printStackTrace();
                        showExportFailed();
                    }

                }
            }).start();

        } else {
            // Also reached when setDevice never created the list for this type.
            Toast.makeText(context, String.format(getString(R.string.no_sensor_data),
                    getString(R.string.t_sensor)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes every magnetometer record from the last read as CSV, one numbered row per record.
     */
    private void exportMagCsv() {
        if (allMagData != null && !allMagData.isEmpty()) {
            // The thread writes a copy, so a read started meanwhile cannot clear the list under it.
            final ArrayList<SensorMAGModel> rows = new ArrayList<>(allMagData);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String filePath = "";
                        OutputStreamWriter osw = null;
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BeaconPlus/SensorData_MAG/" + device.mMTFrameHandler.getMac() + "/";
                                File file = new File(filePath);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                filePath = filePath + dateFormat.format(new Date(System.currentTimeMillis())).toString() + ".csv";

                                File wf = new File(filePath);
                                osw = new OutputStreamWriter(new FileOutputStream(wf));
                            } else {
                                throw new IOException("External storage is not mounted");
                            }
                        } else {
                            ContentValues values = new ContentValues();
                            String fileName = dateFormat.format(new Date(System.currentTimeMillis())).toString() + ".csv";
                            String path = Environment.DIRECTORY_DOWNLOADS + "/BeaconPlus/SensorData_MAG/" + device.mMTFrameHandler.getMac();
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
                            ContentResolver contentResolver = context.getContentResolver();
                            Uri uri =
                                    contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                            OutputStream os = contentResolver.openOutputStream(uri);
                            osw = new OutputStreamWriter(os);
                        }

                        osw.write("Num, XAxis (mG), YAxis (mG), ZAxis (mG), Time\n");
                        for (int i = 0; i < rows.size(); i++) {
                            // This export puts a comma and a space after the number, so index 0
                            // writes "1, ".
                            osw.write(i + 1 + ", " + rows.get(i).toString());
                        }
                        osw.flush();
                        osw.close();

                        final String filePath2 = filePath;
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(new File(filePath2)));
                                    getActivity().sendBroadcast(intent);
                                }

                                // Reached only after close has flushed everything without an
                                // exception.
                                Toast.makeText(context, String.format(getString(R.string.export_complete),
                                        getString(R.string.magnetometer)), Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (FileNotFoundException e) {
                        // Failures are printed, and the user gets the write-failed toast.
                        e.printStackTrace();
                        showExportFailed();

                    } catch (IOException e) {
                        e.printStackTrace();
                        showExportFailed();
                    }

                }
            }).start();

        } else {
            Toast.makeText(context, String.format(getString(R.string.no_sensor_data),
                    getString(R.string.magnetometer)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes every temperature-and-humidity record from the last read as CSV.
     */
    private void exportHtCsv() {
        if (allHtData != null && !allHtData.isEmpty()) {
            // The thread writes a copy, so a read started meanwhile cannot clear the list under it.
            final ArrayList<SensorHTModel> rows = new ArrayList<>(allHtData);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String filePath = "";
                        OutputStreamWriter osw = null;
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BeaconPlus/SensorData_ht/" + device.mMTFrameHandler.getMac() + "/";
                                File file = new File(filePath);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                filePath = filePath + dateFormat.format(new Date(System.currentTimeMillis())).toString() + ".csv";

                                File wf = new File(filePath);
                                osw = new OutputStreamWriter(new FileOutputStream(wf));
                            } else {
                                throw new IOException("External storage is not mounted");
                            }
                        } else {
                            ContentValues values = new ContentValues();
                            String fileName = dateFormat.format(new Date(System.currentTimeMillis())).toString() + ".csv";
                            String path = Environment.DIRECTORY_DOWNLOADS + "/BeaconPlus/SensorData_ht/" + device.mMTFrameHandler.getMac();
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
                            ContentResolver contentResolver = context.getContentResolver();
                            Uri uri =
                                    contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                            OutputStream os = contentResolver.openOutputStream(uri);
                            osw = new OutputStreamWriter(os);
                        }

                        osw.write("Num, Temperature(℃), Humidity(%), Time\n");
                        for (int i = 0; i < rows.size(); i++) {
                            // Row numbers start at 1; index 0 writes "1," followed by the model's
                            // text.
                            osw.write(i + 1 + "," + rows.get(i).toString());
                        }
                        osw.flush();
                        osw.close();

                        final String filePath2 = filePath;
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(new File(filePath2)));
                                    getActivity().sendBroadcast(intent);
                                }

                                // The success toast names the sensor type through the htsensor
                                // string.
                                Toast.makeText(context, String.format(getString(R.string.export_complete),
                                        getString(R.string.htsensor)), Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (FileNotFoundException e) {
                        // Failures are printed, and the user gets the write-failed toast.
                        e.printStackTrace();
                        showExportFailed();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showExportFailed();
                    }

                }
            }).start();

        } else {
            Toast.makeText(context, String.format(getString(R.string.no_sensor_data),
                    getString(R.string.htsensor)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes every pressure record from the last read as CSV.
     */
    private void exportApCsv() {
        if (allApData != null && !allApData.isEmpty()) {
            // The thread writes a copy, so a read started meanwhile cannot clear the list under it.
            final ArrayList<SensorAPModel> rows = new ArrayList<>(allApData);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String filePath = "";
                        OutputStreamWriter osw = null;
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BeaconPlus/SensorData_AP/" + device.mMTFrameHandler.getMac() + "/";
                                File file = new File(filePath);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                filePath = filePath + dateFormat.format(new Date(System.currentTimeMillis())).toString() + ".csv";

                                File wf = new File(filePath);
                                osw = new OutputStreamWriter(new FileOutputStream(wf));
                            } else {
                                throw new IOException("External storage is not mounted");
                            }
                        } else {
                            ContentValues values = new ContentValues();
                            String fileName = dateFormat.format(new Date(System.currentTimeMillis())).toString() + ".csv";
                            String path = Environment.DIRECTORY_DOWNLOADS + "/BeaconPlus/SensorData_AP/" + device.mMTFrameHandler.getMac();
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
                            ContentResolver contentResolver = context.getContentResolver();
                            Uri uri =
                                    contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                            OutputStream os = contentResolver.openOutputStream(uri);
                            osw = new OutputStreamWriter(os);
                        }

                        osw.write("Num, Pressure (hPa), Time\n");
                        for (int i = 0; i < rows.size(); i++) {
                            // Row numbers start at 1; index 0 writes "1," followed by the model's
                            // text.
                            osw.write(i + 1 + "," + rows.get(i).toString());
                        }
                        osw.flush();

                        osw.close();

                        final String filePath2 = filePath;
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(new File(filePath2)));
                                    getActivity().sendBroadcast(intent);
                                }

                                // The success toast names the sensor type through the
                                // atmo_pressure string.
                                Toast.makeText(context, String.format(getString(R.string.export_complete),
                                        getString(R.string.atmo_pressure)), Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (FileNotFoundException e) {
                        // Failures are printed, and the user gets the write-failed toast.
                        e.printStackTrace();
                        showExportFailed();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showExportFailed();
                    }

                }
            }).start();

        } else {
            Toast.makeText(context, String.format(getString(R.string.no_sensor_data),
                    getString(R.string.atmo_pressure)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the write-failed toast for an export whose file could not be opened or written.
     */
    private void showExportFailed() {
        // Export threads call this, so the toast is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, getString(R.string.writefail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Must run before the view is created and before any read or export. It keeps the device,
     * takes its connection handler and version, and creates the static list for this type.
     */
    public void setDevice(MTPeripheral device, FrameType type) {
        this.device = device;
        this.frameType = type;
        connectionHandler = device.mMTConnectionHandler;
        // The version stored here decides the temperature read path in readTempHistory.
        version = connectionHandler.mTConnectionFeature.getVersion();
        // Only the list for the given type is replaced, which discards data kept by an earlier
        // fragment of that type. The other types' lists are left as they were.
        if (type == FrameType.FrameHTSensor) {
            allHtData = new ArrayList<>();
            LogUtils.e("SensorFragment FrameHTSensor");
        } else if (type == FrameType.FrameTempSensor) {
            allTempData = new ArrayList<>();
            LogUtils.e("SensorFragment FrameTempSensor");
        } else if (type == FrameType.FrameSixAxis) {
            allSixAxisData = new ArrayList<>();
            LogUtils.e("SensorFragment FrameSixAxis");
        } else if (type == FrameType.FrameMAG) {
            allMagData = new ArrayList<>();
            LogUtils.e("SensorFragment FrameMAG");
        } else if (type == FrameType.FrameAP) {
            allApData = new ArrayList<>();
            LogUtils.e("SensorFragment FrameAP");
        } else if (type == FrameType.FramePIRSensor) {
            LogUtils.e("SensorFragment FramePIRSensor");
        } else if (type == FrameType.FrameVibration) {
            LogUtils.e("SensorFragment FrameVibration");
        }
    }

    /**
     * Sets the tab title and hides the second chart's container for every type except six-axis.
     * Other types leave the views unchanged.
     */
    public void updateTitle() {
        switch (frameType) {
            case FrameHTSensor:
                titleText.setText(getString(R.string.ht_sensor));
                lineView.setVisibility(View.GONE);
                chartContainer.setVisibility(View.GONE);
                break;
            case FrameTempSensor:
                titleText.setText(getString(R.string.t_sensor));
                lineView.setVisibility(View.GONE);
                chartContainer.setVisibility(View.GONE);
                break;
            case FrameSixAxis:
                // The six-axis title joins two strings with nothing between them.
                titleText.setText(getString(R.string.six_axis_sensor) + getString(R.string.motiondetect));
                lineView.setVisibility(View.VISIBLE);
                chartContainer.setVisibility(View.VISIBLE);
                break;
            case FrameMAG:
                titleText.setText(getString(R.string.magnetometer));
                lineView.setVisibility(View.GONE);
                chartContainer.setVisibility(View.GONE);
                break;
            case FrameAP:
                titleText.setText(getString(R.string.atmo_pressure_sensor));
                lineView.setVisibility(View.GONE);
                chartContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
