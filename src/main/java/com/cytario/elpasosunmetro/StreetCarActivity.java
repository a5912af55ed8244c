/*
 * Street car map screen that keeps asking the backend for street cars while it is open. onCreate
 * shows any configured notice and sets up the toolbar. When online, it also places
 * StreetCarsMapFragment in the container, starts the first request and creates the timer. Each
 * request that finishes calls scheduleTimer, which sets a one-shot task to request again, so
 * requests repeat as a chain rather than at a fixed rate. onDestroy ends the chain by cancelling
 * and clearing the timer.
 */
package com.cytario.elpasosunmetro;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cytario.elpasosunmetro.managers.StreetCarManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class StreetCarActivity extends AppCompatActivity {

    StreetCarsMapFragment streetCarsMapFragment;
    StreetCarsEsriMapFragment streetCarsEsriMapFragment;
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_car);
        // If both strings are set, the dialog gets a title and a message; if only one is set, that
        // string is shown alone; if both are empty, no dialog appears.
        if (!Common.TITLE_SUNMETROSTREETCAR.equals("") && !Common.MESSAGE_SUNMETROSTREETCAR.equals(""))
            Common.showAlertDialog(this, Common.TITLE_SUNMETROSTREETCAR, Common.MESSAGE_SUNMETROSTREETCAR);
        else if (!Common.TITLE_SUNMETROSTREETCAR.equals(""))
            Common.showAlertDialog(this, Common.TITLE_SUNMETROSTREETCAR);
        else if (!Common.MESSAGE_SUNMETROSTREETCAR.equals(""))
            Common.showAlertDialog(this, Common.MESSAGE_SUNMETROSTREETCAR);

        streetCarsMapFragment = new StreetCarsMapFragment();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tv_centered_toolbar = toolbar.findViewById(R.id.tv_title);
        tv_centered_toolbar.setText(getResources().getString(R.string.title_my_street_car));
        tv_centered_toolbar.setContentDescription(String.format("%s %s", getString(R.string.title_my_street_car), getString(R.string.ada_heading_append)));

        ImageView back_btn = toolbar.findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setImageResource(R.drawable.icon_back);
        back_btn.setOnClickListener(v -> {
            onBackPressed();
        });

        // When offline, nothing is requested and the timer stays null, so polling never starts.
        if (!Common.isInternetConnected(this)) {
            Common.showAlertDialog(this, "", getResources().getString(R.string.internet_connection_error));
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_view, streetCarsMapFragment).commit();
            getStreetCars();
            timer = new Timer();
        }

    }

    //START TIMER CODE - THIS WILL RECALL GET STREET CARS 15 SECONDS AFTER EACH REQUEST FINISHES
    private void scheduleTimer() {
        // The task runs on the timer's background thread, so every repeated request starts off the
        // UI thread.
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                StreetCarActivity.this.getStreetCars();
            }
        };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // schedule takes an absolute Date here, so the delay is written as the current time plus
        // 15 seconds rather than as a millisecond count.
        calendar.add(Calendar.SECOND, 15);
        if (timer != null) // onDestroy nulls it: a reply after the screen closed schedules nothing
            timer.schedule(task, calendar.getTime());
    }

    private void getStreetCars() {
        StreetCarManager.getInstance().getStreetCarsFromBackend(new INetworkTask() {
            @Override
            public void onCompleted(ApiResponse apiResponse) {
            }

            @Override
            public void onTaskFailed(final String errorMessage) {
                // Only one progress bar is hidden, and the Esri fragment is preferred when it is
                // set. UI changes go through runOnUiThread because this callback can follow a
                // request started from the timer thread.
                if (streetCarsEsriMapFragment != null)
                    runOnUiThread(streetCarsEsriMapFragment::disableProgressBar);
                else if (streetCarsMapFragment != null)
                    runOnUiThread(streetCarsMapFragment::disableProgressBar);
                StreetCarActivity.this.runOnUiThread(() -> {
                    Common.showAlertDialog(StreetCarActivity.this, errorMessage);
                });
            }

            @Override
            public void onTaskFinished() {
                // Rescheduling from this callback ties the start of each next request to the end
                // of the previous one.
                scheduleTimer();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The manager singleton that getStreetCars uses is torn down together with this screen.
        StreetCarManager.getInstance().destroyInstance();
    }
}
