/*
 * ButterKnife binding for VipRenewActivity: its constructor finds the main view and error stub by
 * id in the source view and assigns them into the activity, failing with the field name if either
 * is missing or wrongly typed; unbind clears nothing.
 */
package com.alvilin.livevideo;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.launcher.widget.QRCodeViewLogin;

public class VipRenewActivity_ViewBinding implements Unbinder {


    @UiThread
    public VipRenewActivity_ViewBinding(VipRenewActivity target, View source) {
        target.mMain = Utils.findRequiredViewAsType(source, R.id.main, "field 'mMain'", QRCodeViewLogin.class);
        target.mViewStub = Utils.findRequiredViewAsType(source, R.id.id_tv_error_view, "field 'mViewStub'", ViewStub.class);
    }

    @Override
    public void unbind() {

    }
}
