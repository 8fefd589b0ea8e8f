/*
 * An empty class with no fields or methods.
 */
package com.evernote.payment;

public class PaymentStub {
}
