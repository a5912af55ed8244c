/*
 * Lists the More screen entries by name and, on tap, routes each More item by its flags: a phone
 * entry opens the dialer with its url as the number, a FAQ entry opens FAQsActivity, a PDF entry
 * opens PdfServerViewActivity, and any other opens WebViewActivity, the last two receiving url and
 * title extras. Entries whose url is empty do nothing when tapped.
 */
package com.cytario.elpasosunmetro.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.FAQsActivity;
import com.cytario.elpasosunmetro.PdfServerViewActivity;
import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.WebViewActivity;
import com.cytario.elpasosunmetro.model.More;

import java.util.ArrayList;

public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.ViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder and used later for strings and for starting
     * activities from the click handler.
     */
    private Context context;
    private final ArrayList<More> moreArrayList;

    public MoreAdapter(ArrayList<More> moreArrayList) {
        this.moreArrayList = moreArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        context = parent.getContext();
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_more, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        More more = moreArrayList.get(position);
        holder.name.setText(more.getName());

        // Names are compared case-insensitively with fixed English text, so "faqs" or "Contact Us"
        // get spoken labels from resources while any other name is read as displayed.
        if(more.getName().equalsIgnoreCase("FAQs")) {
            holder.itemView.setContentDescription(context.getString(R.string.ada_faqs));
        } else if (more.getName().equalsIgnoreCase("contact us")) {
            holder.itemView.setContentDescription(context.getString(R.string.ada_c_us));
        } else {
            holder.itemView.setContentDescription(more.getName());
        }

        holder.itemView.setOnClickListener(view -> {
            // This check runs first, so even a FAQ entry, which never passes its url on, needs a
            // non-empty one to open.
            if (more.getUrl().isEmpty()) return;
            // Branch order settles entries with several flags set: phone wins over FAQ, and FAQ
            // over PDF.
            if (more.isPhone()) {
                // ACTION_DIAL only fills in the dialer and places no call; a url of 5551234
                // becomes tel:5551234.
                context.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + more.getUrl())));
            } else if (more.isFAQ()) {
                context.startActivity(new Intent(context, FAQsActivity.class));
            } else if (more.isPdf()) {
                context.startActivity(new Intent(context, PdfServerViewActivity.class)
                        .putExtra("url", more.getUrl())
                        .putExtra("title", more.getName()));
            } else {
                // The PDF and web screens receive the same two extra keys, url and title.
                context.startActivity(new Intent(context, WebViewActivity.class)
                        .putExtra("url", more.getUrl())
                        .putExtra("title", more.getName()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return moreArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }

    }
}
