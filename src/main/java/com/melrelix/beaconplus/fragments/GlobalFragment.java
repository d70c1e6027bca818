/*
 * Builds the global settings screen for one beacon as a vertical list. The list holds a settings
 * card, optional sensor and PIR entries, and two key/value panels for manufacturer info and
 * supported features. The beacon and the scan result are static and set by newInstance before the
 * view is created, so every instance reads whichever beacon was passed last. onCreateView binds
 * the views, prepares a sync progress dialog and fills the list through addSlotViews and
 * bindSettingsView; clicks go to small listener classes that receive this fragment. A firmware
 * file returned through onActivityResult starts an over-the-air update, reported through
 * updateCallback and a progress dialog.
 */
package com.melrelix.beaconplus.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.q;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.enums.ViewType;
import com.melrelix.beaconplus.listener.FragmentListener;
import com.melrelix.beaconplus.model.MultiTextsData;
import com.melrelix.beaconplus.sdk.BeaconDevice;
import com.melrelix.beaconplus.sdk.FirmwareUpdater;
import com.melrelix.beaconplus.sdk.ScanResult;
import com.melrelix.beaconplus.sdk.callback.FirmwareUpdateCallback;
import com.melrelix.beaconplus.sdk.constants.Constants;
import com.melrelix.beaconplus.sdk.enums.Connectable;
import com.melrelix.beaconplus.sdk.enums.FeatureSupported;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.enums.PasswordState;
import com.melrelix.beaconplus.sdk.enums.Version;
import com.melrelix.beaconplus.sdk.frames.FrameEntry;
import com.melrelix.beaconplus.sdk.frames.PirSensorData;
import com.melrelix.beaconplus.sdk.frames.SlotFrameEntry;
import com.melrelix.beaconplus.sdk.utils.FileUtils;
import com.melrelix.beaconplus.widgets.MultiTextsView;
import com.melrelix.beaconplus.widgets.PIRSensorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class GlobalFragment extends Fragment {
    /**
     * Static, so it is shared by all instances and overwritten by each newInstance call; the last
     * scan result passed wins.
     */
    private static ScanResult scanData;
    @BindView(R.id.ll_slotdata)
    LinearLayout mLlSlotdata;
    ProgressDialog otaDialog;
    private ProgressDialog syncDialog;
    private List<FrameEntry> frameList = new ArrayList<>();
    private List<SlotFrameEntry> slotFrameList = new ArrayList<>();
    FragmentListener listener;
    private final String timeFormat = "yyyy-MM-dd_HH-mm-ss";
    /**
     * Also static and set in newInstance. addSlotViews, bindSettingsView and the PIR helpers all
     * read it, so newInstance must run before the view is created.
     */
    static BeaconDevice beacon;
    private ArrayList<FrameEntry> frameEntries = new ArrayList<>();
    private ArrayList<SlotFrameEntry> slotEntries = new ArrayList<>();
    boolean pendingFlag = false;
    Unbinder butterKnifeUnbinder;
    public GlobalFragment() {

    }

    /**
     * The listener is stored on the new instance, but scanResult and its beaconDevice go into the
     * static fields, so creating a second fragment changes what an existing one reads.
     */
    public static GlobalFragment newInstance(ScanResult scanResult, FragmentListener listener) {
        GlobalFragment fragment = new GlobalFragment();
        fragment.setListener(listener);
        scanData = scanResult;
        beacon = scanResult.beaconDevice;
        return fragment;
    }


    /**
     * Inflates an edit-text layout and builds a dialog. Its confirm listener gets the edit text
     * plus the password label and modify card, so it can read the entry and update those views.
     */
    private void showPasswordDialog(final TextView tv, final CardView modify) {
        final View v = View.inflate(j(), R.layout.dialog_edittext, null);
        final EditText editText = (EditText) v.findViewById(R.id.et_data);

        // Puts the cursor at the length of the trimmed text. If the text has leading or trailing
        // spaces, this is not the end of the raw text.
        editText.setSelection(editText.getText().toString().trim().length());

        new q(j())
                .b(R.string.inputpassword)
                .b(v)
                .a(R.string.ok, new PasswordConfirmListener(this, editText, tv, modify))
                .b(R.string.cancel, new PasswordCancelListener(this))
                .c();
    }

    // Lets the password toggle listener open the password dialog.
    static void openPasswordDialog(GlobalFragment fragment, TextView tv, CardView modify) {
        fragment.showPasswordDialog(tv, modify);
    }

    /**
     * Fills mLlSlotdata in a fixed order: settings card, one sensor entry if any of five sensor
     * frame types is supported, a PIR view, manufacturer info, then feature info.
     * refreshPirSensors and isPirSensorOn find the PIR view by scanning these children.
     */
    private void addSlotViews() {
        List<FrameType> frameTypes = beacon.globalConfig.getSupportedFrames();

        LayoutInflater inflater = (LayoutInflater) j().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_settings, null);
        bindSettingsView(view);
        mLlSlotdata.addView(view);

        boolean hasHt = false;
        boolean hasTemp = false;
        boolean hasSixAxis = false;
        boolean hasMag = false;
        boolean hasAp = false;
        for (FrameType frameType : frameTypes) {
            if (frameType == FrameType.FrameHTSensor) {
                hasHt = true;
            }
            if (frameType == FrameType.FrameTempSensor) {
                hasTemp = true;
            }
            if (frameType == FrameType.FrameSixAxis) {
                hasSixAxis = true;
            }
            if(frameType == FrameType.FrameMAG){
                hasMag = true;
            }
            if(frameType == FrameType.FrameAP){
                hasAp = true;
            }
        }
        // A single entry stands for the HT, Temp, SixAxis, MAG and AP frame types together. It is
        // added once however many of them are supported, and its clicks go to
        // SensorItemClickListener.
        if (hasHt || hasTemp || hasSixAxis || hasMag || hasAp) {
            View v = inflater.inflate(R.layout.view_sensor_item, null);
            mLlSlotdata.addView(v);
            v.setOnClickListener(new SensorItemClickListener(this));
        }

        boolean hasPIR = false;
        for (FrameType frameType : frameTypes) {
            if (frameType == FrameType.FramePIRSensor) {
                hasPIR = true;
            }
        }
        if (hasPIR) {
            PIRSensorView pirSensorView = new PIRSensorView(j());
            // The PIR data is looked up in the frame map by the enum constant's name, so the key
            // is the string "FramePIRSensor"; its value and state set the view's starting display.
            PirSensorData pirData = (PirSensorData) beacon.getFrameHandler().getFrameMap().get(FrameType.FramePIRSensor.name());
            pirSensorView.setData(pirData.getValue(), pirData.getState());
            // The listener is given the view itself so it can act on the same PIR widget it is
            // attached to.
            pirSensorView.setOnPIRSensorListener(new PirSensorChangeListener(this, pirSensorView));
            mLlSlotdata.addView(pirSensorView);
        }

        MultiTextsView manufactoryInfoView = new MultiTextsView(j());
        MultiTextsData manufactoryMutils = new MultiTextsData();
        manufactoryMutils.setTitle(getString(R.string.manufactoryinfo));
        manufactoryMutils.setTexts(beacon.deviceInfo);
        manufactoryMutils.setViewType(ViewType.TYPE_MULTITEXTS);
        manufactoryInfoView.setData(manufactoryMutils);
        mLlSlotdata.addView(manufactoryInfoView);

        MultiTextsView featureInfoView = new MultiTextsView(j());
        MultiTextsData featureData = new MultiTextsData();

        featureData.setTitle(getString(R.string.featureinfo));

        HashMap<String, String> featureMap = new HashMap<>();
        int currentAttitude = beacon.globalConfig.getSlotAtitude();
        featureMap.put(getString(R.string.slotatitude), currentAttitude + "");

        FeatureSupported supported = beacon.globalConfig.getFeatureSupported();
        String support = "";
        // Each of the four known capabilities is shown under the R.string.advfeature key; any
        // other value leaves that key out of the map.
        switch (supported) {
            case NONE:
                support = "none";
                featureMap.put(getString(R.string.advfeature), support);
                break;
            case ADV_SUPPORTED:
                support = "ADV_SUPPORTED";
                featureMap.put(getString(R.string.advfeature), support);
                break;
            case TX_POWER_SUPPORTED:
                support = "TX_POWER_SUPPORTED";
                featureMap.put(getString(R.string.advfeature), support);
                break;
            case ADV_TX_POWER_SUPPORTED:
                support = "ADV_TX_POWER_SUPPORTED";
                featureMap.put(getString(R.string.advfeature), support);
                break;
            default:
                break;
        }
        List<String> supportSlots = new LinkedList<String>();

        // Maps each supported frame type to a short label. Types without a case leave s null and
        // are skipped, so the label list can be shorter than frameTypes.
        for (FrameType frameType : frameTypes) {
            String s = null;
            switch (frameType) {
                case FrameAccSensor:
                    s = "ACC";
                    break;
                case FrameHTSensor:
                    s = "HT";
                    break;
                case FrameiBeacon:
                    s = "iBeacon";
                    break;
                case FrameTLM:
                    s = "TLM";
                    break;
                case FrameUID:
                    s = "UID";
                    break;
                case FrameLightSensor:
                    s = "LIGHT";
                    break;
                case FrameURL:
                    s = "URL";
                    break;
                case FrameDeviceInfo:
                    s = "DeviceInfo";
                    break;
                case FrameForceSensor:
                    s = "FORCE";
                    break;
                case FramePIRSensor:
                    s = "PIR";
                    break;
                case FrameTempSensor:
                    s = "Temp";
                    break;
                case FrameTVOCSensor:
                    s = "TVOC";
                    break;
                case FrameLineBeacon:
                    s = "LineBeacon";
                    break;
                case FrameSixAxis:
                    s = "SixAxis";
                    break;
                case FrameMAG:
                    s = "MAG";
                    break;
                case FrameAP:
                    s = "AP";
                    break;
            }
            if (s != null) {
                supportSlots.add(s);
            }
        }

        // List.toString gives "[iBeacon, UID]"; cutting the first and last characters leaves
        // "iBeacon, UID", and an empty list "[]" becomes an empty string.
        String slot = supportSlots.toString();
        featureMap.put(getString(R.string.supportslot), slot.substring(1, slot.length() - 1));

        int[] outs = beacon.globalConfig.getSupportedTxPowers();
        // Same bracket stripping for the power levels: for example {-20, 0, 4} becomes "-20, 0,
        // 4".
        String txpowers = Arrays.toString(outs);
        featureMap.put(getString(R.string.supporttxpower), txpowers.substring(1, txpowers.length() - 1));
        featureData.setTexts(featureMap);
        featureData.setViewType(ViewType.TYPE_MULTITEXTS);
        featureInfoView.setData(featureData);
        mLlSlotdata.addView(featureInfoView);
    }

    /**
     * Shows a dialog with a single OK text whose listener receives the dialog, so it can act on
     * this exact instance.
     */
    final void showNoSensorDialog() {
        final Dialog dialog = new Dialog(l());
        View view = LayoutInflater.from(j()).inflate(R.layout.dialog_no_sensor, null);
        dialog.setContentView(view);
        TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        ok.setOnClickListener(new NoSensorDialogOkListener(this, dialog));

        dialog.show();
    }

    /**
     * Sets the switch and password widgets from the beacon's current config and decides what is
     * visible from the firmware version and device name. It then attaches all click and change
     * listeners.
     */
    private void bindSettingsView(View view) {
        final Switch connectable = (Switch) view.findViewById(R.id.connectable);
        Connectable connectable1 = beacon.globalConfig.getConnectable();
        // CONNECTABLE_NONE is shown as off, the same as CONNECTABLE_NO.
        switch (connectable1) {
            case CONNECTABLE_NO:
            case CONNECTABLE_NONE:
                connectable.setChecked(false);
                break;
            case CONNECTABLE_YES:
                connectable.setChecked(true);
                break;

        }


        Version version = beacon.globalConfig.getVersion();
        final PercentRelativeLayout block2 = (PercentRelativeLayout) view.findViewById(R.id.block2);
        final LinearLayout update = (LinearLayout) view.findViewById(R.id.updatefirmware);
        LinearLayout reset = (LinearLayout) view.findViewById(R.id.resetfactory);
        final TextView hasPassword = (TextView) view.findViewById(R.id.haspassword);
        final CardView modify = (CardView) view.findViewById(R.id.modifypassword);
        final CardView poweroff = (CardView) view.findViewById(R.id.poweroff);
        LinearLayout llHaspassword = (LinearLayout) view.findViewById(R.id.ll_haspassword);
        // A version value of 1 or below hides block2 entirely, 2 shows it without the power-off
        // card, and 3 or above shows both. In the first case the password label and modify card
        // are left as inflated.
        if (version.getValue() <= 1) {
            block2.setVisibility(View.GONE);
        } else if (version.getValue() < 3) {
            poweroff.setVisibility(View.GONE);
            block2.setVisibility(View.VISIBLE);
            PasswordState passwordState = beacon.getPasswordState();
            switch (passwordState) {
                case PASSWORD_REQUIRE:
                    modify.setVisibility(View.VISIBLE);
                    hasPassword.setText(getString(R.string.removepassword));
                    break;
                case PASSWORD_NO:
                case PASSWORD_NONE:
                    // INVISIBLE rather than GONE keeps the modify card's space in the layout while
                    // no password is set.
                    modify.setVisibility(View.INVISIBLE);
                    hasPassword.setText(getString(R.string.addpassword));
                    break;
            }

        } else {
            poweroff.setVisibility(View.VISIBLE);
            block2.setVisibility(View.VISIBLE);
            PasswordState passwordState = beacon.getPasswordState();
            switch (passwordState) {
                case PASSWORD_REQUIRE:
                    modify.setVisibility(View.VISIBLE);
                    hasPassword.setText(getString(R.string.removepassword));
                    break;
                case PASSWORD_NO:
                case PASSWORD_NONE:
                    modify.setVisibility(View.INVISIBLE);
                    hasPassword.setText(getString(R.string.addpassword));
                    break;
            }
        }
        String deviceName = beacon.deviceInfo.get(Constants.DEVICE_NAME);
        // One exact device name hides the power-off card whatever the version, overriding the
        // VISIBLE set above.
        if(!TextUtils.isEmpty(deviceName)){
            if("Beacon Plus-BL".equals(deviceName)){
                poweroff.setVisibility(View.GONE);
            }
        }

        // Listeners are attached after setChecked above, so setting the initial state does not
        // fire ConnectableChangeListener.
        connectable.setOnCheckedChangeListener(new ConnectableChangeListener(this));

        poweroff.setOnClickListener(new PowerOffClickListener(this));

        // The password toggle and the modify card both get the same label and card views to
        // update.
        llHaspassword.setOnClickListener(new PasswordToggleClickListener(this, hasPassword, modify));
        update.setOnClickListener(new UpdateFirmwareClickListener(this));


        reset.setOnClickListener(new ResetFactoryClickListener(this));


        modify.setOnClickListener(new ModifyPasswordClickListener(this, hasPassword, modify));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Binding must come before addSlotViews because addSlotViews fills mLlSlotdata. The sync
        // dialog is only configured here, not shown.
        View view = inflater.inflate(R.layout.fragment_frame_slot, null, false);
        butterKnifeUnbinder = ButterKnife.bind(this, view);
        syncDialog = new ProgressDialog(l());
        syncDialog.setMessage(getString(R.string.syndata));
        syncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        syncDialog.setCanceledOnTouchOutside(false);

        addSlotViews();
        return view;
    }


    /**
     * Created along with the fragment and passed to every firmware update started from
     * onActivityResult.
     */
    private FirmwareUpdateCallback updateCallback = new FirmwareCallbackImpl(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK starts an update. The result Intent is expected to carry
        // the chosen file's Uri.
        if (resultCode == Activity.RESULT_OK) {
            Uri filePath = data.getData();

            String path1 = filePath.getPath();
            String path = Environment.getExternalStorageDirectory().getPath();
            FileUtils.checkPath(path1);

            FileUtils.checkPath(path);

            FirmwareUpdater.getInstance().startUpdate(j(), beacon, filePath, updateCallback);
            otaDialog = new ProgressDialog(j());
            otaDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            otaDialog.setCanceledOnTouchOutside(false);
            // With a maximum of 100, progress given to this dialog reads as a percentage.
            otaDialog.setMax(100);
            otaDialog.setMessage(getString(R.string.enableota));
            otaDialog.show();


        }
    }

    /**
     * Called by newInstance; unlike beacon, this field belongs to each instance.
     */
    public void setListener(FragmentListener listener) {

        this.listener = listener;
    }

    /**
     * Refreshes every PIRSensorView in the list. Nothing happens if the beacon does not support
     * PIR frames.
     */
    public void refreshPirSensors() {
        boolean hasPIR = false;
        for (FrameType frameType : beacon.globalConfig.getSupportedFrames()) {
            if (frameType == FrameType.FramePIRSensor) {
                hasPIR = true;
            }
        }
        if (hasPIR) {
            for (int i = 0; i < mLlSlotdata.getChildCount(); i++) {
                if (mLlSlotdata.getChildAt(i) instanceof PIRSensorView) {
                    ((PIRSensorView) mLlSlotdata.getChildAt(i)).refresh();
                }
            }
        }
    }

    /**
     * Returns the switch state of the first PIRSensorView found, or false when PIR frames are
     * unsupported or no such view is present.
     */
    public boolean isPirSensorOn() {
        boolean hasPIR = false;
        for (FrameType frameType : beacon.globalConfig.getSupportedFrames()) {
            if (frameType == FrameType.FramePIRSensor) {
                hasPIR = true;
            }
        }
        if (hasPIR) {
            for (int i = 0; i < mLlSlotdata.getChildCount(); i++) {
                if (mLlSlotdata.getChildAt(i) instanceof PIRSensorView) {
                    return ((PIRSensorView) mLlSlotdata.getChildAt(i)).isSwitchOn();
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, mLlSlotdata is null until the next onCreateView binds it again.
        butterKnifeUnbinder.unbind();
    }

}
