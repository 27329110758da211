package app.pay;

import com.google.gson.reflect.TypeToken;

import com.alvilin.launcher.newui.bean.ModuleResponse;

import java.util.List;

/*package*/ class ProductListType extends TypeToken<ModuleResponse<List<List<Product>>>> {
    /**
     * Anonymous-style TypeToken so Gson keeps ModuleResponse<List<List<Product>>> generics; the handler
     * argument is not stored.
     */
    ProductListType(ProductsResponseHandler handler) {

    }
}
