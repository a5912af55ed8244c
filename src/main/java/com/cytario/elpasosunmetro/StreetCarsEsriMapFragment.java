/*
 * Holds a progress bar that the street car screen hides through disableProgressBar when a request
 * fails.
 */
package com.cytario.elpasosunmetro;

import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public class StreetCarsEsriMapFragment extends Fragment {

    private ProgressBar progressBar;

    public void disableProgressBar() {
        this.progressBar.setVisibility(View.GONE);
    }
}
