package com.cytario.elpasosunmetro;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.adapters.PdfUrlsAdapter;
import com.cytario.elpasosunmetro.database.DatabaseClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved PDF entries read from the local database.
 */
public class FavoritesFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        TextView message = view.findViewById(R.id.message);
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The database read runs on a new thread, and the result is applied to the views on the UI
        // thread. The activity is taken now, as the fragment may be detached when the read ends.
        Activity activity = requireActivity();
        new Thread(()->{
            List favoriteRoutes = DatabaseClient.getInstance(activity).getAppDatabase().pdfDao().getPdfList();
            activity.runOnUiThread(()->{
                // An empty result shows the no-favorites message. The (empty) adapter is still
                // attached.
                if(favoriteRoutes.size()==0){
                    message.setText(activity.getString(R.string.no_favorite_route));
                }
                list.setAdapter(new PdfUrlsAdapter((ArrayList) favoriteRoutes));
            });
        }).start();
        return view;
    }
}
