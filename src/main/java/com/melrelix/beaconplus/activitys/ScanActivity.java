/*
 * Drives a scan screen that lists peripherals reported by MTCentralManager and lets the user
 * filter them by a text keyword and a minimum signal level. onCreate wires the views, the
 * Bluetooth state listener and the adapter listeners, then asks for permissions. Once they are
 * granted, onRequestPermissionsResult starts the manager's service and the first scan. While
 * scanning, the listener set in onResume replaces the peripherals field, and refreshRunnable
 * copies it into DeviceAdapter once a second on the main-thread handler, which also holds the
 * ten-minute auto-stop. Opening the filter panel stops the scan, and closing it pushes the filter
 * values into the adapter and scans again. Tapping a row stops scanning and opens DetailActivity,
 * whose result code decides whether this screen finishes or rescans.
 */
package com.melrelix.beaconplus.activitys;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.ui.adapter.DeviceAdapter;
import app.core.ui.util.AppSettings;

import com.google.android.material.appbar.AppBarLayout;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.MTCentralManager;
import com.melrelix.beaconplus.sdk.MTPeripheral;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.enums.BluetoothState;
import com.melrelix.beaconplus.sdk.interfaces.MTCentralManagerListener;
import com.melrelix.beaconplus.sdk.interfaces.OnBluetoothStateChangedListener;

import java.util.ArrayList;
import java.util.List;

public class ScanActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shows the devices label followed by the count that the adapter reports through its count
     * listener, starting at (0).
     */
    TextView deviceCountText;

    TextView aboutText;

    RecyclerView deviceList;

    //下拉刷新控件
    private SwipeRefreshLayout refreshLayout;
    //遮罩背景
    RelativeLayout filterMask;

    TextView filterConditionText;

    ImageView clearFilterButton;

    LinearLayout filterToggle;

    ImageView clearTextButton;

    EditText filterEdit;

    TextView rssiFilterText;

    SeekBar rssiSeekBar;

    LinearLayout filterContent;

    ImageButton scanButton;

    ImageView arrowImage;

    TextView filterLabel;
    /**
     * Rotation animation loaded in initViews and targeted at the scan button; startScan starts it,
     * and stopScan and onDestroy cancel it.
     */
    private Animator scanAnimator;
    /**
     * Tracks whether the filter panel is expanded, so the toggle knows whether to open or close
     * it.
     */
    private boolean filterOpen;

    //创建对象
    private MTCentralManager centralManager;
    /**
     * Main-looper handler shared by the refresh loop, the auto-stop timer and the 200 ms UI
     * delays; onDestroy removes all of its pending callbacks in one call.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced as a whole by each onScanedPeripheral callback and read only by refreshRunnable, so
     * the adapter sees data at most about one second old.
     */
    private List<MTPeripheral> peripherals = new ArrayList<>();
    //创建基于RecyclerView的适配器
    private DeviceAdapter deviceAdapter;

    /**
     * Seek bar progress from 0 to 70. The threshold in dBm is -progress - 30, so 0 means -30 dBm
     * and 70 means -100 dBm, which the summary text treats as no signal condition.
     */
    private int rssiProgress;
    /**
     * Current filter text, where the empty string means no keyword; initViews sets it to empty
     * before any listener reads it.
     */
    private String filterKeyword;
    //开启服务
    private boolean serviceStarted;

    /**
     * True between startScan and stopScan; toggleScan reads it to decide which of the two to call.
     */
    private boolean scanning;
    private ProgressDialog progressDialog;
    /**
     * Request code passed when opening DetailActivity; onActivityResult acts on the result code
     * alone for it.
     */
    private int detailRequestCode = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        // initViews must run first, because it creates deviceAdapter and finds every view that
        // setupAdapterListeners uses.
        initViews();
        // Creates centralManager, which both onResume and the permission callback need.
        initBluetoothListener();
        // When the system says a rationale is due, only the explanatory dialog is shown and no
        // request is made here. Otherwise the request goes out, and its answer arrives in
        // onRequestPermissionsResult with code 2.
        if (shouldShowPermissionRationale()) {
            showPermissionRationale();
        } else {
            requestScanPermissions();
        }
        setupAdapterListeners();
        initProgressDialog();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            promptEnableGps();
        }
    }

    /**
     * Checks only the GPS provider; when it is off, the dialog's OK button opens the system
     * location settings screen.
     */
    private void promptEnableGps() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.gpspremissiontip));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onDestroy() {   //关闭服务
        super.onDestroy();
        // stopService runs only when startService reported success in the permission callback.
        if (serviceStarted) {
            centralManager.stopService();
        }
        // A scan still running leaves no list refresh, stop timer or button animation behind.
        handler.removeCallbacksAndMessages(null);
        scanAnimator.cancel();
        progressDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("PermissionsResult", "onRequestPermissionsResult");
        switch (requestCode) {
            // Code 2 is the one requestScanPermissions uses; any other request code falls through
            // with no action.
            case 2: {
                boolean allGranted = true;
                int denied = 0;
                // Stops at the first entry that is not granted and keeps its index, so the message
                // can match the permission at the same position.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        denied = i;
                        break;
                    }
                }
                if (allGranted) {
                    // On the grant path the service result is kept for onDestroy, Bluetooth
                    // broadcasts are registered and a scan starts right away.
                    serviceStarted = centralManager.startService();
                    centralManager.registerBleChangeBroadcast();
                    startScan();
                } else {
                    if (permissions.length > 0) {
                        // The message explains the first permission that was denied.
                        String permission = permissions[denied];
                        String message;
                        // Both Bluetooth permissions share one tip and both location permissions
                        // share another. For example, a denied ACCESS_FINE_LOCATION at index 3 on
                        // API 31 or later shows the location tip.
                        if (permission.equals(Manifest.permission.BLUETOOTH_SCAN)
                                || permission.equals(Manifest.permission.BLUETOOTH_CONNECT)) {
                            message = getString(R.string.blepremissiontip);
                        } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                                || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            message = getString(R.string.locationpremissiontip);
                        } else {
                            message = "";
                        }
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置监听器
        centralManager.setMTCentralManagerListener(new MTCentralManagerListener() {

            @Override
            public void onScanedPeripheral(final List<MTPeripheral> latestPeripherals) {
                peripherals = latestPeripherals;
            }
        });
    }

    /**
     * This reposts itself every 1000 ms and pushes the latest peripheral list to the adapter on
     * the main thread. Only stopScan, startScan or onDestroy remove it.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            deviceAdapter.updatePeripherals(peripherals);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * startScan posts this with a 600000 ms delay (10 × 60 × 1000), so a scan left running ends
     * after ten minutes; each new startScan resets that deadline.
     */
    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    public void openAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Collapses the filter panel and restores the dark label, icon and summary colors and the
     * 0-degree arrow, then hands rssiProgress and filterKeyword to the adapter and applies both in
     * one pass.
     */
    private void closeFilterPanel() {
        filterContent.setVisibility(View.GONE);
        filterEdit.setFocusable(false);
        filterEdit.setFocusableInTouchMode(false);
        filterEdit.clearFocus();
        hideKeyboard();
        ObjectAnimator.ofFloat(arrowImage, "rotation", 90, 0).setDuration(50).start();
        filterLabel.setTextColor(getResources().getColor(R.color.black));
        clearFilterButton.setImageResource(R.drawable.ic_clear_black_24dp);
        filterConditionText.setTextColor(getResources().getColor(R.color.black));
        filterOpen = false;
        deviceList.setFocusable(true);
        filterMask.setVisibility(View.GONE);
        // Filters reach the adapter only here and in the clear button, so edits made while the
        // panel is open leave the list untouched until it closes.
        deviceAdapter.setRssiFilter(rssiProgress);
        deviceAdapter.setKeywordFilter(filterKeyword);
        deviceAdapter.applyFilter();
        // Scanning always restarts on close, even if it was stopped before the panel opened, and
        // startScan empties the current list first.
        startScan();
        // The scan button, hidden when the panel opened, comes back after 200 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanButton.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    // Reports whether every required permission is granted; if not, callers go through the permission request
    private boolean hasLocationPermissions() {
        // From API 31 (S) the two Bluetooth runtime permissions join the two location ones. The
        // same set is built in shouldShowPermissionRationale, requestScanPermissions and
        // showPermissionRationale, and all four must stay equal so that checking, explaining and
        // requesting cover the same permissions.
        String[] required;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            required = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            required = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
        // Returns false at the first permission that is not granted, so one missing entry is
        // enough to send toggleScan or onRefresh into a new request.
        for (String permission : required) {
            ContextCompat.checkSelfPermission(this, permission);
            if (ContextCompat.checkSelfPermission(this,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true as soon as any permission in the version-dependent set calls for a rationale,
     * which makes onCreate show the dialog instead of requesting.
     */
    private boolean shouldShowPermissionRationale() {
        String[] required;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            required = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            required = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
        for (String permission : required) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    permission)) {
                return true;
            }
        }
        return false;
    }

    private void requestScanPermissions() {
        String[] required;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            required = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            required = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
        // Request code 2 is the value onRequestPermissionsResult switches on, so changing one
        // requires changing the other.
        ActivityCompat.requestPermissions(this, required, 2);

    }

    /**
     * Builds a spinner dialog that neither the back key nor an outside touch can cancel; onDestroy
     * dismisses it.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(ScanActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(null);
        progressDialog.setIcon(null);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void setupAdapterListeners() {
        //过滤板块监听
        filterMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFilterPanel();
            }
        });

        filterToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当点击过滤控制面板时，如果板面站开那么进行收起动画，如果是收起状态则进行站开
                if (filterOpen) {
                    closeFilterPanel();
                } else {
                    // Opening mirrors closeFilterPanel in reverse: focus and keyboard go to the
                    // edit field, the arrow turns from 0 to 90 degrees, the colors turn gray, the
                    // mask appears, and the scan stops with its button hidden.
                    filterContent.setVisibility(View.VISIBLE);
                    filterEdit.setFocusable(true);
                    filterEdit.setFocusableInTouchMode(true);
                    filterEdit.requestFocus();
                    showKeyboard();
                    ObjectAnimator.ofFloat(arrowImage, "rotation", 0, 90).setDuration(50).start();
                    filterLabel.setTextColor(getResources().getColor(R.color.gray));
                    clearFilterButton.setImageResource(R.drawable.ic_clear_gray_24dp);
                    filterConditionText.setTextColor(getResources().getColor(R.color.gray));
                    filterOpen = true;
                    deviceList.setFocusable(false);
                    filterMask.setVisibility(View.VISIBLE);
                    stopScan();
                    scanButton.setVisibility(View.GONE);
                }

            }
        });

        clearFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both filters: the text goes empty and the seek bar goes back to 70, which
                // is -100 dBm.
                clearFilterButton.setVisibility(View.GONE);
                // setText fires onTextChanged while rssiProgress still holds the old value. The
                // following setProgress(70) then fires onProgressChanged with an empty keyword,
                // which sets the placeholder and hides the clear button. If the bar was already at
                // 70, onTextChanged has done the same.
                filterEdit.setText("");
                rssiSeekBar.setProgress(70);
                deviceAdapter.setKeywordFilter("");
                deviceAdapter.setRssiFilter(70);
                // With the panel open, the reset values wait in the adapter until closeFilterPanel
                // applies them; with it closed, they take effect now.
                if (filterContent.getVisibility() == View.GONE) {
                    deviceAdapter.applyFilter();
                }
            }
        });

        clearTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterEdit.setText("");
            }
        });

        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Builds the summary shown on the collapsed bar from the keyword and the
                // threshold, with -100 dBm counting as no signal condition. For example, keyword
                // abc with progress 40 gives abc,-70dBm, and an empty keyword with progress 70
                // gives the placeholder.
                filterKeyword = s.toString();
                if (!s.toString().equals("")) {
                    clearFilterButton.setVisibility(View.VISIBLE);
                    if (-rssiProgress - 30 == -100) {
                        filterConditionText.setText(s.toString());
                    } else {
                        filterConditionText.setText(s.toString() + "," + (-rssiProgress - 30) + "dBm");
                    }
                } else {
                    if (-rssiProgress - 30 == -100) {
                        filterConditionText.setText(getString(R.string.editfilter));
                        clearFilterButton.setVisibility(View.GONE);
                    } else {
                        filterConditionText.setText(-rssiProgress - 30 + "dBm");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rssiSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same summary rules as onTextChanged, but with the new progress. For example,
                // progress 55 shows -85 in the value label and, with no keyword, -85dBm with the
                // clear button visible.
                rssiProgress = progress;
                rssiFilterText.setText((-progress - 30) + "");
                if (!filterKeyword.equals("")) {
                    clearFilterButton.setVisibility(View.VISIBLE);
                    if (-progress - 30 == -100) {
                        filterConditionText.setText(filterKeyword);
                    } else {
                        filterConditionText.setText(filterKeyword + "," + (-progress - 30) + "dBm");
                    }
                } else {
                    if (-progress - 30 == -100) {
                        filterConditionText.setText(getString(R.string.editfilter));
                        clearFilterButton.setVisibility(View.GONE);
                    } else {
                        clearFilterButton.setVisibility(View.VISIBLE);
                        filterConditionText.setText((-progress - 30) + "dBm");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The label update goes through runOnUiThread, so it reaches the view on the main thread
        // whichever thread the adapter reports from.
        deviceAdapter.setOnCountChangedListener(new DeviceAdapter.CountListener() {
            @Override
            public void onDeviceCountChanged(final int count) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceCountText.setText(getString(R.string.devices) + "(" + count + ")");
                    }
                });
            }
        });
        //刷新监听，手指下拉时，会回调onRefresh方法
        refreshLayout.setOnRefreshListener(this);
        //recycleView的item点击事件
        deviceAdapter.setOnItemClickListener(new DeviceAdapter.ItemListener() {
            @Override
            public void onItemLongClick(View view, int position) {

            }

            // Scanning stops before leaving. The chosen peripheral is handed over through
            // DetailActivity's static field, which is set before startActivityForResult.
            @Override
            public void onItemClick(View view, int position) {
                stopScan();
                Intent intent = new Intent(ScanActivity.this, DetailActivity.class);
                DetailActivity.connectedPeripheral = deviceAdapter.getPeripheral(position);
                startActivityForResult(intent, detailRequestCode);
            }
        });
    }

    //获取服务实例和验证本地蓝牙设备
    private void initBluetoothListener() {
        // Uses the manager's shared instance; the state listener only logs the three named states
        // and changes nothing else.
        centralManager = MTCentralManager.getInstance(this);
        centralManager.setBluetoothChangedListener(new OnBluetoothStateChangedListener() {

            @Override
            public void onStateChanged(BluetoothState state) {
                switch (state) {
                    case BluetoothStateNotSupported:
                        LogUtils.e("BluetoothStateNotSupported");
                        break;
                    case BluetoothStatePowerOff:
                        LogUtils.e("BluetoothStatePowerOff");
                        break;
                    case BluetoothStatePowerOn:
                        LogUtils.e("BluetoothStatePowerOn");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initViews() {
        deviceCountText = findViewById(R.id.name);
        aboutText = findViewById(R.id.about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        deviceList = findViewById(R.id.scan_recycle);
        LinearLayout contentBg = findViewById(R.id.ll_bg);
        filterMask = findViewById(R.id.transbg);
        filterConditionText = findViewById(R.id.curFilterCondition);
        clearFilterButton = findViewById(R.id.clearFilterCondition);
        filterToggle = findViewById(R.id.ll_filter);
        TextView filterHintText = findViewById(R.id.tv_text);
        clearTextButton = findViewById(R.id.clearText);
        filterEdit = findViewById(R.id.filterText);
        TextView rssiLabel = findViewById(R.id.tv_Rssi);
        rssiFilterText = findViewById(R.id.curRssiFilter);
        rssiSeekBar = findViewById(R.id.seek_rssi);
        filterContent = findViewById(R.id.ll_filtercontent);
        scanButton = findViewById(R.id.scan_button);
        arrowImage = findViewById(R.id.iv_arrow);
        filterLabel = findViewById(R.id.tv_filter_text);

        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAbout();
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleScan();
            }
        });

        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        deviceList.setLayoutManager(layoutManager);

        deviceAdapter = new DeviceAdapter(getBaseContext());
        deviceList.setAdapter(deviceAdapter);

        refreshLayout = findViewById(R.id.refresh);
        //设置下拉动画颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Initial filter state: the seek bar spans 0 to 70 and sits at 70, so the threshold label
        // reads -100 and the summary shows the placeholder with the clear button hidden.
        deviceCountText.setText(getString(R.string.devices) + "(0)");
        filterContent.setVisibility(View.GONE);
        filterOpen = false;
        rssiSeekBar.setMax(70);
        rssiSeekBar.setProgress(70);
        rssiProgress = 70;
        rssiFilterText.setText("" + (-rssiProgress - 30));
        filterKeyword = "";
        filterConditionText.setText(getString(R.string.editfilter));
        // Sets the arrow to its collapsed 0-degree angle, matching filterOpen being false.
        ObjectAnimator.ofFloat(arrowImage, "rotation", 90, 0).setDuration(50).start();
        filterLabel.setTextColor(getResources().getColor(R.color.black));
        filterMask.setVisibility(View.GONE);
        clearFilterButton.setVisibility(View.GONE);
        // startScan and stopScan start and cancel this animator on the scan button.
        scanAnimator = AnimatorInflater.loadAnimator(this, R.animator.rotate_anim);
        scanAnimator.setTarget(scanButton);
    }

    private void showPermissionRationale() {
        String[] required;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            required = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            required = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
        // Only the first permission that needs a rationale produces a dialog, and the method
        // returns after showing it. The OK button opens the app's settings page through
        // AppSettings, where permissions are granted by hand.
        for (String permission : required) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    permission)) {
                String message;
                if (permission.equals(Manifest.permission.BLUETOOTH_SCAN)
                        || permission.equals(Manifest.permission.BLUETOOTH_CONNECT)) {
                    message = getString(R.string.blepremissiontip);
                } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                        || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    message = getString(R.string.locationpremissiontip);
                } else {
                    message = "";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppSettings.openAppSettings(ScanActivity.this);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return;
            }
        }
    }

    private void startScan() {
        // Removing the refresh runnable before posting it keeps a single self-reposting loop;
        // posting it twice would run two loops and double the refresh rate.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
        scanAnimator.start();
        scanning = true;
        // The manager's list and the adapter's list are both cleared before scanning, so every
        // scan starts from an empty list.
        centralManager.clear();
        deviceAdapter.clearPeripherals();
        deviceAdapter.notifyDataSetChanged();
        centralManager.startScan();
        // The auto-stop timer is replaced rather than added, so only the newest ten-minute
        // deadline stays pending.
        handler.removeCallbacks(stopScanRunnable);
        handler.postDelayed(stopScanRunnable, 10 * 60 * 1000);
    }

    /**
     * Ends the refresh loop, so the adapter keeps the last list it received, and cancels the
     * animation. The ten-minute timer stays posted and calls this again when it fires.
     */
    private void stopScan() {
        handler.removeCallbacks(refreshRunnable);
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        scanning = false;
        centralManager.stopScan();
    }

    /**
     * Called by the scan button; when any required permission is missing it asks again instead of
     * scanning.
     */
    public void toggleScan() {
        if (!hasLocationPermissions()) {
            requestScanPermissions();
            return;
        }
        if (scanning) {
            stopScan();
        } else {
            startScan();
        }
    }

    /**
     * Uses the decor view's window token, not a particular view's, to hide the soft keyboard.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off before requesting; otherwise the pull gesture would leave it
        // spinning.
        if (!hasLocationPermissions()) {
            refreshLayout.setRefreshing(false);
            requestScanPermissions();
            return;
        }
        refreshLayout.setRefreshing(true);
        // For 200 ms the list is swapped for the ll_bg view while the new scan starts; then the
        // spinner stops and the list returns.
        deviceList.setVisibility(View.GONE);
        findViewById(R.id.ll_bg).setVisibility(View.VISIBLE);
        startScan();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                findViewById(R.id.ll_bg).setVisibility(View.GONE);
                deviceList.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    /**
     * Targets filterEdit, which the toggle has just made focusable and focused.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(filterEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 closes this screen too, and 11 restarts the scan, which clears the list
        // first. Both are checked whatever the request code.
        if(resultCode == 1) {
            finish();
        } else if(resultCode == 11) {
            stopScan();
            startScan();
        }


        // Request code 3 together with RESULT_OK also starts a scan.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                startScan();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
