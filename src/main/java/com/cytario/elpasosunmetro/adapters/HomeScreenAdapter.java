/*
 * Builds the fixed set of home-screen tiles, each an image button with a title, and hands the
 * tapped tile's HomeScreenUI to the callback. The eight tiles are made once in the constructor
 * from string and drawable resources; only the account tile's title depends on
 * Common.isUserAccountEnable, read at that moment. A title containing a line break is drawn in two
 * sizes and re-anchored to the image's bottom edge.
 */
package com.cytario.elpasosunmetro.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.Common;
import com.cytario.elpasosunmetro.IListItemClickCallback;
import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.model.HomeScreenUI;

import java.util.ArrayList;

public class HomeScreenAdapter extends RecyclerView.Adapter<HomeScreenAdapter.ViewHolder> {

    private final ArrayList<HomeScreenUI> homeScreenImages;
    private final IListItemClickCallback<HomeScreenUI> callback;
    private final Context context;

    public HomeScreenAdapter(Context context, IListItemClickCallback<HomeScreenUI> callback) {
        this.context = context;
        this.callback = callback;

        homeScreenImages = new ArrayList<>();
        homeScreenImages.add(new HomeScreenUI(context.getString(R.string.title_my_bus), R.drawable.icon_mybus));
        homeScreenImages.add(new HomeScreenUI(context.getString(R.string.title_my_lift), R.drawable.icon_mylift));
        homeScreenImages.add(new HomeScreenUI(context.getString(R.string.buy_tickets), R.drawable.icon_buytickets));
        homeScreenImages.add(new HomeScreenUI(context.getString(R.string.text_my_tickets), R.drawable.icon_mytickets));
        homeScreenImages.add(new HomeScreenUI(context.getString(R.string.title_my_street_car), R.drawable.icon_mystreetcar));
        homeScreenImages.add(new HomeScreenUI(context.getString(R.string.chat), R.drawable.icon_chat));

        // Read once here, so a later change to the flag leaves the tiles as they are until a new
        // adapter is built. When it is off, the account title gains a second line after \n, which
        // onBindViewHolder draws smaller.
        if(Common.isUserAccountEnable) {
            homeScreenImages.add(new HomeScreenUI(context.getString(R.string.my_account), R.drawable.icon_myaccount));
        } else {
            homeScreenImages.add(new HomeScreenUI(context.getString(R.string.my_account)+ "\n" + context.getString(R.string.coming_soon), R.drawable.icon_myaccount));

        }
        homeScreenImages.add(new HomeScreenUI(context.getString(R.string.title_more), R.drawable.icon_more));


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_home_screen_ui, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HomeScreenUI homeScreenUI = homeScreenImages.get(position);
        // The full name, second line included, becomes the button's spoken label, since the row
        // container is hidden from accessibility in the ViewHolder.
        holder.imageButton.setContentDescription(homeScreenUI.getName());
        holder.imageButton.setBackgroundResource(homeScreenUI.getImage());

        holder.imageButton.setOnClickListener(v -> callback.onCallback(homeScreenUI));

        SpannableString styledName = new SpannableString(homeScreenUI.getName());


        // indexOf greater than 0 means a break after at least one character; a name without one,
        // or starting with one, takes the plain branch. For a name "AB\nC" the index is 2:
        // characters 0 and 1 are drawn at 0.8 size and from the break to the end at 0.6.
        if (homeScreenUI.getName().indexOf('\n') > 0) {
            styledName.setSpan(new RelativeSizeSpan(0.6f), homeScreenUI.getName().indexOf('\n'), styledName.length(), 0);
            styledName.setSpan(new RelativeSizeSpan(0.8f), 0, homeScreenUI.getName().indexOf('\n'), 0);
            holder.title.setText(styledName);
            // New wrap-content params pin the title to the image's bottom, start and end with a
            // 2-pixel bottom margin, centering the two-line title across the image's lower edge.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = 2;
            layoutParams.bottomToBottom = R.id.image;
            layoutParams.startToStart = R.id.image;
            layoutParams.endToEnd = R.id.image;
            holder.title.setLayoutParams(layoutParams);
        } else {
            holder.title.setText(homeScreenUI.getName());
        }
    }

    @Override
    public int getItemCount() {
        return homeScreenImages.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageButton imageButton;
        final TextView title;
        final ConstraintLayout parentLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            imageButton = itemView.findViewById(R.id.image);
            parentLayout = itemView.findViewById(R.id.parent_container);
            // Only the container is excluded, leaving the image button, which carries the content
            // description, for screen readers to reach.
            itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }
}
