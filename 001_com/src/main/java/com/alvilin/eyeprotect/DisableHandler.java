/*
 * Message 0 finishes EyeProtectDisableActivity and applies the fade transition right after finish
 * so it covers that exit; any other message code is ignored.
 */
package com.alvilin.eyeprotect;

import android.os.Handler;
import android.os.Message;

import com.alvilin.base.R;

class DisableHandler extends Handler {
  final EyeProtectDisableActivity activity;
  DisableHandler(EyeProtectDisableActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        activity.finish();
        activity.overridePendingTransition(R.anim.eyeprotect_fade_in, R.anim.eyeprotect_fade_out);
        break;

      default:
        break;
    }
  }
}
