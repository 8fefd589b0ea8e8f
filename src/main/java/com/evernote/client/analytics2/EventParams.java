package com.evernote.client.analytics2;

import android.text.TextUtils;

import java.util.HashMap;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.analytics2.AnalyticsKey;

public class EventParams {

    private HashMap<String, String> params;

    EventParams(EventParams.Builder builder) {
        this.params = builder.params;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public static class Builder {

        private HashMap<String, String> params;

        /**
         * Constructor
         *
         * @param params The map the parameters are put into
         */
        public Builder(HashMap<String, String> params) {
            this.params = params;
        }

        /**
         * Set the value for action, if not empty.
         *
         * @param action The action in question
         * @return A reference to the builder
         */
        public Builder setAction(String action) {
            if (!TextUtils.isEmpty(action)) {
                params.put("action", action);
            }

            return this;
        }

        /**
         * Set the value for affiliation, if not empty.
         *
         * @param affiliation The affiliation in question
         * @return A reference to the builder
         */
        public Builder setAffiliation(String affiliation) {
            if (!TextUtils.isEmpty(affiliation)) {
                params.put("affiliation", affiliation);
            }

            return this;
        }

        /**
         * Construct the EventParams
         *
         * @return EventParams object with any parameters that have been set
         */
        public EventParams build() {
            return new EventParams(this);
        }

        /**
         * Set the value for category, if not empty.
         *
         * @param category The category in question
         * @return A reference to the builder
         */
        public Builder setCategory(String category) {
            if (!TextUtils.isEmpty(category)) {
                params.put("category", category);
            }

            return this;
        }

        /**
         * Set the value for control_group, if not empty.
         *
         * @param controlGroup The control_group in question
         * @return A reference to the builder
         */
        public Builder setControlGroup(String controlGroup) {
            if (!TextUtils.isEmpty(controlGroup)) {
                params.put("control_group", controlGroup);
            }

            return this;
        }

        /**
         * Set the value for currency_code, if not empty.
         *
         * @param currencyCode The currency_code in question
         * @return A reference to the builder
         */
        public Builder setCurrencyCode(String currencyCode) {
            if (!TextUtils.isEmpty(currencyCode)) {
                params.put("currency_code", currencyCode);
            }

            return this;
        }

        /**
         * Set the value for the specified AnalyticsKey
         *
         * @param category The AnalyticsKey
         * @param value    The value for the AnalyticsKey
         * @return A reference to the builder
         */
        public Builder putEnumParam(AnalyticsKey category, String value) {
            if (category != null &&
                    !TextUtils.isEmpty(category.getReadableName()) &&
                    !TextUtils.isEmpty(value)) {
                params.put(category.getReadableName(), value);
            }
            return this;
        }

        /**
         * Set the value for the specified EventProperty
         *
         * @param category The EventProperty
         * @param value    The value for the EventProperty
         * @return A reference to the builder
         */
        public Builder putPropertyParam(EventTracker2.EventProperty category, String value) {
            if (category != null &&
                    !TextUtils.isEmpty(category.getReadableName()) &&
                    !TextUtils.isEmpty(value)) {
                params.put(category.getReadableName(), value);
            }

            return this;
        }

        /**
         * Set the value for description, if not empty.
         *
         * @param description The description in question
         * @return A reference to the builder
         */
        public Builder setDescription(String description) {
            if (!TextUtils.isEmpty(description)) {
                params.put("description", description);
            }
            return this;
        }

        /**
         * Set the value for the specified parameter name
         *
         * @param category The parameter name
         * @param value    The value for the parameter name
         * @return A reference to the builder
         */
        public Builder putParam(String category, String value) {
            if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(value)) {
                params.put(category, value);
            }

            return this;
        }

        /**
         * Set the value for host, if not empty.
         *
         * @param host The host in question
         * @return A reference to the builder
         */
        public Builder setHost(String host) {
            if (!TextUtils.isEmpty(host)) {
                params.put("host", host);
            }

            return this;
        }

        public Builder setLabel(String label) {
            if (!TextUtils.isEmpty(label)) {
                params.put("label", label);
            }

            return this;
        }

        /**
         * Set the value for price, if not empty.
         *
         * @param price The price in question
         * @return A reference to the builder
         */
        public Builder setPrice(String price) {
            if (!TextUtils.isEmpty(price)) {
                params.put("price", price);
            }

            return this;
        }

        /**
         * Set the value for productName, if not empty.
         *
         * @param productName The productName in question
         * @return A reference to the builder
         */
        public Builder setProductName(String productName) {
            if (!TextUtils.isEmpty(productName)) {
                params.put("productName", productName);
            }

            return this;
        }

        /**
         * Set the value for quantity, if not empty.
         *
         * @param quantity The quantity in question
         * @return A reference to the builder
         */
        public Builder setQuantity(String quantity) {
            if (!TextUtils.isEmpty(quantity)) {
                params.put("quantity", quantity);
            }

            return this;
        }

        /**
         * Set the value for referral_uri, if not empty.
         *
         * @param referralUri The referral_uri in question
         * @return A reference to the builder
         */
        public Builder setReferralUri(String referralUri) {
            if (!TextUtils.isEmpty(referralUri)) {
                params.put("referral_uri", referralUri);
            }

            return this;
        }

        /**
         * Set the value for revenue, if not empty.
         *
         * @param revenue The revenue in question
         * @return A reference to the builder
         */
        public Builder setRevenue(String revenue) {
            if (!TextUtils.isEmpty(revenue)) {
                params.put("revenue", revenue);
            }

            return this;
        }

        /**
         * Set the value for screen_name, if not empty.
         *
         * @param screenName The screen_name in question
         * @return A reference to the builder
         */
        public Builder setScreenName(String screenName) {
            if (!TextUtils.isEmpty(screenName)) {
                params.put("screen_name", screenName);
            }

            return this;
        }

        /**
         * Set the value for shipping, if not empty.
         *
         * @param shipping The shipping in question
         * @return A reference to the builder
         */
        public Builder setShipping(String shipping) {
            if (!TextUtils.isEmpty(shipping)) {
                params.put("shipping", shipping);
            }

            return this;
        }

        /**
         * Set the value for sku, if not empty.
         *
         * @param sku The sku in question
         * @return A reference to the builder
         */
        public Builder setSku(String sku) {
            if (!TextUtils.isEmpty(sku)) {
                params.put("sku", sku);
            }

            return this;
        }

        /**
         * Set the value for tax, if not empty.
         *
         * @param tax The tax in question
         * @return A reference to the builder
         */
        public Builder setTax(String tax) {
            if (!TextUtils.isEmpty(tax)) {
                params.put("tax", tax);
            }

            return this;
        }

        /**
         * Set the value for transaction_id, if not empty.
         *
         * @param transactionId The transaction_id in question
         * @return A reference to the builder
         */
        public Builder setTransactionId(String transactionId) {
            if (!TextUtils.isEmpty(transactionId)) {
                params.put("transaction_id", transactionId);
            }

            return this;
        }

        /**
         * Set the value for value.
         *
         * @param value The value in question
         * @return A reference to the builder
         */
        public Builder setValue(long value) {
            params.put("value", String.valueOf(value));

            return this;
        }

    }
}
