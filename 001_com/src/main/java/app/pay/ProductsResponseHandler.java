/*
 * Turns the product-list response into what the payment view shows. onProductsLoaded parses the
 * JSON as a ModuleResponse whose data is a list of cards, each card a list of products, and hands
 * a flat list to showProducts. onProductsFailed shows the error view and, when a PayController
 * exists, moves it into an error state.
 */
package app.pay;

import android.util.Log;

import com.google.gson.Gson;

import com.alvilin.launcher.newui.bean.ModuleResponse;

import java.util.ArrayList;
import java.util.List;

/*package*/ class ProductsResponseHandler implements ProductApi.ProductCallback {
    final PayPresenterImpl presenter;

    ProductsResponseHandler(PayPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public void onProductsLoaded(String json) {
        List<List<Product>> cardList;
        Gson gson = new Gson();
        // ProductListType keeps the nested generic type that Gson needs. A plain class literal
        // would lose the Product element type.
        ProductListType listType = new ProductListType(this);
        ModuleResponse<List<List<Product>>> response = (ModuleResponse)gson.fromJson(json, listType.getType());
        cardList = response.getData();

        List<Product> products = new ArrayList<>();
        // Missing or empty data still calls showProducts, with an empty list, so the view gets an
        // answer either way.
        if(cardList == null || cardList.size() <= 0) {
            Log.d("PayPresenter", "loadProducts: size=" + products.size());
            presenter.view.showProducts(products);
        }
        else {
            // Example: data [[A,B],[],null,[C]] yields [A,C]; empty and null cards add nothing.
            int count = cardList.size();
            int index;
            for(index = 0; index < count; ++index) {
                // only the first product of each card is shown
                if(cardList.get(index) != null) {
                    if(cardList.get(index).size() > 0) {
                        products.add(cardList.get(index).get(0));
                    }
                }
            }

            Log.d("PayPresenter", "loadProducts: size=" + products.size());
            presenter.view.showProducts(products);
        }


    }

    public void onProductsFailed(Exception e) {
        Log.d("PayPresenter", "loadProducts failed: " + e.getMessage());
        presenter.view.showErrorView();
        // The error key and state 3 are set only while a PayController exists, that is, after
        // pay() and before destroy().
        if(presenter.payController != null) {
            presenter.payController.setErrorMessage("load_products_failed");
            presenter.payController.setState(3);
        }

    }
}
