/*
 * Shows one FAQ question and its answer, taken from the launching intent's "question" and "answer"
 * extras, under a toolbar whose back button closes the screen.
 */
package com.cytario.elpasosunmetro;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

public class FAQsDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs_details);
        AppCompatTextView textViewAnswers = findViewById(R.id.text_view_answer);
        AppCompatTextView textViewQuestion = findViewById(R.id.text_view_question);
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView back_btn = toolbar.findViewById(R.id.back_btn);
        back_btn.setContentDescription(getString(R.string.ada_back));
        back_btn.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.text_faqs));
        title.setContentDescription(String.format("%s %s", getResources().getString(R.string.ada_faqs), getString(R.string.ada_heading_append)));
        back_btn.setOnClickListener(v -> finish());
        // Both extras must be present. If either is missing, neither text is set and both views
        // keep what the layout gives them; an extra that holds null shows as empty text.
        if (getIntent() != null && getIntent().hasExtra("answer") && getIntent().hasExtra("question")) {
            textViewAnswers.setText(getIntent().getStringExtra("answer"));
            textViewQuestion.setText(getIntent().getStringExtra("question"));
        }
    }
}
