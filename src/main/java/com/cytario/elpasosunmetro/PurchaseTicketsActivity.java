/*
 * Shows the tickets on sale and lets the user go on to the cart. On create, the activity empties
 * the ticket list taken from TicketsManager, binds it to a RecyclerView and asks ApiController for
 * tickets. onHandleApiResponse then fills that same list from the JSON reply and refreshes the
 * adapter on the UI thread. The Next button opens ReviewCartActivity only when TicketsManager
 * holds tickets to be purchased, and onActivityResult either goes on to MyTicketsActivity or
 * redraws the list. onDestroy empties the cart and zeroes ticket counts, so a later visit starts
 * with no selection.
 */
package com.cytario.elpasosunmetro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.adapters.PurchaseTicketsAdapter;
import com.cytario.elpasosunmetro.managers.TicketsManager;
import com.cytario.elpasosunmetro.model.Ticket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseTicketsActivity extends AppCompatActivity {

    /**
     * The adapter draws this same list object. onHandleApiResponse fills it in place and hands it
     * to TicketsManager.setTickets once it holds any ticket.
     */
    private ArrayList<Ticket> ticketArrayList;
    private PurchaseTicketsAdapter purchaseTicketsAdapter;
    private AppCompatButton buttonNext;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_tickets);
        initAndSetViews();
    }

    /**
     * Method to initialize views, set data, action etc.
     */
    private void initAndSetViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView back = toolbar.findViewById(R.id.back_btn);
        title.setText(getString(R.string.text_purchase_tickets));
        title.setContentDescription(String.format("%s %s", getString(R.string.text_purchase_tickets), getString(R.string.ada_heading_append)));
        back.setVisibility(View.VISIBLE);
        back.setContentDescription(getString(R.string.ada_back));
        back.setOnClickListener(v -> finish());
        buttonNext = findViewById(R.id.button_next);
        progressBar = findViewById(R.id.progress_bar);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        ticketArrayList = TicketsManager.getInstance().getTickets();
        // The list is emptied before the fetch, so rows from an earlier visit are neither shown
        // beside nor duplicated by the new reply.
        ticketArrayList.clear();
        // The spinner stays up until the request fails or finishes, and both callbacks below hide
        // it on the UI thread.
        progressBar.setVisibility(View.VISIBLE);
        ApiController.getTickets(new INetworkTask() {
            @Override
            public void onCompleted(ApiResponse response) {
                onHandleApiResponse(response);
            }

            @Override
            public void onTaskFailed(String error) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    // On failure the Next button is hidden, so the user cannot reach the cart
                    // without a loaded list.
                    buttonNext.setVisibility(View.GONE);
                    Toast.makeText(PurchaseTicketsActivity.this, error, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onTaskFinished() {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    buttonNext.setVisibility(View.VISIBLE);
                });
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set after the request has started. This works because the adapter holds
        // the list itself, and onHandleApiResponse fills that list later before calling
        // notifyDataSetChanged.
        recyclerView.setAdapter(purchaseTicketsAdapter = new PurchaseTicketsAdapter(ticketArrayList));

        buttonNext.setOnClickListener(v -> {
            // The cart is read from TicketsManager, not from ticketArrayList, so only selections
            // recorded there count. An empty cart shows an alert instead of opening the review
            // screen.
            if (TicketsManager.getInstance().getTicketsToBePurchased().size() > 0) {
                Intent intent = new Intent(this, ReviewCartActivity.class);
                // onActivityResult checks REQUESTCODE_REVIEW_CART to move on to MyTicketsActivity.
                startActivityForResult(intent, AppConstants.REQUESTCODE_REVIEW_CART);
            } else {
                Common.showAlertDialog(this, getString(R.string.ticket_purchase_required_message));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs only when the cart holds something. In that case every ticket with a count
        // above zero is set back to 0, so counts 2, 0, 1 become 0, 0, 0.
        if (TicketsManager.getInstance().getTicketsToBePurchased().size() > 0) {
            TicketsManager.getInstance().getTicketsToBePurchased().clear();
            for (int i = 0; i < ticketArrayList.size(); i++) {
                if (ticketArrayList.get(i).getCount() > 0) {
                    ticketArrayList.get(i).setCount(0);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the review-cart request opens MyTicketsActivity, marked with
        // isFrom "BuyTicket". It then passes RESULT_OK to this screen's caller and closes this
        // screen. Any other return redraws the list so the rows show the ticket data as it now
        // stands.
        if (resultCode == RESULT_OK) {
            if (requestCode == AppConstants.REQUESTCODE_REVIEW_CART) {
                Intent intent = new Intent(this, MyTicketsActivity.class);
                intent.putExtra("isFrom", "BuyTicket");
                startActivity(intent);
                setResult(RESULT_OK);
                finish();

            } else {
                purchaseTicketsAdapter.notifyDataSetChanged();
            }


        } else {
            purchaseTicketsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Method to handle response and set to recycler view
     *
     * @param response Api Response
     */
    private void onHandleApiResponse(ApiResponse response) {
        try {
            JSONObject object = new JSONObject(response.getResponse());
            if (object.getString("status").equals("success")) {
                JSONArray array = object.getJSONArray("result");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    int duration = 0;
                    // Multiple Ride Passes take their activation time from
                    // activation_duration_days, and other types from activation_duration. optInt
                    // gives 0 when the key is absent.
                    if (o.getString("type").equals("Multiple Ride Passes")) {
                        duration = o.optInt("activation_duration_days");
                    } else {
                        duration = o.optInt("activation_duration");
                    }
                    // getString and getInt throw when a key is missing, which ends the loop in the
                    // catch below. Tickets added before that point stay in the list, but
                    // TicketsManager and the adapter are not updated.
                    Ticket ticket = new Ticket(o.getString("ticket_id"), o.getString("title"), o.getString("type"), o.getString("price"), duration, o.optInt("transfer_duration"), o.getInt("transferable"));
                    // Inserting at index i appends in reply order, since the list was emptied
                    // before the request.
                    ticketArrayList.add(i, ticket);
                }
                // An empty result leaves the fetched flag in TicketsManager unchanged and the list
                // empty.
                if (ticketArrayList.size() > 0) {
                    TicketsManager.getInstance().setTickets(ticketArrayList);
                    TicketsManager.getInstance().setAreFetched(true);
                    // The adapter refresh is posted to the UI thread, as the other callbacks do
                    // for their view changes.
                    runOnUiThread(() -> purchaseTicketsAdapter.notifyDataSetChanged());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
