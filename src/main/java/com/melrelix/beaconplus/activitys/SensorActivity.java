/*
 * Shows one pager tab per sensor or settings page of the peripheral held in
 * DetailActivity.connectedPeripheral, with a scrollable TabLayout labelled from tabItems. onCreate
 * must run initViews, then loadSensorTabs, then setupPageListener, because the adapter and tab
 * strip have to exist before fragments are added and labelled. Each tab is built by adding its
 * fragment to the adapter and then appending its label, so fragment i and tabItems entry i
 * describe the same page. currentPage is the shared record of the accepted page: the page listener
 * proposes moves, and confirmLeave decides whether the pager stays or is sent back.
 */
package com.melrelix.beaconplus.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import app.beacon.ui.adapter.FramePagerAdapter;
import app.beacon.model.FrameInfo;
import app.sensor.PirFragment;
import app.sensor.SensorFragment;
import app.sensor.VibrationSettingsFragment;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.android.material.tabs.TabLayout;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.MTConnectionHandler;
import com.melrelix.beaconplus.sdk.MTPeripheral;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.frames.MinewFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Sensor data activity
 */

public class SensorActivity extends AppCompatActivity {

    TabLayout tabLayout;
    Toolbar toolbar;
    ViewPager viewPager;
    /**
     * Static handle to the live instance. onCreate sets it, and onDestroy clears it only while it
     * still points at this instance, so destroying an older instance does not erase a newer one.
     */
    public static Activity currentActivity;
    public TextView exportDataView;
    /**
     * Tab labels in pager order. Entry i names the page of adapter fragment i because every add in
     * loadSensorTabs directly follows its showFrameFragment call.
     */
    public ArrayList<FrameInfo> tabItems = new ArrayList<>();
    private MTPeripheral peripheral;
    private static MTConnectionHandler connectionHandler;
    private FramePagerAdapter pagerAdapter;
    /**
     * Index of the page last accepted. It changes only inside confirmLeave, so while a dialog is
     * pending it still names the page being left.
     */
    public int currentPage = 0;

    /**
     * Creates the page for one frame type and appends it to the adapter. PIR and vibration get
     * their settings fragments, and every other type gets a SensorFragment; each receives the
     * peripheral before it is added.
     */
    private void showFrameFragment(FrameType frameType) {
        Fragment fragment;
        if (frameType == FrameType.FramePIRSensor) {
            fragment = new PirFragment();
            ((PirFragment) fragment).setPeripheral(peripheral, frameType);
        } else if (frameType == FrameType.FrameVibration) {
            fragment = new VibrationSettingsFragment();
            ((VibrationSettingsFragment) fragment).setPeripheral(peripheral, frameType);
        } else {
            fragment = new SensorFragment();
            ((SensorFragment) fragment).setDevice(peripheral, frameType);
        }
        pagerAdapter.addFragment(fragment);
        // Tells the pager that the page count changed, so the new fragment becomes a page and gets
        // a tab.
        pagerAdapter.notifyDataSetChanged();
        LogUtils.e("FrameType ",frameType.name());
    }

    /**
     * Requires DetailActivity.connectedPeripheral to be set before this activity starts. PIR and
     * vibration tabs come from the connection's supported slots, so they always come before the
     * sensor tabs built from the device frames.
     */
    private void loadSensorTabs() {
        peripheral = DetailActivity.connectedPeripheral;
        connectionHandler = peripheral.mMTConnectionHandler;
        // Slots supported by the connection
        List<FrameType> connectionFrames = connectionHandler.mTConnectionFeature.getSupportedSlots();

        // All frames of the device
        List<MinewFrame> frames = connectionHandler.allFrames;

        tabItems.clear();
        // Only PIR and vibration slots make tabs here; any other supported slot is skipped.
        for (int i = 0; i < connectionFrames.size(); i++) {
            FrameType frameType = connectionFrames.get(i);
            if (frameType == FrameType.FramePIRSensor) {
                showFrameFragment(frameType);
                tabItems.add(new FrameInfo(getString(R.string.pir_sensor), frameType));
            }
            if (frameType == FrameType.FrameVibration) {
                showFrameFragment(frameType);
                tabItems.add(new FrameInfo(getString(R.string.vibration_sensor), frameType));
            }
        }
        // Five frame types make sensor tabs, one per matching frame, so if allFrames holds two
        // frames of the same type, each gets its own tab.
        for (int i = 0; i < frames.size(); i++) {
            FrameType frameType = frames.get(i).getFrameType();
            if (frameType == FrameType.FrameHTSensor) {
                showFrameFragment(frameType);
                tabItems.add(new FrameInfo(getString(R.string.ht_sensor1), frameType));
            }
            if (frameType == FrameType.FrameTempSensor) {
                showFrameFragment(frameType);
                tabItems.add(new FrameInfo(getString(R.string.temp_sensor), frameType));
            }
            if (frameType == FrameType.FrameSixAxis) {
                showFrameFragment(frameType);
                tabItems.add(new FrameInfo(getString(R.string.lsm_sensor), frameType));
            }
            if (frameType == FrameType.FrameMAG) {
                showFrameFragment(frameType);
                tabItems.add(new FrameInfo(getString(R.string.lis_sensor), frameType));
            }
            if (frameType == FrameType.FrameAP) {
                showFrameFragment(frameType);
                tabItems.add(new FrameInfo(getString(R.string.dps_sensor), frameType));
            }
        }

        // The limit equals the tab count (5 tabs gives 5), so no page is destroyed when scrolled
        // away and getFragments() keeps one fragment per page for onPageSelected to index.
        viewPager.setOffscreenPageLimit(tabItems.size());

        // setupWithViewPager created the tabs from the adapter's count, so labels are set here by
        // position once all fragments are added.
        for (int i = 0; i < tabItems.size(); i++)
            tabLayout.getTabAt(i).setText(tabItems.get(i).getName());

        // The first page never triggers onPageSelected, so the export view is set for it here.
        // With no matching slot or frame, tabItems is empty and get(0) throws
        // IndexOutOfBoundsException.
        FrameType frameType = tabItems.get(0).getFrameType();
        if(frameType ==FrameType.FramePIRSensor||frameType ==FrameType.FrameVibration){
            exportDataView.setVisibility(View.INVISIBLE);
        }
    }

    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("viewpage", "onPageSelected : " + position);
                // Selecting the already accepted page does nothing. This also ends the cycle when
                // the cancel button calls setCurrentItem(currentPage), which fires this callback
                // again with that same position.
                if(currentPage == position)return;
                // Relies on the fragment manager's list being in page order, which holds because
                // all pages are added once and kept alive.
                Fragment fragment = getSupportFragmentManager().getFragments().get(position);
                if (fragment instanceof PirFragment || fragment instanceof VibrationSettingsFragment) {
                    // Export visibility follows the target page, not the page being left: hidden
                    // on settings pages and shown on sensor pages.
                    exportDataView.setVisibility(View.INVISIBLE);
                    // currentPage is not updated here; confirmLeave checks the page being left and
                    // decides whether the move is accepted.
                    confirmLeave(position, pagerAdapter.getFragment(currentPage));
                } else {
                    // The target sensor page refreshes its title before the leave check runs on
                    // the page being left.
                    exportDataView.setVisibility(View.VISIBLE);
                    ((SensorFragment) fragment).updateTitle();
                    confirmLeave(position, pagerAdapter.getFragment(currentPage));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Binds the views, installs the toolbar as action bar with an up arrow, and links the tab
     * strip to an empty adapter that loadSensorTabs fills later.
     */
    private void initViews() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        toolbar = findViewById(R.id.toolbar);
        exportDataView = findViewById(R.id.tv_export_data);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pagerAdapter = new FramePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Links the tabs to the pager so each adapter page gets a tab; their text is set later by
        // loadSensorTabs.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        new SVProgressHUD(this);
    }

    // Asks before leaving a settings page with unsaved changes
    private void confirmLeave(final int page, final Fragment fragment) {
        // The check runs on the fragment being left. A sensor page, or a settings page without
        // changes, is left at once.
        if(fragment instanceof VibrationSettingsFragment){
            final VibrationSettingsFragment vibrationFragment = (VibrationSettingsFragment)fragment;
            if (vibrationFragment.hasChanges()) {
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                // The dialog is not cancelable, so it closes only through a button and currentPage
                // is always settled one way or the other.
                b.setCancelable(false);
                b.setTitle(getString(R.string.warning));
                b.setMessage(getString(R.string.donotsavetip));
                b.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK accepts the move first, then runs the left vibration fragment's apply
                        // and restore calls while the pager already shows the new page.
                        currentPage = page;
                        vibrationFragment.applyVibrationStatus();
                        vibrationFragment.applyVibrationSensitivity();
                        vibrationFragment.restoreSavedTimes();
                    }
                });
                b.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel sends the pager back to the page left. The callback this fires
                        // returns early because position equals currentPage, and export is hidden
                        // because that page is a settings page.
                        viewPager.setCurrentItem(currentPage);
                        exportDataView.setVisibility(View.INVISIBLE);
                    }
                });
                b.show();
                // Returning here leaves currentPage unchanged until a button is pressed.
                return;
            }
        }else if (fragment instanceof PirFragment) {
            final PirFragment pirFragment = (PirFragment) fragment;
            if (pirFragment.hasChanges()) {
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setCancelable(false);
                b.setTitle(getString(R.string.warning));
                b.setMessage(getString(R.string.donotsavetip));
                b.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Same as the vibration case: accept the move, then run the PIR fragment's
                        // refresh and its three time-slot restore calls.
                        currentPage = page;
                        pirFragment.refreshPirUi();
                        pirFragment.restoreTimeSlot1();
                        pirFragment.restoreTimeSlot2();
                        pirFragment.restoreTimeSlot3();
                    }
                });
                b.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        viewPager.setCurrentItem(currentPage);
                        exportDataView.setVisibility(View.INVISIBLE);
                    }
                });
                b.show();
                return;
            }
        }
        currentPage = page;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor);
        ButterKnife.bind(this);
        currentActivity = SensorActivity.this;
        initViews();
        loadSensorTabs();
        setupPageListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, and the call still falls through to super.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

}
