/*
 * Any JSON body gets an Error messages block: E00003 without createTransactionRequest, otherwise
 * E00007 plus a declined transactionResponse echoing refId. A body that will not parse gets
 * StubServers.fail with 400.
 */
package com.cytario.elpasosunmetro.stubs;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the Authorize.Net sandbox (apitest.authorize.net/xml/v1/request.api). Billing: no
 * merchant account is known here, so every transaction is declined in Authorize.Net's error shape.
 */
public class AuthorizeNetDispatcher extends Dispatcher {

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            JSONObject transaction = new JSONObject(StubServers.body(request)).optJSONObject("createTransactionRequest");
            String code = "E00003";
            String text = "The element createTransactionRequest is missing.";
            JSONObject answer = new JSONObject();
            if (transaction != null) {
                JSONObject merchant = transaction.optJSONObject("merchantAuthentication");
                code = "E00007";
                text = "User authentication failed due to invalid authentication values.";
                answer.put("refId", transaction.optString("refId"))
                        .put("transactionResponse", new JSONObject().put("responseCode", "3").put("transId", "0")
                                .put("errors", new JSONArray().put(new JSONObject().put("errorCode", "13")
                                        .put("errorText", "The merchant login ID " + (merchant == null ? "" : merchant.optString("name")) + " is invalid or the account is inactive."))));
            }
            answer.put("messages", new JSONObject().put("resultCode", "Error")
                    .put("message", new JSONArray().put(new JSONObject().put("code", code).put("text", text))));
            return StubServers.json(answer);
        } catch (JSONException e) {
            return StubServers.fail(400, "Bad request: " + e.getMessage());
        }
    }
}
