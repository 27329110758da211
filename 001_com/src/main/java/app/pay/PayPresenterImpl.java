/*
 * Drives the payment screen in one of two flows. pay() starts a single purchase through
 * PayController, and payFamily() starts a family purchase through FamilyPayController. Each one
 * records source, launch code and activity id, asks the view to inflate its layout, attaches the
 * view's QR listener, then starts its controller with a matching account callback. mode tracks the
 * active flow (0 idle, 1 single, 2 family), and destroy() uses it to release the right controller.
 * The callbacks and ProductsResponseHandler reach view and the controllers through package-private
 * fields.
 */
package app.pay;

import com.alvilin.livevideo.R;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alvilin.launcher.login.FamilyPayController;
import com.alvilin.launcher.login.PayQRCodeCallback;
import com.alvilin.launcher.login.PayController;

import java.util.HashMap;
import java.util.Map;

public class PayPresenterImpl implements PayPresenter {

    /**
     * activityId, source and launchCode are set by pay()/payFamily() and reused by loadProducts().
     * A load before either call therefore sends empty strings and launchCode 0.
     */
    private String activityId;
    private Context context;
    private int launchCode;
    private int mode;
    private String source;
    FamilyPayController familyController;
    PayController payController;
    PayView view;

    public PayPresenterImpl(Context context, PayView view) {
        // Only the application context is kept, not the context passed in.
        this.context = context.getApplicationContext();
        this.view = view;
        this.mode = 0;
    }

    /**
     * Called by PayLoginCallback on connect and on logout. The result reaches the view later,
     * through ProductsResponseHandler.
     */
    public void loadProducts() {
    	ProductApi.fetchProducts(activityId, this.source, this.launchCode,
                new ProductsResponseHandler(PayPresenterImpl.this));
    }

    public void pay(Intent intent, String id, boolean launchFromLive) {
        Map<String, String> extra;
        String source;
        String programPoster;
        String programTitle;
        String programId;
        this.mode = 1;
        view.inflatePayView();
        source = intent.getStringExtra("source");
        // Defaults to -1 when the intent lacks the extra. ProductApi then sends launchType manual,
        // since -1 is below 50.
        int launchCode = intent.getIntExtra("launchCode", -1);
        Log.d("Pay", "pay(): source=" + source + " launchCode=" + launchCode + " activityId=" + id);
        this.source = source;
        this.launchCode = launchCode;
        this.activityId = id;
        // Live launches forward the program id, title and poster to the controller. A missing
        // extra puts a null value in the map.
        if(launchFromLive) {
            programId = intent.getStringExtra("intent.extra.PROGRAM_ID");
            programTitle = intent.getStringExtra("intent.extra.PROGRAM_TITLE");
            programPoster = intent.getStringExtra("intent.extra.PROGRAM_POSTER");
            extra = new HashMap<>();
            extra.put("program_id", programId);
            extra.put("program_title", programTitle);
            extra.put("program_poster", programPoster);
        }
        else {
            extra = null;
        }

        // The callback receives launchFromLive, so a payment or login started from live also marks
        // the program paid.
        this.payController = new PayController(this.view.isInTouchMode(), new PayLoginCallback(this, launchFromLive));
        PayQRCodeCallback listener = this.view.getIQRCodeViewListener();
        listener.showScanState("");
        // The listener is set before startPay so the first QR result reaches the view.
        this.payController.setView(listener);
        this.payController.startPay(id, source, launchCode, extra);
    }


    public void payFamily(Intent intent, String id, boolean launchFromLive) {
        Map<String, String> extra;
        String source;
        String programPoster;
        String programTitle;
        String programId;
        this.mode = 2;
        this.view.inflatePayFamilyView();
        source = intent.getStringExtra("source");
        int launchCode = intent.getIntExtra("launchCode", -1);
        Log.d("Pay", "payFamily(): source=" + source + " launchCode=" + launchCode + " activityId=" + id);
        this.source = source;
        this.launchCode = launchCode;
        this.activityId = id;
        if(launchFromLive) {
            programId = intent.getStringExtra("intent.extra.PROGRAM_ID");
            programTitle = intent.getStringExtra("intent.extra.PROGRAM_TITLE");
            programPoster = intent.getStringExtra("intent.extra.PROGRAM_POSTER");
            extra = new HashMap<>();
            extra.put("program_id", programId);
            extra.put("program_title", programTitle);
            extra.put("program_poster", programPoster);
        }
        else {
            extra = null;
        }

        this.familyController = new FamilyPayController(this.view.isInTouchMode(),new PayFamilyLoginCallback(this,launchFromLive));
        PayQRCodeCallback listener = this.view.getIQRCodeViewListener();
        // Unlike pay(), which clears the scan text, the family flow shows a launch message from
        // resources.
        listener.showScanState(this.context.getString(R.string.family_coll_scan_state_launch));
        this.familyController.setView(listener);
        this.familyController.startFamilyPay(id, source, launchCode, extra);
    }

    public boolean isIdle() {
        return mode == 0;
    }
    
    public void refreshQRCode(int id) {
        // Only the single-pay controller can refresh a code. When payController is null, before
        // pay() or after destroy(), the call is only logged.
        Log.d("PayPresenter", "refreshQRCode: productId=" + id + " mPayController=" + payController);
        if(payController != null) {
            payController.requestQrCode(id);
        }

    }

    public int getMode() {
        return this.mode;
    }

    public void destroy() {
        Log.d("PayPresenter", "destroy() mCurrentMode=" + this.mode);
        // Only the controller of the current mode is released. In mode 0 nothing happens, so
        // repeated calls do nothing.
        int currentMode = this.mode;
        if(currentMode == 1) {
            if(this.payController != null) {
                this.payController.destroy3();
                this.payController = null;
            }

            this.mode = 0;
        }
        else if(currentMode == 2) {
            if(this.familyController != null) {
                this.familyController.destroy3();
                this.familyController = null;
            }

            this.mode = 0;
        }
    }

    /**
     * Empty; work begins in pay() or payFamily().
     */
    @Override
    public void start() {

    }
}
