/*
 * Landing screen: a two-column grid of tiles whose taps open the bus, lift, street car, tickets,
 * chat, account and more screens. On create it checks for an in-app update, restores or performs a
 * login, and fetches an AppSecret announcement. shouldDisplayPopUp filters that announcement by
 * title, message, date window and app version. When the announcement applies and isBlockingCall is
 * set, any tile tap shows the announcement instead of navigating. Each resume fetches three
 * title/message pairs after a short delay and stores them in static fields on Common.
 */
package com.cytario.elpasosunmetro;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.adapters.HomeScreenAdapter;
import com.cytario.elpasosunmetro.managers.UserManager;
import com.cytario.elpasosunmetro.model.AppSecret;
import com.cytario.elpasosunmetro.model.HomeScreenUI;
import com.cytario.elpasosunmetro.model.User;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    /**
     * Filled in place by ApiController.getSecrets in onCreate, then read by the tile-tap check and
     * by shouldDisplayPopUp.
     */
    AppSecret appSecret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        appSecret = new AppSecret();

        RecyclerView list = findViewById(R.id.list);

        list.setAdapter(new HomeScreenAdapter(HomeActivity.this, new IListItemClickCallback<HomeScreenUI>() {
            @Override
            public void onCallback(HomeScreenUI item) {
                // This is evaluated again on every tap, so the date window is tested against the
                // time of the tap, not the time of the fetch.
                if (shouldDisplayPopUp() && appSecret.isBlockingCall() ) {
                    Common.showAlertDialog(HomeActivity.this, appSecret.getTitle(), appSecret.getMessage(), DialogInterface::dismiss);
                    return;
                }


                // Tiles are matched by their displayed name against string resources, so a label
                // change must match here; a name that matches nothing does nothing.
                if (item.getName().equals(getString(R.string.title_my_bus))) {
                    Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                    intent.putExtra("object", "my_bus");
                    startActivity(intent);

                } else if (item.getName().equals(getString(R.string.title_my_lift))) {
                    startActivity(new Intent(HomeActivity.this, WebViewActivity.class)
                            .putExtra("url", "https://book.smondemand.rideco.com/login")
                            .putExtra("title", getString(R.string.title_my_lift)));
                } else if (item.getName().equals(getString(R.string.title_my_street_car))) {
                    startActivity(new Intent(HomeActivity.this, StreetCarActivity.class));

                } else if (item.getName().equals(getString(R.string.buy_tickets))) {

                    // Ticket purchase needs a login only when user accounts are enabled.
                    if (Common.isUserAccountEnable){
                        if (!UserManager.getInstance().isLoggedIn()) {
                            startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                        } else {
                            startActivity(new Intent(HomeActivity.this, PurchaseTicketsActivity.class));
                        }
                    } else startActivity(new Intent(HomeActivity.this, PurchaseTicketsActivity.class));
                    


                } else if (item.getName().equals(getString(R.string.text_my_tickets))) {
                    if (Common.isUserAccountEnable){
                        if (!UserManager.getInstance().isLoggedIn()) {
                            // Only this login path passes a "from" extra, with the value
                            // "MyTickets".
                            startActivity(new Intent(HomeActivity.this, LoginActivity.class).putExtra("from", "MyTickets"));
                        } else {
                            Intent intent = new Intent(HomeActivity.this, MyTicketsActivity.class);
                            intent.putExtra("isFrom", "Home");
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(HomeActivity.this, MyTicketsActivity.class);
                        intent.putExtra("isFrom", "Home");
                        startActivity(intent);
                    }

                } else if (item.getName().equals(getString(R.string.chat))) {
                    startActivity(new Intent(HomeActivity.this, WebViewActivity.class).putExtra("url", "https://alive5.com/syVqOp2").putExtra("title", getString(R.string.title_alive_chat)));

                } else if (item.getName().equalsIgnoreCase(getString(R.string.my_account)) || item.getName().equalsIgnoreCase(getString(R.string.my_account)+"\n"+getString(R.string.coming_soon))) {
                    // The account tile also matches its label with the coming-soon line appended,
                    // and both comparisons ignore case.
                    if (Common.isUserAccountEnable) {
                        SharedPreferences preferences =  getSharedPreferences(AppConstants.MY_PREFS, MODE_PRIVATE);

                        // A stored "email" in MY_PREFS is treated as a signed-in user.
                        if (preferences.contains("email")){
                            startActivity(new Intent(HomeActivity.this, LogOutAndUpdateProfileActivity.class));
                        }
                        else startActivity(new Intent(HomeActivity.this, LoginActivity.class));

                    } else {
                        // With accounts disabled, this tile shows an alert and opens nothing.
                        Common.showAlertDialog(HomeActivity.this, "Alert", "Coming Soon");
                    }
                } else if (item.getName().equals(getString(R.string.title_more))) {
                    startActivity(new Intent(HomeActivity.this, MoreActivity.class));
                }
            }
        }));

        // Two columns.
        list.setLayoutManager(new GridLayoutManager(HomeActivity.this, 2));


        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView backBtn = toolbar.findViewById(R.id.back_btn);
        backBtn.setContentDescription(getString(R.string.ada_back));
        // The back arrow is hidden on this screen.
        backBtn.setVisibility(View.GONE);
        title.setText(getString(R.string.title_home_activity));
        title.setContentDescription(String.format("%s %s", getString(R.string.title_home_activity), getString(R.string.ada_heading_append)));

        // UpdateDialog is built only when an update is available and the immediate flow is
        // allowed; a failed query does nothing because only a success listener is attached.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(HomeActivity.this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability()== UpdateAvailability.UPDATE_AVAILABLE) {
                // Request the update.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    new UpdateDialog(HomeActivity.this);
                }
            }
        });

        //login
        // perform auto login every time the app starts
        if (Common.isUserAccountEnable) {
            // With accounts enabled, the user is restored from preferences. Otherwise login runs
            // with the built-in account and its outcome is ignored.
            UserManager.getInstance().retrieveUserFromPreference(this);
        } else {
            ApiController.login(new User(AppConstants.builtInUserEmail, AppConstants.builtInUserPassword), new INetworkTask() {
                @Override
                public void onCompleted(ApiResponse response) {

                }

                @Override
                public void onTaskFailed(String error) {

                }

                @Override
                public void onTaskFinished() {

                }
            });
        }

        // The dialog is shown before the secrets request and hidden in that request's
        // onTaskFinished.
        Common.showProgressDialog(HomeActivity.this);


        // getSecrets fills appSecret in place; onCompleted then shows the pop-up once on the UI
        // thread if it applies, whatever isBlockingCall says.
        ApiController.getSecrets(appSecret, new INetworkTask() {
            @Override
            public void onCompleted(ApiResponse response) {
                runOnUiThread(() -> {
                    if (shouldDisplayPopUp()) {
                        Common.showAlertDialog(HomeActivity.this, appSecret.getTitle(), appSecret.getMessage(), DialogInterface::dismiss);
                    }
                });
            }

            @Override
            public void onTaskFailed(String error) {

            }

            @Override
            public void onTaskFinished() {
                Common.hideProgressDialog();
            }
        });
    }



    /**
     * Returns false when the title or message is empty, when the current time falls outside the
     * date window, or when the installed version is at or above versionCheck; otherwise true.
     */
    private boolean shouldDisplayPopUp(){
        boolean shouldDisplay = true;

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }



        // Dates are parsed as yyyy/MM/dd in the default time zone, so each becomes midnight at the
        // start of that day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

        Date startDate = null;
        Date endDate = null;
        // Both parses share one try, so an unparseable start date also skips the end date and both
        // are then treated as absent; a null or empty string is also absent.
        try {
            if (appSecret.getStartDate() != null) {
                if (!appSecret.getStartDate().isEmpty()) startDate = simpleDateFormat.parse(appSecret.getStartDate());
            }

            if (appSecret.getEndDate() != null) {
                if (!appSecret.getEndDate().isEmpty()) endDate = simpleDateFormat.parse(appSecret.getEndDate());
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


        if(!appSecret.getTitle().equals("") && !appSecret.getMessage().equals("")) {
            //only start date is available
            if (startDate != null && endDate == null) {
                // With only a start date, the current time must be at or after the start day's
                // midnight.
                if(!(new Date().equals(startDate) || new Date().after(startDate))) return false;
            }


            if (endDate != null && startDate == null){
                // With only an end date, the current time must be at or before the end day's
                // midnight, so the window closes as the end day begins.
                if(!(new Date().before(endDate) || new Date().equals(endDate))) return false;
            }

            if (startDate != null && endDate != null){
                // With both dates, the check passes when the current time is strictly between the
                // two midnights or exactly equal to either one, which at millisecond precision is
                // rare.
                if( !(new Date().equals(startDate)) && !(new Date().equals(endDate)) && !(new Date().after(startDate) && new Date().before(endDate)) ){
                    return false;
                }
            }


            // only versions older than the configured one get the pop-up
            if (appSecret.getVersionCheck() != 0 ) {
                // versionName is read as a number: an installed "3.2" against a versionCheck of
                // 3.5 gives 3.2 < 3.5, so the pop-up stays; with 3.2 configured it is hidden. A
                // versionCheck of 0 skips this test.
                if (Double.parseDouble(pInfo.versionName) >= appSecret.getVersionCheck()) shouldDisplay = false;
            }

        }
        else return false;

        // shouldDisplay changes only through the version test; every other rejection returns
        // early.
        return shouldDisplay;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A Handler made with no arguments uses this thread's looper; the 300 ms delay reruns all
        // three fetches on every resume, not only the first.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            // Each request reads key_config.title and key_config.message into its own pair of
            // static fields on Common. A failed request leaves both values unchanged, and a JSON
            // error stops at the first missing key.
            ApiController.getMessages("SUNMETROBUS", new INetworkTask() {
                @Override
                public void onCompleted(ApiResponse response) {
                    try {
                        JSONObject object = new JSONObject(response.getResponse());
                        JSONObject keyConfig = object.getJSONObject("key_config");
                        Common.TITLE_SUNMETROBUS = keyConfig.getString("title");
                        Common.MESSAGE_SUNMETROBUS = keyConfig.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTaskFailed(String error) {

                }

                @Override
                public void onTaskFinished() {

                }
            });


            // The same pattern, for the lift title and message.
            ApiController.getMessages("SUNMETROLIFT", new INetworkTask() {
                @Override
                public void onCompleted(ApiResponse response) {
                    try {
                        JSONObject object = new JSONObject(response.getResponse());
                        JSONObject keyConfig = object.getJSONObject("key_config");
                        Common.TITLE_SUNMETROLIFT = keyConfig.getString("title");
                        Common.MESSAGE_SUNMETROLIFT = keyConfig.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTaskFailed(String error) {

                }

                @Override
                public void onTaskFinished() {

                }
            });


            // The same pattern, for the street car title and message.
            ApiController.getMessages("SUNMETROSTREETCAR", new INetworkTask() {
                @Override
                public void onCompleted(ApiResponse response) {
                    try {
                        JSONObject object = new JSONObject(response.getResponse());
                        JSONObject keyConfig = object.getJSONObject("key_config");
                        Common.TITLE_SUNMETROSTREETCAR = keyConfig.getString("title");
                        Common.MESSAGE_SUNMETROSTREETCAR = keyConfig.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTaskFailed(String error) {

                }

                @Override
                public void onTaskFinished() {

                }
            });


        }, 300);


    }
}
