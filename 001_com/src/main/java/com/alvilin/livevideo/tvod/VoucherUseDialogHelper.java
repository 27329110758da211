/*
 * Shows the voucher confirmation dialog and the failure dialogs, and turns their button clicks
 * into VoucherUseListener calls. Each dialog is created on first use and then reused, and
 * errorDialog is shared by both error methods. Each click handler first notifies the optional
 * listener and then dismisses the dialog it belongs to.
 */
package com.alvilin.livevideo.tvod;

import android.content.Context;
import android.view.View;

import com.alvilin.livevideo.R;

/**
 * 点券使用相关对话框处理类
 */

public class VoucherUseDialogHelper {

    private Context context;

    VoucherUseDiaLog useDialog;

    VoucherUseErrorDiaLog errorDialog;

    VoucherUseListener listener;

    public VoucherUseDialogHelper(Context context) {
        this.context = context;
    }

    public void setListener(VoucherUseListener listener) {
        this.listener = listener;
    }

    /**
     * Reuses the same dialog and refreshes its data on every call. The voucher type passed on is
     * always "1", and show is skipped when the dialog is already visible.
     */
    public void showUseDialog(String title, String id) {
        if (useDialog == null) {
            useDialog = new VoucherUseDiaLog(context);
            useDialog.setOkeyAndCancelListener(new
                    ActionClickListener(), new UseCancelListener());
        }
        useDialog.setData("1", title, id);
        if (!useDialog.isShowing()) {
            useDialog.show();
        }
    }

    /**
     * Fills the shared error dialog with network-failure texts and attaches new click handlers on
     * every call. The confirm click leads to onFeedBack and the cancel click to onReRequest.
     */
    public void showErrorDialog() {
        if (errorDialog == null) {
            errorDialog = new VoucherUseErrorDiaLog(context);
        }
        errorDialog.setData(context.getResources().getString(R.string.network_error),
                context.getResources().getString(R.string.voucher_use_fail_network_error),
                context.getResources().getString(R.string.feedback),
                context.getResources().getString(R.string.retry));
        errorDialog.setOkeyAndCancelListener(new ErrorOkListener(), new ErrorCancelListener());
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * Replaces only the confirm handler, with one that just dismisses the dialog. A cancel handler
     * set by an earlier showErrorDialog call stays on the shared dialog. Unlike the other methods,
     * it calls show even when the dialog is already showing.
     */
    public void showErrorDialogWithMessage(String title, String message) {
        if (errorDialog == null) {
            errorDialog = new VoucherUseErrorDiaLog(context);
        }
        errorDialog.setData(title, message, null,
                context.getResources().getString(R.string.OK));
        errorDialog.setOkeyListener(new ErrorDismissListener());
        errorDialog.show();
    }

    /**
     * What the user chose in the dialogs: use the voucher (onOk with the voucher type) or not, and
     * after a failure, send feedback or try again.
     */
    public interface VoucherUseListener {
        void onOk(String type);

        void onCancel();

        void onFeedBack();

        void onReRequest();
    }

    /** A dialog button that confirms; the click reaches onOkClick. */
    interface OkListener extends View.OnClickListener {
        void onOkClick(View view);

        @Override
        default void onClick(View view) {
            onOkClick(view);
        }
    }

    /** A dialog button that declines; the click reaches onCancelClick. */
    interface CancelListener extends View.OnClickListener {
        void onCancelClick(View view);

        @Override
        default void onClick(View view) {
            onCancelClick(view);
        }
    }

    /** 对话框点击响应 */


    class ErrorOkListener implements OkListener {

        @Override
        public void onOkClick(View view) {
            // The listener is optional; the dialog is dismissed whether or not one is set.
            if (listener != null) {
                listener.onFeedBack();
            }
            errorDialog.dismiss();
        }
    }

    class ErrorDismissListener implements OkListener {

        @Override
        public void onOkClick(View view) {
            errorDialog.dismiss();
        }
    }

    class ErrorCancelListener implements CancelListener {

        @Override
        public void onCancelClick(View view) {
            if (listener != null) {
                listener.onReRequest();
            }
            errorDialog.dismiss();
        }
    }

    class ActionClickListener implements OkListener {

        /**
         * Confirming use reports the fixed type "1", which matches the data given to the dialog in
         * showUseDialog.
         */
        @Override
        public void onOkClick(View view) {
            if (listener != null) {
                listener.onOk("1");
            }
            useDialog.dismiss();
        }
    }

    class UseCancelListener implements CancelListener {
        @Override
        public void onCancelClick(View view) {
            if (listener != null) {
                listener.onCancel();
            }
            useDialog.dismiss();
        }
    }

}
