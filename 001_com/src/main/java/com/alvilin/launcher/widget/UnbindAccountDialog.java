/*
 * Asks the user to confirm unbinding the account and, on confirmation, performs the unbind off the
 * UI thread. The constructor builds a fixed-width layout and wires both buttons to onClick. Cancel
 * just closes the dialog. Confirm starts an AsyncTask and closes the dialog without waiting for
 * it, so success is signalled by a broadcast and failure by a toast.
 */
package com.alvilin.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvilin.common.api.ApiHelper;
import com.alvilin.common.widget.ToastHelper;
import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.R;

public final class UnbindAccountDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "UnbindAccountDialog";

    private Context context;

    public UnbindAccountDialog(Context context) {
        super(context, R.style.TranslucentNoTitle);

        this.context = context;

        Resources res = context.getResources();
        View layout = View.inflate(context, R.layout.layout_unbind_account_dialog, null);
        // The width is scaled by ViewScaler from a dimension resource, and the height follows the
        // content.
        int dw = ViewScaler.scaleWidth((int) res.getDimension(R.dimen.unbind_dialog_width));
        setContentView(layout, new ViewGroup.LayoutParams(dw, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button cancelBtn = (Button) findViewById(R.id.cancel_unbind);
        Button confirmBtn = (Button) findViewById(R.id.confirm_unbind);

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // Hides any toast already showing when the dialog is built.
        ToastHelper.dismiss();
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.cancel_unbind:
                dismiss();
                break;
            case R.id.confirm_unbind:
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected final Boolean doInBackground(Void... arg0) {
                        Log.v(TAG, "unbind account with server");
                        // The broadcast is sent from the background thread only after the server
                        // reports success.
                        if (ApiHelper.unbindAccount(context)) {
                            context.sendBroadcast(new Intent(
                                    "intent.action.CHANGE_GET_PINCODE"));
                            return true;
                        }
                        return false;
                    }

                    @Override
                    protected final void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if (result == null || !result.booleanValue()) {
                            // The dialog is already dismissed by now, so the failure toast is
                            // anchored to the clicked button view v. A null result counts as
                            // failure.
                            ToastHelper.show(v, R.string.unbind_failed);
                        }
                    }
                }.execute();
                dismiss();
                break;
        }
    }
}
