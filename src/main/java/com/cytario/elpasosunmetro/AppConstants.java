/*
 * Holds the endpoint URLs, request codes and preference and message keys that the app reads as
 * static fields. Interface fields are implicitly public static final, and most URLs are built by
 * concatenating a path onto baseUrl. Constants built only from literals are compile-time
 * constants, so each place that uses one gets its own inlined copy. The three Google Maps URLs
 * read a string resource through the application context instead, so the first read of any of them
 * initializes the interface, and the context must be ready at that moment.
 */
package com.cytario.elpasosunmetro;

public interface AppConstants {
    /**
     * The query key repeats the value of universalMessagingKey as a separate literal, so editing
     * one leaves the other unchanged.
     */
    String URL_GET_SECRETS = "https://transitapp.example/services/keys/get_value.ws?key=RideSunMetroStoreAndroid";
    String baseUrl = "https://transitapp.example/city/ride_app";
    /**
     * Because baseUrl is a literal, every concatenation like this one is also a compile-time
     * constant, and classes that use it keep a copied value; changing baseUrl means rebuilding
     * those classes as well.
     */
    String validateToken = baseUrl + "/users/validate_token.ws";
    String updateUser = baseUrl + "/users/update_user.ws";
    String registerUser = baseUrl + "/users/register_user.ws";
    String verifyAccount = baseUrl + "/users/verify_account.ws";
    /**
     * The query holds the literal token EMAIL, so the string is only usable after that token is
     * replaced.
     */
    String resendCode = baseUrl + "/users/resend_code.ws?user_name=EMAIL";
    String changePassword = baseUrl + "/users/change_password.ws";
    String forgotPassword = baseUrl + "/users/forgot_password.ws";
    String changeForgotPassword = baseUrl + "/users/change_forgot_pwd.ws";
    String promoCodeURL = baseUrl + "/promo_codes/consume.ws";
    String logTicketsUrl = baseUrl + "/transactions/log.ws";
    String deleteAccount = baseUrl + "/users/mark_user_deleted.ws";
    String validateUserUrl = baseUrl + "/users/validate_user.ws";
    String logOut = baseUrl + "/users/logout_user.ws";
    String importUserTicketsUrl = baseUrl + "/tickets/import_user_tickets.ws";
    String getUserTicketsUrl = baseUrl + "/tickets/get_user_tickets.ws";
    String logTicketStatusUrl = baseUrl + "/tickets/ticket_status.htm";
    String getTicketsUrl = baseUrl + "/tickets/get_tickets.ws";
    /**
     * Ends with an empty tickets= parameter, so ticket data has to be appended; purchaseTickets on
     * the next line works the same way.
     */
    String purchasePaypalTickets = baseUrl + "/payments/paypal.html?tickets=";
    String purchaseTickets = baseUrl + "/payments/authnet.html?tickets=";
    String streetCarsLocationURL = "https://omi.zonarsystems.net/interface.php";
    /**
     * The query holds a literal {id} token that has to be substituted before the URL is requested.
     */
    String getBusStopTimesUrl = baseUrl + "/buses/get_stop_times.ws?stop_id={id}";
    String getBusStopsUrl = baseUrl + "/buses/get_bus_stops.ws";
    String getRoutesUrl = "https://transitapp.example/services/keys/get_value.ws?key=EPSUNMETROROUTES";
    String getPdfName = "PDF.pdf";
    String universalMessagingKey = "RideSunMetroStoreAndroid";
    String getScheduleForNextBuses = "https://go.citybus.example/InfoWeb";
    String getAliveChatUrl = "https://alive5.com/syVqOp2";
    String getAliveChatUrl_old = "http://alivech.at/14vr0b";
    String liftUrl = "https://book.smondemand.rideco.com/login";
    String getTabloidUrl = baseUrl + "/assets/uploads/pdfs/tabloid.pdf";
    String getContactInfoUrl = "https://contact.citybus.example/";
    String getPassengerRightsEnUrl = baseUrl + "/assets/uploads/pdfs/pcoce.pdf";
    String getPassengerRightsEsUrl = baseUrl + "/assets/uploads/pdfs/pcocs.pdf";
    String getPrivacyPolicyUrl = "https://www.cityhall.example/privacy-policy";
    String getAboutUsUrl = "http://www.citybus.example/about/about-us";
    /**
     * Appends a string resource read through MyApplication.getAppContext(), so this is not a
     * compile-time constant; it is evaluated once, when the interface initializes, and stays fixed
     * for the rest of the process.
     */
    String directionsUrl = "https://maps.googleapis.com/maps/api/directions/json?&alternatives=true&mode={travel_mode}&origin={origin}&destination={destination}&language={lang}&key=" + MyApplication.getAppContext().getString(R.string.google_maps_key);
    /**
     * Biases suggestions toward a rectangle given as two latitude,longitude corners, and still
     * holds the {search_string} token for the caller to fill.
     */
    String placesUrl = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input={search_string}&locationbias=rectangle:32.005725, -106.646911|31.615409, -106.221995&inputtype=textquery&fields=formatted_address&key="+ MyApplication.getAppContext().getString(R.string.google_maps_key);
    String geocodeUrl = "https://maps.googleapis.com/maps/api/geocode/json?address={address}&key="+ MyApplication.getAppContext().getString(R.string.google_maps_key);
    double DISTANCE_MILES = 0.25;

    /**
     * The request codes cover 2 through 10 with no value repeated, so a result handler can tell
     * the callers apart; a new code must avoid these values.
     */
    int LOAD_PAYMENT_DATA_REQUEST_CODE = 5;
    int REQUESTCODE_REVIEW_CART = 2;
    int REQUESTCODE_CHECKOUT = 3;
    int REQUEST_REDEEM_CODE = 4;
    int VERIFY_REGISTER_ACCOUNT_CODE = 10;
    int FORGOT_PASSWORD_CODE = 7;
    int REGISTER_ACCOUNT_CODE = 9;
    int LOGIN_CODE = 6;
    int CHANGE_PASSWORD_CODE = 8;

    String ACCELA_APP_ID = "YOUR_ACCELA_APP_ID";
    String ACCELA_APP_SECRET = "YOUR_ACCELA_APP_SECRET";
    String SUCCESS_PURCHASE = baseUrl + "/payments/success.html";
    String CANCEL_PURCHASE = baseUrl + "/payments/cancel.html";
    String PAYMENT_VERIFICATION = baseUrl + "/payments/verification.html";
    String AUTHORIZE_NET_URL = "https://apitest.authorize.net/xml/v1/request.api";
    /**
     * The built-in account HomeActivity signs in with while user accounts are off.
     */
    String builtInUserEmail = "admin@transit.example";
    String builtInUserPassword = "PLACEHOLDER_PASSWORD";

    /**
     * Ends in an empty key= parameter, so the URL is complete only after a key is appended.
     */
    String GET_MESSAGES_URL = "https://transitapp.example/city/ride_app/configuration/get_value.ws?key=";
    String KEY_SUNMETROBUS = "SUNMETROBUS";
    String KEY_SUNMETROLIFT = "SUNMETROLIFT";
    String KEY_SUNMETROSTREETCAR = "SUNMETROSTREETCAR";
    String DEVICE_TYPE = "Android";
    String MY_PREFS = "MyPrefsFile";
    boolean is12HoursFormatEnforced = true;
}
