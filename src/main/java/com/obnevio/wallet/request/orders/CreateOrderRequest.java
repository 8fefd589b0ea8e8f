/*
 * Holds the product, offer and redemption codes sent when creating an order.
 */
package com.obnevio.wallet.request.orders;

public class CreateOrderRequest {
  public String productCode;
  public String offerCode;
  public String redemptionCode;
}
