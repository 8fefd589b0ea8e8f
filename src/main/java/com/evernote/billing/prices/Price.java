/*
 * Defines the store-neutral price contract that every billing price type implements, along with
 * shared helpers that turn prices into display text. Subclasses report a currency code, an
 * optional symbol override, a fraction-digit count (negative means the currency default) and a
 * unit price that must be divided by getUnitPriceScaleFactor() to get a currency amount. The
 * per-month and savings helpers derive amounts from those numbers and pass them to one private
 * formatter, which returns null instead of throwing.
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.ClipboardUtils;

import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Price implements Serializable {
    private static final boolean ROUND_SAVINGS = true;
    private static final TaggedLogger LOGGER = TextHelpers.createWithMarker(Price.class.getSimpleName(), "tag", Price.class.getSimpleName(), null);

    public abstract String getCurrencyCode();

    public abstract String getCurrencySymbol();

    public abstract int getFractionalDigits();

    public abstract String getPriceString();

    public abstract String getProductSku();

    public abstract float getUnitPrice();

    public abstract int getUnitPriceScaleFactor();

    public abstract boolean isValid();

    /**
     * Formats an amount that is already scaled, using the price's own currency, digits and symbol.
     * String.valueOf may produce exponent form such as 1.0E-4, which BigDecimal still parses.
     */
    @Nullable
    private static String formatPrice(float unitPrice, Price price) {
        return formatPrice(String.valueOf(unitPrice), price.getCurrencyCode(), price.getFractionalDigits(), price.getCurrencySymbol());
    }

    /**
     * Formats without rounding to a whole unit; WebPrice builds its display text through this.
     */
    @Nullable
    static String formatPrice(@NonNull String price, @Nullable String currencyCode, int mFractionalDigits, @Nullable String mSymbol) {
        return formatPrice(price, currencyCode, mFractionalDigits, mSymbol, false);
    }

    /**
     * Returns null for a null price or currency code, for an unknown code (Currency.getInstance
     * throws) or for text BigDecimal cannot parse. A non-negative fractionalDigits caps the
     * fraction digits shown. When roundToWholeCurrencySymbol is set, the amount is first rounded
     * to the nearest whole unit, so 19.89 is formatted as 20.
     */
    @Nullable
    private static String formatPrice(@Nullable String price, @Nullable String currencyCode, int fractionalDigits, @Nullable String mSymbol, boolean roundToWholeCurrencySymbol) {
        if (price == null) {
            LOGGER.warn("formatPrice - price is null; returning null", null);
            return null;
        } else if (currencyCode == null) {
            LOGGER.warn("formatPrice - currencyCode is null; returning null", null);
            return null;
        } else {
            try {
                Currency currency = Currency.getInstance(currencyCode);
                NumberFormat format = NumberFormat.getCurrencyInstance();
                format.setCurrency(currency);
                format.setGroupingUsed(true);
                if (fractionalDigits >= 0) {
                    format.setMaximumFractionDigits(fractionalDigits);
                } else {
                    format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
                }
                double priceAsDouble = new BigDecimal(price).doubleValue();
                String formattedPrice = roundToWholeCurrencySymbol ? format.format(Math.round(priceAsDouble)) : format.format(priceAsDouble);
                // A caller symbol that differs from the currency's symbol, looked up for a locale
                // built from the currency code, replaces that symbol's first occurrence in the
                // text. Both sides are quoted so that characters such as $ stay literal. If the
                // symbol does not occur, the text is unchanged.
                if (mSymbol != null) {
                    String defaultCurrencySymbol = currency.getSymbol(new Locale(currencyCode));
                    if (!(defaultCurrencySymbol == null || TextUtils.equals(mSymbol, defaultCurrencySymbol))) {
                        formattedPrice = formattedPrice.replaceFirst(Pattern.quote(defaultCurrencySymbol), Matcher.quoteReplacement(mSymbol));
                    }
                }
                return formattedPrice;
            } catch (Exception e) {
                LOGGER.error("formatPrice - exception thrown formatting price: ", e);
                return null;
            }
        }
    }

    /**
     * Divides the yearly unit price by 12 and then by its scale factor, and formats the result in
     * the yearly price's currency. For example, 39990000 micros becomes 3.3325, which is shown
     * with two default digits as 3.33.
     */
    @Nullable
    public static String getPerMonthPriceOfYearlyPrice(@Nullable Price yearlyPrice) {
        if (yearlyPrice == null) {
            LOGGER.warn("getPerMonthPriceOfYearlyPrice - yearlyPrice is null; returning null", null);
            return null;
        } else if (yearlyPrice.getCurrencyCode() == null) {
            LOGGER.warn("getPerMonthPriceOfYearlyPrice - getCurrencyCode() returned null; returning null", null);
            return null;
        } else {
            return formatPrice((yearlyPrice.getUnitPrice() / 12.0f) / yearlyPrice.getUnitPriceScaleFactor(), yearlyPrice);
        }
    }

    /**
     * Computes twelve monthly unit prices minus the yearly one, divided by the yearly price's
     * scale factor, so both prices must share one scale. The result is rounded and formatted in
     * the monthly currency. For example, 12 × 4990000 − 39990000 = 19890000, which gives 19.89 and
     * then 20. A yearly price above twelve months gives a negative amount.
     */
    @Nullable
    public static String getYearlySavings(@Nullable Price monthlyPrice, @Nullable Price yearlyPrice) {
        if (monthlyPrice == null || yearlyPrice == null) {
            LOGGER.warn("getYearlySavings - monthlyPrice and/or yearlyPrice are null; returning null", null);
            return null;
        } else if (monthlyPrice.getCurrencyCode() == null) {
            LOGGER.warn("getYearlySavings - getCurrencyCode() returned null; returning null", null);
            return null;
        } else {
            DiagnosticsReporter.logIfNotProd(LOGGER, TextHelpers.newBuilderWith("monthlyPrice sku = ").append(monthlyPrice.getProductSku()).append(", yearlyPrice sku = ").append(yearlyPrice.getProductSku()).toString());
            return formatPrice(String.valueOf(((12.0f * monthlyPrice.getUnitPrice()) - yearlyPrice.getUnitPrice()) / yearlyPrice.getUnitPriceScaleFactor()), monthlyPrice.getCurrencyCode(), monthlyPrice.getFractionalDigits(), monthlyPrice.getCurrencySymbol(), true);
        }
    }

    /**
     * Returns false for a null or empty map, or when any requested SKU has no entry or its entry
     * fails isValid(). With no SKUs requested, a non-empty map passes.
     */
    public static boolean isValidMap(@Nullable Map<String, Price> skuToPriceMap, @Nullable String... skuIds) {
        if (skuToPriceMap == null) {
            LOGGER.warn("isValidMap - skuToPriceMap is null; returning false", null);
            return false;
        } else if (skuToPriceMap.isEmpty()) {
            LOGGER.warn("isValidMap - skuToPriceMap is empty; returning false", null);
            return false;
        } else if (!ClipboardUtils.isEmptyArray(skuIds)) {
            for (String skuId : skuIds) {
                Price price = skuToPriceMap.get(skuId);
                if (price == null) {
                    LOGGER.warn("isValidMap - skuToPriceMap does not have a Price for sku " + skuId + "; returning false", null);
                    return false;
                } else if (!price.isValid()) {
                    LOGGER.warn("isValidMap - Price object for sku " + skuId + " failed isValid() test; returning false", null);
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }
}
