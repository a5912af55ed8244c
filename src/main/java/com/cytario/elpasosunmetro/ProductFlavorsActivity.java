/*
 * Inflates the build-information layout and looks up its seven text views, but sets no text on
 * them, so they show only what the layout itself defines.
 */
package com.cytario.elpasosunmetro;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ProductFlavorsActivity extends AppCompatActivity {

    /**
     * Kept as fields, but onCreate only assigns them.
     */
    TextView debug_info_txt,app_id_txt,build_type_txt,flavor_txt,v_code_txt,v_name_txt,url_txt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flavor_info);
        debug_info_txt = findViewById(R.id.debug_info_txt);
        app_id_txt=findViewById(R.id.app_id_txt);
        build_type_txt=findViewById(R.id.build_type_txt);
        flavor_txt=findViewById(R.id.flavor_txt);
        v_code_txt=findViewById(R.id.v_code_txt);
        v_name_txt=findViewById(R.id.v_name_txt);
        url_txt=findViewById(R.id.url_txt);
    }
}
