/*
 * Runs the main screen: a toolbar with a title, a home button and a map/list switch, above one
 * fragment container, with a four-item bottom bar that swaps what the container shows. Every swap
 * goes through setFragment, which replaces the container without a back-stack entry. Back presses
 * therefore finish the activity unless a fragment pushed its own entry. Since icon tinting is
 * switched off, each tab change recolours the item titles and sets their icons by hand through
 * selectMenu and unSelectMenu. The selected tab id is saved in onSaveInstanceState and reselected
 * in onCreate after recreation.
 */
package com.cytario.elpasosunmetro;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private AppCompatTextView tvTitle;
    private AppCompatImageView ivBackButton;
    private BottomNavigationView navView;
    /**
     * Created once per onCreate and reused, so the home tab and the toolbar switch both show this
     * one map instance rather than a new one each time.
     */
    private MapsFragment mapsFragment;
    /**
     * Read by the switch listener when the switch is toggled, not when the listener is attached,
     * so assigning it in onCreate after initAndSetViews still works.
     */
    private BusStopsListFragment busStopsListFragment;
    private SwitchCompat switchMapToListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before anything below touches navView, tvTitle or the switch, because it is
        // what assigns them.
        initAndSetViews();

        // The map tab is shown before the listener is attached, so the activity opens on it
        // without a selection event. A recreated activity selects its saved tab instead, below.
        mapsFragment = new MapsFragment();

        if (savedInstanceState == null) {
            setFragment(mapsFragment);
        }

        // These are made once per activity instance and captured by the listener, so returning to
        // a tab shows the same fragment object again.
        TicketsFragment ticketsFragment = new TicketsFragment();
        FavoritesFragment favoritesFragment = new FavoritesFragment();
        WebFragment webFragment = new WebFragment();
        busStopsListFragment = new BusStopsListFragment();

        MenuItem homeItem = navView.getMenu().findItem(R.id.menu_home);
        MenuItem ticketsItem = navView.getMenu().findItem(R.id.menu_tickets);
        MenuItem favoritesItem = navView.getMenu().findItem(R.id.menu_favorites);

        // Paints the bar to match the map tab shown above; the listener only repaints on a
        // selection, so this first state has to be set by hand.
        selectMenu(homeItem, R.drawable.icon_mybus1);
        unSelectMenu(ticketsItem, R.drawable.icon_tickets0);
        unSelectMenu(favoritesItem, R.drawable.icon_favorites0);
        // With a null tint list the bar draws the icons as they are, so the chosen drawable (for
        // example icon_mybus1 against icon_mybus0) is what marks the active tab.
        navView.setItemIconTintList(null);
        // The talk-to-us item is never passed to selectMenu or unSelectMenu, so it keeps this
        // orange title in every state.
        setTalkToUsMenu();
        // Each case sets the toolbar title and its spoken description, repaints the three main
        // items and swaps the fragment. Returning true lets the bar mark the item as selected;
        // false for any other id leaves the selection unchanged.
        navView.setOnNavigationItemSelectedListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.menu_home:
                    tvTitle.setText(getResources().getString(R.string.title_my_bus));
                    tvTitle.setContentDescription(String.format("%s %s", getResources().getString(R.string.title_my_bus), getString(R.string.ada_heading_append)));
                    selectMenu(homeItem, R.drawable.icon_mybus1);
                    unSelectMenu(ticketsItem, R.drawable.icon_tickets0);
                    unSelectMenu(favoritesItem, R.drawable.icon_favorites0);
                    setFragment(mapsFragment);

                    return true;
                case R.id.menu_tickets:
                    tvTitle.setText(getResources().getString(R.string.title_tickets));
                    tvTitle.setContentDescription(String.format("%s %s", getResources().getString(R.string.title_tickets), getString(R.string.ada_heading_append)));
                    selectMenu(ticketsItem, R.drawable.icon_tickets1);
                    unSelectMenu(homeItem, R.drawable.icon_mybus0);
                    unSelectMenu(favoritesItem, R.drawable.icon_favorites0);
                    setFragment(ticketsFragment);
                    return true;
                case R.id.menu_favorites:
                    tvTitle.setText(getResources().getString(R.string.title_favorites));
                    tvTitle.setContentDescription(String.format("%s %s", getResources().getString(R.string.title_favorites), getString(R.string.ada_heading_append)));
                    selectMenu(favoritesItem, R.drawable.icon_favorites1);
                    unSelectMenu(homeItem, R.drawable.icon_mybus0);
                    unSelectMenu(ticketsItem, R.drawable.icon_tickets0);
                    setFragment(favoritesFragment);
                    return true;
                // No item is marked selected here: all three main items turn grey, and the
                // talk-to-us item keeps the orange title set in setTalkToUsMenu.
                case R.id.menu_talk_to_us:
                    tvTitle.setText(getResources().getString(R.string.text_talk_to_us));
                    tvTitle.setContentDescription(String.format("%s %s", getResources().getString(R.string.text_talk_to_us), getString(R.string.ada_heading_append)));
                    unSelectMenu(homeItem, R.drawable.icon_mybus0);
                    unSelectMenu(ticketsItem, R.drawable.icon_tickets0);
                    unSelectMenu(favoritesItem, R.drawable.icon_favorites0);
                    setFragment(webFragment);
                    return true;
            }
            return false;
        });
        // After a rotation, the restored bar's tab gets its fragment, title and icons again.
        if (savedInstanceState != null) {
            navView.setSelectedItemId(savedInstanceState.getInt("selected_tab"));
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this id back under the same "selected_tab" key, so the two keys must stay
        // equal.
        outState.putInt("selected_tab", navView.getSelectedItemId());
    }

    private void initAndSetViews() {
        navView = findViewById(R.id.nav_view);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The built-in title is hidden; tvTitle inside the toolbar shows the title instead, which
        // is why every tab sets tvTitle rather than the activity title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvTitle = toolbar.findViewById(R.id.tv_title);

        tvTitle.setText(getResources().getString(R.string.title_my_bus));
        // The spoken description is the title followed by the heading suffix string, for example
        // the my-bus title and then that suffix.
        tvTitle.setContentDescription(String.format("%s %s", getResources().getString(R.string.title_my_bus), getString(R.string.ada_heading_append)));

        ivBackButton = toolbar.findViewById(R.id.back_btn);
        switchMapToListView = toolbar.findViewById(R.id.switch_map_to_listview);
        switchMapToListView.setVisibility(View.VISIBLE);
        // Checked shows the stop list and unchecked shows the map. The container is swapped
        // directly, so the bottom bar's selection and title do not change.
        switchMapToListView.setOnCheckedChangeListener((button, isChecked) -> setFragment(isChecked ? busStopsListFragment : mapsFragment));

        ivBackButton.setVisibility(View.VISIBLE);
        ivBackButton.setImageResource(R.drawable.icon_home);
        ivBackButton.setContentDescription(getString(R.string.ada_home_btn));

        // The home button goes through the same onBackPressed below as the system back key.
        ivBackButton.setOnClickListener(view -> onBackPressed());

        // Picks the dialog overload from which texts are set: both non-empty gives title and
        // message, only one gives the one-argument call with that text, and both empty shows
        // nothing.
        if (!Common.TITLE_SUNMETROBUS.equals("") && !Common.MESSAGE_SUNMETROBUS.equals("")) {
            Common.showAlertDialog(this, Common.TITLE_SUNMETROBUS, Common.MESSAGE_SUNMETROBUS);
        } else if (!Common.TITLE_SUNMETROBUS.equals("")) {
            Common.showAlertDialog(this, Common.TITLE_SUNMETROBUS);
        } else if (!Common.MESSAGE_SUNMETROBUS.equals("")) {
            Common.showAlertDialog(this, Common.MESSAGE_SUNMETROBUS);
        }
    }

    /**
     * replace without addToBackStack drops the old fragment instead of keeping it for back
     * navigation. commit is asynchronous, so the swap takes effect after this call returns.
     */
    private void setFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // An entry exists only if some fragment added one. setFragment never does, so after plain
        // tab switches the default back handling runs.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    private void setTalkToUsMenu() {
        MenuItem talkToUsItem = navView.getMenu().findItem(R.id.menu_talk_to_us);
        // The title is rebuilt from its plain text, so any earlier span is dropped and the whole
        // text gets a single colour span.
        SpannableString s = new SpannableString(talkToUsItem.getTitle().toString());
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.orange)), 0, s.length(), 0);
        talkToUsItem.setTitle(s);
    }

    /**
     * The caller passes the matching "1" drawable. unSelectMenu does the same with the "0"
     * drawable and grey, so the pair always rewrites both the icon and the colour.
     */
    private void selectMenu(MenuItem menuItem, int icon_id) {
        menuItem.setIcon(ContextCompat.getDrawable(this, icon_id));
        SpannableString s = new SpannableString(menuItem.getTitle().toString());
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimaryDark)), 0, s.length(), 0);
        menuItem.setTitle(s);
    }

    private void unSelectMenu(MenuItem menuItem, int icon_id) {
        menuItem.setIcon(ContextCompat.getDrawable(this, icon_id));
        SpannableString s = new SpannableString(menuItem.getTitle().toString());
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorGrey)), 0, s.length(), 0);
        menuItem.setTitle(s);
    }

    /**
     * Hosted fragments reach the toolbar views through these; MapsFragment uses getTvTitle to
     * reset the title. The setters only replace the field, not the view in the layout.
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbar(Toolbar mToolbar) {
        this.toolbar = mToolbar;
    }

    public AppCompatTextView getTvTitle() {
        return tvTitle;
    }

    public void setTvTitle(AppCompatTextView mTVTitle) {
        this.tvTitle = mTVTitle;
    }

    public AppCompatImageView getIvBackButton() {
        return ivBackButton;
    }

    public void setIvBackButton(AppCompatImageView mIVBackButton) {
        this.ivBackButton = mIVBackButton;
    }

    public SwitchCompat getSwitchMapToListView() {
        return switchMapToListView;
    }
}
