/*
 * Gson model of one purchasable product. Gson fills the fields from the JSON keys named in
 * @SerializedName, and the class exposes them only through getters, with no setters.
 */
package app.pay;

import com.google.gson.annotations.SerializedName;

public class Product {
    /**
     * A key missing from the JSON leaves its field at the Java default: 0 for ints and null for
     * strings.
     */
    @SerializedName("defaultFocus")
    private int defaultFocus;
    @SerializedName("description")
    private String description;
    @SerializedName("discount")
    private String discount;
    @SerializedName("originPrice")
    private int originPrice;
    @SerializedName("price")
    private int price;
    @SerializedName("productId")
    private int productId;
    @SerializedName("productName")
    private String productName;
    @SerializedName("productType")
    private String productType;

    public int getDefaultFocus() {
        return this.defaultFocus;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDiscount() {
        return this.discount;
    }

    public int getOriginPrice() {
        return this.originPrice;
    }

    public int getPrice() {
        return this.price;
    }

    public int getProductId() {
        return this.productId;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getProductType() {
        return this.productType;
    }
}
