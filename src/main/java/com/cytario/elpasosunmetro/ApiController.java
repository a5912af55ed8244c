/*
 * Wraps every HTTP request the app makes in a static method that fills in the URL, headers or
 * body, starts the call through MyAPICallingClass, and turns its listener callbacks into
 * INetworkTask callbacks. On success the method passes the response JSON, as text, to onCompleted
 * inside an ApiResponse. On error it calls onTaskFailed, usually swapping code 0 for the localized
 * internet-connection message. Every request method forwards onFinished to onTaskFinished. Some
 * state is shared: login replaces the user held by UserManager, getSecrets fills the caller's
 * AppSecret, and logTickets reads and then clears Common.REFERENCE_ID. getTicketsPayload makes no
 * request; it reads the local ticket table on a background thread and hands back a JSON array
 * string.
 */
package com.cytario.elpasosunmetro;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.managers.UserManager;
import com.cytario.elpasosunmetro.model.AppSecret;
import com.cytario.elpasosunmetro.model.Ticket;
import com.cytario.elpasosunmetro.model.TripPlanner;
import com.cytario.elpasosunmetro.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiController {

    /**
     * Read once, when the class is first initialized, so the application context must already
     * exist by then. Being static final, it keeps the text of the locale in effect at that moment
     * for the rest of the process.
     */
    private static final String internetConnectionErrorMessage = MyApplication.getAppContext().getString(R.string.internet_connection_error);

    /**
     * Signs in with the user's email and password, sent as URL-encoded form fields. On success it
     * builds a new User from the response and stores it in UserManager before the caller's
     * onCompleted runs, so the caller can read the signed-in user right away.
     */
    public static void login(User user, final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/users/validate_user.ws";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPOST);
        myAPICallingClass.addUrlEncodedParam("username", user.getEmail());
        myAPICallingClass.addUrlEncodedParam("password", user.getPassword());
        myAPICallingClass.addUrlEncodedParam("device_type", "Android");
        // logout_other is sent only when the caller set it; a null value leaves the field out of
        // the form.
        if (user.getLogout_other() != null) {
            myAPICallingClass.addUrlEncodedParam("logout_other", user.getLogout_other());
        }

        Log.e("", "login: Android");
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                // Empty defaults, so each of these is still a String if the response lacks the
                // key.
                String already_login = "";
                String token = "";
                String logout_other = "";
                // getString throws JSONException for any missing key, so if one of already_login,
                // token, email, first_name, last_name, phone or mobile is absent the catch is
                // taken, the stored user is left as it was, and onCompleted below still runs with
                // the raw response.
                try {
                    already_login = message.getString("already_login");
                    token = message.getString("token");
                    // Both branches build the same User. The only difference is the last argument,
                    // which holds the server's logout_other value when present and "" otherwise.
                    if (message.has("logout_other")) {
                        logout_other = message.getString("logout_other");
                        UserManager.getInstance().setUser(new User("", message.getString("email"), "", message.getString("first_name"), message.getString("last_name"), message.getString("phone"), message.getString("mobile"), token, logout_other));
                    } else {
                        UserManager.getInstance().setUser(new User("", message.getString("email"), "", message.getString("first_name"), message.getString("last_name"), message.getString("phone"), message.getString("mobile"), token, ""));
                    }
                    // Marks the user just stored through setUser as verified. This runs only when
                    // every getString above succeeded.
                    UserManager.getInstance().getUser().setVerified(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                // Code 0 gets the connection-error text. Any other code gets the server's
                // "message" field, or the whole JSON text when that field is missing.
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    try {
                        task.onTaskFailed(message.getString("message"));
                    } catch (JSONException e) {
                        task.onTaskFailed(message.toString());
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });

    }

    /**
     * Reads the app's remote key-value entry and copies the fields it finds into the AppSecret the
     * caller passed in, which the caller then reads after onCompleted. Keys missing from the
     * response leave the matching AppSecret fields unchanged.
     */
    public static void getSecrets(final AppSecret appSecret, final INetworkTask task) {
        try {
            String serverURL = "https://transit-app.example/services/keys/get_value.ws?key=RideSunMetroStoreAndroid";
            MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL);
            // Unlike most calls here, this lookup sends these two headers. getRoutes sends the
            // same pair to the same key-value service.
            myAPICallingClass.addHeader("accela_app_id", "YOUR_APP_ID");
            myAPICallingClass.addHeader("accela_app_secret", "YOUR_APP_SECRET");

            myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
                @Override
                public void onResponse(JSONObject message, int code) {
                    try {
                        Log.e("getSecrets", "response" + message);
                        // Each key is copied only if present. getDouble and getBoolean throw
                        // JSONException when the value cannot be read as that type. That exception
                        // goes to the catch below, so fields set before it keep their new values
                        // and onCompleted is not called.
                        if (message.has("title")) {
                            appSecret.setTitle(message.getString("title"));
                        }
                        if (message.has("message")) {
                            appSecret.setMessage(message.getString("message"));
                        }
                        if (message.has("startDate")) {
                            appSecret.setStartDate(message.getString("startDate"));
                        }
                        if (message.has("endDate")) {
                            appSecret.setEndDate(message.getString("endDate"));
                        }
                        if (message.has("versionCheck")) {
                            appSecret.setVersionCheck(message.getDouble("versionCheck"));
                        }
                        if (message.has("blockingCall")) {
                            appSecret.setBlockingCall(message.getBoolean("blockingCall"));
                        }
                        // Uses the one-argument ApiResponse constructor, unlike the other success
                        // paths in this class, which pass false as a second argument.
                        task.onCompleted(new ApiResponse(message.toString()));
                    } catch (JSONException e) {
                        Log.d("AppSecrets JSONException", e.toString());
                    }
                }

                @Override
                public void onError(JSONObject message, int code) {
                    Log.e("getSecrets", "response" + message);
                    // Unlike the other calls, this one does not check code 0, so a failed
                    // connection reports the JSON text itself rather than the connection message.
                    task.onTaskFailed(message.toString());
                }

                @Override
                public void onFinished() {
                    task.onTaskFinished();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats epoch milliseconds in the device's default time zone as year, short month name, day
     * and 24-hour time. For example, 0 with a UTC zone gives "1970-Jan-01 00:00:00". Locale.US
     * keeps month names in English whatever the device language is. A new SimpleDateFormat is made
     * on each call because instances of that class are not thread-safe.
     */
    public static String transformDateTime(long milli) {
        Date date = new Date(milli);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US);

        return simpleDateFormat.format(date);
    }

    /**
     * Reports one ticket's status change to the server as a JSON body, with timestamps converted
     * from milliseconds to whole seconds.
     */
    public static void logTicketStatusUpdate(Ticket ticket, final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/tickets/ticket_status.htm";
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("user_ticket_id", ticket.getId());
            // The status is upper-cased here. getTicketsPayload sends getStatusForServer
            // unchanged.
            jsonObject.put("status", ticket.getStatusForServer().toUpperCase());
            // toSeconds truncates. For example, 1,700,000,123,999 ms becomes 1,700,000,123 s, so
            // any sub-second part is dropped.
            jsonObject.put("activation_time", TimeUnit.MILLISECONDS.toSeconds(ticket.getActivatedDate()));
            jsonObject.put("expired_time", TimeUnit.MILLISECONDS.toSeconds(ticket.getExpiredDate()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These log lines only format the same millisecond values through transformDateTime. They
        // do not change the payload.
        Log.e("", "issue-time-> - expired_time -> : " + transformDateTime(ticket.getExpiredDate()));
        Log.e("", "issue-time-> - activation_time -> : " + transformDateTime(ticket.getActivatedDate()));

        Log.e("", "issue-url-> : " + serverURL);
        Log.e("", "issue-payload-> : " + jsonObject);
        // The three-argument constructor sends the JSON text as the request body.
        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPOST, jsonObject.toString());
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                Log.e("", "issue-response-> : " + message);
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Redeems a promo code. The caller builds the whole JSON body, and this method sends it
     * unchanged with an explicit JSON content type.
     */
    public static void getTicketUsingPromo(final JSONObject object, final INetworkTask task) {

        String serverURL = "https://transit-app.example/api/promo_codes/consume.ws";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPOST, object.toString());
        myAPICallingClass.addHeader("Content-Type", "application/json");
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                ApiResponse apiResponse = new ApiResponse(message.toString(), false);
                task.onCompleted(apiResponse);

            }

            @Override
            public void onError(JSONObject message, int code) {
                // Only the getString in the last branch can throw. When the response has no
                // "message" field, the catch reports the full JSON text instead.
                try {
                    // Codes 410 and 411 map to the incorrect-code and already-used messages. Any
                    // other non-zero code uses the server's message field, or the whole JSON text
                    // when that field is absent.
                    if (code == 0) {
                        task.onTaskFailed(internetConnectionErrorMessage);
                    } else if (code == 410) {
                        task.onTaskFailed(MyApplication.getAppContext().getString(R.string.msg_incorrect_promo_code));
                    } else if (code == 411) {
                        task.onTaskFailed(MyApplication.getAppContext().getString(R.string.msg_already_used_promo_code));
                    } else {
                        task.onTaskFailed(message.getString("message"));
                    }
                } catch (JSONException e) {
                    task.onTaskFailed(message.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Posts the caller-built payment request JSON unchanged and passes the gateway's reply through
     * as raw text. Nothing in the reply is checked here, so the caller has to read the result out
     * of the ApiResponse.
     */
    public static void authorizeNetPaymentTask(final JSONObject jsonObject, final INetworkTask task) {
        String serverURL = "https://apitest.authorize.net/xml/v1/request.api";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPOST, jsonObject.toString());
        myAPICallingClass.addHeader("Content-Type", "application/json");
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                ApiResponse apiResponse = new ApiResponse(message.toString(), false);
                task.onCompleted(apiResponse);

            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }
            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Fetches the stop list with no parameters or body and forwards the whole response JSON.
     */
    public static void getBusStops(final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/buses/get_bus_stops.ws";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    public static void getBusStopTime(String stopId, final INetworkTask task) {
        // The stop id replaces {id} without URL encoding, unlike the address in getGeocode, so
        // reserved characters go into the query as they are. A null stopId makes String.replace
        // throw NullPointerException before any request starts.
        String serverURL = "https://transit-app.example/api/buses/get_stop_times.ws?stop_id={id}".replace("{id}", stopId);

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Fetches the ticket catalog with no parameters and forwards the whole response as text.
     */
    public static void getTickets(final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/tickets/get_tickets.ws";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Fetches the current user's tickets. The request carries no user field, so this method adds
     * nothing that identifies the user.
     */
    public static void getUserTickets(final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/tickets/get_user_tickets.ws";

        Log.e("", "getUserTickets: " + serverURL);

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                Log.e("", "getUserTickets-onResponse: " + message);
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }
            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Asks a separate bus-times service for upcoming departures at one stop, using a JSON envelope
     * with version, method and a params object that wraps linesRequest.
     */
    public static void getScheduleForNextBusStops(String stopId, final INetworkTask task) {
        String serverURL = "https://bus-times.example/InfoWeb";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", "1.1");
            jsonObject.put("method", "GetBusTimes");
            JSONObject params = new JSONObject();
            JSONObject linesRequest = new JSONObject();
            // Values keep their Java types in the body: Radius, NumStopTimes and NumTimesPerLine
            // go out as JSON numbers, while the flag fields go out as the strings "1". With
            // org.json, putting a null StopId removes the key, so the request would have no stop
            // at all.
            linesRequest.put("Radius", 0);
            linesRequest.put("GetStopTimes", "1");
            linesRequest.put("NumStopTimes", 150);
            linesRequest.put("SuppressLinesUnloadOnly", "1");
            linesRequest.put("Client", "MobileWeb");
            linesRequest.put("StopId", stopId);
            linesRequest.put("NumTimesPerLine", 10);
            params.put("linesRequest", linesRequest);
            jsonObject.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPOST, jsonObject.toString());
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }
            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Reads the routes entry from the same key-value service as getSecrets, with the same two
     * headers. Unlike getSecrets, it forwards the raw JSON instead of copying fields into an
     * object.
     */
    public static void getRoutes(final INetworkTask task) {
        String serverURL = "https://transit-app.example/services/keys/get_value.ws?key=EPSUNMETROROUTES";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL);
        myAPICallingClass.addHeader("accela_app_id", "YOUR_APP_ID");
        myAPICallingClass.addHeader("accela_app_secret", "YOUR_APP_SECRET");
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    public static void getGeocode(String address, final INetworkTask task) {
        // The literal token {address} is replaced by the URL-encoded address.
        String serverURL = AppConstants.geocodeUrl.replace("{address}", Uri.encode(address));

        // The geocoder's reply is forwarded whole. Picking out a result is left to the caller.
        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Builds a directions URL from the trip's origin, destination and mode, then forwards the
     * reply as text.
     */
    public static void getDirections(TripPlanner tripPlanner, final INetworkTask task) {
        // Each placeholder is replaced in turn, and {lang} takes the device language code, such as
        // "en". Both origin and destination must be set, because their addresses are read
        // unconditionally; they go in URL-encoded.
        String serverURL = AppConstants.directionsUrl.replace("{lang}", Locale.getDefault().getLanguage()).replace("{origin}", Uri.encode(tripPlanner.getOrigin().getFullAddress())).replace("{destination}", Uri.encode(tripPlanner.getDestination().getFullAddress())).replace("{travel_mode}", tripPlanner.getMode());

        // The {travel_mode} value goes in without URL encoding, so getMode must already be
        // URL-safe.
        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Records a purchase. Each cart entry is expanded by its count into comma-separated id, name
     * and price lists, and the prices are summed. The lists, the total, the promo code, a device
     * type, an optional authorization reference and the purchase time then go to the server as one
     * JSON body.
     */
    public static void logTickets(ArrayList<Ticket> cartList, String promo, final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/transactions/log.ws";

        // The total is a double, summed one copy at a time. For example, one entry priced "1.50"
        // with count 2 adds 1.5 twice and gives 3.0.
        double amount = 0;
        StringBuilder ticket_ids = new StringBuilder();
        StringBuilder ticket_names = new StringBuilder();
        StringBuilder ticket_values = new StringBuilder();
        // An empty cart skips the loop, so the three lists are "" and amount stays 0. The
        // cartList.get call inside is then never reached.
        for (Ticket ticket : cartList) {
            int ticket_count = ticket.getCount();
            // A ticket with count 2 is appended twice. For a cart [A×2, B×1] the id list becomes
            // "A, A, B".
            for (int i = 0; i < ticket_count; i++) {
                ticket_ids.append(ticket.getId());
                ticket_names.append(ticket.getTitleForDisplay());
                ticket_values.append(ticket.getPrice());
                // Comma-separate every entry except the very last one
                if ((ticket != cartList.get(cartList.size() - 1)) || (i < ticket_count - 1)) {
                    ticket_ids.append(", ");
                    ticket_names.append(", ");
                    ticket_values.append(", ");
                }
                // Double.parseDouble throws NumberFormatException for a price that is not numeric.
                // Nothing here catches it, so the exception reaches the caller and no request is
                // sent.
                amount += Double.parseDouble(ticket.getPrice());
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ticket_ids", ticket_ids.toString());
            jsonObject.put("ticket_names", ticket_names.toString());
            jsonObject.put("ticket_values", ticket_values.toString());
            // The total goes out as a string. For example, 3.0 becomes "3.0", and an empty cart
            // sends "0.0".
            jsonObject.put("amount", String.valueOf(amount));
            // With org.json, a null promo removes the key instead of sending a null value.
            jsonObject.put("promo_code", promo);
            jsonObject.put("device_type", "Android");
            // auth_ref_id is sent only when a reference has been stored in Common.REFERENCE_ID.
            if (!Common.REFERENCE_ID.isEmpty()) jsonObject.put("auth_ref_id", Common.REFERENCE_ID);
            // The purchase time is the device clock's current time, truncated to whole seconds.
            jsonObject.put("purchased_date", TimeUnit.MILLISECONDS.toSeconds(new Date().getTime()));

            // The reference is cleared once it has been read, so a later purchase does not send it
            // again. This line runs only if every put above succeeded.
            Common.REFERENCE_ID = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This overload takes the JSONObject itself rather than its string form.
        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPOST, jsonObject);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }
            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    public static void getPlaces(String search_string, final INetworkTask task) {
        // The literal token {search_string} is replaced by the URL-encoded search text.
        String serverURL = AppConstants.placesUrl.replace("{search_string}", Uri.encode(search_string));

        // The places reply is forwarded whole. Choosing among the matches is left to the caller.
        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Downloads the given URL into the app's PDF directory, as returned by Common.getPdfPath,
     * under the same file name on every call.
     */
    public static void downloadDocument(Context context, String urlString, final INetworkTask task) {
        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(urlString);
        myAPICallingClass.downloadFile(Common.getPdfPath(context), "PDF.pdf", new AppListeners.DownloadListener() {
            @Override
            public void onDownloaded(Response message) {
                // OkHttp's Response.toString gives a summary of the protocol, status code, message
                // and URL, not the body. So the ApiResponse carries that summary, and the file on
                // disk holds the content.
                task.onCompleted(new ApiResponse(message.toString()));
            }

            @Override
            public void onDownloadFailed(String message, int code) {
                // The download listener signals a connection failure with code 2, where the JSON
                // calls use 0. Other codes pass the listener's message through.
                if (code == 2) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message);
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Requests the current vehicle positions from a fleet-tracking service. Every value is a fixed
     * form field, and none depend on the caller or the signed-in user.
     */
    public static void getStreetCarLocations(final INetworkTask task) {
        String serverURL = "https://omi.zonarsystems.net/interface.php";


        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPOST);
        myAPICallingClass.addUrlEncodedParam("username", "YOUR_USERNAME");
        myAPICallingClass.addUrlEncodedParam("password", "YOUR_PASSWORD");
        myAPICallingClass.addUrlEncodedParam("customer", "YOUR_CUSTOMER_ID");
        myAPICallingClass.addUrlEncodedParam("action", "showposition");
        myAPICallingClass.addUrlEncodedParam("operation", "current");
        myAPICallingClass.addUrlEncodedParam("format", "xml");
        myAPICallingClass.addUrlEncodedParam("version", "2");
        myAPICallingClass.addUrlEncodedParam("logvers", "3.3");
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }
            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    public static void getMessages(String key, final INetworkTask task) {
        // The key is appended to the query without URL encoding, so it must not contain characters
        // such as '&' or spaces.
        String serverURL = "https://transit-app.example/api/configuration/get_value.ws" + "?key=" + key;

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Sends the caller's params string, unchanged, as a PUT body. The caller decides its format.
     */
    public static void sendVerificationCode(String params, final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/users/forgot_password.ws";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPUT, params);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Sets a new password using the caller's params string as the PUT body. Any error is reported
     * as the full JSON text.
     */
    public static void changeForgotPassword(String params, final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/users/change_forgot_pwd.ws";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPUT, params);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Changes the password of the signed-in user. The caller supplies the whole PUT body.
     */
    public static void changePassword(String params, final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/users/change_password.ws";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPUT, params);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Creates an account by posting the caller-built params string. The response is forwarded as
     * text without being parsed.
     */
    public static void registerUser(String params, final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/users/register_user.ws";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPOST, params);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }
            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    public static void resendVerificationCode(String email, final INetworkTask task) {
        String link = "https://transit-app.example/api/users/resend_code.ws?user_name=EMAIL";
        // replace swaps every occurrence of the literal EMAIL, which the template holds once, in
        // the query, for the URL-encoded email.
        String serverURL = link.replace("EMAIL", Uri.encode(email));

        // Unlike most GET calls here, this one passes the GET method constant explicitly.
        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodGET);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                // As in login, a non-zero code reports the server's "message" field, or the full
                // JSON text when that field is missing.
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    try {
                        task.onTaskFailed(message.getString("message"));
                    } catch (JSONException e) {
                        task.onTaskFailed(message.toString());
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Marks the account deleted with a PUT carrying the caller's params. This method does not
     * touch the stored user in UserManager.
     */
    public static void deleteAccount(String params, final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/users/mark_user_deleted.ws";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPUT, params);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Updates profile fields through a PUT with the caller's params. The stored user in
     * UserManager is not updated here.
     */
    public static void updateUser(String params, final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/users/update_user.ws";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPUT, params);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Sends a PUT with an empty body to end the session. This method does not clear the stored
     * user.
     */
    public static void logOut(final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/users/logout_user.ws";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPUT, "");
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Checks the current session with a GET that has no parameters. The caller reads the outcome
     * from the forwarded response.
     */
    public static void validateToken(final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/users/validate_token.ws";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodGET);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Posts the caller's verification params. On failure it reports the server's "message" field
     * when one exists, the same way login does.
     */
    public static void verifyAccount(String params, final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/users/verify_account.ws";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPOST, params);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));

            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    try {
                        task.onTaskFailed(message.getString("message"));
                    } catch (JSONException e) {
                        task.onTaskFailed(message.toString());
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Uploads tickets in the caller-built params string. getTicketsPayload can produce a JSON
     * array string for this.
     */
    public static void addTickets(String params, final INetworkTask task) {
        String serverURL = "https://transit-app.example/api/tickets/import_user_tickets.ws";

        MyAPICallingClass myAPICallingClass = new MyAPICallingClass(serverURL, MyAPICallingClass.MyAPICallingClassMethodPOST, params);
        myAPICallingClass.getResponse(new AppListeners.MyAPICallingClassListener() {
            @Override
            public void onResponse(JSONObject message, int code) {
                task.onCompleted(new ApiResponse(message.toString(), false));
            }

            @Override
            public void onError(JSONObject message, int code) {
                if (code == 0) {
                    task.onTaskFailed(internetConnectionErrorMessage);
                } else {
                    task.onTaskFailed(message.toString());
                }

            }

            @Override
            public void onFinished() {
                task.onTaskFinished();
            }
        });
    }

    /**
     * Returns at once. A new thread reads every stored ticket and calls back with a JSON array
     * string, for example "[{...},{...}]" or "[]". The callback runs on that background thread, so
     * UI work must be posted to the main thread.
     */
    public static void getTicketsPayload(Context context, final IPayloadCallback iPayloadCallback) {
        // Created outside the lambda and captured there. Only the worker thread writes to it, and
        // it reads it when it calls back.
        JSONArray jsonArray = new JSONArray();
        Thread thread = new Thread(() -> {
            try {
                for (Ticket ticket : DatabaseClient
                        .getInstance(context)
                        .getAppDatabase()
                        .ticketDao()
                        .getAll()) {
                    // A JSONException on one ticket skips only that ticket. The rest are still
                    // added.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_ticket_id", ticket.getId());
                        // Here the status is sent as getStatusForServer returns it. It is not
                        // upper-cased as in logTicketStatusUpdate, and this payload also includes
                        // the purchase date.
                        jsonObject.put("status", ticket.getStatusForServer());
                        jsonObject.put("purchase_date", TimeUnit.MILLISECONDS.toSeconds(ticket.getPurchasedDateTime()));
                        jsonObject.put("activation_time", TimeUnit.MILLISECONDS.toSeconds(ticket.getActivatedDate()));
                        jsonObject.put("expired_time", TimeUnit.MILLISECONDS.toSeconds(ticket.getExpiredDate()));
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            iPayloadCallback.callback(jsonArray.toString());
        });
        thread.start();

    }
}
