// Stand-in for Google Analytics (Play services, not on Maven Central): an analytics service
// that is not rebuilt; nothing is sent from here.
package com.google.android.gms.analytics.ecommerce;

/** What a user did with the products of an e-commerce hit. */
public class ProductAction {
}
