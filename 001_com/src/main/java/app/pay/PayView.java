/*
 * Screen operations called by the payment presenter and its callbacks: finishing, errors, layout
 * inflation, QR listener and product display.
 */
package app.pay;

import android.content.Intent;

import com.alvilin.launcher.login.PayQRCodeCallback;

import java.util.List;

public interface PayView extends BaseView<PayPresenter> {

    void doFinish();

    void doFinishWithResult(int resultCode, Intent data);

    PayQRCodeCallback getIQRCodeViewListener();

    boolean isInTouchMode();

    void showErrorView();

    void inflatePayView();

    void showProducts(List<Product> products);

    void inflatePayFamilyView();
}
