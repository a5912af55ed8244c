/*
 * Shows one ticket passed in the intent extra "ticket", lets the user activate it or start a
 * transfer, and counts down to its expiry. onCreate binds the views, fills in price, type and the
 * inactive expiry message, calls updateUI to style the screen by status, and starts the countdown
 * unless the ticket is inactive or expired. The button handler changes the status and activated
 * time on the shared ticket field, saves it to the local database on a background thread, restarts
 * the timer, redraws, and reports the change to the API. When the countdown ends, onFinish marks
 * the ticket expired, saves it and calls updateUI again.
 */
package com.cytario.elpasosunmetro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.managers.UserManager;
import com.cytario.elpasosunmetro.model.Ticket;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetailsActivity extends AppCompatActivity {

    /**
     * Read from the intent once, then changed in place by the button handler and onFinish; the
     * database update threads write this same object.
     */
    private Ticket ticket;
    /**
     * Display type that marks multiple-ride passes; comparing getTypeForDisplay() against it picks
     * day-based expiry (whole days, ending at midnight) over hour-based expiry.
     */
    private String multipleTicketType;
    AppCompatImageView ticketImage;
    AppCompatButton btnCustom;
    TextView ticketColor;
    /**
     * At most one countdown runs, because startTimer cancels any earlier one before creating the
     * next and onDestroy cancels the last.
     */
    CountDownTimer countDownTimer;
    AppCompatTextView tvTimer, tvTitle,tvCurrentDate,tvCurrentTime;
    TextView expiresValueDate, expiresValueTime, expiresLabelDate, expiresLabelTime;
    AppCompatTextView tvTicketPrice, tvTicketType, tvLabelMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details);
        multipleTicketType = getString(R.string.text_multiple_ride_passes);
        tvCurrentDate = findViewById(R.id.current_date_value);
        tvCurrentTime = findViewById(R.id.current_time_value);
        tvTicketPrice = findViewById(R.id.tv_price);
        tvTicketType = findViewById(R.id.ticket_type_value);
        ticketColor = findViewById(R.id.ticket_color);
        ticketImage = findViewById(R.id.iv_ticket_image);
        tvTimer = findViewById(R.id.tv_timer);
        tvTimer.setTextColor(Color.RED);
        tvLabelMessage = findViewById(R.id.tv_transfer_details);
        btnCustom = findViewById(R.id.button_custom);
        Toolbar toolbar = findViewById(R.id.toolbar);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.title_ticket));
        tvTitle.setContentDescription(String.format("%s %s", getString(R.string.title_ticket), getString(R.string.ada_heading_append)));
        AppCompatImageView ivBtn = toolbar.findViewById(R.id.back_btn);
        ivBtn.setVisibility(View.VISIBLE);
        ivBtn.setContentDescription(getString(R.string.ada_back));
        ivBtn.setOnClickListener(v -> finish());
        TextView ticketName = findViewById(R.id.ticket_name);
        // The current date and time are set once here; while a countdown runs, onTick refreshes
        // them every tick.
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        SimpleDateFormat sdfTime = new SimpleDateFormat(Common.getSystemTimeFormat(this), Locale.getDefault());
        tvCurrentDate.setText(sdfDate.format(new Date()));
        tvCurrentTime.setText(sdfTime.format(new Date()));

        if(getIntent()!= null){
            ticket =  (Ticket) getIntent().getSerializableExtra("ticket");
        }

        // Without a ticket the screen shows only the header and current date and time; the expiry
        // views below stay unbound, so updateUI and startTimer must not run.
        if(ticket == null){
            return;
        }

        ticketName.setText(ticket.getTitleForDisplay());
        expiresValueDate = findViewById(R.id.expires_date_value);
        expiresValueTime = findViewById(R.id.expires_time_value);
        expiresLabelDate = findViewById(R.id.expires_date_text);
        expiresLabelTime = findViewById(R.id.expires_time_text);
        DecimalFormat formatter = new DecimalFormat("$0.00");
        // The price string must parse as a number; for example "1.5" is shown as "$1.50".
        tvTicketPrice.setText(formatter.format(Double.parseDouble(ticket.getPrice())));
        tvTicketType.setText(ticket.getTypeForDisplay());


        // Activation duration counts days for multiple-ride passes and hours for other tickets, as
        // startTimer adds it to DAY_OF_YEAR or HOUR_OF_DAY; a multiple pass of exactly 1 gets the
        // singular message.
        if(ticket.getTypeForDisplay().equals(multipleTicketType)){
            if(ticket.getActivationDuration() == 1){
                tvLabelMessage.setText(getString(R.string.msg_ticket_expiration_multiple_one_inactive));
            }else{
                tvLabelMessage.setText(getString(R.string.msg_ticket_expiration_multiple_inactive, ticket.getActivationDuration()));
            }
        } else{
            tvLabelMessage.setText(getString(R.string.msg_ticket_expiration_single_in_active, ticket.getActivationDuration()));
        }

        updateUI();
        // Inactive is matched case-sensitively and expired case-insensitively; active and transfer
        // tickets get a running countdown as soon as the screen opens.
        if(!ticket.getStatus().equals(getString(R.string.in_active)) && !ticket.getStatus().equalsIgnoreCase(getString(R.string.expired))){
            startTimer();
        }
        // Works only when online: an inactive ticket becomes active, an active one becomes a
        // transfer. For any other status nothing changes locally, but the status is still reported
        // to the API and the UI redrawn.
        btnCustom.setOnClickListener( view -> {
            if(Common.isInternetConnected(view.getContext())){
                if(ticket.getStatus().equals(getString(R.string.in_active))){
                    ticket.setStatus(getString(R.string.active));
                    // Resetting the activated time matters because startTimer measures expiry from
                    // it, so the activation or transfer window starts now.
                    ticket.setActivatedDate(new Date().getTime());
                    Log.e("","2-getUserTickets: "+ticket.getActivatedDate());
                    // The save is not awaited, so the countdown and dialog start while the write
                    // may still be running.
                    new Thread(() -> DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().ticketDao().update(ticket)).start();
                    startTimer();
                    Common.showAlertDialog(this, getString(R.string.msg_ticket_activated_title), getString(R.string.msg_ticket_activated_description, ticket.getTitleForDisplay()), dialog -> {
                        // RESULT_OK tells the calling screen the ticket changed, and is set only
                        // once the user closes the dialog.
                        setResult(RESULT_OK);
                        dialog.dismiss();
                    });
                } else if(ticket.getStatus().equals(getString(R.string.active))){
                    ticket.setStatus(getString(R.string.status_transfer));
                    ticket.setActivatedDate(new Date().getTime());
                    Log.e("","3-getUserTickets: "+ticket.getActivatedDate());
                    new Thread(() -> DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().ticketDao().update(ticket)).start();
                    startTimer();
                    Common.showAlertDialog(this, getString(R.string.msg_ticket_transferred_title), getString(R.string.msg_ticket_transferred_description), dialog -> {
                        setResult(RESULT_OK);
                        dialog.dismiss();
                    });
                    btnCustom.setVisibility(View.GONE);
                }
                Log.e("","onCreate: "+"called-1");
                // Runs after the local save, so a failed API call leaves the new local status in
                // place and only shows an error.
                ApiController.logTicketStatusUpdate(ticket, new INetworkTask() {
                    @Override
                    public void onTaskFailed(String message) {
                        runOnUiThread(()-> {
                            try {
                                // The failure message is read as JSON with a "message" field. If
                                // it is not JSON or has no "message", the catch shows it as it is.
                                JSONObject jObject =  new JSONObject(message);
                                // An "Invalid access token" message, compared case-insensitively,
                                // logs the user out and opens HomeActivity once the dialog is
                                // closed; any other JSON message is shown as the raw string.
                                if(jObject.getString("message").equalsIgnoreCase("Invalid access token")){

                                    UserManager.getInstance().LogOut(TicketDetailsActivity.this);

                                    Common.showAlertDialog(TicketDetailsActivity.this, TicketDetailsActivity.this.getResources().getString(R.string.title_oops), TicketDetailsActivity.this.getResources().getString(R.string.msg_oops_description), dialog -> {
                                        Intent intent = new Intent(TicketDetailsActivity.this, HomeActivity.class);
                                        startActivity(intent);
                                        finish();

                                        dialog.dismiss();
                                    });
                                }else{
                                    Common.showAlertDialog(TicketDetailsActivity.this,message);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Common.showAlertDialog(TicketDetailsActivity.this, Common.getErrorMessage(message));
                            }

                        });
                    }

                    @Override
                    public void onTaskFinished() {

                    }

                    @Override
                    public void onCompleted(ApiResponse response) {

                    }
                });
                // Redraws the button, image and color label for the new status set above.
                updateUI();
            }else{
                Common.showAlertDialog(this,"",getResources().getString(R.string.internet_connection_error));
            }
        });
    }

    /**
     * Computes expiry from the activated time. A multiple pass runs for activation-duration days
     * and ends at hour 0 minute 0, keeping seconds, so 10:15:42 plus 3 days ends at 00:00:42 three
     * days later. Other tickets add transfer-duration hours when in transfer status, otherwise
     * activation-duration hours.
     */
    private void startTimer() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(ticket.getActivatedDate()));
        SimpleDateFormat sdfTime = new SimpleDateFormat(Common.getSystemTimeFormat(this), Locale.getDefault()); // Create a new SimpleDateFormat object with the system time format
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        if (ticket.getTypeForDisplay().equals(multipleTicketType)) {
            calendar.add(Calendar.DAY_OF_YEAR, ticket.getActivationDuration());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            long diff = calendar.getTimeInMillis() - new Date().getTime();
            // DAYS.convert truncates toward zero: 47 hours left gives 1, and 5 hours already past
            // gives 0, which fails diff > 0 and shows "00" days.
            long dayCalculation = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            if (dayCalculation == 0 && diff > 0) {
                // With under a day left, expiry moves to today with hour 24, which the lenient
                // Calendar rolls to the next midnight. onTick then shows an HH:mm:ss countdown
                // instead of a day count. An expiry already passed stays where it is.
                calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                calendar.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                calendar.set(Calendar.HOUR_OF_DAY, 24);
            } else {
                // Pads to two digits, so 3 shows as "03" and 12 stays "12".
                String daysLeft = Long.toString(dayCalculation);
                if (daysLeft.length() == 1) {
                    daysLeft = "0" + daysLeft;
                }
                tvTimer.setText(getString(R.string.text_days_left, daysLeft));
            }
            // Uses the calendar after any move to midnight above, so the label and the expiry
            // fields show the same moment.
            tvLabelMessage.setText(getString(R.string.msg_ticket_expiration_multiple_active,
                    sdfDate.format(calendar.getTime()),sdfTime.format(calendar.getTime()))); // Format the calendar time

        } else {
            // A transfer's window counts from the transfer time set in the button handler.
            if (ticket.getStatus().equals(getString(R.string.status_transfer))) {
                calendar.add(Calendar.HOUR_OF_DAY, ticket.getTransferDuration());
                tvLabelMessage.setText(getString(R.string.msg_ticket_expiration_single_active, ticket.getTransferDuration()));
            } else {
                calendar.add(Calendar.HOUR_OF_DAY, ticket.getActivationDuration());
                // The transferable flag chooses which single-ticket message the label shows, both
                // built from the activation duration.
                if(ticket.getTransferable()){
                    tvLabelMessage.setText(getString(R.string.msg_ticket_expiration_single_active, ticket.getActivationDuration()));
                }else{
                    tvLabelMessage.setText(getString(R.string.msg_ticket_expiration_single_transfer,String.valueOf(ticket.getActivationDuration())));
                }
            }
        }
        expiresValueDate.setText(sdfDate.format(calendar.getTime()));
        expiresValueTime.setText(sdfTime.format(calendar.getTime())); // Format the calendar time
        expiresLabelDate.setVisibility(View.VISIBLE);
        expiresLabelTime.setVisibility(View.VISIBLE);
        // An expiry already passed makes this zero or negative, and CountDownTimer then calls
        // onFinish at once, marking the ticket expired.
        long difference = calendar.getTimeInMillis() - new Date().getTime();
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Ticks every 500 ms; with the blink below, the timer is visible on every other tick, one
        // cycle per second.
        countDownTimer = new CountDownTimer(difference, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCurrentDate.setText(sdfDate.format(new Date()));
                tvCurrentTime.setText(sdfTime.format(new Date()));
                // Formatting the remaining milliseconds as a UTC time gives a clock duration:
                // 5,400,000 ms shows as "01:30:00".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                // Read in UTC, the remaining milliseconds display as a clock duration
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Blink the timer on each tick
                if(tvTimer.getVisibility() == View.VISIBLE) {
                    tvTimer.setVisibility(View.INVISIBLE);
                }
                else{
                    tvTimer.setVisibility(View.VISIBLE);
                }
                // Single tickets always show the HH:mm:ss countdown, wrapped in the transfer
                // message while in transfer status.
                if (!ticket.getTypeForDisplay().equals(multipleTicketType)) {
                    if(ticket.getStatus().equals(getString(R.string.status_transfer))){
                        tvTimer.setText(getString(R.string.msg_ticket_expiration_single_transfer,simpleDateFormat.format(new Date(millisUntilFinished))));
                    }else {
                        tvTimer.setText(simpleDateFormat.format(new Date(millisUntilFinished)));
                    }
                } else {
                    // Uses the difference captured when the timer started, so a multiple pass
                    // shows the ticking clock only if under a day was left then; otherwise the day
                    // count set in startTimer stays.
                    if (TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS) == 0) {
                        tvTimer.setText(simpleDateFormat.format(new Date(millisUntilFinished)));
                    }
                }
            }
            @Override
            public void onFinish() {
                // Marks the ticket expired, saves it off the main thread and redraws the screen as
                // expired.
                ticket.setStatus(getString(R.string.expired));
                Log.e("","issue-payload-> : <-onFinish->");
                new Thread(() -> DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().ticketDao().update(ticket)).start();
                updateUI();
            }
        }.start();
    }


    @Override
    protected void onDestroy() {
        // The countdown ends with the screen. The ticket list marks the ticket expired on its own.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Styles the button, ticket image and color label by status string: inactive shows a grey
     * Activate button, active shows a transfer button only for transferable tickets, and expired
     * hides the button and writes "expired" into the timer and both expiry fields. Any other
     * status, such as transfer, gets the orange style. Relies on the expiry views bound in
     * onCreate after the ticket check.
     */
    private void updateUI() {
        if(ticket.getStatus().equals(getString(R.string.in_active))){
            btnCustom.setText(getString(R.string.activate));
            btnCustom.setBackgroundColor(getColor(R.color.separator_colorGrey));
            ticketImage.setImageResource(R.drawable.inactive_ticket_image_big);
            ticketColor.setText(String.format("%s%s", getString(R.string.text_ticket_color), getString(R.string.text_gray)));
        }else if(ticket.getStatus().equals(getString(R.string.active))){
            if(ticket.getTransferable()){
                btnCustom.setText(getString(R.string.btn_text_create_Transfer));
                btnCustom.setBackgroundColor(getColor(R.color.colorButtonGreen));
                btnCustom.setVisibility(View.VISIBLE);}
            else{
                btnCustom.setVisibility(View.GONE);
            }
            // Glide plays the active ticket image as an animated GIF.
            Glide.with(this).asGif().load(R.drawable.active_ticket_image).into(ticketImage);
            ticketColor.setText(String.format("%s%s", getString(R.string.text_ticket_color), getString(R.string.text_green)));
        }else if(ticket.getStatus().equals(getString(R.string.expired))){
            ticketImage.setImageResource(R.drawable.expired_ticket_image_big);
            btnCustom.setVisibility(View.GONE);
            tvTimer.setText(getString(R.string.expired));
            expiresValueDate.setText(getString(R.string.expired));
            expiresValueTime.setText(getString(R.string.expired));
            tvLabelMessage.setVisibility(View.GONE);
            ticketColor.setText(String.format("%s%s", getString(R.string.text_ticket_color), getString(R.string.text_red)));
        } else{
            // In transfer status only single tickets hide the message; multiple passes keep the
            // expiry date and time label.
            if(!ticket.getTypeForDisplay().equals(multipleTicketType)){
                tvLabelMessage.setVisibility(View.GONE);
            }
            ticketColor.setText(String.format("%s%s", getString(R.string.text_ticket_color), getString(R.string.text_orange)));
            Glide.with(this).asGif().load(R.drawable.transfer_ticket_image).into(ticketImage);
            btnCustom.setVisibility(View.GONE);
        }
    }
}
