/*
 * Binds GlobalFragment's mLlSlotdata container from the inflated view and sets it to null on
 * unbind, which GlobalFragment triggers from onDestroyView.
 */
package com.melrelix.beaconplus.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melrelix.beaconplus.R;

public class GlobalFragment_ViewBinding implements Unbinder {
  private GlobalFragment target;

  public GlobalFragment_ViewBinding(GlobalFragment target, View source) {
    this.target = target;

    target.mLlSlotdata = Utils.findRequiredViewAsType(source, R.id.ll_slotdata, "field 'mLlSlotdata'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GlobalFragment target = this.target;
    // Throws if unbind has already run, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlSlotdata = null;
  }
}
