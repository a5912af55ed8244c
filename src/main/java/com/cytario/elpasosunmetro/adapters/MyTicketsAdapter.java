/*
 * Shows the user's purchased tickets as rows with purchase time, title, price and a status icon
 * and color, and opens TicketDetailsActivity for a tapped ticket. onCreateViewHolder stores the
 * parent's context, which onBindViewHolder and the timers built by startTimer use afterwards. A
 * ticket that is not inactive and has no expiry time gets a CountDownTimer when it is bound,
 * running until the end computed from its activation time. When that timer finishes, the ticket
 * object in the list is marked expired, reported through ApiController, written to the database on
 * a background thread, and the list is redrawn. onViewRecycled cancels the timer held by a
 * recycled row.
 */
package com.cytario.elpasosunmetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.ApiController;
import com.cytario.elpasosunmetro.ApiResponse;
import com.cytario.elpasosunmetro.Common;
import com.cytario.elpasosunmetro.INetworkTask;
import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.TicketDetailsActivity;
import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.model.Ticket;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyTicketsAdapter extends RecyclerView.Adapter<MyTicketsAdapter.TicketsViewHolder> {

    /**
     * The caller's list, held by reference; its Ticket entries are changed in place when a timer
     * expires a ticket.
     */
    private final ArrayList<Ticket> ticketArrayList;
    /**
     * Set in onCreateViewHolder from the RecyclerView's context, which runs before any bind, so
     * binds, clicks and timer callbacks find it set.
     */
    private Context context;

    public MyTicketsAdapter(ArrayList<Ticket> ticketsList) {
        this.ticketArrayList = ticketsList;
    }

    @NonNull
    @Override
    public TicketsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.row_my_tickets, parent, false);
        return new TicketsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TicketsViewHolder holder, int position) {
        Ticket ticket = ticketArrayList.get(position);
        // The date part is fixed as month/day/year, and the time part follows the pattern
        // Common.getSystemTimeFormat returns for this context.
        String timePattern = Common.getSystemTimeFormat(context);
        SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy " + timePattern, Locale.getDefault());
        String purchaseDate = timeFormat.format(new Date(ticket.getPurchasedDateTime()));
        holder.tvPurchaseDate.setText(String.format("%s: %s", context.getResources().getString(R.string.text_purchased), purchaseDate));
        holder.tvTicketTitle.setText(ticket.getTitleForDisplay());
        // The price is stored as a string and parsed to double before formatting, so it must be
        // numeric; "2.5" shows as "$2.50".
        holder.tvTicketPrice.setText(String.format("$%s", new DecimalFormat("0.00").format(Double.parseDouble(ticket.getPrice()))));
        holder.tvTicketType.setVisibility(View.GONE);

        // Status is compared against localized resource strings, so it must hold exactly the
        // active, in_active or expired text to reach those branches; any other status falls to the
        // last branch with the transfer icon and orange color.
        holder.textViewStatus.setText(ticket.getStatus());
        if (ticket.getStatus().equals(context.getString(R.string.active))) {
            holder.ivTicketImageActivation.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.icon_active_ticket_small));
            holder.tvTicketColor.setText(String.format("%s%s", context.getString(R.string.text_ticket_color), context.getString(R.string.text_green)));
        } else if (ticket.getStatus().equals(context.getString(R.string.in_active))) {
            holder.ivTicketImageActivation.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.icon_in_active_ticket_small));
            holder.tvTicketColor.setText(String.format("%s%s", context.getString(R.string.text_ticket_color), context.getString(R.string.text_gray)));
        } else if (ticket.getStatus().equals(context.getString(R.string.expired))) {
            holder.ivTicketImageActivation.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.icon_expired_ticket_small));
            holder.tvTicketColor.setText(String.format("%s%s", context.getString(R.string.text_ticket_color), context.getString(R.string.text_red)));
        } else {
            holder.ivTicketImageActivation.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.icon_ticket_transfered_small));
            holder.tvTicketColor.setText(String.format("%s%s", context.getString(R.string.text_ticket_color), context.getString(R.string.text_orange)));
        }

        // Only tickets that are not inactive and have no expiry time recorded get a countdown.
        // Once onFinish sets the expiry date, later binds skip this. Each bind of a qualifying
        // ticket starts a timer for its row, which onViewRecycled stops.
        if (!ticket.getStatus().equals(context.getString(R.string.in_active)) && ticket.getExpiredDate() == 0) {
            holder.countDownTimer = startTimer(ticket);
        }

        // The ticket goes to the details screen as an extra and the result returns to the host
        // with request code 0; the cast requires the RecyclerView's context to be an Activity.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, TicketDetailsActivity.class);
            intent.putExtra("ticket", ticket);
            ((Activity) context).startActivityForResult(intent, 0);
        });
    }

    /**
     * Builds the expiry moment from the activation timestamp and starts a timer for the time left.
     * In the default branch, a ticket activated at 10:00 with an activation duration of 2 ends at
     * 12:00, so a bind at 11:30 gives a timer of 1,800,000 ms. If the end has already passed, the
     * remaining time is zero or negative and the timer finishes right after start.
     */
    private CountDownTimer startTimer(Ticket ticket) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(ticket.getActivatedDate()));

        // Multiple ride passes run for whole days up to midnight, transfers for their transfer
        // hours, other tickets for their activation hours
        if (ticket.getTypeForDisplay().equals(context.getString(R.string.text_multiple_ride_passes))) {
            calendar.add(Calendar.DAY_OF_YEAR, ticket.getActivationDuration());
            // Only hour and minute are cleared, so seconds and milliseconds keep the activation's
            // values; a pass activated on day D with a duration of 3 ends at 00:00 of day D+3.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        } else if (ticket.getStatus().equals(context.getString(R.string.status_transfer))) {
            // activatedDate is reset when the transfer is made, so the window starts there.
            calendar.add(Calendar.HOUR_OF_DAY, ticket.getTransferDuration());
        } else {
            calendar.add(Calendar.HOUR_OF_DAY, ticket.getActivationDuration());
        }

        long timeUntilExpiryInMillis = calendar.getTimeInMillis() - new Date().getTime();
        // The 1000 ms tick interval doesn't affect the result because onTick is empty; only
        // onFinish acts.
        return new CountDownTimer(timeUntilExpiryInMillis, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                // This changes the list's own Ticket, so the delayed redraw binds it as expired
                // with a non-zero expiry date and starts no new timer for it.
                ticket.setStatus(context.getString(R.string.expired));
                ticket.setExpiredDate(new Date().getTime());
                Log.e("", "onCreate: called-2");
                // The status change is sent to the server with callbacks that ignore success and
                // failure, so the local update below goes ahead either way.
                ApiController.logTicketStatusUpdate(ticket, new INetworkTask() {
                    @Override
                    public void onCompleted(ApiResponse apiResponse) {
                    }

                    @Override
                    public void onTaskFailed(String errorMessage) {
                    }

                    @Override
                    public void onTaskFinished() {
                    }
                });
                // The database write runs on its own new thread, apart from the thread running
                // onFinish.
                Thread updateTicket = new Thread(() -> DatabaseClient.getInstance(context).getAppDatabase().ticketDao().update(ticket));
                updateTicket.start();
                // CountDownTimer calls onFinish on the looper of the thread that built it, here
                // the thread binding rows, so this Handler posts the redraw there 2 seconds later.
                new Handler().postDelayed(() -> notifyDataSetChanged(), 2000);

            }
        }.start();
    }

    /**
     * Stops the row's timer when its view is recycled; the field keeps the cancelled timer until a
     * later qualifying bind replaces it.
     */
    @Override
    public void onViewRecycled(@NonNull TicketsViewHolder holder) {
        if (holder.countDownTimer != null)
            holder.countDownTimer.cancel();
    }

    @Override
    public int getItemCount() {
        return ticketArrayList.size();
    }

    public static class TicketsViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView tvPurchaseDate;
        private final AppCompatImageView ivTicketImageActivation;
        private final AppCompatTextView tvTicketTitle;
        private final AppCompatTextView tvTicketPrice;
        private final AppCompatTextView tvTicketType;
        private final AppCompatTextView textViewStatus;
        private final AppCompatTextView tvTicketColor;
        /**
         * Timer started for this row's ticket by the last qualifying bind; null until then.
         */
        private CountDownTimer countDownTimer;

        public TicketsViewHolder(View itemView) {
            super(itemView);
            tvPurchaseDate = itemView.findViewById(R.id.tv_purchase_date);
            ivTicketImageActivation = itemView.findViewById(R.id.iv_ticket_image);
            tvTicketTitle = itemView.findViewById(R.id.tv_ticket_title);
            tvTicketPrice = itemView.findViewById(R.id.tv_ticket_price);
            tvTicketType = itemView.findViewById(R.id.ticket_type_value);
            textViewStatus = itemView.findViewById(R.id.tv_status);
            tvTicketColor = itemView.findViewById(R.id.tv_ticket_color);
        }
    }
}
