package app.pay;

import android.util.Log;

import b.Q;
import b.T;

import com.alvilin.base.util.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

/*package*/ final class PayResponseCallback implements b.j {

    /**
     * Must be a ProductsResponseHandler: every path casts it to one, so any other ProductCallback
     * fails with ClassCastException.
     */
    final ProductApi.ProductCallback callback;

    PayResponseCallback(ProductApi.ProductCallback productCallback) {
        callback = productCallback;
    }

    /**
     * Transport errors go straight to onProductsFailed.
     */
    @Override
    public void onFailure( b.i call, IOException e) {
        Log.d("PayApi", "onFailure: ");
        ((ProductsResponseHandler)this.callback).onProductsFailed(e);
    }

    @Override
    public void onResponse( b.i call, Q response) {
        Log.d("PayApi", "onResponse: ");
        try {
            int code = response.o();
            // Only this status counts as success; every other one is reported as a failure whose
            // message holds the value, e.g. "code:404".
            if(code == HttpURLConnection.HTTP_OK) {
                T body = response.a();
                if(body != null) {
                    LogUtil.d("PayApi", "Response body not null.");
                    ((ProductsResponseHandler)this.callback).onProductsLoaded(body.string());
                }
                else {
                    // An OK response with no body is still a failure.
                    LogUtil.d("PayApi", "Response body is null.");
                    ((ProductsResponseHandler)this.callback).onProductsFailed(new Exception(
                            "Response body is null."));
                }

            }
            else {
                code = response.o();
                LogUtil.d("PayApi", "code" + ":" + code);
                ((ProductsResponseHandler)this.callback).onProductsFailed(
                        new Exception("code"+":"+code));
                return;
            }

        }
        catch(IOException e) {
            ((ProductsResponseHandler)this.callback).onProductsFailed(e);
        }
    }
}
