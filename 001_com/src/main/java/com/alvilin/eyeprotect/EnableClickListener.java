/*
 * Click handler for the enable button container; the debouncing base class drops rapid repeat
 * clicks before doClick forwards to onEnableEyeProtectClick.
 */
package com.alvilin.eyeprotect;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class EnableClickListener extends DebouncingOnClickListener {
 final EyeProtectEnableActivity activity;
 EnableClickListener(EyeProtectEnableActivity_ViewBinding target, EyeProtectEnableActivity activity) {
   this.activity = activity;
 }

  @Override
  public void doClick(View p0) {
    activity.onEnableEyeProtectClick();
  }
}
