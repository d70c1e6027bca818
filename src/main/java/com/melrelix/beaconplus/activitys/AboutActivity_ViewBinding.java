/*
 * Connects AboutActivity's toolbar, image, version text, website text and root layout to the
 * matching views in its layout, and sets those fields back to null on unbind.
 */
package com.melrelix.beaconplus.activitys;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melrelix.beaconplus.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  /**
   * Each view is looked up by id under source and cast to its type. If an id is missing or the
   * widget has another type, ButterKnife throws with the quoted field description in its message.
   */
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
    target.mVerson = Utils.findRequiredViewAsType(source, R.id.verson, "field 'mVerson'", TextView.class);
    target.mWebsite = Utils.findRequiredViewAsType(source, R.id.website, "field 'mWebsite'", TextView.class);
    target.mActivityAbout = Utils.findRequiredViewAsType(source, R.id.activity_about, "field 'mActivityAbout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // Because target is set to null on the first call, a second unbind throws here instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mImageView = null;
    target.mVerson = null;
    target.mWebsite = null;
    target.mActivityAbout = null;
  }
}
