// Stand-in for Google Pay's PaymentData (billing, not served): the JSON of a payment, read from the
// result intent. The stand-in PaymentsClient never produces one.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {

    static final String EXTRA_JSON = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA_JSON);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
