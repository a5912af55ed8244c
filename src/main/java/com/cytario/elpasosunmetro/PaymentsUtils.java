package com.cytario.elpasosunmetro;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains helper methods for interacting with the Google Pay API.
 */
public class PaymentsUtils {

    /**
     * PAN_ONLY limits Google Pay to cards stored in the user's Google account.
     */
    public static final List<String> SUPPORTED_METHODS =
            Arrays.asList(
                    "PAN_ONLY");
    public static final String COUNTRY_CODE = "US";
    public static final String CURRENCY_CODE = "USD";
    public static final String MERCHANT_NAME = "Example Transit Co";
    public static final List<String> SHIPPING_SUPPORTED_COUNTRIES = Arrays.asList(
            "US", "GB");

    /**
     * Number of cents in one full unit of currency.
     */
    public static final BigDecimal CENTS_IN_A_UNIT = new BigDecimal(100d);

    /**
     * Creates a {@link PaymentsClient} instance for the Google Pay test environment.
     */
    public static PaymentsClient createPaymentsClient(Activity activity) {
        // With the test environment, the payment data returned is for testing and cannot be
        // charged.
        Wallet.WalletOptions walletOptions =
                new Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_TEST).build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /**
     * Creates an {@code Optional<JSONObject>} to be used in
     * {@link PaymentsClient#isReadyToPay(IsReadyToPayRequest)} which determines if Google Pay can be
     * used for basic card payment methods.
     *
     * @return is ready to pay request, or empty if it could not be built
     */
    public static Optional<JSONObject> getIsReadyToPayRequest() {
        // If building fails with a JSONException, the result is empty, so callers must handle the
        // empty case.
        try {
            JSONObject isReadyToPayRequest = getBaseRequest();
            isReadyToPayRequest.put(
                    "allowedPaymentMethods", new JSONArray().put(getBaseCardPaymentMethod()));

            return Optional.of(isReadyToPayRequest);

        } catch (JSONException e) {
            return Optional.empty();
        }
    }

    /**
     * Both requests share this base, which uses Google Pay API version 2.0.
     */
    private static JSONObject getBaseRequest() throws JSONException {
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }


    /**
     * This card method carries no tokenization spec, which the ready-to-pay check does not need.
     * getCardPaymentMethod adds one for the payment request. A full billing address is required.
     */
    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");

        JSONObject parameters = new JSONObject();
        parameters.put("allowedAuthMethods", getAllowedCardAuthMethods());
        parameters.put("allowedCardNetworks", getAllowedCardNetworks());
        parameters.put("billingAddressRequired", true);

        JSONObject billingAddressParameters = new JSONObject();
        billingAddressParameters.put("format", "FULL");

        parameters.put("billingAddressParameters", billingAddressParameters);

        cardPaymentMethod.put("parameters", parameters);

        return cardPaymentMethod;
    }

    /**
     * Creates an {@code Optional<JSONObject>} to be used in a
     * {@link com.google.android.gms.wallet.PaymentsClient#loadPaymentData(PaymentDataRequest)}
     *
     * @param priceCents a value denoted in cents (penny) identifying the price label
     * @return {@code Optional} PaymentDataRequest JSON object, or empty if it could not be built
     */
    public static Optional<JSONObject> getPaymentDataRequest(long priceCents) {

        String price = PaymentsUtils.centsToString(priceCents);

        try {
            JSONObject paymentDataRequest = getBaseRequest();
            paymentDataRequest.put(
                    "allowedPaymentMethods", new JSONArray().put(getCardPaymentMethod()));
            paymentDataRequest.put("transactionInfo", getTransactionInfo(price));
            paymentDataRequest.put("merchantInfo", getMerchantInfo());

            // A shipping address is required, limited to SHIPPING_SUPPORTED_COUNTRIES. A phone
            // number is not requested.
            paymentDataRequest.put("shippingAddressRequired", true);

            JSONObject shippingAddressParameters = new JSONObject();
            shippingAddressParameters.put("phoneNumberRequired", false);

            JSONArray allowedCountryCodes = new JSONArray(SHIPPING_SUPPORTED_COUNTRIES);

            shippingAddressParameters.put("allowedCountryCodes", allowedCountryCodes);
            paymentDataRequest.put("shippingAddressParameters", shippingAddressParameters);

            return Optional.of(paymentDataRequest);

        } catch (JSONException e) {
            return Optional.empty();
        }
    }

    /**
     * An array of card authentication methods supported by your app and website. The app or website
     * on which consumers make a purchase must be authorized to return the authentication methods you
     * support.
     *
     * @return the allowed card auth methods
     */
    private static JSONArray getAllowedCardAuthMethods() {
        return new JSONArray(SUPPORTED_METHODS);
    }

    /**
     * An array of card networks supported by your app and website.
     *
     * @return the allowed card networks
     */
    private static JSONArray getAllowedCardNetworks() {
        return new JSONArray()
                .put("AMEX")
                .put("DISCOVER")
                .put("INTERAC")
                .put("JCB")
                .put("MASTERCARD")
                .put("VISA");
    }


    /**
     * Converts an amount in cents to a string with two decimal places.
     *
     * @return the amount in full currency units
     */
    public static String centsToString(long cents) {
        return new BigDecimal(cents)
                .divide(CENTS_IN_A_UNIT, 2, RoundingMode.HALF_EVEN)
                .setScale(2, RoundingMode.HALF_EVEN)
                .toString();
    }

    private static JSONObject getCardPaymentMethod() throws JSONException {
        JSONObject cardPaymentMethod = getBaseCardPaymentMethod();
        cardPaymentMethod.put("tokenizationSpecification", getGatewayTokenizationSpecification());

        return cardPaymentMethod;
    }

    private static JSONObject getTransactionInfo(String price) throws JSONException {
        JSONObject transactionInfo = new JSONObject();
        // Google Pay accepts COMPLETE_IMMEDIATE_PURCHASE only with totalPriceStatus FINAL, so
        // these two values must change together.
        transactionInfo.put("totalPrice", price);
        transactionInfo.put("totalPriceStatus", "FINAL");
        transactionInfo.put("countryCode", COUNTRY_CODE);
        transactionInfo.put("currencyCode", CURRENCY_CODE);
        transactionInfo.put("checkoutOption", "COMPLETE_IMMEDIATE_PURCHASE");

        return transactionInfo;
    }

    private static JSONObject getMerchantInfo() throws JSONException {
        return new JSONObject().put("merchantName", MERCHANT_NAME);
    }

    /**
     * Double-brace initialisation creates anonymous JSONObject subclasses. A JSONException from
     * put still propagates to the caller. Tokens are produced for the authorizenet gateway, which
     * identifies the merchant by gatewayMerchantId.
     */
    private static JSONObject getGatewayTokenizationSpecification() throws JSONException {
        return new JSONObject() {{
            put("type", "PAYMENT_GATEWAY");
            put("parameters", new JSONObject() {{
                put("gateway", "authorizenet");
                put("gatewayMerchantId", "YOUR_GATEWAY_MERCHANT_ID");
            }});
        }};
    }
}
