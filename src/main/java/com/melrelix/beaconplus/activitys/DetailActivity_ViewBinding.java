/*
 * Fills DetailActivity's name text, toolbar, tab layout and view pager from its layout, and sets
 * them to null on unbind so the activity stops holding the views.
 */
package com.melrelix.beaconplus.activitys;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melrelix.beaconplus.R;

public class DetailActivity_ViewBinding implements Unbinder {
  private DetailActivity target;

  /**
   * Each lookup throws with the named field in its message if the id is absent or the view has a
   * different type.
   */
  public DetailActivity_ViewBinding(DetailActivity target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewpager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    DetailActivity target = this.target;
    // Guards against a second unbind: target is cleared just below, so a repeat call finds null
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mToolbar = null;
    target.mTabLayout = null;
    target.mViewpager = null;
  }
}
