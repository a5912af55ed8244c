/*
 * Shows the cart's tickets with title, type, price and quantity, and hands a row's ticket to the
 * IUpdateViews callback when its delete icon is tapped. The adapter doesn't change the list
 * itself. After the callback returns, it redraws every row from the list as it then stands.
 */
package com.cytario.elpasosunmetro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.IUpdateViews;
import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.model.Ticket;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ReviewCartAdapter extends RecyclerView.Adapter<ReviewCartAdapter.ReviewCartViewHolder> {

    /**
     * The caller's list of tickets to be purchased, held by reference, so changes the callback
     * makes to it show on the next redraw.
     */
    private final ArrayList<Ticket> list;
    private final IUpdateViews updateTicket;

    public ReviewCartAdapter(ArrayList<Ticket> ticketsToBePurchased, IUpdateViews updateTicket) {
        this.list = ticketsToBePurchased;
        this.updateTicket = updateTicket;
    }

    @NonNull
    @Override
    public ReviewCartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.row_review_cart, parent, false);
        return new ReviewCartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewCartViewHolder holder, int position) {
        if (list.size() > 0) {
            Ticket ticket = list.get(position);
            holder.tvType1.setText(ticket.getTitleForDisplay());
            holder.tvType2.setText(ticket.getTypeForDisplay());
            // Shows the per-ticket price parsed from its string, so "1.5" becomes "$1.50"; it is
            // not multiplied by the quantity.
            holder.tvTotalPrice.setText(new DecimalFormat("$0.00").format(Double.parseDouble(ticket.getPrice())));
            holder.tvQuantity.setText(String.format("%s", ticket.getCount()));

            holder.ivDelete.setOnClickListener(view -> {
                // Uses the position captured at bind time to pick the ticket that is passed on.
                updateTicket.update(list.get(position));
                notifyDataSetChanged();
            });
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ReviewCartViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView ivDelete;
        private final AppCompatTextView tvType1;
        private final AppCompatTextView tvType2;
        private final AppCompatTextView tvQuantity;
        private final AppCompatTextView tvTotalPrice;

        public ReviewCartViewHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvType1 = itemView.findViewById(R.id.tv_type_1);
            tvType2 = itemView.findViewById(R.id.tv_type_2);
            tvQuantity = itemView.findViewById(R.id.tv_quantity);
            tvTotalPrice = itemView.findViewById(R.id.tv_total_price);
        }
    }
}
