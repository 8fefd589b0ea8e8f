/*
 * Supplies a Price with a caller-given display string and a fixed SKU, carrying no currency or
 * numeric amount, so Price's per-month and savings helpers return null for it.
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import app.text.TextHelpers;

public class MockPrice extends Price {
    private String displayPrice;

    public MockPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    @Override
    public String getCurrencyCode() {
        return null;
    }

    @Override
    public String getCurrencySymbol() {
        return null;
    }

    @Override
    public int getFractionalDigits() {
        return -1;
    }

    @Override
    public String getPriceString() {
        return this.displayPrice;
    }

    @Override
    public String getProductSku() {
        return "mock_purchase_sku";
    }

    @Override
    public float getUnitPrice() {
        return 0.0f;
    }

    @Override
    public int getUnitPriceScaleFactor() {
        return 1;
    }

    /**
     * Valid whenever the display string is non-empty, since the SKU is a fixed constant.
     */
    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(this.displayPrice);
    }

    /**
     * Follows the other price types' "sku price" text format.
     */
    @Override
    public String toString() {
        return TextHelpers.newBuilderWith("mock_purchase_sku ").append(this.displayPrice).toString();
    }
}
