/*
 * Connects to one beacon peripheral, shows each connection step as a percentage in a progress HUD,
 * and asks for an 8-character password when the device requests one. Once the connection
 * completes, it fills a tabbed pager with a global settings page followed by one config page per
 * frame slot, then labels the slot tabs by frame type. Status updates arrive through
 * connectionListener and are moved onto the UI thread before any view is touched. The static
 * connectedPeripheral is dereferenced throughout, so it has to be assigned before onCreate runs.
 * Every disconnect path (back, toolbar home, password cancel, disconnection, error) ends by
 * finishing the screen.
 */
package com.melrelix.beaconplus.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.beacon.ui.adapter.FramePagerAdapter;
import app.sensor.SlotConfigFragment;
import app.sensor.SlotSettingsFragment;
import app.beacon.ui.listener.DialogEventListener;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bigkoo.svprogresshud.view.SVCircleProgressBar;
import com.google.android.material.tabs.TabLayout;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.enums.ItemEvent;
import com.melrelix.beaconplus.sdk.MTCentralManager;
import com.melrelix.beaconplus.sdk.MTPeripheral;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.enums.ConnectionStatus;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.exception.MTException;
import com.melrelix.beaconplus.sdk.frames.MinewFrame;
import com.melrelix.beaconplus.sdk.interfaces.ConnectionStatueListener;
import com.melrelix.beaconplus.sdk.interfaces.GetPasswordListener;
import com.melrelix.beaconplus.sdk.interfaces.MTSensorOperateCallback;
import com.melrelix.beaconplus.sdk.model.AccModel;

import java.util.List;

public class DetailActivity extends AppCompatActivity implements DialogEventListener {
    /**
     * Static, so other screens can set it before launching this one. Its connection handler holds
     * the frame list, the acc settings and the supported-slot feature that the callbacks below
     * read and write.
     */
    public static MTPeripheral connectedPeripheral;
    private MTCentralManager centralManager;
    TabLayout tabLayout;
    ViewPager viewPager;

    private FramePagerAdapter pagerAdapter;
    private ProgressDialog progressDialog;
    TextView titleView;
    Toolbar toolbar;


    /**
     * Created in initViews and set to null in onDestroy. The delayed runnables below test it for
     * null to tell whether the screen has been destroyed since they were posted.
     */
    private SVProgressHUD progressHud;
    /**
     * Bound to the main looper, so the delayed HUD and pager work runs on the UI thread even when
     * it is posted from a callback thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled from default shared preferences under "password" in connectDevice, with an empty
     * default. It only prefills the password dialog and is not updated when a new password is
     * accepted.
     */
    public  String password;
    /**
     * Index of the page the user has committed to. onPageSelected compares against it to skip
     * repeat selections and scrolls back to it when a leave is cancelled.
     */
    private int currentPosition;
    /**
     * Passed to setResult on the toolbar-home, password-cancel, disconnection and error paths. The
     * hardware back path does not set it.
     */
    private int resultCode=11;

    /**
     * Drives the whole connect sequence. Each status either advances the HUD percentage or, at
     * PASSWORDVALIDATING, COMPLETED, READINGFRAMES and the failure states, triggers extra work.
     */
    private ConnectionStatueListener connectionListener = new ConnectionStatueListener() {
        @Override
        public void onUpdateConnectionStatus(final ConnectionStatus status, final GetPasswordListener getPasswordListener) {
            // The whole switch runs on the UI thread because every branch touches views, dialogs
            // or the HUD.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (status) {
                        case CONNECTING:
                            LogUtils.e("CONNECTING");
                            updateProgress(status.getValue(), getString(R.string.connecting));
                            // The HUD is only shown here. Later states just update its bar and
                            // text through updateProgress.
                            progressHud.showWithProgress(getString(R.string.connecting), SVProgressHUD.SVProgressHUDMaskType.Black);
                            break;
                        case CONNECTED:
                            updateProgress(status.getValue(), getString(R.string.connected));
                            break;
                        case READINGINFO:
                            LogUtils.e("READINGINFO");
                            updateProgress(status.getValue(), getString(R.string.readinfo));
                            break;
                        case DEVICEVALIDATING:
                            LogUtils.e("DEVICEVALIDATING");
                            updateProgress(status.getValue(), getString(R.string.devicevalidate));
                            break;
                        case PASSWORDVALIDATING:
                            LogUtils.e("PASSWORDVALIDATING");
                            updateProgress(status.getValue(), getString(R.string.passwordvalidate));
                            // The field comes from a dialog layout and is prefilled with the
                            // stored password. The cursor is placed at the length of the trimmed
                            // text, which is the end of the text unless the stored value has
                            // trailing spaces.
                            View dialogView = View.inflate(DetailActivity.this, R.layout.dialog_edittext, null);
                            final EditText editText = dialogView.findViewById(R.id.et_data);
                            editText.setText(password);
                            editText.setSelection(editText.getText().toString().trim().length());
                            // An AlertDialog cannot be shown on a finishing or destroyed activity.
                            // The connection is dropped instead, because no one is left to answer
                            // the password request.
                            if (DetailActivity.this.isFinishing() || DetailActivity.this.isDestroyed()) {
                                centralManager.disconnect(connectedPeripheral);
                                return;
                            }
                            final AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
                            builder.setMessage(R.string.writepasswordtip);
                            builder.setView(dialogView);
                            // Not cancelable, so the connection stays paused until the user picks
                            // OK or Cancel.
                            builder.setCancelable(false);
                            final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The entry is trimmed before it is checked. An empty entry or
                                    // one whose length is not exactly 8 shows a toast and keeps
                                    // the dialog open. For example, "12345678" is accepted and
                                    // "1234" is rejected.
                                    String newPassWord = editText.getText().toString().trim();
                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DetailActivity.this);
                                    if ("".equals(newPassWord.trim())) {
                                        Toast.makeText(DetailActivity.this, getString(R.string.writepasswordtipnull), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (newPassWord.length() == 8) {
                                        // Saved with apply (asynchronous) so the next
                                        // connectDevice prefills it. The dialog is dismissed
                                        // before the password goes back to the SDK.
                                        sharedPreferences.edit().putString("password", newPassWord).apply();
                                        dialog.dismiss();
                                        // Hands the accepted password back to the SDK, which
                                        // continues validation. A wrong password comes back as a
                                        // later status rather than through this dialog.
                                        getPasswordListener.getPassword(newPassWord);
                                    } else {
                                        Toast.makeText(DetailActivity.this, getString(R.string.writepasswordtip), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };
                            builder.setPositiveButton(R.string.ok, okListener);
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Cancel abandons the connection and closes the screen with
                                    // resultCode.
                                    centralManager.disconnect(connectedPeripheral);
                                    setResult(resultCode);
                                    finish();
                                }
                            });
                            // The dialog's buttons only exist after show(), so getButton must come
                            // after this call.
                            final AlertDialog passwordDialog = builder.show();
                            // OK goes to okListener past the dialog's own handler, which would
                            // close the dialog on a rejected entry too.
                            passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    okListener.onClick(passwordDialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                            break;
                        case SYNCHRONIZINGTIME:
                            LogUtils.e("SYNCHRONIZINGTIME");
                            updateProgress(status.getValue(), getString(R.string.syntime));
                            break;
                        case COMPLETED:
                            LogUtils.e("COMPLETED");
                            updateProgress(status.getValue(), getString(R.string.complete));
                            // After onDestroy the HUD is null, and no pages are built.
                            if (progressHud != null) {
                                progressHud.dismiss();
                                // The HUD is dismissed first, then the success view and the page
                                // build wait 500 ms.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // the activity may have been destroyed during the delay
                                        if (progressHud == null) {
                                            return;
                                        }
                                        progressHud.showSuccessWithStatus(getString(R.string.complete));
                                        // The settings fragment is added first, so it sits at
                                        // index 0 and slot i sits at i + 1. refreshSlotTabs and
                                        // onPageSelected both depend on this offset.
                                        pagerAdapter.addFragment(SlotSettingsFragment.newInstance(connectedPeripheral,DetailActivity.this));
                                        pagerAdapter.notifyDataSetChanged();
                                        List<MinewFrame> allFrames = connectedPeripheral.mMTConnectionHandler.allFrames;
                                        // With N frames there are N + 1 pages, so a limit of N
                                        // keeps every other page alive. The slot fragments keep
                                        // their unsaved edits while the user swipes around.
                                        viewPager.setOffscreenPageLimit(allFrames.size());
                                        for (int i = 0; i < allFrames.size(); i++) {
                                            MinewFrame minewFrame = allFrames.get(i);
                                            // Each slot page gets its frame and this activity as
                                            // its dialog listener, so it can raise
                                            // handleItemEvent.
                                            SlotConfigFragment slot = new SlotConfigFragment();
                                            slot.setFrame(minewFrame);
                                            slot.setDialogListener(DetailActivity.this);
                                            pagerAdapter.addFragment(slot);
                                            pagerAdapter.notifyDataSetChanged();
                                        }

                                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                                        SpannableString spannableString = new SpannableString(getString(R.string.global));
                                        // The span covers the whole global label.
                                        spannableString.setSpan(boldSpan, 0, getString(R.string.global).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        // The tabs exist here because setupWithViewPager in
                                        // initViews rebuilds them from the adapter on each
                                        // notifyDataSetChanged.
                                        tabLayout.getTabAt(0).setText(spannableString);
                                        refreshSlotTabs();
                                    }
                                }, 500);

                            }
                            break;
                        case READINGCONNECTABLE:
                            updateProgress(status.getValue(), getString(R.string.readconnectable));
                            LogUtils.e("READINGCONNECTABLE");
                            break;
                        case READINGFEATURE:
                            updateProgress(status.getValue(), getString(R.string.read_feature));
                            LogUtils.e("READINGFEATURE");
                            break;
                        case READINGFRAMES:
                            updateProgress(status.getValue(), getString(R.string.read_frame));
                            LogUtils.e("READINGFRAMES");
                            // The acc query starts while frames are still being read. Its result
                            // is stored on the connection handler: haveAccSet is true with the
                            // model on success and false otherwise. Nothing here waits for it.
                            connectedPeripheral.mMTConnectionHandler.inquireAccValue(new MTSensorOperateCallback<AccModel>() {
                                @Override
                                public void onResult(AccModel accModel) {
                                    if (accModel.isSuccess()) {
                                        connectedPeripheral.mMTConnectionHandler.haveAccSet = true;
                                        connectedPeripheral.mMTConnectionHandler.accModel=accModel;
                                    } else {
                                        connectedPeripheral.mMTConnectionHandler.haveAccSet = false;
                                    }
                                    LogUtils.e("liuliu", "查询Acc的值 2 success " + accModel.isSuccess() + " odr " + accModel.getOdr() + " 阈值 " + accModel.getWakeupThreshold() + " duration " + accModel.getWakeupDuration());
                                }
                            });
                            break;
                        case READINGTRIGGERS:
                            LogUtils.e("READINGTRIGGERS");
                            updateProgress(status.getValue(), getString(R.string.readtrigger));
                            break;
                        case READINGSENSORS:
                            LogUtils.e("READINGSENSORS");
                            updateProgress(status.getValue(), getString(R.string.read_sensor));
                            break;
                        case CONNECTFAILED:
                        case DISCONNECTED:
                            LogUtils.e("DetailAct 断开了");
                            // Cleared so a stale acc setting is not used after the link drops.
                            connectedPeripheral.mMTConnectionHandler.haveAccSet = false;
                            if (progressHud != null) {
                                progressHud.dismiss();
                                // Uses the same 500 ms pause as COMPLETED before showing the
                                // error, so the dismiss finishes first.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressHud != null) {
                                            progressHud.showErrorWithStatus(getString(R.string.disconnecttip));
                                            LogUtils.e("disconnectHud", "，disconnecthud");
                                            setResult(resultCode);
                                            finish();
                                            // The sensor screen, when one is open, is closed along
                                            // with this one.
                                            Activity currentActivity = SensorActivity.currentActivity;
                                            if (currentActivity != null) {
                                                currentActivity.finish();
                                            }
                                        }
                                    }
                                }, 500);
                            }
                    }
                }
            });

        }

        @Override
        public void onError(MTException mtException) {
            if (progressHud != null) {
                progressHud.dismiss();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressHud != null) {
                            progressHud.showErrorWithStatus(getString(R.string.disconnecttip));
                            LogUtils.e("disconnectHud", "，disconnecthud   onError");
                            setResult(resultCode);
                            finish();
                        }
                    }
                }, 1000);

            }
        }
    };

    /**
     * The spinner dialog that fragments open and close through handleItemEvent. It is built once
     * here and reused.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(null);
        progressDialog.setIcon(null);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Starts the SDK connection with connectionListener. The dialog prefill uses whatever password
     * holds when PASSWORDVALIDATING is handled.
     */
    private void connectDevice() {
        centralManager.connect(connectedPeripheral, connectionListener);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        password = sharedPreferences.getString("password", "");//软件进入密码，默认是空
    }

    private void initPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.e("select" + position);
                titleView.setText(getString(position == 0 ? R.string.detail : R.string.dadaconfiguration));
                // A repeated selection returns here. This also ends the recursion caused when
                // Cancel calls setCurrentItem(currentPosition).
                if(currentPosition==position){
                    return;
                }
                if(currentPosition!=0){
                    // Any page other than 0 is a SlotConfigFragment because of the order pages are
                    // added on COMPLETED.
                    final SlotConfigFragment configFragment = (SlotConfigFragment) pagerAdapter.getFragment(currentPosition);
                    if(configFragment.hasUnsavedChanges()){
                        // Leaving a slot page with unsaved edits asks for confirmation. Example:
                        // the user is on page 2 with edits and swipes to 3. Cancel calls
                        // setCurrentItem(2), which re-enters here with currentPosition still 2 and
                        // returns early. OK discards the edits and commits 3.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.warning));
                        builder.setMessage(getString(R.string.donotsavetip));
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                // OK throws away the edits by reloading the frame-type spinner and
                                // clearing the change flags. Acc slots also reload their rate
                                // spinner and stored acc settings.
                                configFragment.setupFrameTypeSpinner();
                                configFragment.resetChangeFlags();
                                currentPosition=position;
                                if(configFragment.frameType==FrameType.FrameAccSensor){
                                    configFragment.setupOdrSpinner();
                                    configFragment.loadAccSettings();
                                }

                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                viewPager.setCurrentItem(currentPosition);
                            }
                        });
                        builder.show();
                        return;
                    }

                }else {
                    // Leaving the global page while the PIR view is active asks the same question.
                    // OK stops the sensor views before the position is committed.
                    final SlotSettingsFragment settingsFragment = (SlotSettingsFragment) pagerAdapter.getFragment(0);
                    if(settingsFragment.isPirViewActive()){
                        final AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.warning));
                        builder.setMessage(getString(R.string.donotsavetip));
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                settingsFragment.stopSensorViews();
                                currentPosition=position;

                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                viewPager.setCurrentItem(currentPosition);
                            }
                        });
                        builder.show();
                        return;
                    }
                }
                // Reached only when no confirmation was needed.
                currentPosition=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initCentralManager() {
        // One shared manager instance, which is used here for connect and disconnect.
        centralManager = MTCentralManager.getInstance(this);
    }

    private void initViews() {
        titleView = findViewById(R.id.name);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter starts empty. Pages are added only when the connection completes.
        pagerAdapter = new FramePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Binds the tabs to the adapter, so the tab count follows the page count and the tabs can
        // be looked up by index.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        progressHud = new SVProgressHUD(this);
    }

    @Override
    public void onBackPressed() {        //手机物理返回键
        // Disconnects, then the default back handling finishes the screen without setting a
        // result.
        centralManager.disconnect(connectedPeripheral);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {//Toolbar返回键
        // Only the home arrow is handled. Other items fall through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            centralManager.disconnect(connectedPeripheral);
            setResult(resultCode);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateProgress(int status, String message) {
        if (progressHud != null) {
            SVCircleProgressBar progressBar = progressHud.getProgressBar();
            // status value as a percentage of the connection steps
            int current = status * 100 / ConnectionStatus.COMPLETED.getValue();
            progressBar.setProgress(current);
            // The percentage goes on the first line of the HUD text and the step message on the
            // second.
            progressHud.setText(current + "%" + "\n" + message);
        }
    }

    /**
     * 动态刷新Tab
     */
    public void refreshSlotTabs() {
        // A frame whose type is not in the device's supported slots is rewritten to FrameNone on
        // the shared frame object itself, so later readers of allFrames also see FrameNone.
        List<FrameType> supportedSlots = connectedPeripheral.mMTConnectionHandler.mTConnectionFeature.getSupportedSlots();
        for (int i = 0; i < connectedPeripheral.mMTConnectionHandler.allFrames.size(); i++) {
            MinewFrame minewFrame = connectedPeripheral.mMTConnectionHandler.allFrames.get(i);
            FrameType frameType = minewFrame.getFrameType();
            if (!supportedSlots.contains(frameType)) {
                minewFrame.setFrameType(FrameType.FrameNone);
                frameType = FrameType.FrameNone;
            }
            SpannableString spannableString;
            int position;
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // Each label is the slot string, the 1-based slot number and a short type name on a
            // new line. A type with no case here is skipped by continue, so its tab keeps the text
            // it already had.
            switch (frameType) {
                case FrameiBeacon:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n iBeacon");
                    break;
                case FrameAltBeacon:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n altBeacon");
                    break;
                case FrameUID:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n UID");
                    break;

                case FrameURL:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n URL");
                    break;
                case FrameNone:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n --");
                    break;
                case FrameTLM:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n TLM");
                    break;
                case FrameDeviceInfo:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n INFO");
                    break;
                case FrameHTSensor:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n HT");
                    break;
                case FrameAccSensor:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n ACC");
                    break;
                case FrameLightSensor:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n LIGHT");
                    break;
                case FrameForceSensor:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n FORCE");
                    break;
                case FramePIRSensor:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n PIR");
                    break;
                case FrameTVOCSensor:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n TVOC");
                    break;
                case FrameTempSensor:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n TEMP");
                    break;
                case FrameLineBeacon:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n LineBeacon");
                    break;
                case FrameSixAxis:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n SixAxis");
                    break;
                case FrameMAG:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n MAG");
                    break;
                case FrameAP:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n AP");
                    break;
                case FrameVibration:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n Vibra");
                    break;
                case FramePhotoresistance:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n PS Sensor");
                    break;
                case FrameTamperProof:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n Tamper");
                    break;
                case FrameLeakage:
                    position = i + 1;
                    spannableString = new SpannableString(getString(R.string.slot) + position + "\n Leakage");
                    break;
                default:
                    continue;
            }

            // Bolds the slot string plus one character. The number is fully bold only while it has
            // one digit; for slot 12 only the 1 is bold.
            spannableString.setSpan(boldSpan, 0, getString(R.string.slot).length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The tab index is i + 1 because tab 0 belongs to the global settings page.
            tabLayout.getTabAt(position).setText(spannableString);
        }
        // Storage permissions are requested with request code 1 each time the tabs are refreshed
        // and write access is not yet granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    1);
        }
    }

    @Override
    public Object handleItemEvent(ItemEvent event) {
        switch (event) {
            case Show_Dialog:
                progressDialog.setMessage(event.geteValue());
                progressDialog.show();
                break;
            case Dismiss_Dialog:
                progressDialog.dismiss();
                break;
            case RefreshTab:
                refreshSlotTabs();
                break;
            default:break;
        }
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The views, HUD and adapter must exist before connectDevice, because
        // connection callbacks use them. The page listener is attached last, before any page has
        // been added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detil);
        initViews();
        initCentralManager();
        initProgressDialog();
        connectDevice();
        initPageListener();

    }

    @Override
    protected void onDestroy() {
        // Nulling the HUD before super lets pending delayed runnables see that the screen is gone
        // and skip their work.
        progressHud = null;
        super.onDestroy();

    }
}
