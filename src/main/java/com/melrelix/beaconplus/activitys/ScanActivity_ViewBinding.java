/*
 * Binds ScanActivity's scan list, filter panel, RSSI seek bar, toolbar and buttons to the views
 * under a root view, and gives the about text and the scan button their click handlers. Those two
 * views are kept in fields so that unbind can detach their listeners after it sets every bound
 * field on the activity to null. Binding and unbinding come as a pair: unbind may run only once
 * per constructor call.
 */
package com.melrelix.beaconplus.activitys;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melrelix.beaconplus.R;

public class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  /**
   * Kept only so unbind can remove the click listener set on the about view.
   */
  private View aboutView;

  /**
   * Kept for the same reason for the scan button.
   */
  private View scanButtonView;

  public ScanActivity_ViewBinding(ScanActivity target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    // The about view is fetched without a type first because it has two uses: it is cast to
    // TextView for the field and it gets a click listener. The description names both uses in case
    // the id is missing.
    View aboutView_ = Utils.findRequiredView(source, R.id.about, "field 'mAbout' and method 'startAboutActivity'");
    target.mAbout = Utils.castView(aboutView_, R.id.about, "field 'mAbout'", TextView.class);
    aboutView = aboutView_;
    // AboutClickListener receives this binding and the activity, so clicks reach the activity
    // until unbind removes the listener.
    aboutView_.setOnClickListener(new AboutClickListener(this, target));
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppbar'", AppBarLayout.class);
    target.mScanRecycle = Utils.findRequiredViewAsType(source, R.id.scan_recycle, "field 'mScanRecycle'", RecyclerView.class);
    target.mLlBg = Utils.findRequiredViewAsType(source, R.id.ll_bg, "field 'mLlBg'", LinearLayout.class);
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
    target.mTransbg = Utils.findRequiredViewAsType(source, R.id.transbg, "field 'mTransbg'", RelativeLayout.class);
    target.mCurFilterCondition = Utils.findRequiredViewAsType(source, R.id.curFilterCondition, "field 'mCurFilterCondition'", TextView.class);
    target.mClearFilterCondition = Utils.findRequiredViewAsType(source, R.id.clearFilterCondition, "field 'mClearFilterCondition'", ImageView.class);
    target.mLlFilter = Utils.findRequiredViewAsType(source, R.id.ll_filter, "field 'mLlFilter'", LinearLayout.class);
    target.mTvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'mTvText'", TextView.class);
    target.mClearText = Utils.findRequiredViewAsType(source, R.id.clearText, "field 'mClearText'", ImageView.class);
    target.mFilterText = Utils.findRequiredViewAsType(source, R.id.filterText, "field 'mFilterText'", EditText.class);
    target.mTvRssi = Utils.findRequiredViewAsType(source, R.id.tv_Rssi, "field 'mTvRssi'", TextView.class);
    target.mCurRssiFilter = Utils.findRequiredViewAsType(source, R.id.curRssiFilter, "field 'mCurRssiFilter'", TextView.class);
    target.mRssiFilter = Utils.findRequiredViewAsType(source, R.id.seek_rssi, "field 'mRssiFilter'", SeekBar.class);
    target.mLlFiltercontent = Utils.findRequiredViewAsType(source, R.id.ll_filtercontent, "field 'mLlFiltercontent'", LinearLayout.class);
    // Same two-step pattern as the about view: one lookup, a cast to ImageButton for mScanButton,
    // then ToggleScanClickListener is attached.
    View scanButtonView_ = Utils.findRequiredView(source, R.id.scan_button, "field 'mScanButton' and method 'toggleScan'");
    target.mScanButton = Utils.castView(scanButtonView_, R.id.scan_button, "field 'mScanButton'", ImageButton.class);
    scanButtonView = scanButtonView_;
    scanButtonView_.setOnClickListener(new ToggleScanClickListener(this, target));
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.tvFilterText = Utils.findRequiredViewAsType(source, R.id.tv_filter_text, "field 'tvFilterText'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null first makes a repeated unbind throw at the check above instead of
    // running twice.
    this.target = null;

    target.mName = null;
    target.mAbout = null;
    target.mToolbar = null;
    target.mAppbar = null;
    target.mScanRecycle = null;
    target.mLlBg = null;
    target.mRefresh = null;
    target.mTransbg = null;
    target.mCurFilterCondition = null;
    target.mClearFilterCondition = null;
    target.mLlFilter = null;
    target.mTvText = null;
    target.mClearText = null;
    target.mFilterText = null;
    target.mTvRssi = null;
    target.mCurRssiFilter = null;
    target.mRssiFilter = null;
    target.mLlFiltercontent = null;
    target.mScanButton = null;
    target.ivArrow = null;
    target.tvFilterText = null;

    // Listeners are removed last and the view references dropped, so the views no longer point
    // back to this binding or the activity through the listener objects.
    aboutView.setOnClickListener(null);
    aboutView = null;
    scanButtonView.setOnClickListener(null);
    scanButtonView = null;
  }
}
