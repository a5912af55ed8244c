/*
 * Loads a stop's arrival times from the server and shows them in a list, with a message when none
 * come back. onCreate sets up the toolbar and an adapter over the stopTimes field, shows the
 * progress dialog, then calls ApiController.getBusStopTime. The callback parses the reply into a
 * local list, and that list is copied into stopTimes only inside runOnUiThread, after which the
 * adapter is notified. onTaskFinished hides the progress dialog, and a failure shows the error
 * text in an alert.
 */
package com.cytario.elpasosunmetro;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.adapters.BusScheduleAdapter;
import com.cytario.elpasosunmetro.model.BusStop;
import com.cytario.elpasosunmetro.model.StopTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's arrival times at the stop passed in the "busStop" extra, in the order the server gives.
 */
public class BusScheduleActivity extends AppCompatActivity {

    /**
     * The list the adapter holds; it is only cleared and refilled in place, so the adapter keeps
     * seeing the same object.
     */
    private final ArrayList<StopTime> stopTimes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_schedule);
        // Callers must put a BusStop under "busStop", because the toolbar reads its name at once.
        BusStop busStop = getIntent().getParcelableExtra("busStop");

        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        title.setText(busStop.getName());
        title.setContentDescription(String.format("%s %s", busStop.getName(), getString(R.string.ada_heading_append)));
        AppCompatImageView backButton = toolbar.findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setContentDescription(getString(R.string.ada_back));
        backButton.setOnClickListener(v -> finish());

        AppCompatTextView message = findViewById(R.id.message);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        BusScheduleAdapter adapter = new BusScheduleAdapter(stopTimes);
        list.setAdapter(adapter);

        Common.showProgressDialog(this);
        ApiController.getBusStopTime(busStop.getId(), new INetworkTask() {
            @Override
            public void onCompleted(ApiResponse response) {
                ArrayList<StopTime> times = new ArrayList<>();
                // If the JSON breaks partway, the times parsed so far are kept; for example, a bad
                // third entry leaves two rows.
                try {
                    JSONArray result = new JSONObject(response.getResponse()).getJSONArray("result");
                    for (int i = 0; i < result.length(); i++) {
                        times.add(new StopTime(result.getJSONObject(i).getString("arrival_time")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runOnUiThread(() -> {
                    stopTimes.clear();
                    stopTimes.addAll(times);
                    adapter.notifyDataSetChanged();
                    // The message shows whenever no times were parsed, including after a JSON
                    // error.
                    message.setVisibility(stopTimes.isEmpty() ? View.VISIBLE : View.GONE);
                });
            }

            @Override
            public void onTaskFailed(String error) {
                Common.showAlertDialog(BusScheduleActivity.this, Common.getErrorMessage(error));
            }

            @Override
            public void onTaskFinished() {
                runOnUiThread(Common::hideProgressDialog);
            }
        });
    }
}
