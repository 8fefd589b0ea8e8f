/*
 * Adapts an Amazon in-app purchasing Item to the Price contract by copying its SKU,
 * store-formatted price text, type, title and description. It reports no currency code, symbol or
 * numeric amount, so Price's per-month helper returns null for it and the savings helper returns
 * null when it is the monthly price.
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import com.amazon.inapp.purchasing.Item;

import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;

public class AmazonPrice extends Price {
    protected static final TaggedLogger LOGGER = TextHelpers.createWithMarker(AmazonPrice.class.getSimpleName(), "tag", AmazonPrice.class.getSimpleName(), null);
    private Item.ItemType itemType;
    private String price;
    private String description;
    private String sku;
    private String title;

    /**
     * An exception while reading the item is logged, not thrown, and any fields not yet copied
     * stay null.
     */
    public AmazonPrice(Item item) {
        try {
            this.sku = item.getSku();
            this.price = item.getPrice();
            this.itemType = item.getItemType();
            this.title = item.getTitle();
            this.description = item.getDescription();
        } catch (Exception e) {
            LOGGER.error("AmazonPrice - exception thrown in constructor", e);
        }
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
        return this.price;
    }

    @Override
    public String getProductSku() {
        return this.sku;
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
     * Valid only when both the SKU and the price text are non-empty; Price.isValidMap relies on
     * this check.
     */
    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(this.sku) && !TextUtils.isEmpty(this.price);
    }

    @Override
    public String toString() {
        return this.sku + " " + this.price;
    }
}
