/*
 * Handles account-state events for the single-pay flow; it is built by PayPresenterImpl.pay(). It
 * mirrors the family callback, except that a connect or a logout reloads the product list through
 * presenter.loadProducts() instead of requesting a QR code.
 */
package app.pay;

import android.content.Intent;
import android.util.Log;

import com.alvilin.account.AccountStateAdapter;
import com.alvilin.account.VideoAccountCenter;

/*package*/ class PayLoginCallback extends AccountStateAdapter {
    final PayPresenterImpl presenter;
    /**
     * Holds launchFromLive from pay(). When true, payment success and login both also mark the
     * program paid.
     */
    final boolean resetOnLogin;

    PayLoginCallback(PayPresenterImpl presenter, boolean resetOnLogin) {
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
        // A payment finishes the screen with result code 1 and payState=true.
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
        presenter.loadProducts();
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        VideoAccountCenter.setLoginState(loggedIn, 0);
        if(loggedIn) {
            if(this.resetOnLogin) {
                VideoAccountCenter.notifyProgramPaid();
            }

            // Login closes the screen with no result. Logout leaves it open and refreshes the
            // products.
            presenter.view.doFinish();
        }
        else {
            presenter.loadProducts();
        }

    }
}
