/*
 * Sends the template-five child's mExtraData to the ModuleLauncher singleton as a module event on
 * click. The clicked view passed in is not read.
 */
package com.alvilin.launcher.newui.template;

import android.view.View;

import com.alvilin.launcher.newui.ModuleLauncher;

class TemplateFiveClickListener implements View.OnClickListener {
    final TemplateFiveChild mChild;
    TemplateFiveClickListener(TemplateFiveChild child) {
        mChild = child;
    }

    @Override
    public void onClick(View v) {
        ModuleLauncher.getInstance().postModuleEvent(mChild.mExtraData);
    }
}
