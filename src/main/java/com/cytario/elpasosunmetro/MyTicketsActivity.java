/*
 * Lists the user's tickets. They come from the server when user accounts are enabled and the user
 * is logged in, and from the local ticket table otherwise. The server path (getUserTicketsAPI)
 * rewrites the local table from the reply and then calls updateTickets, so the list is always
 * drawn from the table, never straight from the reply. updateTickets reads the table on a worker
 * thread. On the UI thread it refills the one ticketArrayList the adapter was built with, sorts it
 * and notifies the adapter. Pull-to-refresh and a successful redeem-code result both re-enter this
 * path.
 */
package com.cytario.elpasosunmetro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytario.elpasosunmetro.adapters.MyTicketsAdapter;
import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.managers.TicketsManager;
import com.cytario.elpasosunmetro.managers.UserManager;
import com.cytario.elpasosunmetro.model.Ticket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketsActivity extends AppCompatActivity {

    Button purchaseTicketsButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyTicketsAdapter myTicketsAdapter;
    private ArrayList<Ticket> ticketArrayList;
    private AppCompatTextView tvMessage;
    /**
     * Set from the optional isFrom extra and stays null when the extra is absent, which the
     * "BuyTicket" check treats as no match.
     */
    private String isFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tickets);

        getIntentExtras();

        // Only a launch whose isFrom extra equals "BuyTicket" shows the newly-purchased notice,
        // and it appears before the rest of the screen is set up or any tickets load.
        if ("BuyTicket".equals(isFrom))
            Common.showAlertDialog(this, "", getResources().getString(R.string.newly_purchase_ticket_msg));

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);

        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView appCompatImageView = toolbar.findViewById(R.id.back_btn);
        appCompatImageView.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.text_my_tickets));
        // The heading's spoken description is the title followed by the heading suffix string,
        // joined by one space.
        title.setContentDescription(String.format("%s %s", getResources().getString(R.string.text_my_tickets), getString(R.string.ada_heading_append)));
        appCompatImageView.setContentDescription(getString(R.string.ada_back));


        appCompatImageView.setOnClickListener(view -> finish());

        purchaseTicketsButton = findViewById(R.id.purchase_tickets_button);
        purchaseTicketsButton.setOnClickListener(view -> {
            Intent purchaseTicketIntent = new Intent(MyTicketsActivity.this, PurchaseTicketsActivity.class);
            startActivity(purchaseTicketIntent);
            // finish() takes this screen off the back stack, so leaving the purchase screen does
            // not come back to this list.
            finish();
        });


        // The adapter is built on this same list below, and updateTickets changes it in place
        // rather than replacing it, so notifyDataSetChanged is enough for the adapter to see new
        // rows.
        ticketArrayList = new ArrayList<>();
        tvMessage = findViewById(R.id.tv_message);
        recyclerView = findViewById(R.id.recycler_view);
        Button redeemCodeButton = findViewById(R.id.button_redeem_code);
        // With no connection only the alert is shown: neither the server nor the local table is
        // read, so the list, message and button keep their layout state until a refresh.
        if (!Common.isInternetConnected(this)) {
            Common.showAlertDialog(this, "", getResources().getString(R.string.internet_connection_error));
        } else if (Common.isUserAccountEnable && UserManager.getInstance().isLoggedIn()) {
            getUserTicketsAPI();
        } else {
            updateTickets();
        }

        redeemCodeButton.setOnClickListener(view -> {
            Intent redeemCodeIntent = new Intent(MyTicketsActivity.this, RedeemCodeActivity.class);
            // The result arrives in onActivityResult. On RESULT_OK with a logged-in user, it
            // reloads from the local table without checking REQUEST_REDEEM_CODE.
            startActivityForResult(redeemCodeIntent, AppConstants.REQUEST_REDEEM_CODE);
        });

        // updateTickets always posts its UI work from its own worker thread, so that work runs
        // only after onCreate returns, when the adapter set here is already in place.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        myTicketsAdapter = new MyTicketsAdapter(ticketArrayList);
        recyclerView.setAdapter(myTicketsAdapter);

        // Pull-to-refresh goes to the server when onCreate would, and there the spinner is cleared
        // in both onCompleted and onTaskFailed. Otherwise it reloads the local table.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Common.isUserAccountEnable && UserManager.getInstance().isLoggedIn()) {
                    getUserTicketsAPI();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    updateTickets();
                }
            }
        });
    }

    private void getIntentExtras() {
        if (getIntent() != null) {
            isFrom = getIntent().getStringExtra("isFrom");
        }
    }


    /**
     * Reads every stored ticket on a new thread, then on the UI thread either rebuilds the shared
     * list or, when the table is empty, shows the message and purchase button and hides the list.
     */
    private void updateTickets() {
        new Thread(() -> {
            ArrayList<Ticket> storedTickets = (ArrayList<Ticket>) DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().ticketDao().getAll();
            runOnUiThread(() -> {
                if (storedTickets.size() > 0) {
                    ticketArrayList.clear();
                    ticketArrayList.addAll(storedTickets);

                    // Each pass moves the tickets of one status to the front, earliest purchase
                    // first, and returns 0 for other pairs so the stable sort keeps their order.
                    // Because the expired pass runs last, the list ends as expired, in-active,
                    // active, transfer, then the rest. Example: expired t1, active t2, active t5
                    // sort to t1, t2, t5.
                    ticketArrayList.sort((o1, o2) -> {
                        if (o1.getStatus().equals(getString(R.string.status_transfer))) {
                            return getSortValue(o1, o2);
                        }
                        return o2.getStatus().equals(getString(R.string.status_transfer)) ? 1 : 0;
                    });
                    ticketArrayList.sort((o1, o2) -> {
                        if (o1.getStatus().equals(getString(R.string.active)) && !o1.getStatus().equals(getString(R.string.status_transfer))) {
                            return getSortValue(o1, o2);
                        }
                        return o2.getStatus().equals(getString(R.string.active)) ? 1 : 0;
                    });
                    ticketArrayList.sort((o1, o2) -> {
                        if (o1.getStatus().equals(getString(R.string.in_active))) {
                            return getSortValue(o1, o2);
                        }
                        return o2.getStatus().equals(getString(R.string.in_active)) ? 1 : 0;
                    });
                    ticketArrayList.sort((o1, o2) -> {
                        if (o1.getStatus().equals(getString(R.string.expired))) {
                            return getSortValue(o1, o2);
                        }
                        return o2.getStatus().equals(getString(R.string.expired)) ? 1 : 0;
                    });

                    // Reversing gives the shown order: tickets with none of the four statuses
                    // first, then transfer, active, in-active and expired, each newest purchase
                    // first, so the example above shows t5, t2, t1.
                    Collections.reverse(ticketArrayList);

                    myTicketsAdapter.notifyDataSetChanged();
                    tvMessage.setVisibility(View.GONE);
                    purchaseTicketsButton.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    tvMessage.setVisibility(View.VISIBLE);
                    purchaseTicketsButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        }).start();
    }

    /**
     * Called only when o1 has the current pass's status. If o2's status matches, the two are
     * ordered by purchase time, earliest first; otherwise it returns -1 so o1 goes first.
     */
    private int getSortValue(Ticket o1, Ticket o2) {
        if (o2.getStatus().equals(o1.getStatus())) {
            return new Date(o1.getPurchasedDateTime()).compareTo(new Date(o2.getPurchasedDateTime()));
        }
        return -1;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike onCreate, this does not check Common.isUserAccountEnable and never calls the
        // server; it only rereads the local table.
        if (resultCode == RESULT_OK && UserManager.getInstance().isLoggedIn()) {
            //notify the RecyclerView data changed
            updateTickets();
        }
    }

    @Override
    protected void onDestroy() {
        // Recycling the rows stops their countdowns.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    /**
     * The progress dialog is shown before the request is sent. On a "success" reply the stored
     * tickets are deleted, and rows are then inserted one per entry of the response.
     */
    private void getUserTicketsAPI() {
        Common.showProgressDialog(this);
        ApiController.getUserTickets(new INetworkTask() {
            @Override
            public void onCompleted(ApiResponse apiResponse) {
                try {
                    // The spinner is stopped as soon as any reply arrives, before parsing, so a
                    // parse failure below still clears it. View calls are wrapped in
                    // runOnUiThread, while the database writes below run on whichever thread calls
                    // onCompleted.
                    runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                    JSONObject jsonObject = new JSONObject(apiResponse.getResponse());

                    if (jsonObject.getString("status").equals("success")) {
                        // The table is cleared before any entry is parsed. If a later entry lacks
                        // a field read with getString, getLong or getInt, the catch only prints
                        // the error. The table then keeps just the rows inserted before that
                        // entry, and updateTickets is not called.
                        TicketsManager.getInstance().deleteAllTicketsFromDB(MyTicketsActivity.this);
                        JSONArray resultArray = jsonObject.getJSONArray("result");
                        for (int j = 0; j < resultArray.length(); j++) {
                            JSONObject ticketJson = resultArray.getJSONObject(j);
                            int duration = 0;
                            // Multiple-ride passes take their length from activation_duration_days
                            // and all other types from activation_duration; optInt gives 0 when
                            // the key is missing.
                            if (ticketJson.getString("type").equals("Multiple Ride Passes"))
                                duration = ticketJson.optInt("activation_duration_days");
                            else
                                duration = ticketJson.optInt("activation_duration");
                            Ticket ticket = new Ticket(ticketJson.getString("user_ticket_id"),
                                    ticketJson.getString("title"),
                                    ticketJson.getString("type"),
                                    ticketJson.getString("price"),
                                    duration,
                                    ticketJson.optInt("transfer_duration"),
                                    ticketJson.getInt("transferable"));
                            // Each server entry becomes one stored row with a count of 1.
                            ticket.setCount(1);
                            ticket.setStatus(ticketJson.getString("status"));
                            // The server sends times in seconds and they are stored in
                            // milliseconds, so 90 becomes 90000.
                            ticket.setExpiredDate(TimeUnit.SECONDS.toMillis(ticketJson.getLong("expired_time")));
                            ticket.setActivatedDate(TimeUnit.SECONDS.toMillis(ticketJson.getLong("activation_time")));
                            Log.e("1", "1-getUserTickets: " + ticketJson.getLong("activation_time"));
                            ticket.setPurchasedDateTime(TimeUnit.SECONDS.toMillis(ticketJson.getLong("purchased_date")));
                            DatabaseClient.getInstance(MyTicketsActivity.this).getAppDatabase().ticketDao().insert(ticket);
                        }
                        // Records in TicketsManager that the server list was fetched, then redraws
                        // from the table just written.
                        TicketsManager.getInstance().setPurchasedTicketsFetched(true);
                        updateTickets();
                    } else if (jsonObject.getString("message").equalsIgnoreCase("Invalid access token")) {
                        UserManager.getInstance().LogOut(MyTicketsActivity.this);
                        Common.showAlertDialog(MyTicketsActivity.this, getResources().getString(R.string.title_oops), getResources().getString(R.string.msg_oops_description), dialog -> {
                            Intent intent = new Intent(MyTicketsActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                            dialog.dismiss(); // dismiss the dialog
                        });
                    } else {
                        Common.showAlertDialog(MyTicketsActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTaskFailed(String errorMessage) {

                runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    // Here the token check is a case-sensitive substring match on the error text,
                    // unlike the whole-string, case-insensitive match in onCompleted.
                    if (errorMessage.contains("Invalid access token")) {
                        UserManager.getInstance().LogOut(MyTicketsActivity.this);
                        Common.showAlertDialog(MyTicketsActivity.this, getResources().getString(R.string.title_oops), getResources().getString(R.string.msg_oops_description), dialog -> {
                            Intent intent = new Intent(MyTicketsActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                            dialog.dismiss(); // dismiss the dialog
                        });
                    } else {
                        Common.showAlertDialog(MyTicketsActivity.this, errorMessage);
                    }
                });
            }

            @Override
            public void onTaskFinished() {
                // The progress dialog shown at the start of getUserTicketsAPI is hidden only here.
                runOnUiThread(Common::hideProgressDialog);
            }
        });
    }

}
