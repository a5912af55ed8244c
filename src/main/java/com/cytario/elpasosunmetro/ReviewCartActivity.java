/*
 * Checkout screen over TicketsManager's cart of tickets to buy. The list adapter reports each
 * deletion back through update, which keeps the total in step and closes the screen once the cart
 * is empty. Card and PayPal send the ticket ids to a WebViewActivity page, and a RESULT_OK from
 * that page counts as a finished purchase. Google Pay shows its button only after isReadyToPay
 * succeeds, then loads payment data, charges the token through
 * ApiController.authorizeNetPaymentTask and saves the tickets. Either path ends by returning
 * RESULT_OK to the caller.
 */
package com.cytario.elpasosunmetro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.adapters.ReviewCartAdapter;
import com.cytario.elpasosunmetro.managers.TicketsManager;
import com.cytario.elpasosunmetro.model.Ticket;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the cart with its total and checks it out by card or PayPal (web page) or Google Pay.
 */
public class ReviewCartActivity extends AppCompatActivity implements IUpdateViews {

    private static final String AUTHORIZE_NET_LOGIN_ID = "YOUR_AUTHORIZE_NET_LOGIN_ID";
    private static final String AUTHORIZE_NET_TRANSACTION_KEY = "YOUR_AUTHORIZE_NET_TRANSACTION_KEY";

    /**
     * Read once in onCreate and used for the total, the checkout ids and the Google Pay amount.
     */
    private ArrayList<Ticket> cart;
    private AppCompatTextView textViewTotal;
    private AppCompatButton buttonGooglePay;
    private PaymentsClient paymentsClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_cart);

        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView back = toolbar.findViewById(R.id.back_btn);
        title.setText(getString(R.string.title_review_cart));
        title.setContentDescription(String.format("%s %s", getString(R.string.title_review_cart), getString(R.string.ada_heading_append)));
        back.setVisibility(View.VISIBLE);
        back.setContentDescription(getString(R.string.ada_back));
        back.setOnClickListener(v -> finish());

        cart = TicketsManager.getInstance().getTicketsToBePurchased();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ReviewCartAdapter(cart, this));
        textViewTotal = findViewById(R.id.text_view_total);
        updateTotal();

        // Card and PayPal share checkout and differ only in the base URL the ids are appended to.
        findViewById(R.id.button_checkout_card).setOnClickListener(v -> checkout(AppConstants.purchaseTickets));
        findViewById(R.id.button_checkout_paypal).setOnClickListener(v -> checkout(AppConstants.purchasePaypalTickets));

        buttonGooglePay = findViewById(R.id.button_google_pay);
        // Hidden until isReadyToPay confirms that Google Pay can be used here.
        buttonGooglePay.setVisibility(View.GONE);
        buttonGooglePay.setOnClickListener(v -> requestGooglePayment());
        paymentsClient = PaymentsUtils.createPaymentsClient(this);
        possiblyShowGooglePayButton();
    }

    /**
     * Delete on a cart line: the ticket leaves the cart with a count of 0.
     */
    @Override
    public void update(Ticket ticket) {
        ticket.setCount(0);
        cart.remove(ticket);
        // The total is redrawn from the remaining lines after each removal.
        updateTotal();
        // An empty cart has nothing to check out, so the screen closes without setting a result.
        if (cart.isEmpty()) {
            finish();
        }
    }

    /**
     * Each price is rounded to cents before it is multiplied, so the lines add up as whole
     * numbers: price "2.50" with count 3 gives round(250.0) * 3 = 750.
     */
    private long getTotalCents() {
        long cents = 0;
        for (Ticket ticket : cart) {
            // Prices must parse as decimals; a non-numeric price throws NumberFormatException
            // here.
            cents += Math.round(Double.parseDouble(ticket.getPrice()) * 100) * ticket.getCount();
        }
        return cents;
    }

    private void updateTotal() {
        // 750 cents is formatted as "$7.50", and an empty cart gives "$0.00".
        String total = new DecimalFormat("$0.00").format(getTotalCents() / 100d);
        textViewTotal.setText(getString(R.string.text_cart_total, total));
    }

    /**
     * Opens the checkout page with the cart's ticket ids, one per unit, e.g. "7,7,9".
     */
    private void checkout(String baseUrl) {
        // A ticket with count 0 adds no id, and an empty cart gives an empty id list.
        StringBuilder ids = new StringBuilder();
        for (Ticket ticket : cart) {
            for (int i = 0; i < ticket.getCount(); i++) {
                if (ids.length() > 0) ids.append(",");
                ids.append(ticket.getId());
            }
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        // baseUrl plus "7,7,9" gives the page address, so baseUrl must end where the list begins.
        intent.putExtra("url", baseUrl + ids);
        intent.putExtra("title", getString(R.string.title_checkout));
        // The outcome comes back to onActivityResult under REQUESTCODE_CHECKOUT.
        startActivityForResult(intent, AppConstants.REQUESTCODE_CHECKOUT);
    }

    private void possiblyShowGooglePayButton() {
        Optional<JSONObject> isReadyToPayJson = PaymentsUtils.getIsReadyToPayRequest();
        // Without the request JSON, Google Pay stays hidden.
        if (!isReadyToPayJson.isPresent()) {
            return;
        }
        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.get().toString());
        paymentsClient.isReadyToPay(request).addOnCompleteListener(this, task -> {
            // A failed task and a false answer both leave the button hidden.
            if (task.isSuccessful() && Boolean.TRUE.equals(task.getResult())) {
                buttonGooglePay.setVisibility(View.VISIBLE);
            }
        });
    }

    private void requestGooglePayment() {
        // The amount is the cart total in cents at the moment of the tap.
        Optional<JSONObject> paymentDataRequestJson = PaymentsUtils.getPaymentDataRequest(getTotalCents());
        if (!paymentDataRequestJson.isPresent()) {
            return;
        }
        PaymentDataRequest request = PaymentDataRequest.fromJson(paymentDataRequestJson.get().toString());
        // resolveTask shows the Google Pay sheet and delivers its outcome to onActivityResult
        // under LOAD_PAYMENT_DATA_REQUEST_CODE.
        AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), this, AppConstants.LOAD_PAYMENT_DATA_REQUEST_CODE);
    }

    /**
     * Charges the Google Pay token through Authorize.Net; an approved charge is logged as the
     * purchase with its transaction id as reference.
     */
    private void handlePaymentSuccess(PaymentData paymentData) {
        JSONObject request;
        try {
            // Pulls the gateway token out of the PaymentData JSON; if any level is missing, an
            // exception is thrown and the method returns without charging.
            String token = new JSONObject(paymentData.toJson())
                    .getJSONObject("paymentMethodData")
                    .getJSONObject("tokenizationData")
                    .getString("token");
            JSONObject opaqueData = new JSONObject()
                    .put("dataDescriptor", "COMMON.GOOGLE.INAPP.PAYMENT")
                    .put("dataValue", Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            JSONObject transactionRequest = new JSONObject()
                    .put("transactionType", "authCaptureTransaction")
                    .put("amount", PaymentsUtils.centsToString(getTotalCents()))
                    .put("payment", new JSONObject().put("opaqueData", opaqueData));
            JSONObject merchantAuthentication = new JSONObject()
                    .put("name", AUTHORIZE_NET_LOGIN_ID)
                    .put("transactionKey", AUTHORIZE_NET_TRANSACTION_KEY);
            request = new JSONObject().put("createTransactionRequest", new JSONObject()
                    .put("merchantAuthentication", merchantAuthentication)
                    .put("transactionRequest", transactionRequest));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Common.showProgressDialog(this);
        ApiController.authorizeNetPaymentTask(request, new INetworkTask() {
            @Override
            public void onCompleted(ApiResponse response) {
                Common.hideProgressDialog();
                String transId = "";
                // This default text is replaced by the most specific error the reply holds: the
                // transaction's first error, otherwise the first top-level message.
                String error = getString(R.string.payment_declined);
                try {
                    JSONObject object = new JSONObject(response.getResponse());
                    JSONObject transactionResponse = object.optJSONObject("transactionResponse");
                    // Only responseCode "1" counts as approved; any other code falls through to
                    // the error branches.
                    if (transactionResponse != null && "1".equals(transactionResponse.optString("responseCode"))) {
                        transId = transactionResponse.optString("transId");
                    } else if (transactionResponse != null && transactionResponse.optJSONArray("errors") != null) {
                        error = transactionResponse.getJSONArray("errors").getJSONObject(0).optString("errorText", error);
                    } else if (object.optJSONObject("messages") != null) {
                        error = object.getJSONObject("messages").getJSONArray("message").getJSONObject(0).optString("text", error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty transId covers declines, unparsable replies and an approved reply that
                // has no transId.
                if (transId.isEmpty()) {
                    final String text = error;
                    runOnUiThread(() -> Common.showAlertDialog(ReviewCartActivity.this, text));
                    return;
                }
                // Set before saveTickets runs, so the reference is in place when the tickets are
                // saved.
                Common.REFERENCE_ID = transId;
                // The tickets are saved first; the success dialog appears only in saveTickets'
                // callback, and its OK button returns RESULT_OK.
                runOnUiThread(() -> TicketsManager.getInstance().saveTickets(ReviewCartActivity.this, () -> runOnUiThread(() ->
                        Common.showAlertDialog(ReviewCartActivity.this, getString(R.string.payment_processed_success), (dialog, which) -> {
                            setResult(RESULT_OK);
                            finish();
                        }))));
            }

            @Override
            public void onTaskFailed(String error) {
                // The progress dialog is closed here and in onCompleted, because onTaskFinished
                // does nothing on this screen.
                Common.hideProgressDialog();
                Common.showAlertDialog(ReviewCartActivity.this, Common.getErrorMessage(error));
            }

            @Override
            public void onTaskFinished() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.REQUESTCODE_CHECKOUT) {
            // Only a successful web checkout closes this screen; cancelling leaves the cart as it
            // is.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == AppConstants.LOAD_PAYMENT_DATA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // If the intent holds no PaymentData, nothing is charged.
                PaymentData paymentData = PaymentData.getFromIntent(data);
                if (paymentData != null) {
                    handlePaymentSuccess(paymentData);
                }
            } else if (resultCode == AutoResolveHelper.RESULT_ERROR) {
                Common.showAlertDialog(this, getString(R.string.payment_declined));
            }
        }
    }
}
