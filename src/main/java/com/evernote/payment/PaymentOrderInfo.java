/*
 * A serializable holder for the checkout details of an order-status response. Amounts and period
 * are kept as the strings the server sent, and the plan name is kept in a nested two-language
 * holder.
 */
package com.evernote.payment;

import java.io.Serializable;

class PaymentOrderInfo implements Serializable {
    private LocalizedName name;
    private String period;
    private String orderId;
    private String orderTotal;
    private String orderDebit;
    private boolean isRecurring;
    private String saved;

    public LocalizedName getName() {
        return name;
    }

    /**
     * Creates the name holder on first use and overwrites both languages on later calls, so each
     * order keeps one holder.
     */
    void setName(final String cn, final String en) {
        if (null == name) {
            name = new LocalizedName();
        }
        name.setCn(cn);
        name.setEn(en);
    }

    public String getPeriod() {
        return period;
    }

    void setPeriod(final String period) {
        this.period = period;
    }

    public String getOrderId() {
        return orderId;
    }

    void setOrderId(final String orderId) {
        this.orderId = orderId;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    void setOrderTotal(final String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getOrderDebit() {
        return orderDebit;
    }

    /**
     * Unlike the other setters, this one is public.
     */
    public void setOrderDebit(final String orderDebit) {
        this.orderDebit = orderDebit;
    }

    public boolean getIsRecurring() {
        return isRecurring;
    }

    void setIsRecurring(final boolean isRecurring) {
        this.isRecurring = isRecurring;
    }

    public String getSaved() {
        return saved;
    }

    void setSaved(final String saved) {
        this.saved = saved;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its PaymentOrderInfo, and
     * serializing a name also serializes that order.
     */
    class LocalizedName implements Serializable {
        private String cn;
        private String en;

        public String getCn() {
            return cn;
        }

        public String getEn() {
            return en;
        }

        public void setCn(final String cn) {
            this.cn = cn;
        }

        public void setEn(final String en) {
            this.en = en;
        }
    }

}
