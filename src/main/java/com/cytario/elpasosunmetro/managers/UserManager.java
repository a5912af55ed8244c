/*
 * Holds the current user in a lazily created singleton and mirrors it to a private
 * SharedPreferences file. retrieveUserFromPreference rebuilds a User from that file and installs
 * it, and saveUserInPreference overwrites the file from a User. LogOut deletes stored tickets,
 * wipes the file and resets both the in-memory user and the shared token. The in-memory user and
 * the file are separate: setUser alone does not persist anything, and saving does not change the
 * current user.
 */
package com.cytario.elpasosunmetro.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.cytario.elpasosunmetro.AppConstants;
import com.cytario.elpasosunmetro.Common;
import com.cytario.elpasosunmetro.model.User;

public class UserManager {

    private static UserManager instance;

    private User user;

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Returned by getUser while no user has been set, so getUser never returns null. It carries no
     * credentials, so a login made with it signs nobody in.
     */
    private final User defaultUser = new User("", "");

    /**
     * Falls back to defaultUser when no user is set, so callers get an empty User rather than
     * null; the same defaultUser instance is returned each time.
     */
    public User getUser() {
        if (user != null) {
            return user;
        }
        return defaultUser;
    }

    /**
     * True only when a user is set and that user reports verified, so a user restored with
     * is_verified false counts as not logged in.
     */
    public boolean isLoggedIn() {
        return user != null && user.isVerified();
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void saveUserInPreference(@NonNull Context context, @NonNull User user) {
        // The same file name is used by the retrieve and logout methods.
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppConstants.MY_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // Clearing first drops any keys left from an earlier save, so the file holds only this
        // user's values.
        sharedPreferencesEditor.clear();
        sharedPreferencesEditor.putString("email", user.getEmail());
        sharedPreferencesEditor.putString("first_name", user.getFirstName());
        sharedPreferencesEditor.putString("last_name", user.getLastName());
        sharedPreferencesEditor.putString("phone", user.getPhoneNumber());
        sharedPreferencesEditor.putString("mobile", user.getMobileNumber());
        sharedPreferencesEditor.putString("token", user.getUserToken());
        sharedPreferencesEditor.putString("logout_other", user.getLogout_other());
        sharedPreferencesEditor.putBoolean("is_verified", user.isVerified());
        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        sharedPreferencesEditor.apply();
    }

    public void retrieveUserFromPreference(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppConstants.MY_PREFS, Context.MODE_PRIVATE);

        // Only an email key marks a saved user; with no such key the current user is left as it
        // was. The first and third constructor arguments get empty strings because they are never
        // saved.
        if (sharedPreferences.contains("email")) {
            User user = new User("",
                    sharedPreferences.getString("email", ""),
                    "",
                    sharedPreferences.getString("first_name", ""),
                    sharedPreferences.getString("last_name", ""),
                    sharedPreferences.getString("phone", ""),
                    sharedPreferences.getString("mobile", ""),
                    sharedPreferences.getString("token", ""),
                    sharedPreferences.getString("logout_other", ""),
                    sharedPreferences.getBoolean("is_verified", false));
            UserManager.getInstance().setUser(user);
        }
    }

    public void LogOut(@NonNull Context context) {
        // Stored tickets and the purchased-tickets flag are reset here, so nothing from this
        // session remains once the user is cleared.
        TicketsManager.getInstance().deleteAllTicketsFromDB(context);
        TicketsManager.getInstance().setPurchasedTicketsFetched(false);

        // Clear Preference
        context.getSharedPreferences(AppConstants.MY_PREFS, Context.MODE_PRIVATE).edit().clear().apply();

        // From here on getUser returns defaultUser and isLoggedIn returns false.
        user = null;
        Common.setToken("");
    }

}
