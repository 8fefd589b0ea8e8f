/*
 * orders is the only field that crosses a parcel. writeToParcel writes it as a typed list, and the
 * Parcel constructor rebuilds it with Order.CREATOR, so each Order parcels itself. A null list
 * comes back as null.
 */
package com.obnevio.wallet.request.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnevio.wallet.request.reply.model.Order;

import java.util.List;

/**
 * One page of order history. Parcelable so the first page can be handed to the history screen.
 */
public class ListOrdersReply implements Parcelable {
    public List<Order> orders;

    public ListOrdersReply() {
    }

    protected ListOrdersReply(Parcel in) {
        orders = in.createTypedArrayList(Order.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(orders);
    }

    @Override
    public int describeContents() {
        // Nothing here holds file descriptors, so no content flags are set.
        return 0;
    }

    public static final Creator<ListOrdersReply> CREATOR = new Creator<ListOrdersReply>() {
        @Override
        public ListOrdersReply createFromParcel(Parcel in) {
            return new ListOrdersReply(in);
        }

        @Override
        public ListOrdersReply[] newArray(int size) {
            return new ListOrdersReply[size];
        }
    };
}
