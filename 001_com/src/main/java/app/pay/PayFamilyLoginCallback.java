/*
 * Handles account-state events for the family-pay flow and turns connection, login and payment
 * events into presenter and view actions. It reads the presenter's view and familyController
 * fields directly. So payFamily() must have created the controller before a connect or logout
 * event arrives.
 */
package app.pay;

import android.content.Intent;
import android.util.Log;

import com.alvilin.account.AccountStateAdapter;
import com.alvilin.account.VideoAccountCenter;

/*package*/ class PayFamilyLoginCallback extends AccountStateAdapter {
    final PayPresenterImpl presenter;
    /**
     * Holds launchFromLive as passed by payFamily(). When true, a successful payment or login also
     * calls notifyProgramPaid().
     */
    final boolean resetOnLogin;

    PayFamilyLoginCallback(PayPresenterImpl presenter, boolean resetOnLogin) {
        super();
        this.presenter = presenter;
        this.resetOnLogin = resetOnLogin;
    }

    @Override
    public void onPaySuccess() {
        VideoAccountCenter.notifyPaySuccess();
        if(this.resetOnLogin) {
            VideoAccountCenter.notifyProgramPaid();
        }

        Intent intent = new Intent();
        intent.putExtra("payState", true);
        // Result code 1 with payState=true reports a finished payment. A login instead ends the
        // screen with doFinish() and no result.
        presenter.view.doFinishWithResult(1, intent);
    }

    @Override
    public void onConnectFail() {
        Log.d("PayPresenter", "onConnectFail()");
        presenter.view.showErrorView();
    }

    @Override
    public void onConnectSuccess() {
        Log.d("PayPresenter", "onConnectSuccess()");
        // Connecting fetches a fresh family QR code. The single-pay callback reloads products here
        // instead.
        presenter.familyController.requestQrCode();
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        VideoAccountCenter.setLoginState(loggedIn, 0);
        if(loggedIn) {
            if(this.resetOnLogin) {
                VideoAccountCenter.notifyProgramPaid();
            }

            presenter.view.doFinish();
        }
        else {
            // Logging out keeps the screen open and requests a new QR code so another scan can
            // follow.
            presenter.familyController.requestQrCode();
        }

    }
}
