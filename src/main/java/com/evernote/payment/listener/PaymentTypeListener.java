package com.evernote.payment.listener;

/**
 * Told which payment flow the server chose: the new in-app cashier (PaymentActivity) or the old
 * one.
 */
public interface PaymentTypeListener {
    void newPayment();

    void oldPayment();
}
