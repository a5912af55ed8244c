/*
 * Wraps one HTTP request per instance: a constructor fixes the client, URL, method and body,
 * addHeader and addUrlEncodedParam adjust the shared builder, and one of four senders builds and
 * runs it. getResponse adds the stored user token and passes the parsed reply to callLogin, which
 * logs in again when the server reports a bad or missing token; the request is then resent once.
 * getSpecialResponse maps status codes without token handling, getResponseSynchronous blocks for
 * the raw Response, and downloadFile streams the body to a file.
 */
package com.cytario.elpasosunmetro;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cytario.elpasosunmetro.managers.UserManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class MyAPICallingClass {
    /**
     * Content type for the constructors that send a JSON object, array or string without an
     * explicit media type.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Method names compared with the strMethod arguments; PUT and DELETE are matched ignoring
     * case, while the form-builder check in the two-argument constructor compares GET and DELETE
     * exactly.
     */
    public static String MyAPICallingClassMethodGET = "GET";
    public static String MyAPICallingClassMethodPOST = "POST";
    public static String MyAPICallingClassMethodDELETE = "DELETE";
    public static String MyAPICallingClassMethodPUT = "PUT";
    /**
     * Internal markers carried in ApiResponse from callLogin to getResponse; they are compared
     * with equals and are never read from the server.
     */
    private static final String tokenValid = "Token is valid";
    private static final String tokenInvalid = "Token was invalid";
    /**
     * Set once by whichever constructor runs; addHeader and the senders change and build from this
     * same builder, so anything added stays for later sends, including the resend.
     */
    private final Request.Builder requestBuilder;
    private OkHttpClient client;
    /**
     * Set on the first resend in getResponse and never cleared, so each instance resends at most
     * once in its lifetime.
     */
    private boolean retried;
    /**
     * Used by every constructor except the JSONArray one, which builds its own client.
     */
    private void initiateClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.SECONDS)
                .writeTimeout(10000, TimeUnit.SECONDS)
                .readTimeout(10000, TimeUnit.SECONDS)
                .build();
    }
    /**
     * Non-null only when the two-argument constructor gets a method other than GET and DELETE;
     * getResponse, getSpecialResponse and getResponseSynchronous then send it as a POST form body,
     * and addUrlEncodedParam throws NullPointerException on any other instance.
     */
    private FormBody.Builder formBuilder;

    /**
     * The builder's default method is GET with no body.
     */
    public MyAPICallingClass(String url) {
        initiateClient();
        requestBuilder = new Request.Builder()
                .url(url);

        Log.e("URL", "MyAPICallingClass: " + url);
    }

    /**
     * The body is the payload's toString text with the caller's media type; any method other than
     * PUT, case ignored, becomes POST, so "DELETE" here still sends a POST.
     */
    public MyAPICallingClass(String url, String strMethod, JSONObject jsonObjectPayload, MediaType mediaType) {
        initiateClient();
        RequestBody body = RequestBody.create(jsonObjectPayload.toString(), mediaType);
        if (strMethod.equalsIgnoreCase(MyAPICallingClassMethodPUT)) {
            requestBuilder = new Request.Builder()
                    .url(url)
                    .put(body);
        } else {
            requestBuilder = new Request.Builder()
                    .url(url)
                    .post(body);
        }
    }

    public MyAPICallingClass(String strURL, JSONObject obj) {
        initiateClient();
        final MediaType MEDIA_TYPE = MediaType.parse("image/jpeg");
        MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            try {
                // Any key containing "file" anywhere, such as "profile", is read as a local path
                // and uploaded as an image/jpeg part named after the file; other values become
                // text parts. A key whose value getString cannot read is printed and left out.
                if (key.contains("file")) {
                    File file = new File(obj.getString(key));
                    multipartBody.addFormDataPart(key, file.getName(),
                            RequestBody.create(file, MEDIA_TYPE));
                }
                else {
                    multipartBody.addFormDataPart(key, obj.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RequestBody requestBody = multipartBody.build();
        requestBuilder = new Request.Builder()
                .post(requestBody)
                .url(strURL);

    }

    /**
     * GET and DELETE get no form builder; any other name, such as "PUT", gets one, and the request
     * is later sent as a POST form whatever the name was.
     */
    public MyAPICallingClass(String url, String strMethod) {
        Log.e("URL", "MyAPICallingClass: " + url);
        initiateClient();
        if (!strMethod.equals(MyAPICallingClassMethodGET) && !strMethod.equals(MyAPICallingClassMethodDELETE)) {
            formBuilder = new FormBody.Builder();
        }
        if (strMethod.equalsIgnoreCase(MyAPICallingClassMethodDELETE)) {
            requestBuilder = new Request.Builder()
                    .url(url)
                    .delete();
        } else {
            requestBuilder = new Request.Builder()
                    .url(url);
        }
    }

    public MyAPICallingClass(String url, String strMethod, JSONObject jsonObjectPayload) {
        initiateClient();
        Log.e("URL", "MyAPICallingClass: " + url);
        RequestBody body = RequestBody.create(jsonObjectPayload.toString(), JSON);
        if (strMethod.equalsIgnoreCase(MyAPICallingClassMethodPUT)) {
            requestBuilder = new Request.Builder()
                    .url(url)
                    .put(body);
        } else {
            requestBuilder = new Request.Builder()
                    .url(url)
                    .post(body);
        }
        Log.e("payload", "Payload_MyAPICallingClass: " + jsonObjectPayload);
    }

    public MyAPICallingClass(String url, String strMethod, JSONArray jsonArrayPayload) {
        // Array payloads use a client with longer timeouts
        client = new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.SECONDS)
                .writeTimeout(20000, TimeUnit.SECONDS)
                .readTimeout(20000, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(jsonArrayPayload.toString(), JSON);
        if (strMethod.equalsIgnoreCase(MyAPICallingClassMethodPUT)) {
            requestBuilder = new Request.Builder()
                    .url(url)
                    .put(body);
        } else {
            requestBuilder = new Request.Builder()
                    .url(url)
                    .post(body);
        }
    }

    /**
     * The text is sent as given, with no parsing or check that it is valid JSON.
     */
    public MyAPICallingClass(String url, String strMethod, String jsonObjectPayload) {
        initiateClient();
        Log.e("payload", "Payload_MyAPICallingClass: " + jsonObjectPayload);

        RequestBody body = RequestBody.create(jsonObjectPayload, JSON);
        if (strMethod.equalsIgnoreCase(MyAPICallingClassMethodPUT)) {
            requestBuilder = new Request.Builder()
                    .url(url)
                    .put(body);
        } else {
            requestBuilder = new Request.Builder()
                    .url(url)
                    .post(body);
        }
    }


    /**
     * Appends a header and must be called before a sender builds the request; getResponse replaces
     * any Authorization header set here when a stored token exists.
     */
    public void addHeader(String key, String value) {
        requestBuilder.addHeader(key, value);
    }

    /**
     * Fields must be added before sending, and only instances with a formBuilder accept them.
     */
    public void addUrlEncodedParam(String key, String value) {
        formBuilder.add(key, value);
    }

    /**
     * Listener calls run on the client's callback thread, not the main thread. The token is read
     * again on each call, so the resend after a re-login carries the new one.
     */
    public void getResponse(AppListeners.MyAPICallingClassListener myAPICallingClassListener) {
        Request request;
        String token = UserManager.getInstance().getUser().getUserToken();
        if (token != null && token.length() > 0) {
            // header replaces rather than appends, so a retry through this method sends only the
            // new token.
            requestBuilder.header("Authorization", token);
        }
        if (formBuilder != null) {
            // post replaces whatever method the constructor set with POST and the form body.
            request = requestBuilder.post(formBuilder.build()).build();
        } else {
            request = requestBuilder.build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // On a network failure onFinished comes first, then onError with {"error":
                // message} and code 0; no re-login is tried.
                myAPICallingClassListener.onFinished();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("error", e.getMessage());
                    myAPICallingClassListener.onError(jsonObject, 0);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull final Response response) throws IOException {
                // The bytes are decoded with the platform default charset, whatever charset the
                // response declares.
                String responseString = new String(response.body().bytes());
                Log.e("onResponse", "onResponse Call: " + responseString);

                try {

                    JSONObject responseJson;
                    // Only a Content-Type of exactly "text/xml" is parsed as XML. Any other value,
                    // including one with a charset suffix or none, is parsed as JSON.
                    if ("text/xml".equals(response.header("Content-Type"))) {
                        responseJson = XML.toJSONObject(responseString);
                    } else {
                        responseJson = new JSONObject(responseString);
                    }
                    callLogin(responseJson, new INetworkTask() {
                        @Override
                        public void onTaskFailed(String message) {
                            myAPICallingClassListener.onError(responseJson, response.code());

                        }

                        @Override
                        public void onTaskFinished() {
                            myAPICallingClassListener.onFinished();

                        }

                        @Override
                        public void onCompleted(ApiResponse apiResponse) {
                            // Only a 200 counts as success: a 201 or 204 with a valid token goes
                            // to onError with the parsed body and that code.
                            if (apiResponse.getMessage().equals(tokenValid)) {
                                if (response.code() == 200) {
                                    myAPICallingClassListener.onResponse(responseJson, response.code());
                                } else {
                                    myAPICallingClassListener.onError(responseJson, response.code());
                                }
                            } else if (!retried) {
                                // Token was refreshed by a new login; retry the request once
                                retried = true;
                                // The resend builds from the same builder, so earlier headers and
                                // any form body go out again.
                                getResponse(myAPICallingClassListener);
                            } else {
                                myAPICallingClassListener.onError(responseJson, response.code());
                            }
                        }
                    });


                } catch (JSONException e) {
                    // A body that is neither valid JSON nor XML gives an empty error object with
                    // code 0 and then onFinished, the reverse of the network-failure order.
                    e.printStackTrace();
                    myAPICallingClassListener.onError(new JSONObject(), 0);
                    myAPICallingClassListener.onFinished();

                }
            }

        });
    }

    /**
     * Sends without the stored token and without re-login. Failures and most error replies are
     * posted to the main thread, but onResponse for 200 and 206 and onError for 401 run directly
     * on the client's callback thread.
     */
    public void getSpecialResponse(AppListeners.MyAPICallingClassListener myAPICallingClassListener) {
        Request request;
        if (formBuilder != null) {
            request = requestBuilder.post(formBuilder.build()).build();
        } else {
            request = requestBuilder.build();
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Every failure is reported as offline unless the cause's message names a socket
                // timeout; both go to onError as {"message": ...} with code -1.
                String message = "Internet connection appears to be offline.";
                if (e.getCause() !=null && e.getCause().getMessage() != null &&
                        e.getCause().getMessage().contains("java.net.SocketTimeoutException")) {
                    message = "The request has timed out.";
                }

                // Copied into an effectively final local so the Runnable may read it.
                String finalMessage = message;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            myAPICallingClassListener.onError(new JSONObject().put("message", finalMessage), -1);
                        } catch (JSONException ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String json = null;
                if (response.body() != null) {
                    json = response.body().string();
                }
                JSONObject jsonObject = null;
                try {
                    if (json != null)
                        Log.d("Response", json);
                    jsonObject = new JSONObject(json);
                    int rCode = response.code();
                    // 200 and 206 pass the parsed body to onResponse; 401 passes it to onError
                    // with code 0 rather than 401.
                    if (rCode == 200 || rCode == 206)
                        myAPICallingClassListener.onResponse(jsonObject, rCode);
                    else if (rCode == 401)
                        myAPICallingClassListener.onError(jsonObject, 0);
                    else {
                        // A one-element list lets the Runnable read a value set after the local is
                        // declared. error_description wins over message, else the text stays
                        // empty; a 500 with {"message":"Busy"} becomes onError({"message":"Busy"},
                        // 500).
                        final ArrayList<String> errorMessage = new ArrayList<>();
                        errorMessage.add("");
                        if (jsonObject.has("error_description"))
                            errorMessage.set(0, jsonObject.getString("error_description"));
                        else if (jsonObject.has("message"))
                            errorMessage.set(0, jsonObject.getString("message"));
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    myAPICallingClassListener.onError(new JSONObject().put("message", errorMessage.get(0)), rCode);
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Unparseable bodies reach onError on the main thread as "Something went
                    // wrong." with code 0.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                myAPICallingClassListener.onError(new JSONObject().put("message", "Something went wrong."), 0);
                            } catch (JSONException ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the two exact messages trigger a re-login, which then reports tokenInvalid so the
     * caller retries. getResponse resends a request only once: if the server keeps returning
     * either message, its answer to the resend goes to onError after the next login. When
     * "message" is present but cannot be read, neither callback is invoked.
     */
    private static void callLogin(JSONObject responseJson, final INetworkTask task) {
        if (responseJson.has("message")) {
            try {
                String message = responseJson.getString("message");
                if (message.equals("Invalid access token") || message.equals("Access token missing")) {
                    // The re-login uses the user held by UserManager; a failed login goes to
                    // onTaskFailed, which getResponse turns into onError carrying the original
                    // reply.
                    ApiController.login(UserManager.getInstance().getUser(), new INetworkTask() {
                        @Override
                        public void onTaskFailed(String message) {
                            task.onTaskFailed(message);
                        }

                        @Override
                        public void onTaskFinished() {
                            task.onTaskFinished();

                        }

                        @Override
                        public void onCompleted(ApiResponse apiResponse) {
                            task.onCompleted(new ApiResponse( tokenInvalid));

                        }
                    });
                } else {
                    // Any other message counts as a valid token: {"message":"Route not found"}
                    // with a 404 calls onFinished and then reaches onError with 404.
                    task.onTaskFinished();
                    task.onCompleted(new ApiResponse( tokenValid));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            task.onTaskFinished();
            task.onCompleted(new ApiResponse( tokenValid));
        }

    }

    /**
     * Blocks the calling thread, so it must run off the main thread; no token is added. The caller
     * owns and must close the returned Response, and null means an IOException.
     */
    public Response getResponseSynchronous() {
        Request request;
        if (formBuilder != null)
            request = requestBuilder.post(formBuilder.build()).build();
        else
            request = requestBuilder.build();

        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds without the form body or token. Only the last segment of fileName is kept:
     * "a/b/map.pdf" with path "/x/docs" writes "/x/docs/map.pdf", creating the directory when
     * absent and replacing earlier contents.
     */
    public void downloadFile(String path, String fileName, final AppListeners.DownloadListener downloadListener) {
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Network failures report the fixed code 2, then onFinished.
                downloadListener.onDownloadFailed(e.getMessage(), 2);
                downloadListener.onFinished();
            }

            @Override
            public void onResponse(@NonNull Call call, Response response) {
                if (response.isSuccessful()) {
                    File fileWithinMyDir = new File(fileName);
                    File file = new File(path, fileWithinMyDir.getName());
                    if (!new File(path).exists())
                        new File(path).mkdirs();
                    try {
                        file.createNewFile();// if file already exists will do nothing
                        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                            sink.writeAll(response.body().source());
                        }
                        downloadListener.onDownloaded(response);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed write is reported with the reply's code and the error's text.
                        downloadListener.onDownloadFailed(e.getMessage(), response.code());
                    }
                    // onFinished is always the last callback.
                } else
                    downloadListener.onDownloadFailed(response.toString(), response.code());
                downloadListener.onFinished();
            }
        });
    }


}
