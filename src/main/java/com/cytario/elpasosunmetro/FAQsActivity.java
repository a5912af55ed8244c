/*
 * Shows a fixed list of seventeen question-and-answer pairs, each read from string resources, in a
 * vertical RecyclerView. FAQsAdapter renders the rows, and the list order follows the order of the
 * add calls. The toolbar gets a visible back button that closes the screen, and both the button
 * and the title get content descriptions for screen readers.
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

import com.cytario.elpasosunmetro.adapters.FAQsAdapter;
import com.cytario.elpasosunmetro.model.FAQs;

import java.util.ArrayList;

public class FAQsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);

        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView back_btn = toolbar.findViewById(R.id.back_btn);
        // Screen readers announce content descriptions instead of the visible text; the title's
        // description joins the FAQs label and the heading suffix string with a space through the
        // "%s %s" format.
        back_btn.setContentDescription(getString(R.string.ada_back));
        back_btn.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.text_faqs));
        title.setContentDescription(String.format("%s %s", getResources().getString(R.string.ada_faqs), getString(R.string.ada_heading_append)));
        back_btn.setOnClickListener(v -> finish());
        RecyclerView listFaqs = findViewById(R.id.list_faqs);
        // Each entry pairs faqs_N with ans_N. Adding a question needs both string resources plus
        // an add call placed where the entry should appear in the list.
        ArrayList<FAQs> faqList = new ArrayList<>();
        faqList.add(new FAQs(getString(R.string.faqs_1), getString(R.string.ans_1)));
        faqList.add(new FAQs(getString(R.string.faqs_2), getString(R.string.ans_2)));
        faqList.add(new FAQs(getString(R.string.faqs_3), getString(R.string.ans_3)));
        faqList.add(new FAQs(getString(R.string.faqs_4), getString(R.string.ans_4)));
        faqList.add(new FAQs(getString(R.string.faqs_5), getString(R.string.ans_5)));
        faqList.add(new FAQs(getString(R.string.faqs_6), getString(R.string.ans_6)));
        faqList.add(new FAQs(getString(R.string.faqs_7), getString(R.string.ans_7)));
        faqList.add(new FAQs(getString(R.string.faqs_8), getString(R.string.ans_8)));
        faqList.add(new FAQs(getString(R.string.faqs_9), getString(R.string.ans_9)));
        faqList.add(new FAQs(getString(R.string.faqs_10), getString(R.string.ans_10)));
        faqList.add(new FAQs(getString(R.string.faqs_11), getString(R.string.ans_11)));
        faqList.add(new FAQs(getString(R.string.faqs_12), getString(R.string.ans_12)));
        faqList.add(new FAQs(getString(R.string.faqs_13), getString(R.string.ans_13)));
        faqList.add(new FAQs(getString(R.string.faqs_14), getString(R.string.ans_14)));
        faqList.add(new FAQs(getString(R.string.faqs_15), getString(R.string.ans_15)));
        faqList.add(new FAQs(getString(R.string.faqs_16), getString(R.string.ans_16)));
        faqList.add(new FAQs(getString(R.string.faqs_17), getString(R.string.ans_17)));
        FAQsAdapter adapter = new FAQsAdapter(this, faqList);
        // RecyclerView lays out nothing until it has a layout manager, so setting the adapter
        // first is fine as long as both calls run here.
        listFaqs.setAdapter(adapter);
        listFaqs.setLayoutManager(new LinearLayoutManager(this));

    }
}
