package com.cytario.elpasosunmetro;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.adapters.FAQsAdapter;
import com.cytario.elpasosunmetro.model.FAQs;

import java.util.ArrayList;

/**
 * Shows a fixed FAQ list built from paired string resources faqs_N / ans_N, where N runs from 1 to
 * 17.
 */
public class FAQsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);

        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView back_btn = toolbar.findViewById(R.id.back_btn);
        back_btn.setContentDescription(getString(R.string.ada_back));
        back_btn.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.text_faqs));
        // Screen readers hear the FAQ label followed by the heading suffix, joined by one space.
        title.setContentDescription(String.format("%s %s", getResources().getString(R.string.ada_faqs), getString(R.string.ada_heading_append)));
        back_btn.setOnClickListener(v -> finish());
        RecyclerView listFaqs = findViewById(R.id.list_faqs);
        // The order of the adds below is the display order. Adding an entry needs both a question
        // and an answer resource, plus a new pair here.
        ArrayList<FAQs> faQs = new ArrayList<>();
        FAQs faqs_1 = new FAQs(getString(R.string.faqs_1), getString(R.string.ans_1));
        faQs.add(faqs_1);
        FAQs faqs_2 = new FAQs(getString(R.string.faqs_2), getString(R.string.ans_2));
        faQs.add(faqs_2);
        FAQs faqs_3 = new FAQs(getString(R.string.faqs_3), getString(R.string.ans_3));
        faQs.add(faqs_3);
        FAQs faqs_4 = new FAQs(getString(R.string.faqs_4), getString(R.string.ans_4));
        faQs.add(faqs_4);
        FAQs faqs_5 = new FAQs(getString(R.string.faqs_5), getString(R.string.ans_5));
        faQs.add(faqs_5);
        FAQs faqs_6 = new FAQs(getString(R.string.faqs_6), getString(R.string.ans_6));
        faQs.add(faqs_6);
        FAQs faqs_7 = new FAQs(getString(R.string.faqs_7), getString(R.string.ans_7));
        faQs.add(faqs_7);
        FAQs faqs_8 = new FAQs(getString(R.string.faqs_8), getString(R.string.ans_8));
        faQs.add(faqs_8);
        FAQs faqs_9 = new FAQs(getString(R.string.faqs_9), getString(R.string.ans_9));
        faQs.add(faqs_9);
        FAQs faqs_10 = new FAQs(getString(R.string.faqs_10), getString(R.string.ans_10));
        faQs.add(faqs_10);
        FAQs faqs_11 = new FAQs(getString(R.string.faqs_11), getString(R.string.ans_11));
        faQs.add(faqs_11);
        FAQs faqs_12 = new FAQs(getString(R.string.faqs_12), getString(R.string.ans_12));
        faQs.add(faqs_12);
        FAQs faqs_13 = new FAQs(getString(R.string.faqs_13), getString(R.string.ans_13));
        faQs.add(faqs_13);
        FAQs faqs_14 = new FAQs(getString(R.string.faqs_14), getString(R.string.ans_14));
        faQs.add(faqs_14);
        FAQs faqs_15 = new FAQs(getString(R.string.faqs_15), getString(R.string.ans_15));
        faQs.add(faqs_15);
        FAQs faqs_16 = new FAQs(getString(R.string.faqs_16), getString(R.string.ans_16));
        faQs.add(faqs_16);
        FAQs faqs_17 = new FAQs(getString(R.string.faqs_17), getString(R.string.ans_17));
        faQs.add(faqs_17);
        // The layout manager is set after the adapter. RecyclerView does not lay out rows until
        // both are present, so this order still works.
        FAQsAdapter adapter = new FAQsAdapter(this, faQs);
        listFaqs.setAdapter(adapter);
        listFaqs.setLayoutManager(new LinearLayoutManager(this));

    }
}
