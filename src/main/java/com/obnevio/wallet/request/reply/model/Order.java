/*
 * The fields travel in a fixed order. writeToParcel writes them and the Parcel constructor reads
 * them back in the same sequence: the order number as a string, the three enums through
 * Serializable, and both prices as ints.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnevio.wallet.PayType;

/**
 * A wallet order; prices in cents. Parcelable so a page of orders can ride in an intent.
 */
public class Order implements Parcelable {
    public String orderNumber;
    public OrderType orderType;
    public PayType payType;
    public OrderStatus status;
    public int chargedPrice;
    public int totalPrice;

    public Order() {
    }

    protected Order(Parcel in) {
        orderNumber = in.readString();
        // Reads must mirror writeToParcel step for step. A new field must be written and read at
        // the same place in both, or every later value is read into the wrong field.
        orderType = (OrderType) in.readSerializable();
        payType = (PayType) in.readSerializable();
        status = (OrderStatus) in.readSerializable();
        chargedPrice = in.readInt();
        totalPrice = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNumber);
        dest.writeSerializable(orderType);
        dest.writeSerializable(payType);
        dest.writeSerializable(status);
        dest.writeInt(chargedPrice);
        dest.writeInt(totalPrice);
    }

    @Override
    public int describeContents() {
        // 0, since no order holds file descriptors or other special parcel contents.
        return 0;
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
