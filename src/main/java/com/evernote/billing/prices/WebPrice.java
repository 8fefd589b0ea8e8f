/*
 * Builds a Price from a SKU and a web-store JSON object, where unitprice is an integer count of
 * minor units and fractionalDigits is the power of ten that scales it to a currency amount. The
 * display string is formatted once in the constructor, and isValid() depends on that formatting
 * having succeeded.
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;

import org.json.JSONObject;

public class WebPrice extends Price {
    protected static final TaggedLogger LOGGER = TextHelpers.createWithMarker(WebPrice.class.getSimpleName(), "tag", WebPrice.class.getSimpleName(), null);
    private String displayPrice;
    private String mCountry;
    private String mCurrencyCode;
    private int mFractionalDigits;
    private String mSymbol;
    private String mUnitPrice;
    private String sku;

    /**
     * optString and optInt give an empty string or 0 for missing keys. The display text is
     * formatted last because it reads the fields through the getters: unitprice 3999 with 2 digits
     * gives 3999 / 100 = 39.99. Any exception, such as an unparsable unitprice, is logged and
     * leaves displayPrice null.
     */
    public WebPrice(String sku, JSONObject priceData) {
        try {
            this.sku = sku;
            this.mUnitPrice = priceData.optString("unitprice");
            this.mCurrencyCode = priceData.optString("currency");
            this.mFractionalDigits = priceData.optInt("fractionalDigits");
            this.mCountry = priceData.optString("country");
            this.mSymbol = priceData.optString("symbol");
            this.displayPrice = formatPrice("" + (getUnitPrice() / getUnitPriceScaleFactor()), this.mCurrencyCode, this.mFractionalDigits, this.mSymbol);
        } catch (Exception e) {
            LOGGER.error("WebPrice - exception thrown in constructor", e);
        }
    }

    @Override
    public String getCurrencyCode() {
        return this.mCurrencyCode;
    }

    @Override
    public String getCurrencySymbol() {
        return this.mSymbol;
    }

    @Override
    public int getFractionalDigits() {
        return this.mFractionalDigits;
    }

    @Override
    public String getPriceString() {
        return this.displayPrice;
    }

    @Override
    public String getProductSku() {
        return this.sku;
    }

    /**
     * Parses on every call, so an empty or non-numeric unitprice throws NumberFormatException
     * here.
     */
    @Override
    public float getUnitPrice() {
        return Float.parseFloat(this.mUnitPrice);
    }

    /**
     * Ten to the power of the fraction digits, so 2 digits give 100.
     */
    @Override
    public int getUnitPriceScaleFactor() {
        if (this.mFractionalDigits >= 0) {
            return (int) Math.pow(10.0d, this.mFractionalDigits);
        }
        LOGGER.error("getUnitPriceScaleFactor - mFractionalDigits is negative; returning 1", null);
        return 1;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(this.sku) && !TextUtils.isEmpty(this.displayPrice);
    }

    @Override
    public String toString() {
        return this.sku + " " + this.displayPrice;
    }
}
