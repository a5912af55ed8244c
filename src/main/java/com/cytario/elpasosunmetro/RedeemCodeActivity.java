/*
 * Redeems a promo code for a free ticket. Submit checks the connection and a non-empty code, then
 * sends the code with ApiController.getTicketUsingPromo. A successful reply is turned into one
 * Ticket, which ApiController.logTickets records under the same code. When logging succeeds, the
 * ticket takes the returned user ticket id and is inserted into the local database through its
 * ticket DAO, and a congratulation dialog then closes the screen with RESULT_OK. An invalid access
 * token instead logs the user out and sends them to HomeActivity.
 */
package com.cytario.elpasosunmetro;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.managers.UserManager;
import com.cytario.elpasosunmetro.model.Ticket;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_code);

        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView back = toolbar.findViewById(R.id.back_btn);
        title.setText(getString(R.string.text_redeem_code));
        title.setContentDescription(String.format("%s %s", getString(R.string.text_redeem_code), getString(R.string.ada_heading_append)));
        back.setVisibility(View.VISIBLE);
        back.setContentDescription(getString(R.string.ada_back));
        back.setOnClickListener(v -> finish());
        AppCompatEditText editTextPromo = findViewById(R.id.edittext_promo);
        // AllCaps upper-cases letters as they are typed, so a code typed as "spring" is sent as
        // "SPRING".
        editTextPromo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        AppCompatButton submit = findViewById(R.id.submit);
        submit.setOnClickListener(v -> {
            // The connection is checked before the input, so with no network an empty code still
            // shows the connection alert rather than the enter-promo toast.
            if (!Common.isInternetConnected(this)) {
                Common.showAlertDialog(this, "", getResources().getString(R.string.internet_connection_error));
            } else {
                if (editTextPromo.getText().length() > 0) {
                    // This progress dialog is hidden in the logTickets callback below, or when the
                    // promo call fails or brings no ticket. The promo call's own onTaskFinished
                    // does nothing.
                    Common.showProgressDialog(this);
                    // The request body holds a single field, for example {"promo_code":"ABC123"}.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("promo_code", editTextPromo.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ApiController.getTicketUsingPromo(object, new INetworkTask() {
                        @Override
                        public void onCompleted(ApiResponse response) {
                            try {
                                JSONObject object = new JSONObject(response.getResponse());
                                if (object.getString("status").equals("success")) {
                                    JSONObject o = object.getJSONObject("ticket");
                                    int duration = 0;
                                    // Same duration rule as the ticket list: Multiple Ride Passes
                                    // read activation_duration_days, other types read
                                    // activation_duration, and a missing key gives 0.
                                    if (o.getString("type").equals("Multiple Ride Passes")) {
                                        duration = o.optInt("activation_duration_days");
                                    } else {
                                        duration = o.optInt("activation_duration");
                                    }
                                    // The title gets a "Free " prefix, so a ticket titled "Day
                                    // Pass" is built with the title "Free Day Pass".
                                    Ticket ticket = new Ticket(o.getString("ticket_id"), "Free " + o.getString("title"), o.getString("type"), o.getString("price"), duration, o.optInt("transfer_duration"), o.getInt("transferable"));
                                    // A count of 1 and the current time in milliseconds mark this
                                    // as one ticket acquired now, before it is logged with the
                                    // server.
                                    ticket.setCount(1);
                                    ticket.setPurchasedDateTime(new Date().getTime());
                                    ArrayList<Ticket> ticketArrayList = new ArrayList<>();
                                    ticketArrayList.add(ticket);
                                    // The code is read again from the field at this point and sent
                                    // along with the one-ticket list.
                                    ApiController.logTickets(ticketArrayList, editTextPromo.getText().toString(), new INetworkTask() {
                                        @Override
                                        public void onCompleted(ApiResponse response) {
                                            try {
                                                JSONObject object = new JSONObject(response.getResponse());
                                                if (object.getString("status").equals("success")) {
                                                    JSONArray array = object.getJSONArray("result");
                                                    // Only the first result entry is used. Its
                                                    // user_ticket_id becomes the ticket id before the
                                                    // local insert, so the stored row carries the
                                                    // server's id.
                                                    JSONObject o = array.getJSONObject(0);

                                                    ticket.setId(o.getString("user_ticket_id"));
                                                    DatabaseClient.getInstance(RedeemCodeActivity.this).getAppDatabase().ticketDao().insert(ticket);

                                                } else {
                                                    // A non-success status or a parse failure returns
                                                    // here without storing the ticket or showing the
                                                    // congratulation dialog.
                                                    return;
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                return;
                                            }

                                            // The congratulation dialog follows only a ticket
                                            // stored locally.
                                            runOnUiThread(() -> {
                                                Common.showAlertDialog(RedeemCodeActivity.this, getString(R.string.text_congratulations), getString(R.string.message_promo_ticket, ticket.getTitleForDisplay()), (dialog, which) -> {
                                                    // The screen closes with RESULT_OK only when the
                                                    // dialog button is pressed.
                                                    setResult(RESULT_OK);
                                                    finish();
                                                });
                                            });
                                        }

                                        @Override
                                        public void onTaskFailed(String error) {
                                            runOnUiThread(() -> {
                                                // A logging failure shows its text, but the ticket
                                                // is not stored locally.
                                                Common.showAlertDialog(RedeemCodeActivity.this, error);
                                            });

                                        }

                                        @Override
                                        public void onTaskFinished() {
                                            runOnUiThread(Common::hideProgressDialog);
                                        }
                                    });
                                } else {
                                    // A non-success status from the promo call ends here. The
                                    // progress dialog is hidden with no alert, and logTickets is
                                    // not called.
                                    runOnUiThread(Common::hideProgressDialog);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed promo reply also just hides the dialog, with no
                                // message to the user.
                                runOnUiThread(Common::hideProgressDialog);
                            }
                        }

                        @Override
                        public void onTaskFailed(String error) {
                            runOnUiThread(() -> {
                                // The dialog is hidden here because this call's onTaskFinished is
                                // empty.
                                Common.hideProgressDialog();
                                // The match ignores case, so "invalid access token" also logs the
                                // user out. Logout happens before the alert, and pressing the
                                // alert's button opens HomeActivity and closes this screen.
                                if (error.equalsIgnoreCase("Invalid access token")) {
                                    UserManager.getInstance().LogOut(RedeemCodeActivity.this);
                                    Common.showAlertDialog(RedeemCodeActivity.this, getResources().getString(R.string.title_oops), getResources().getString(R.string.msg_oops_description), dialog -> {
                                        Intent intent = new Intent(RedeemCodeActivity.this, HomeActivity.class);
                                        startActivity(intent);
                                        finish();
                                        dialog.dismiss();
                                    });
                                } else {
                                    // Any other failure text is shown as it is, and the screen
                                    // stays open for another try.
                                    Common.showAlertDialog(RedeemCodeActivity.this, error);
                                }
                            });
                        }

                        @Override
                        public void onTaskFinished() {

                        }
                    });
                } else {
                    Toast.makeText(this, getString(R.string.enter_promo), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
