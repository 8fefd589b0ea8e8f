/*
 * Maps the two billing levels to fixed integer codes and back, and findByValue returns null for
 * any code other than 0 or 1.
 */
package com.evernote.account;

public enum BillingLevel {
   NONE(0),
   PAID(1);

   private final int value;

   private BillingLevel(int value) {
      this.value = value;
   }

   public static BillingLevel findByValue(int value) {
      switch(value) {
      case 0:
         return NONE;
      case 1:
         return PAID;
      default:
         return null;
      }
   }

   public int getValue() {
      return this.value;
   }
}
