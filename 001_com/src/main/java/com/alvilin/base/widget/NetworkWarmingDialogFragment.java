/*
 * Shows a confirmation dialog warning that playing over a non-Wifi network will incur data
 * charges, and reports which button was pressed to a listener. The listener is found in onAttach:
 * from the plugin activity when the host is a DLAttachable, otherwise from the activity itself, so
 * attaching must happen before either button is clicked.
 */
package com.alvilin.base.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dynamic.load.internal.DLAttachable;
import com.alvilin.base.util.LogUtil;

public class NetworkWarmingDialogFragment extends DialogFragment {
    private static final String TAG = "NetworkWarmingDialogFragment";
    
    private final String NETWORK_WARMING = "当前为非Wifi网络，继续观看将会产生流量费用";
    private final String DIALOG_OK = "继续观看";
    private final String DIALOG_CANCEL = "取消观看";
    /**
     * Set only in onAttach; stays null when the cast there fails, because that failure is caught.
     */
    private NetworkWarmingListener mListener;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(NETWORK_WARMING)
               .setPositiveButton(DIALOG_OK, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Hands the listener this fragment rather than the DialogInterface received
                       // here.
                       mListener.onOkClick(NetworkWarmingDialogFragment.this);
                   }
               })
               .setNegativeButton(DIALOG_CANCEL, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // User cancelled the dialog
                       mListener.onCancelClick(NetworkWarmingDialogFragment.this);
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // For a DLAttachable host, the listener is the plugin activity it returns, not the
            // host itself.
            if (activity instanceof DLAttachable) {
                mListener = (NetworkWarmingListener) ((DLAttachable) activity).getPluginActivity();
            } else {
                mListener = (NetworkWarmingListener) getActivity();
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "host activity must implement NetworkWarmingListener!!!!!!");
            e.printStackTrace();
        }
    }
    
    /**
     * Implemented by the attaching activity or its plugin activity; each callback receives this
     * fragment.
     */
    public interface NetworkWarmingListener {
        void onOkClick(DialogFragment dialog);
        void onCancelClick(DialogFragment dialog);
    }
}
