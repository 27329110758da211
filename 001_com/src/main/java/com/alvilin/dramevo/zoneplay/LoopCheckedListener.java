package com.alvilin.dramevo.zoneplay;

import android.widget.CompoundButton;

/**
 * The loop toggle bound by ZonePlayActivity_ViewBinding: its checked state goes to onLoopClick.
 */
class LoopCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ZonePlayActivity target;

    LoopCheckedListener(ZonePlayActivity_ViewBinding binding, ZonePlayActivity target) {
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onLoopClick(isChecked);
    }
}
