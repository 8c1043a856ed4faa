/* Stand-in for the host framework: the static data of a product. */
package com.nokia.phone.tool.ncf.core.product.data;

public class ProductData {
    private final String productId;

    public ProductData(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
