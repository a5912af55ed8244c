/*
 * Keeps the user's tickets and a cart of tickets to buy, and keeps the local ticket table in step
 * with the server. withoutLogTicketsApiCall empties the table and refills it from the user's
 * tickets on the server. saveTickets sends the cart and then either does the same empty-and-refill
 * when user accounts are enabled, or stores each cart entry under the ticket ids the server
 * returned, on a background thread. Both refill paths clear the cart, set the purchased-tickets
 * flag and call the caller's callback. deleteAllTicketsFromDB blocks its caller until its delete
 * thread ends.
 */
package com.cytario.elpasosunmetro.managers;

import android.content.Context;
import android.util.Log;

import com.cytario.elpasosunmetro.ApiController;
import com.cytario.elpasosunmetro.ApiResponse;
import com.cytario.elpasosunmetro.Common;
import com.cytario.elpasosunmetro.IDBCallback;
import com.cytario.elpasosunmetro.INetworkTask;
import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.model.Ticket;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketsManager {


    public static TicketsManager getInstance() {
        if (instance == null)
            instance = new TicketsManager();

        return instance;
    }

    /**
     * Created on the first call to getInstance and shared by every caller.
     */
    private static TicketsManager instance;

    /**
     * Replaced only through setTickets; neither fetch method fills it.
     */
    private ArrayList<Ticket> tickets = new ArrayList<>();
    /**
     * The cart. getTicketsToBePurchased hands out this same list, so whatever callers add to it is
     * what saveTickets sends.
     */
    private final ArrayList<Ticket> ticketsToBePurchased = new ArrayList<>();
    /**
     * Changed only through setAreFetched.
     */
    private boolean areFetched = false;

    private boolean isPurchasedTicketsFetched = false;

    public void withoutLogTicketsApiCall(Context context, IDBCallback idbCallback) {

        // The delete finishes before the fetch below is sent.
        deleteAllTicketsFromDB(context);

        ApiController.getUserTickets(new INetworkTask() {
            @Override
            public void onCompleted(ApiResponse _response) {
                try {
                    JSONObject object = new JSONObject(_response.getResponse());
                    if (object.getString("status").equals("success")) {
                        JSONArray array = object.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            // Multiple Ride Passes take their duration from
                            // activation_duration_days, and every other type from
                            // activation_duration; optInt gives 0 when the field is missing.
                            int activationDuration = 0;
                            if (o.getString("type").equals("Multiple Ride Passes")) {
                                activationDuration = o.optInt("activation_duration_days");
                            } else {
                                activationDuration = o.optInt("activation_duration");
                            }
                            // getString and getInt throw on a missing field. That ends the loop,
                            // and the cart clear and callback below still run.
                            Ticket ticket = new Ticket(o.getString("user_ticket_id"),
                                    o.getString("title"),
                                    o.getString("type"),
                                    o.getString("price"),
                                    activationDuration,
                                    o.optInt("transfer_duration"),
                                    o.getInt("transferable"));

                            // Each server entry is a single ticket, so its count is 1.
                            ticket.setCount(1);
                            ticket.setStatus(o.getString("status"));
                            // Server times are in seconds and are stored in milliseconds, so 90
                            // becomes 90000.
                            ticket.setExpiredDate(TimeUnit.SECONDS.toMillis(o.getLong("expired_time")));
                            ticket.setActivatedDate(TimeUnit.SECONDS.toMillis(o.getLong("activation_time")));
                            Log.e("4", "4" + "-getUserTickets: " + ticket.getActivatedDate());
                            ticket.setPurchasedDateTime(TimeUnit.SECONDS.toMillis(o.getLong("purchased_date")));
                            // Rows inserted before a failing entry stay in the table.
                            DatabaseClient.getInstance(context).getAppDatabase().ticketDao().insert(ticket);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs for any status and after a parse error too, so the cart is emptied and the
                // fetched flag set either way.
                ticketsToBePurchased.clear();
                setPurchasedTicketsFetched(true);
                idbCallback.callback();
            }

            // A failed request neither sets the fetched flag nor calls idbCallback, so the caller
            // hears nothing from here.
            @Override
            public void onTaskFailed(String errorMessage) {

            }

            @Override
            public void onTaskFinished() {
                // Hides the dialog that saveTickets shows; this method shows none itself.
                Common.hideProgressDialog();

            }
        });

    }


    public void saveTickets(Context context, IDBCallback idbCallback) {

        // Shown here, and hidden in the inner fetch's onTaskFinished, at the end of the background
        // thread, or in onTaskFailed of the log request.
        Common.showProgressDialog(context);
        ApiController.logTickets(ticketsToBePurchased, "", new INetworkTask() {
            @Override
            public void onCompleted(ApiResponse _response) {

                // The account flag picks the path: refetch the server's full ticket list, or store
                // the cart locally under the returned ids.
                if (Common.isUserAccountEnable) {
                    // The table is emptied before the refetch, so the server's list replaces the
                    // local rows instead of adding to them.
                    deleteAllTicketsFromDB(context);
                    ApiController.getUserTickets(new INetworkTask() {
                        @Override
                        public void onCompleted(ApiResponse _response) {
                            // Same parsing and storing as in withoutLogTicketsApiCall, including
                            // the duration rule and the seconds-to-milliseconds conversion.
                            try {
                                JSONObject object = new JSONObject(_response.getResponse());
                                if (object.getString("status").equals("success")) {
                                    JSONArray array = object.getJSONArray("result");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject o = array.getJSONObject(i);
                                        int activationDuration = 0;
                                        if (o.getString("type").equals("Multiple Ride Passes")) {
                                            activationDuration = o.optInt("activation_duration_days");
                                        } else {
                                            activationDuration = o.optInt("activation_duration");
                                        }
                                        Ticket ticket = new Ticket(o.getString("user_ticket_id"),
                                                o.getString("title"),
                                                o.getString("type"),
                                                o.getString("price"),
                                                activationDuration,
                                                o.optInt("transfer_duration"),
                                                o.getInt("transferable"));

                                        ticket.setCount(1);
                                        ticket.setStatus(o.getString("status"));
                                        ticket.setExpiredDate(TimeUnit.SECONDS.toMillis(o.getLong("expired_time")));
                                        ticket.setActivatedDate(TimeUnit.SECONDS.toMillis(o.getLong("activation_time")));
                                        Log.e("", "5" + "-getUserTickets: " + ticket.getActivatedDate());
                                        ticket.setPurchasedDateTime(TimeUnit.SECONDS.toMillis(o.getLong("purchased_date")));
                                        DatabaseClient.getInstance(context).getAppDatabase().ticketDao().insert(
                                                ticket);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ticketsToBePurchased.clear();
                            setPurchasedTicketsFetched(true);
                            idbCallback.callback();
                        }

                        // A failed refetch leaves the cart as it is and does not call idbCallback.
                        @Override
                        public void onTaskFailed(String errorMessage) {

                        }

                        @Override
                        public void onTaskFinished() {
                            Common.hideProgressDialog();

                        }
                    });
                } else {
                    // The database inserts run on a new thread, and the dialog is hidden and
                    // idbCallback called from that thread.
                    Thread thread = new Thread(() -> {
                        try {
                            JSONObject object = new JSONObject(_response.getResponse());
                            if (object.getString("status").equals("success")) {
                                JSONArray ticketIds = object.getJSONArray("result");
                                // idIndex walks the returned ids and cartIndex walks the cart entries. For
                                // example, cart counts [2, 1] with three ids give entry 0 ids 0
                                // and 1, and entry 1 id 2.
                                int idIndex = 0;
                                int cartIndex = 0;
                                // each ticket type consumes as many returned ids as its count, in order
                                while (idIndex < ticketIds.length()) {
                                    // The returned ids must not outnumber the total of the cart
                                    // counts, since cartIndex reads the cart directly. Too few ids
                                    // makes getJSONObject throw JSONException, which ends the loop
                                    // with the earlier rows kept.
                                    for (int j = 0; j < ticketsToBePurchased.get(cartIndex).getCount(); j++) {
                                        JSONObject o = ticketIds.getJSONObject(idIndex);
                                        // The same cart object is given a new id before each
                                        // insert. A count of 2 inserts it twice, each time
                                        // carrying a different id, and leaves it holding the
                                        // second one.
                                        ticketsToBePurchased.get(cartIndex).setId(o.getString("user_ticket_id"));
                                        // The purchase time here is the device clock in
                                        // milliseconds, unlike the refetch path, which takes it
                                        // from the server.
                                        ticketsToBePurchased.get(cartIndex).setPurchasedDateTime(new Date().getTime());
                                        DatabaseClient.getInstance(context).getAppDatabase().ticketDao().insert(
                                                ticketsToBePurchased.get(cartIndex));
                                        ++idIndex;
                                    }
                                    ++cartIndex;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This path leaves the cart filled and the fetched flag unchanged.
                        Common.hideProgressDialog();
                        idbCallback.callback();
                    });
                    thread.start();
                }

            }

            @Override
            public void onTaskFailed(String errorMessage) {
                // A failed log request shows the error and does not call idbCallback.
                Common.hideProgressDialog();
                Common.showAlertDialog(context, Common.getErrorMessage(errorMessage));
            }

            @Override
            public void onTaskFinished() {

            }
        });

    }

    /**
     * Deletes every ticket row on a background thread and waits for it to finish, so rows
     * inserted after the call stay.
     */
    public void deleteAllTicketsFromDB(Context context) {
        // Reads every row and deletes them one by one on a separate thread.
        Thread thread = new Thread(() -> {
            List<Ticket> dbTickets = DatabaseClient.getInstance(context).getAppDatabase().ticketDao().getAll();
            for (Ticket ticket : dbTickets)
                DatabaseClient.getInstance(context).getAppDatabase().ticketDao().delete(ticket);
        });
        thread.start();
        try {
            // join blocks the caller until the deletes finish. If the wait is interrupted, the
            // caller goes on while the deletes may still be running.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(ArrayList<Ticket> tickets) {
        this.tickets = tickets;
    }

    public boolean isAreFetched() {
        return areFetched;
    }

    public void setAreFetched(boolean areFetched) {
        this.areFetched = areFetched;
    }


    public ArrayList<Ticket> getTicketsToBePurchased() {
        return ticketsToBePurchased;
    }

    public boolean isPurchasedTicketsFetched() {
        return isPurchasedTicketsFetched;
    }

    /**
     * Set to true by both refill paths.
     */
    public void setPurchasedTicketsFetched(boolean purchasedTicketsFetched) {
        isPurchasedTicketsFetched = purchasedTicketsFetched;
    }
}
