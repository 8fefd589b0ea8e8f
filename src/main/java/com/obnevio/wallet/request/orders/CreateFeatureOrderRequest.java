package com.obnevio.wallet.request.orders;

/**
 * An order for a feature bought under a parent purchase: the parent codes and the order itself.
 */
public class CreateFeatureOrderRequest {
    public String parentPurchaseCode;
    public String parentProductCode;
    public CreateOrderRequest order;

    public CreateFeatureOrderRequest(String parentPurchaseCode, String parentProductCode, CreateOrderRequest order) {
        this.parentPurchaseCode = parentPurchaseCode;
        this.parentProductCode = parentProductCode;
        this.order = order;
    }
}
