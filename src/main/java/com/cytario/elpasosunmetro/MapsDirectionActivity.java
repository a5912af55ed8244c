/*
 * Shows route directions in one container: a list of routes first, then the details of the route
 * that is tapped. A tap stores that route as RouteManager's selected route, then swaps in the
 * details fragment, which is built with no arguments. That swap goes on the back stack, so back or
 * the toolbar button returns to the list. setTitle lets the hosted fragments rename the toolbar.
 */
package com.cytario.elpasosunmetro;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.cytario.elpasosunmetro.managers.RouteManager;

public class MapsDirectionActivity extends AppCompatActivity {
    public AppCompatImageView ivBackButton;
    AppCompatTextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_direction);

        Toolbar toolbar = findViewById(R.id.toolbar);

        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.text_title_direction));
        tvTitle.setContentDescription(String.format("%s %s", getString(R.string.text_title_direction), getString(R.string.ada_heading_append)));

        ivBackButton = toolbar.findViewById(R.id.back_btn);
        ivBackButton.setContentDescription(getString(R.string.ada_back));

        ivBackButton.setVisibility(View.VISIBLE);

        ivBackButton.setOnClickListener(v -> onBackPressed());

        // The callback is rebuilt on every onCreate because it must refer to this activity
        // instance, not one destroyed by a rotation.
        BottomSheetRouteListFragment fragment = new BottomSheetRouteListFragment(route -> {
            RouteManager.getInstance().setSelectedGoogleRoute(route);
            // The selection is stored before the transaction, so it is already set when the
            // details fragment is created. The empty back-stack name is enough for onBackPressed
            // to pop back to the list.
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.first_fragment_container, new BottomSheetRouteDetailsFragment())
                    .commit();
        });

        // The list is the base screen and is not on the back stack. After a rotation the restored
        // screen and back stack stay, and the restored list takes the callback again.
        BottomSheetRouteListFragment restored = (BottomSheetRouteListFragment) getSupportFragmentManager().findFragmentByTag("routes");
        if (restored != null) {
            restored.onRouteClick = fragment.onRouteClick;
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.first_fragment_container, fragment, "routes")
                    .commit();
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setContentDescription(String.format("%s %s", title, getString(R.string.ada_heading_append)));

        ivBackButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
}
