/*
 * Lets the user pick how many of each ticket type to buy before checkout. Each row shows the
 * ticket's title, unit price, quantity and count-times-price total. The plus and minus buttons
 * change the count on the Ticket object itself and keep TicketsManager's purchase list in step: a
 * ticket is added on its first plus and removed when minus brings its count to zero. After each
 * tap, the button's spoken description is rewritten with the new count and total, and the whole
 * list redraws 300 ms later.
 */
package com.cytario.elpasosunmetro.adapters;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.managers.TicketsManager;
import com.cytario.elpasosunmetro.model.Ticket;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PurchaseTicketsAdapter extends RecyclerView.Adapter<PurchaseTicketsAdapter.PurchaseTicketsViewHolder> {

    private final ArrayList<Ticket> ticketArrayList;
    private Context context;
    /**
     * Number of plus taps across all rows of this adapter, written to the log.
     */
    int count = 0;

    public PurchaseTicketsAdapter(ArrayList<Ticket> ticketsList) {
        // Counts start at zero on the caller's Ticket objects, so quantities left on those same
        // objects earlier are cleared when the adapter is built.
        this.ticketArrayList = ticketsList;
        for (int i = 0; i < ticketArrayList.size(); i++) {
            ticketArrayList.get(i).setCount(0);
        }
    }

    @NonNull
    @Override
    public PurchaseTicketsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.row_purchase_tickets, parent, false);
        return new PurchaseTicketsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PurchaseTicketsViewHolder holder, int position) {
        if (ticketArrayList.size() > 0) {
            Ticket ticket = ticketArrayList.get(position);

            // Even positions use the row color and odd positions white, which gives striped rows.
            if (position % 2 == 0) {
                holder.mainView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRowTicket));
            } else {
                holder.mainView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            }

            holder.tvTitle.setText(ticket.getTitleForDisplay());
            holder.tvPerTicketPrice.setText(new DecimalFormat("$0.00").format(Double.parseDouble(ticket.getPrice())));
            // Line total: a count of 3 at price "1.50" shows "$4.50", and a count of 0 shows
            // "$0.00".
            holder.tvPerTicketTotalPrice.setText(new DecimalFormat("$0.00").format(ticket.getCount() * Double.parseDouble(ticket.getPrice())));
            holder.tvQuantity.setText(String.format("%s", ticket.getCount()));
            holder.ivAdd.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
            holder.ivAdd.setOnClickListener(view -> {
                count++;
                Log.e("Click","Click "+count);
                holder.ivAdd.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                ticket.setCount(ticket.getCount() + 1);
                // contains checks the shared purchase list, so a second plus on the same ticket
                // raises its count without adding it again.
                if (!TicketsManager.getInstance().getTicketsToBePurchased().contains(ticket)) {
                    TicketsManager.getInstance().getTicketsToBePurchased().add(ticket);
                }
                                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.ivAdd.sendAccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
                    }
                }, 100);
                // Read back after the increment so the description speaks the new quantity.
                int newCount = ticket.getCount();

                holder.ivAdd.setContentDescription((context.getString(R.string.text_add_ticket_start) + (newCount) + context.getString(R.string.text_add_ticket_end))+" The total is " + dollarString(ticket.getCount() * Double.parseDouble(ticket.getPrice()),ticket)+".");


                // The redraw comes 300 ms after the tap and rebinds every row, which sets each
                // row's text and descriptions from the updated counts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();

                    }
                }, 300);
            });

            holder.ivSubtract.setOnClickListener(view -> {
                // A minus at zero changes nothing but still schedules the redraw below.
                if (ticket.getCount() > 0) {
                    ticket.setCount(ticket.getCount() - 1);
                    if (ticket.getCount() == 0) {
                        // At zero the ticket leaves the purchase list; if its count is raised
                        // again, the plus handler adds it back.
                        TicketsManager.getInstance().getTicketsToBePurchased().remove(ticket);
                    }
                    holder.ivSubtract.requestFocus();
                    holder.ivSubtract.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

                    holder.ivSubtract.setContentDescription((context.getString(R.string.text_subtract_ticket_start) + ticket.getCount() + context.getString(R.string.text_subtract_ticket_end)+" The total is " + dollarString(ticket.getCount() * Double.parseDouble(ticket.getPrice()),ticket)+".") );

                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 300);
            });

            // These bind-time descriptions match the click-time ones, so a rebound row speaks its
            // current count and total.
            holder.ivAdd.setContentDescription((context.getString(R.string.text_add_ticket_start) + (ticket.getCount()) + context.getString(R.string.text_add_ticket_end))+" The total is " + dollarString(ticket.getCount() * Double.parseDouble(ticket.getPrice()),ticket));
            holder.ivSubtract.setContentDescription(context.getString(R.string.text_subtract_ticket_start) + ticket.getCount() + context.getString(R.string.text_subtract_ticket_end)+" The total is " + dollarString(ticket.getCount() * Double.parseDouble(ticket.getPrice()),ticket));
            holder.tvQuantity.setContentDescription(ticket.getCount() + context.getString(R.string.text_tickets_purchased));
        }

    }

    @Override
    public int getItemCount() {
        return ticketArrayList.size();
    }

    public class PurchaseTicketsViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout mainView;
        private final AppCompatTextView tvTitle;
        private final AppCompatTextView tvPerTicketPrice;
        private final AppCompatTextView tvPerTicketTotalPrice;
        private final AppCompatImageButton ivAdd;
        private final AppCompatImageButton ivSubtract;
        private final AppCompatButton tvQuantity;
        Ticket ticket;
        private LinearLayout ivAddClickable;

        public PurchaseTicketsViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.main_view);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvPerTicketPrice = itemView.findViewById(R.id.tv_ticket_price);
            tvPerTicketTotalPrice = itemView.findViewById(R.id.tv_total_tickets_price);
            ivAdd = itemView.findViewById(R.id.iv_add);

            ivSubtract = itemView.findViewById(R.id.iv_subtract);
            tvQuantity = itemView.findViewById(R.id.tv_quantity);
        }
    }

    /**
     * Formats with two decimals using String.format's default locale, so 4.5 gives "$4.50".
     */
    public String dollarString(Double amount,Ticket ticket) {
        return  String.format("$%.2f", amount);
    }
}
