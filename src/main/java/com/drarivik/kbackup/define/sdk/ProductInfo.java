package com.drarivik.kbackup.define.sdk;

/**
 * A cloud space plan offered for purchase: its store product id, its description and the label
 * of its pay button.
 */
public final class ProductInfo {
    private final String productId;
    private final String description;
    private final String payLabel;

    public ProductInfo(String productId, String description, String payLabel) {
        this.productId = productId;
        this.description = description;
        this.payLabel = payLabel;
    }

    public String getProductId() {
        return productId;
    }

    public String getDescription() {
        return description;
    }

    public String getPayLabel() {
        return payLabel;
    }
}
