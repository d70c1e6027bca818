/*
 * Builds the settings screen for a connected beacon and runs the device operations it offers. The
 * static connectionHandler, set by newInstance before the fragment is created, supplies features,
 * system info and password state, and the password helper classes in this package share it.
 * onCreateView fills slotContainer through addSlotViews, which wires the settings card's controls
 * to SDK writes whose callbacks post results back to the UI thread. onActivityResult starts a
 * firmware update with the file the user picked and reports progress through the two OTA
 * listeners.
 */
package app.sensor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentRelativeLayout;

import app.beacon.ui.listener.DialogEventListener;
import app.beacon.model.BeaconConfig;
import app.sensor.chart.FileUtils;
import app.sensor.chart.UriUtils;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.activitys.DetailActivity;
import com.melrelix.beaconplus.activitys.SensorActivity;
import com.melrelix.beaconplus.enums.ItemEvent;
import com.melrelix.beaconplus.enums.ViewType;
import com.melrelix.beaconplus.sdk.ConnectService;
import com.melrelix.beaconplus.sdk.MTCentralManager;
import com.melrelix.beaconplus.sdk.MTConnectionHandler;
import com.melrelix.beaconplus.sdk.MTOTAManager;
import com.melrelix.beaconplus.sdk.MTPeripheral;
import com.melrelix.beaconplus.sdk.TeLinkOTAManager;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.constants.BleConstants;
import com.melrelix.beaconplus.sdk.enums.Connectable;
import com.melrelix.beaconplus.sdk.enums.FeatureSupported;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.enums.OTAState;
import com.melrelix.beaconplus.sdk.enums.PasswordState;
import com.melrelix.beaconplus.sdk.enums.Version;
import com.melrelix.beaconplus.sdk.exception.MTException;
import com.melrelix.beaconplus.sdk.interfaces.MTCOperationCallback;
import com.melrelix.beaconplus.sdk.interfaces.MtDfuListener;
import com.melrelix.beaconplus.sdk.telinkota.OtaListener;
import com.melrelix.beaconplus.widgets.MultiTextsView;
import com.melrelix.beaconplus.widgets.PIRSensorView;
import com.melrelix.beaconplus.widgets.PhotosensitiveView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SlotSettingsFragment extends Fragment {
    /**
     * Vertical container that receives, in order, the settings card, the optional sensor entry and
     * the two info cards.
     */
    LinearLayout slotContainer;
    // skips the next switch callback after the switch was reset in code
    private boolean ignoreCheckChange;
    private ProgressDialog syncDialog;
    /**
     * Holds the whole firmware file read by loadFirmware; only the TeLinkOTAManager path passes
     * these bytes on.
     */
    private byte[] firmwareData;
    /**
     * Created anew in onActivityResult for each update. Both OTA listeners write to it, so their
     * callbacks rely on an update having been started first.
     */
    private ProgressDialog progressDialog;
    /**
     * Set while addSlotViews scans the supported frame types. They decide whether the sensor entry
     * is added, and the PIR and vibration flags also count in that entry's click check.
     */
    boolean hasHtSensor = false;
    boolean hasTempSensor = false;
    boolean hasSixAxis = false;
    boolean hasMag = false;
    boolean hasAp = false;
    boolean hasPir = false;
    boolean hasVibration = false;
    /**
     * Optional receiver for the Show_Dialog and Dismiss_Dialog events that bracket each device
     * write; every use checks it for null first.
     */
    DialogEventListener dialogListener;
    /**
     * Progress callbacks for the TeLinkOTAManager update. Every UI change except the one in
     * onError is posted with runOnUiThread.
     */
    public OtaListener telinkOtaListener = new OtaListener() {
        @Override
        public void onFinish() {
            // onFinish and onError both set ConnectService.otaFinished, which onActivityResult
            // clears at the start of each update.
            ConnectService.otaFinished = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(getString(R.string.dfucompleted));
                    progressDialog.dismiss();
                    // Finishing the host activity ends the settings screen after a successful
                    // update.
                    getActivity().finish();
                }
            });
        }

        @Override
        public void onProgress(final int progress) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress(progress);
                }
            });
        }

        @Override
        public void onStart() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(getString(R.string.otaing));
                }
            });
        }

        @Override
        public void onError(MTException e) {
            ConnectService.otaFinished = true;
            // Unlike the other callbacks, this one changes the dialog directly instead of posting.
            // Making the dialog cancelable lets the user close it, since it was shown as
            // non-cancelable.
            if (progressDialog != null) {
                progressDialog.setMessage(getString(R.string.error));
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
            }
        }
    };
    /**
     * Progress callbacks for the MTOTAManager update. State changes map to dialog messages, and
     * only OTAStateCompleted ends the screen.
     */
    private MtDfuListener dfuListener = new MtDfuListener() {
        @Override
        public void onError(MTException mtException) {
            LogUtils.e("MtDfuListener", "mtException=" + mtException.getMessage());
            ConnectService.otaFinished = true;

            // Leaves the dialog untouched when the activity is already finishing.
            if (getActivity().isFinishing()) {
                return;
            }
            progressDialog.setMessage(getString(R.string.error));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
        }

        @Override
        public void onOTAStateChanged(final OTAState state) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // States without a case here leave the current message unchanged.
                    switch (state) {
                        case OTAStateAborted:
                            progressDialog.setMessage("Dfu Aborted");
                            break;
                        // Completion sets otaFinished itself, because this listener has no
                        // separate finish callback.
                        case OTAStateCompleted:
                            ConnectService.otaFinished = true;
                            progressDialog.setMessage(getString(R.string.dfucompleted));
                            progressDialog.dismiss();
                            getActivity().finish();
                            break;
                        case OTAStateDisconnecting:
                            progressDialog.setMessage(getString(R.string.disconnecting));
                            break;
                        case OTAStateUploading:
                            progressDialog.setMessage(getString(R.string.uploading));
                            break;
                        case OTAStateStarting:
                            progressDialog.setMessage(getString(R.string.readyforupload));
                            break;
                        case OTAStateReConnecting:
                            progressDialog.setMessage(getString(R.string.reconnecting));
                            break;
                    }
                }
            });

        }

        @Override
        public void onProgressChanged(final int progress) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress(progress);
                }
            });
        }
    };


    /**
     * Because the field is static, every instance and the password helper classes use the handler
     * from the most recent newInstance call. That call must happen before onCreateView reads the
     * field.
     */
    static MTConnectionHandler connectionHandler;
    /**
     * Reads everything from connectionHandler, so the handler must already hold its features and
     * system info. Views are appended to slotContainer in a fixed order: the settings card, the
     * sensor entry (only if a sensor frame type is supported), manufacturer info, then feature
     * info.
     */
    private void addSlotViews() {
        List<FrameType> supportedFrameTypes = connectionHandler.mTConnectionFeature.getSupportedSlots();
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 设置信息
        View settingItem = layoutInflater.inflate(R.layout.item_settings, null);
        setupSettingItems(settingItem);
        slotContainer.addView(settingItem);


        // Sets one flag for each of seven sensor frame types. Other types are ignored here and are
        // only listed by name in the feature card.
        for (FrameType frameType : supportedFrameTypes) {
            if (frameType == FrameType.FrameHTSensor) {
                hasHtSensor = true;
            }
            if (frameType == FrameType.FrameTempSensor) {
                hasTempSensor = true;
            }
            if (frameType == FrameType.FrameSixAxis) {
                hasSixAxis = true;
            }
            if (frameType == FrameType.FrameMAG) {
                hasMag = true;
            }
            if (frameType == FrameType.FrameAP) {
                hasAp = true;
            }
            if (frameType == FrameType.FramePIRSensor) {
                hasPir = true;
            }
            if (frameType == FrameType.FrameVibration) {
                hasVibration = true;
            }

        }
        if (hasHtSensor || hasTempSensor || hasSixAxis || hasMag || hasAp || hasPir || hasVibration) {
            View sensorItem = layoutInflater.inflate(R.layout.view_sensor_item, null);
            slotContainer.addView(sensorItem);
            // A tap re-checks the handler's live allFrames list rather than the supported list, so
            // a device that supports sensors but has no such frame configured gets the no-sensor
            // dialog. The PIR and vibration flags come from the fields set above, so if either is
            // true, the tap always opens SensorActivity.
            sensorItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These locals shadow the fields of the same names; only hasPir and
                    // hasVibration are still read from the fields.
                    boolean hasHt = false;
                    boolean hasTemp = false;
                    boolean hasSixAxis = false;
                    boolean hasMag = false;
                    boolean hasAp = false;
                    for (int i = 0; i < connectionHandler.allFrames.size(); i++) {
                        FrameType frameType = connectionHandler.allFrames.get(i).getFrameType();
                        if (frameType == FrameType.FrameHTSensor) {
                            hasHt = true;
                        }
                        if (frameType == FrameType.FrameTempSensor) {
                            hasTemp = true;
                        }
                        if (frameType == FrameType.FrameSixAxis) {
                            hasSixAxis = true;
                        }
                        if (frameType == FrameType.FrameMAG) {
                            hasMag = true;
                        }
                        if (frameType == FrameType.FrameAP) {
                            hasAp = true;
                        }

                    }
                    // For example, supported HT with no HT frame in allFrames and no PIR or
                    // vibration support shows the dialog; with an HT frame present, it opens
                    // SensorActivity.
                    if (!hasAp && !hasHt && !hasMag && !hasSixAxis && !hasTemp && !hasPir && !hasVibration) {
                        showNoSensorDialog();
                        return;
                    }
                    Intent intent = new Intent(getContext(), SensorActivity.class);
                    startActivity(intent);
                }
            });

        }


        //系统信息
        MultiTextsView manufactoryInfo = new MultiTextsView(getContext());
        // The manufacturer card shows the handler's systeminfos map as it is.
        BeaconConfig config = new BeaconConfig();
        config.setName(getString(R.string.manufactoryinfo));
        config.setProperties(connectionHandler.systeminfos);
        config.setViewType(ViewType.TYPE_MULTITEXTS);
        manufactoryInfo.bindItem(config);
        slotContainer.addView(manufactoryInfo);

        //特征信息
        MultiTextsView mtFeatureInfo = new MultiTextsView(getContext());
        BeaconConfig featureInfo = new BeaconConfig();
        featureInfo.setName(getString(R.string.featureinfo));
        // Entries are keyed by localized labels: slot count, advertising feature, supported frame
        // names and supported tx powers.
        HashMap featureInfos = new HashMap<>();
        int slotCount = connectionHandler.mTConnectionFeature.getSlotCount();
        // Appending an empty string turns the count into its decimal text, for example 5 becomes
        // "5".
        featureInfos.put(getString(R.string.slotatitude), slotCount + "");

        FeatureSupported featureSupported = connectionHandler.mTConnectionFeature.getFeatureSupported();
        // Shows the feature enum under its own constant name, except NONE, which is shown as
        // lowercase "none".
        switch (featureSupported) {
            case NONE:
                featureInfos.put(getString(R.string.advfeature), "none");
                break;

            case ADV_SUPPORTED:
                featureInfos.put(getString(R.string.advfeature), "ADV_SUPPORTED");
                break;

            case TX_POWER_SUPPORTED:
                featureInfos.put(getString(R.string.advfeature), "TX_POWER_SUPPORTED");
                break;

            case ADV_TX_POWER_SUPPORTED:
                featureInfos.put(getString(R.string.advfeature), "ADV_TX_POWER_SUPPORTED");
                break;
        }

        LinkedList<String> supportedFrames = new LinkedList();
        for (FrameType mType : supportedFrameTypes) {
            String typeName = null;
            // Frame types with no case here are left out of the list.
            switch (mType) {
                case FrameMAG:
                    typeName = "MAG";
                    break;
                case FrameAP:
                    typeName = "AP";
                    break;
                case FrameTLM:
                    typeName = "TLM";
                    break;
                case FrameUID:
                    typeName = "UID";
                    break;
                case FrameURL:
                    typeName = "URL";
                    break;
                case FrameSixAxis:
                    typeName = "SixAxis";
                    break;
                case FrameiBeacon:
                    typeName = "iBeacon";
                    break;
                case FrameHTSensor:
                    typeName = "HT";
                    break;
                case FramePIRSensor:
                    typeName = "PIR";
                    break;
                case FrameAccSensor:
                    typeName = "ACC";
                    break;
                case FrameTVOCSensor:
                    typeName = "TVOC";
                    break;
                case FrameForceSensor:
                    typeName = "FORCE";
                    break;
                case FrameLineBeacon:
                    typeName = "LineBeacon";
                    break;
                case FrameTempSensor:
                    typeName = "Temp";
                    break;
                case FrameLightSensor:
                    typeName = "LIGHT";
                    break;
                case FrameDeviceInfo:
                    typeName = "DeviceInfo";
                    break;
                case FrameVibration:
                    typeName = "Vibra";
                    break;
                case FramePhotoresistance:
                    typeName = "PS Sensor";
                    break;
                case FrameTamperProof:
                    typeName = "Tamper";
                    break;
                case FrameAltBeacon:
                    typeName = "AltBeacon";
                    break;
                case FrameLeakage:
                    typeName = "Leakage";
                    break;
                default:
                    break;
            }
            if (typeName != null) {
                supportedFrames.add(typeName);
            }
        }


        // LinkedList.toString gives text like "[MAG, AP]"; cutting the first and last characters
        // leaves "MAG, AP". An empty list gives "[]", which becomes an empty string.
        String supportFrames = supportedFrames.toString();
        featureInfos.put(getString(R.string.supportslot), supportFrames.substring(1, supportFrames.length() - 1));

        byte[] txPowers = connectionHandler.mTConnectionFeature.getSupportedTxpowers();
        // Trims the brackets the same way, so a byte array {-20, 0, 4} is shown as "-20, 0, 4".
        String supportTxPowers = Arrays.toString(txPowers);
        featureInfos.put(getString(R.string.supporttxpower), supportTxPowers.substring(1, supportTxPowers.length() - 1));

        featureInfo.setProperties(featureInfos);
        featureInfo.setViewType(ViewType.TYPE_MULTITEXTS);
        mtFeatureInfo.bindItem(featureInfo);
        slotContainer.addView(mtFeatureInfo);



    }

    /**
     * Stores the peripheral's handler in the static field before creating the fragment, so any
     * earlier instance now reads this new handler too. The dialog listener is kept only on the new
     * instance.
     */
    public static SlotSettingsFragment newInstance(MTPeripheral mMTPeripheral, DialogEventListener listener) {
        connectionHandler = mMTPeripheral.mMTConnectionHandler;
        SlotSettingsFragment fragment = new SlotSettingsFragment();
        fragment.setDialogListener(listener);
        return fragment;
    }


    /**
     * Sizes the buffer with available() and fills it with a single read, then stores it in
     * firmwareData. It returns false only when an IOException occurs; firmwareData is assigned
     * after the read, so it stays unchanged on failure.
     */
    private boolean loadFirmware(String filePath) {
        try {
            InputStream inputStream = new FileInputStream(filePath);
            int len = inputStream.available();
            byte[] bytes = new byte[len];
            inputStream.read(bytes);
            inputStream.close();
            this.firmwareData = bytes;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets up the settings card from the handler's features and wires each control to its SDK
     * operation. The version value decides which rows are shown.
     */
    private void setupSettingItems(View settingItem) {
        final Switch connectableSwitch = settingItem.findViewById(R.id.connectable);
        Connectable connectable = connectionHandler.mTConnectionFeature.getConnectable();
        // The initial check state is set before the change listener is attached below, so it does
        // not start a write. CONNECTABLE_NONE shows as off, the same as CONNECTABLE_NO.
        switch (connectable) {
            case CONNECTABLE_NONE:
            case CONNECTABLE_NO:
                connectableSwitch.setChecked(false);
                break;
            case CONNECTABLE_YES:
                connectableSwitch.setChecked(true);
                break;
        }

        Version version = connectionHandler.mTConnectionFeature.getVersion();
        PercentRelativeLayout row2 = settingItem.findViewById(R.id.block2);

        LinearLayout update = settingItem.findViewById(R.id.updatefirmware);
        LinearLayout reset = settingItem.findViewById(R.id.resetfactory);
        final TextView havePassword = settingItem.findViewById(R.id.haspassword);
        final CardView modifyPassword = settingItem.findViewById(R.id.modifypassword);
        final CardView poweroff = settingItem.findViewById(R.id.poweroff);
        LinearLayout hasPassword = settingItem.findViewById(R.id.ll_haspassword);
        // A version value of 1 or less hides row2. A value of 2 shows row2 without power-off. A
        // value of 3 or more also shows power-off. Both visible branches set up the password row
        // the same way.
        if (version.getValue() <= 1) {
            row2.setVisibility(View.GONE);
        } else if (version.getValue() < 3) {
            poweroff.setVisibility(View.GONE);
            row2.setVisibility(View.VISIBLE);
            PasswordState passwordstate = connectionHandler.getPasswordState();
            switch (passwordstate) {
                case PASSWORD_NO:
                case PASSWORD_NONE:
                    modifyPassword.setVisibility(View.INVISIBLE);
                    havePassword.setText(getString(R.string.addpassword));
                    break;

                case PASSWORD_REQUIRE:
                    modifyPassword.setVisibility(View.VISIBLE);
                    havePassword.setText(getString(R.string.removepassword));
                    break;
            }

        } else {
            poweroff.setVisibility(View.VISIBLE);
            row2.setVisibility(View.VISIBLE);
            PasswordState passwordstate = connectionHandler.getPasswordState();
            switch (passwordstate) {
                case PASSWORD_REQUIRE:
                    modifyPassword.setVisibility(View.VISIBLE);
                    havePassword.setText(getString(R.string.removepassword));
                    break;
                case PASSWORD_NO:
                case PASSWORD_NONE:
                    modifyPassword.setVisibility(View.INVISIBLE);
                    havePassword.setText(getString(R.string.addpassword));
                    break;
            }
        }

        // One particular model string in the system info hides power-off whatever the version.
        String bleType = connectionHandler.systeminfos.get(BleConstants.SYSTEM_INFO_MODEL);
        if (!TextUtils.isEmpty(bleType) && "Beacon Plus-BL".equals(bleType)) {
            poweroff.setVisibility(View.GONE);
        }


        connectableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Code that resets the switch after a failed or cancelled write sets
                // ignoreCheckChange first, so this consumes that single callback instead of
                // starting another write.
                if (ignoreCheckChange) {
                    ignoreCheckChange = false;
                    return;
                }

                // Turning the switch off asks for confirmation in a non-cancelable dialog; turning
                // it on writes at once.
                if (!isChecked) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.disable));
                    builder.setMessage(getString(R.string.cannotconnectabletip));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (dialogListener != null) {
                                ItemEvent itemEvent = ItemEvent.Show_Dialog.seteValue(getString(R.string.writeconnectable));
                                dialogListener.handleItemEvent(itemEvent);
                            }
                            connectionHandler.updateConnectable(Connectable.CONNECTABLE_NO, new MTCOperationCallback() {
                                @Override
                                public void onOperation(final boolean success, MTException e) {
                                    // Results that arrive after the fragment has left its activity
                                    // are dropped. Here the progress dialog is dismissed only
                                    // inside the posted runnable.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialogListener != null) {
                                                dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                                            }
                                            Context context = getContext();
                                            String message;
                                            if (success) {
                                                message = getString(R.string.writesus);
                                            } else {
                                                // A failed write flips the switch back on, and the
                                                // flag keeps that reset from starting a new write.
                                                // The SDK exception's message becomes the toast
                                                // text.
                                                ignoreCheckChange = true;
                                                buttonView.setChecked(true);
                                                message = e.getMessage();
                                            }
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });

                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel restores the switch and flags the programmatic change the
                            // same way.
                            ignoreCheckChange = true;
                            buttonView.setChecked(true);
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                } else {
                    if (dialogListener != null) {
                        ItemEvent itemEvent = ItemEvent.Show_Dialog.seteValue(getString(R.string.writeconnectable));
                        dialogListener.handleItemEvent(itemEvent);
                    }
                    connectionHandler.updateConnectable(Connectable.CONNECTABLE_YES, new MTCOperationCallback() {
                        @Override
                        public void onOperation(boolean success, MTException e) {
                            // In this branch the dismiss event is sent from the callback itself,
                            // before the activity check.
                            if (dialogListener != null) {
                                dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                            }
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Context context = getContext();
                                    String message;
                                    if (success) {
                                        message = getString(R.string.writesus);
                                    } else {
                                        ignoreCheckChange = true;
                                        // A failed enable flips the switch back off under the same
                                        // flag.
                                        buttonView.setChecked(false);
                                        message = e.getMessage();
                                    }
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }


            }
        });

        poweroff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.powerofftip);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The flag is set before the SDK call, so it is already true when the
                        // result arrives; the result itself is only logged.
                        ConnectService.powerOffRequested = true;
                        connectionHandler.powerOff(new MTCOperationCallback() {
                            @Override
                            public void onOperation(boolean success, MTException e) {
                                LogUtils.e(success ? "关机成功 0000 " : "关机失败 0000 ");
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        });


        // PasswordClickListener handles the password row and reads the live password state on each
        // tap.
        hasPassword.setOnClickListener(new PasswordClickListener(this, havePassword, modifyPassword));
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a system picker for any openable file. Request code 1 comes back in
                // onActivityResult, which does not check the code and acts on any RESULT_OK.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 1);

            }
        });


        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(getString(R.string.resetfactorytip));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (dialogListener != null) {
                            // The progress message is shown before the reset is sent and dismissed
                            // in both result branches.
                            ItemEvent itemEvent = ItemEvent.Show_Dialog.seteValue(getString(R.string.writeresetfactary));
                            dialogListener.handleItemEvent(itemEvent);
                        }
                        connectionHandler.resetFactorySetting(new MTCOperationCallback() {
                            @Override
                            public void onOperation(boolean success, MTException e) {
                                if (success) {
                                    // On success the callback's own thread sleeps 200 ms before
                                    // the dismiss event, the toast and the disconnect.
                                    SystemClock.sleep(200);
                                    if (dialogListener != null) {
                                        dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                                    }
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), getString(R.string.writesus), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    // After posting the toast, the code disconnects
                                    // DetailActivity.connectedPeripheral and finishes the activity
                                    // straight from the callback.
                                    MTCentralManager mtCentralManager = MTCentralManager.getInstance(getActivity());
                                    mtCentralManager.disconnect(DetailActivity.connectedPeripheral);
                                    getActivity().finish();

                                } else {
                                    if (dialogListener != null) {
                                        dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                                    }
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), getString(R.string.writefail), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });

                    }


                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        });

        // Changing an existing password uses the same input dialog as setting one.
        modifyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog(havePassword, modifyPassword);
            }

        });

    }

    /**
     * Shown when the sensor entry is tapped but none of the matching frames is configured; the
     * tv_ok view dismisses it.
     */
    private void showNoSensorDialog() {
        final Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_no_sensor, null);
        dialog.setContentView(view);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Package-visible so that PasswordClickListener can call it. The OK button passes the input
     * field and both row views to PasswordInputListener, which validates the input and writes it.
     */
    final void showPasswordDialog(TextView havePassword, CardView modifyPassword) {
        View editview = View.inflate(getContext(), R.layout.dialog_edittext, null);
        final EditText edittext = editview.findViewById(R.id.et_data);
        // Places the cursor after any text the inflated layout already holds.
        edittext.setSelection(edittext.getText().toString().trim().length());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.inputpassword);
        builder.setView(editview);
        builder.setPositiveButton(R.string.ok, new PasswordInputListener(this, edittext, havePassword, modifyPassword));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout parameters are not applied.
        View view = inflater.inflate(R.layout.fragment_frame_slot, null, false);
        slotContainer = view.findViewById(R.id.ll_slotdata);

        syncDialog = new ProgressDialog(getActivity());
        syncDialog.setMessage(getString(R.string.syndata));
        syncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        syncDialog.setCanceledOnTouchOutside(false);

        // Builds all child views immediately, which is why connectionHandler must already be set.
        addSlotViews();
        return view;
    }


    /**
     * When PIR or photoresistance frames are supported, this finds the matching view types among
     * slotContainer's direct children and calls loadModel or refresh on each one.
     */
    public void stopSensorViews() {
        boolean hasPIr = false;
        boolean hasPho = false;
        List<FrameType> supportedSlots = connectionHandler.mTConnectionFeature.getSupportedSlots();
        for (FrameType frameType : supportedSlots) {
            if (frameType == FrameType.FramePIRSensor) {
                hasPIr = true;
            }
            if (frameType == FrameType.FramePhotoresistance) {
                hasPho = true;
            }
        }
        if (hasPIr) {
            for (int i = 0; i < slotContainer.getChildCount(); i++) {
                if (slotContainer.getChildAt(i) instanceof PIRSensorView) {
                    ((PIRSensorView) slotContainer.getChildAt(i)).loadModel();
                }
            }
        }
        if (hasPho) {
            for (int i = 0; i < slotContainer.getChildCount(); i++) {
                if (slotContainer.getChildAt(i) instanceof PhotosensitiveView) {
                    ((PhotosensitiveView) slotContainer.getChildAt(i)).refresh();
                }
            }
        }

    }

    /**
     * When PIR frames are supported, this returns hasChanges of the first PIRSensorView child.
     * Otherwise, or with no such child, it returns false.
     */
    public boolean isPirViewActive() {
        boolean hasPIr = false;
        List<FrameType> supportedSlots = connectionHandler.mTConnectionFeature.getSupportedSlots();
        for (FrameType frameType : supportedSlots) {
            if (frameType == FrameType.FramePIRSensor) {
                hasPIr = true;
            }
        }
        if (hasPIr) {
            for (int i = 0; i < slotContainer.getChildCount(); i++) {
                if (slotContainer.getChildAt(i) instanceof PIRSensorView) {
                    return ((PIRSensorView) slotContainer.getChildAt(i)).hasChanges();
                }
            }
        }

        return false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The framework uses this public no-argument constructor when it recreates the fragment.
     */
    public SlotSettingsFragment() {
    }

    public void setDialogListener(DialogEventListener listener) {
        this.dialogListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK is treated as a firmware pick, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String path = uri.getPath();
            String extural = Environment.getExternalStorageDirectory().getPath();
            LogUtils.e(path);
            LogUtils.e(extural);
            ConnectService.otaFinished = false;
            // Created before either startOTA call, so listener callbacks can reach it even before
            // show() runs below.
            progressDialog = new ProgressDialog(getContext());

            // The firmware version string in the system info chooses the update engine.
            // TeLinkOTAManager takes the bytes loaded into memory, and MTOTAManager takes the file
            // path.
            String version = connectionHandler.systeminfos.get(BleConstants.KEY_VERSION);
            boolean isTelink;
            String filePath;
            // Above KitKat the path is resolved by FileUtils with the context; older versions use
            // UriUtils on the URI alone.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                filePath = FileUtils.getPath(getContext(), uri);
            } else {
                filePath = UriUtils.getPathFromUri(uri);
            }
            isTelink = BleConstants.TELINK_VERSION.equals(version);
            if (isTelink) {
                // This path needs the whole file in memory, so both an empty path and a failed
                // read reject the pick before any update starts.
                if (TextUtils.isEmpty(filePath) || !loadFirmware(filePath)) {
                    Toast.makeText(getContext(), getString(R.string.file_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                TeLinkOTAManager.getInstance().startOTA(getContext(), firmwareData, connectionHandler, telinkOtaListener);

            } else {
                if (TextUtils.isEmpty(filePath)) {
                    Toast.makeText(getContext(), getString(R.string.file_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                MTOTAManager.getInstance().startOTA(getContext(), connectionHandler, filePath, dfuListener);
            }
            // Early returns above skip this block, so for a rejected file the dialog is created
            // but never shown.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            // A maximum of 100 means a reported progress of 50 fills half the bar.
            progressDialog.setMax(100);
            progressDialog.setMessage(getString(R.string.enableota));
            progressDialog.show();
        }
    }

}
