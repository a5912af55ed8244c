/*
 * Binds a list of FAQs to rows that show only the question text. Tapping a row starts
 * FAQsDetailsActivity, passing both the question and the answer as extras.
 */
package com.cytario.elpasosunmetro.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.FAQsDetailsActivity;
import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.model.FAQs;

import java.util.ArrayList;

/**
 * One row per question; a tap opens its answer.
 */
public class FAQsAdapter extends RecyclerView.Adapter<FAQsAdapter.ViewHolder> {

    /**
     * Needed to start the detail activity from a row tap, since the adapter is not a UI component
     * itself.
     */
    private final Context context;
    private final ArrayList<FAQs> faqs;

    public FAQsAdapter(Context context, ArrayList<FAQs> faqs) {
        this.context = context;
        // The list is held by reference and not copied. Changes made to it elsewhere show up only
        // after the adapter is notified.
        this.faqs = faqs;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_faqs, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FAQs item = faqs.get(position);
        holder.question.setText(item.getQuestion());
        // The listener is set again on every bind, so a recycled row opens the item it now shows
        // and not the one it first held. The extra keys "question" and "answer" must match what
        // FAQsDetailsActivity reads.
        holder.itemView.setOnClickListener(view -> context.startActivity(new Intent(context, FAQsDetailsActivity.class)
                .putExtra("question", item.getQuestion())
                .putExtra("answer", item.getAnswer())));
    }

    @Override
    public int getItemCount() {
        return faqs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per row view, which saves a findViewById on every bind.
         */
        private final TextView question;

        public ViewHolder(View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.text_view_question);
        }
    }
}
