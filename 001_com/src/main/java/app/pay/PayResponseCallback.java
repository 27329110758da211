/*
 * Receives the OkHttp result of the product-list request and routes every outcome to the handler
 * it was given. A 200 response with a body goes to onProductsLoaded as a string. Every other
 * outcome goes to onProductsFailed.
 */
package app.pay;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.alvilin.base.util.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

/*package*/ final class PayResponseCallback implements Callback {

    /**
     * Typed as ProductCallback, but each use casts it to ProductsResponseHandler, which is what
     * PayPresenterImpl.loadProducts() supplies.
     */
    final ProductApi.ProductCallback callback;

    PayResponseCallback(ProductApi.ProductCallback productCallback) {
        callback = productCallback;
    }

    @Override
    public void onFailure( Call call, IOException e) {
        Log.d("PayApi", "onFailure: ");
        ((ProductsResponseHandler)this.callback).onProductsFailed(e);
    }

    @Override
    public void onResponse( Call call, Response response) {
        Log.d("PayApi", "onResponse: ");
        // Reading the body can throw IOException, and that is reported as a failure just like a
        // network error.
        try {
            // Only HTTP 200 counts as success. For example, a 404 fails with the message code:404.
            int code = response.code();
            if(code == HttpURLConnection.HTTP_OK) {
                ResponseBody body = response.body();
                if(body != null) {
                    LogUtil.d("PayApi", "Response body not null.");
                    ((ProductsResponseHandler)this.callback).onProductsLoaded(body.string());
                }
                else {
                    LogUtil.d("PayApi", "Response body is null.");
                    ((ProductsResponseHandler)this.callback).onProductsFailed(new Exception(
                            "Response body is null."));
                }

            }
            else {
                code = response.code();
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
