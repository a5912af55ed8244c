/*
 * Lists PDFs by name and keeps a favorite star on each row. Tapping a name opens
 * PdfServerViewActivity with that document's url and title. Tapping the star flips the Pdf's
 * favorite flag and redraws the list. It then queues an insert or delete on the shared
 * single-thread executor, so database writes keep the order of the taps.
 */
package com.cytario.elpasosunmetro.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.PdfServerViewActivity;
import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.model.Pdf;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PdfUrlsAdapter extends RecyclerView.Adapter<PdfUrlsAdapter.ViewHolder> {
    /** One thread for the star's writes, so they run in the order of the taps. */
    private static final Executor databaseWrites = Executors.newSingleThreadExecutor();
    private final ArrayList<Pdf> pdfArrayList;
    /**
     * Set from the parent in onCreateViewHolder before any bind, and used both to launch the
     * viewer and to reach the database.
     */
    private Context context;

    public PdfUrlsAdapter(ArrayList<Pdf> pdfArrayList) {
        this.pdfArrayList = pdfArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.row_pdf, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Pdf pdf = pdfArrayList.get(position);
        holder.pdfName.setText(pdf.getName());
        holder.pdfName.setOnClickListener(view -> {
            Intent intent = new Intent(context, PdfServerViewActivity.class);
            intent.putExtra("url", pdf.getUrl());
            intent.putExtra("title", pdf.getName());
            context.startActivity(intent);
        });
        // The icon and the spoken description both come from the flag, and each description names
        // the PDF, so a screen reader states which document's star it is.
        if (pdf.isFavorite()) {
            holder.favoriteIcon.setImageResource(R.drawable.icon_favorite_on);
            holder.favoriteIcon.setContentDescription(context.getString(R.string.ada_marked_fav_btn, pdf.getName()));
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.icon_favorite_off);
            holder.favoriteIcon.setContentDescription(context.getString(R.string.ada_marked_unfav_btn, pdf.getName()));
        }

        holder.favoriteIcon.setOnClickListener(view -> {
            // The flag flips and the list redraws before the database write, so the icon updates
            // at once. The insert runs on a background thread and stores the returned row id on
            // the same Pdf object before a later delete of it runs.
            pdf.setFavorite(!pdf.isFavorite());
            notifyDataSetChanged();
            if (pdf.isFavorite()) {
                // The insert returns the new row id, which is stored back on the Pdf; since later
                // deletes run on the same executor, a quick on-then-off tap deletes only after
                // this id is set.
                databaseWrites.execute(() -> pdf.setPdfId(DatabaseClient.getInstance(context).getAppDatabase().pdfDao().insert(pdf)));
            } else {
                databaseWrites.execute(() -> DatabaseClient.getInstance(context).getAppDatabase().pdfDao().delete(pdf));
            }
        });
    }

    @Override
    public int getItemCount() {
        return pdfArrayList.size();
    }

    /**
     * Holds the name text, which opens the document, and the favorite star.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView pdfName;
        final ImageView favoriteIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            pdfName = itemView.findViewById(R.id.name_route);
            favoriteIcon = itemView.findViewById(R.id.favorite_image);
        }
    }
}
