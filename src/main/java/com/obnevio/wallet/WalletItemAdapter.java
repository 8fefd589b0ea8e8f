/*
 * Rows are kept in two parallel lists, the orders and their view types, which addItems fills in
 * step. getItemCount and getItemViewType place them after an optional header at position 0 and
 * before an optional footer at the end. The header and footer are zero-height blank views. Every
 * other type gets an OrderHolder, bound from the order at the matching index.
 */
package com.obnevio.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.voicenote.R;
import com.obnevio.wallet.request.reply.model.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the wallet's order list: each order with its number, signed price and status, as
 * OrderFormatter words them, between an optional blank header row and footer row.
 */
public class WalletItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What a host of the list hands to the adapter's rows. */
    public interface Listener {
    }

    /**
     * Types 0 and 2 belong to the header and footer, so addItems must be given another type for
     * its rows to show as orders.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 2;

    private final List<Order> orders = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();
    private boolean headerVisible = true;
    private boolean footerVisible = true;

    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
    }

    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
    }

    /** Appends the orders as rows of the given view type; the caller notifies the change. */
    public void addItems(List<Order> items, int viewType) {
        // The order and type lists grow together, so index i in one always matches index i in the
        // other.
        for (Order order : items) {
            orders.add(order);
            types.add(viewType);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 orders with both extras on give 12 rows; with both off, 10.
        return orders.size() + (headerVisible ? 1 : 0) + (footerVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (headerVisible && position == 0) {
            return TYPE_HEADER;
        }
        // For example, with the header on and 3 orders, position 1 is order 0. Position 4 gives
        // index 3, which is past the orders, so it is the footer.
        int index = position - (headerVisible ? 1 : 0);
        return index < orders.size() ? types.get(index) : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            View blank = new View(parent.getContext());
            // Zero height keeps the header and footer invisible and lets them take no room.
            blank.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new RecyclerView.ViewHolder(blank) {
            };
        }
        return new OrderHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wallet_order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows have nothing to bind.
        if (!(holder instanceof OrderHolder)) {
            return;
        }
        // Uses the same header shift as getItemViewType, so the bound order matches the row's
        // type.
        Order order = orders.get(position - (headerVisible ? 1 : 0));
        OrderHolder row = (OrderHolder) holder;
        row.number.setText(order.orderNumber);
        row.price.setText(OrderFormatter.formatOrderPrice(order));
        row.price.setTextColor(OrderFormatter.getOrderPriceColor(order));
        row.status.setText(OrderFormatter.getOrderStatusText(order.status));
    }

    static class OrderHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView price;
        final TextView status;

        OrderHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.wallet_order_number);
            price = itemView.findViewById(R.id.wallet_order_price);
            status = itemView.findViewById(R.id.wallet_order_status);
        }
    }
}
