/*
 * Builds a Price from a Google Play product-details JSON string, keeping the product id, the
 * store's formatted price text, the currency code and the amount in micro-units. The unit price is
 * reported in micros with a scale factor of one million, which Price's per-month and savings
 * helpers divide back out before formatting in the reported currency. Parse failures are logged
 * rather than thrown, so callers check isValid().
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import com.evernote.util.DiagnosticsReporter;

import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;

import org.json.JSONObject;

public class GooglePrice extends Price {
    private static final int MICRO_UNIT_SCALE_FACTOR = 1000000;
    protected static final TaggedLogger LOGGER = TextHelpers.createWithMarker(GooglePrice.class.getSimpleName(), "tag", GooglePrice.class.getSimpleName(), null);
    private String description;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String productId;
    private String title;
    private String type;

    /**
     * getString throws on a missing key, which stops the remaining reads and leaves the later
     * fields null. A missing or non-numeric price_amount_micros just gives 0 through optLong.
     */
    public GooglePrice(String data) {
        try {
            JSONObject json = new JSONObject(data);
            this.productId = json.getString("productId");
            this.type = json.getString("type");
            this.price = json.getString("price");
            this.priceAmountMicros = json.optLong("price_amount_micros");
            this.priceCurrencyCode = json.getString("price_currency_code");
            this.title = json.getString("title");
            this.description = json.getString("description");
            DiagnosticsReporter.logIfNotProd(LOGGER, "Got GooglePrice: " + data);
        } catch (Exception e) {
            LOGGER.error("GooglePrice - exception thrown in constructor", e);
        }
    }

    @Override
    public String getCurrencyCode() {
        return this.priceCurrencyCode;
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
        return this.productId;
    }

    /**
     * Example: 4990000 micros divided by the factor below gives 4.99.
     */
    @Override
    public float getUnitPrice() {
        return this.priceAmountMicros;
    }

    @Override
    public int getUnitPriceScaleFactor() {
        return 1000000;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(this.productId) && !TextUtils.isEmpty(this.price);
    }

    @Override
    public String toString() {
        return this.productId + " " + this.price;
    }
}
