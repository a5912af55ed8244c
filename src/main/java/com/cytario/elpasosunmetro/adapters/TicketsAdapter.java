/*
 * Offers two fixed menu rows, the my-tickets label at index 0 and the purchase label at index 1,
 * and sends a tap to the matching screen. The click handler is set again on every bind and
 * branches on the bound position. It also reads Common.isUserAccountEnable and the login state
 * from UserManager when the tap happens, not when the row is bound. With accounts enabled and no
 * login, both rows open LoginActivity; only the my-tickets row tags that intent with a "from"
 * extra.
 */
package com.cytario.elpasosunmetro.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.Common;
import com.cytario.elpasosunmetro.LoginActivity;
import com.cytario.elpasosunmetro.MyTicketsActivity;
import com.cytario.elpasosunmetro.PurchaseTicketsActivity;
import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.managers.UserManager;

import java.util.ArrayList;

public class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.ViewHolder> {

    /**
     * The order of these adds sets the positions that onBindViewHolder branches on, so moving a
     * label changes which screen its row opens.
     */
    ArrayList<String> ticketLabels;
    private final Context context;

    public TicketsAdapter(Context context) {
        this.context = context;
        ticketLabels = new ArrayList<>();
        ticketLabels.add(context.getString(R.string.text_my_tickets));
        ticketLabels.add(context.getString(R.string.text_purchase_tickets));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ticket, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.name.setText(ticketLabels.get(position));
        // The lambda captures the bound position; since the label list never changes after the
        // constructor, that position keeps matching the row.
        holder.itemView.setOnClickListener(view -> {
            if (position == 0) {
                if (Common.isUserAccountEnable) {
                    if (!UserManager.getInstance().isLoggedIn()) {
                        context.startActivity(new Intent(context, LoginActivity.class).putExtra("from", "MyTickets"));
                    } else {
                        // Note the extra key here is "isFrom", while the login intent above uses
                        // "from".
                        context.startActivity(new Intent(context, MyTicketsActivity.class).putExtra("isFrom", "MyTickets"));
                    }
                } else {
                    // With accounts disabled, no login check is made and no extra is sent.
                    context.startActivity(new Intent(context, MyTicketsActivity.class));
                }
            } else {
                if (Common.isUserAccountEnable) {
                    if (!UserManager.getInstance().isLoggedIn()) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        context.startActivity(new Intent(context, PurchaseTicketsActivity.class));
                    }
                } else {
                    context.startActivity(new Intent(context, PurchaseTicketsActivity.class));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ticketLabels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }
}
