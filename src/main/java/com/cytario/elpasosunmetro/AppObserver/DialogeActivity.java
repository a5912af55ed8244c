package com.cytario.elpasosunmetro.AppObserver;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cytario.elpasosunmetro.R;

/**
 * Dialog-styled screen opened by AppLifecycleObserver when the app comes back to the foreground.
 */
public class DialogeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialoge);
        findViewById(R.id.button_ok).setOnClickListener(v -> finish());
    }
}
