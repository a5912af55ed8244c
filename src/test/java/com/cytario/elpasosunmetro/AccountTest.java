/*
 * Robolectric tests for the account flows. They reach each screen from Home's My Account tile and
 * cover login, account verification, registration, password reset, profile update, password
 * change, logout, deletion and token expiry. Each test checks both the alerts the screens show and
 * the user records the transit backend holds. The helpers chain screens: next builds whichever
 * activity the current one started, entry types field pairs, taps a button and dismisses the
 * expected alert, and done finishes a child and hands its result back to the parent. Every test
 * begins from reset servers with nobody logged in, so no test depends on another's leftovers.
 */
package com.cytario.elpasosunmetro;

import static com.cytario.elpasosunmetro.R.id.*;
import static com.cytario.elpasosunmetro.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.managers.UserManager;
import com.cytario.elpasosunmetro.model.User;
import com.cytario.elpasosunmetro.stubs.StubServers;
import com.cytario.elpasosunmetro.stubs.TransitBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The account screens, from Home's My Account tile; the transit stand-in keeps the users. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AccountTest {
    /**
     * RIDER with PW signs in to an account the backend already knows, so signIn() can close the
     * login screen. ANA is only registered inside the registration test.
     */
    static final String RIDER = "rider@example.com", PW = "Ride1234!", ANA = "ana@example.com";
    /**
     * The backend of the current test, whose user records and mailed codes the tests read and edit
     * directly to steer the app.
     */
    TransitBackend server;

    /**
     * The servers start once for the whole class; only their data is reset before each test.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Before
    public void clean() {
        // The reset comes first so that transit() below returns the backend with freshly reset
        // users.
        StubServers.reset();
        server = StubServers.transit();
        // Clearing the user makes the account tile lead to the login screen at the start of every
        // test.
        UserManager.getInstance().setUser(null);
    }

    /**
     * Clicks the seventh tile (index 6) on a fresh Home and returns the screen it starts. That is
     * LoginActivity while logged out and LogOutAndUpdateProfileActivity once signed in, as the
     * tests assert.
     */
    static Activity account() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RecyclerView) home.findViewById(list)).getChildAt(6).findViewById(image).performClick();
        return next(home);
    }

    /**
     * Fails the assertion if nothing is started within 8000 ms. Otherwise it pops the started
     * intent and builds an activity of the named class with that intent. The unchecked cast is
     * needed because Class.forName yields Class<?>.
     */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) throws Exception {
        assertTrue(Idle.until(() -> shadowOf(from).peekNextStartedActivity() != null, 8000));
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The child closes; its result goes to the parent. */
    static void done(Activity parent, Activity child) throws Exception {
        // Waiting for the finish first means the result code read below is the one the child set
        // on closing.
        closes(child);
        // The child's own intent stands in as the request intent, and no result data is passed.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void closes(Activity a) throws Exception {
        assertTrue(Idle.until(a::isFinishing, 8000));
    }

    static String token() {
        // Needs a logged-in user; with none, getUser() returns null here and the call throws.
        return UserManager.getInstance().getUser().getUserToken();
    }

    static void type(Activity a, int id, String text) {
        // An EditTextPhone holds its text in an inner editText, so text is typed there; any other
        // view is taken to be a TextView.
        View v = a.findViewById(id);
        ((TextView) (v instanceof EditTextPhone ? ((EditTextPhone) v).editText : v)).setText(text);
    }

    /** Waits for a showing alert with the text (others, such as Home's notice, may come later) and taps its OK. */
    static void says(String text) throws Exception {
        // A one-slot array lets the lambda record the dialog it matched; when several match, the
        // last one in the shown list is kept.
        AlertDialog[] found = new AlertDialog[1];
        // The expected text doubles as the assertion message, so a missing alert names itself on
        // failure.
        assertTrue(text, Idle.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Dialogs with the app's own layout carry their message in description_text. Plain
                // AlertDialogs fall back to the shadow's message.
                TextView v = d.findViewById(description_text);
                if (d instanceof AlertDialog && d.isShowing()
                        && (v != null ? v.getText() : shadowOf((AlertDialog) d).getMessage()).toString().contains(text)) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        }, 8000));
        // The app's layouts have their own OK button; plain AlertDialogs use the positive button
        // instead.
        View ok = found[0].findViewById(button_ok);
        (ok != null ? ok : found[0].getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
    }

    /** Types (field, text)..., taps the button, waits for the alert (text or string id) and taps OK. */
    static void entry(Activity a, int button, Object alert, Object... fields) throws Exception {
        // fields alternate view id and text. For example (edit_text_email, "rider@") types
        // "rider@" into the email field. An odd count makes fields[i + 1] run past the end and
        // throw.
        for (int i = 0; i < fields.length; i += 2) type(a, (Integer) fields[i], (String) fields[i + 1]);
        tap(a, button);
        // An Integer alert is a string resource resolved through the activity; anything else must
        // already be the literal text.
        says(alert instanceof Integer ? a.getString((Integer) alert) : (String) alert);
    }

    static Activity login() throws Exception {
        Activity login = account();
        // The login screen opens with the login_ask alert, which must be tapped away before its
        // fields are used.
        says(login.getString(login_ask));
        return login;
    }

    static void signIn(Activity login, String email, String password) throws Exception {
        type(login, edit_text_email, email);
        type(login, edit_text_password, password);
        tap(login, button_login);
    }

    static void signIn() throws Exception {
        Activity login = login();
        signIn(login, RIDER, PW);
        // Waiting for the login screen to finish is the test's evidence that the sign-in
        // succeeded.
        closes(login);
    }

    @Test
    public void logInChecksEntriesThenInactiveAndOtherDeviceGoToVerify() throws Exception {
        Activity login = login();
        // Typed fields persist between entries, so each step adds one field and exposes the next
        // check. Here that is empty email, then "rider@", then a valid email with an empty
        // password, then a wrong password.
        entry(login, button_login, alert_email_empty);
        entry(login, button_login, alert_email_validation, edit_text_email, "rider@");
        entry(login, button_login, alert_password_empty, edit_text_email, RIDER);
        entry(login, button_login, "Invalid username or password", edit_text_password, "Wrong12!");
        // An email the backend holds as not yet active leads to the verification screen rather
        // than closing the login screen.
        signIn(login, "newrider@example.com", PW);
        assertEquals(VerifyAccount.class, next(login).getClass());
        // Giving the record another token makes the next login report a session on another device.
        server.user(RIDER).put("token", "other-device");
        signIn(login, RIDER, PW);
        says("already logged in from another device");
        Activity verify = next(login);
        // Waits until the backend has issued a six-character code for this user.
        assertTrue(Idle.until(() -> server.code(RIDER).length() == 6, 8000));
        type(verify, edit_text_verification_code, server.code(RIDER));
        tap(verify, button_verify_account);
        // Passing the verify result back makes the login screen finish, and the app keeps the
        // backend's current token.
        done(login, verify);
        assertTrue(login.isFinishing());
        assertEquals(server.user(RIDER).getString("token"), token());
        assertEquals(LogOutAndUpdateProfileActivity.class, account().getClass());
    }

    @Test
    public void verifiedThenALoginThatFailsSaysWhy() throws Exception {
        // The other-device token is set before login, so the very first sign-in is sent to
        // verification.
        server.user(RIDER).put("token", "other-device");
        Activity login = login();
        signIn(login, RIDER, PW);
        says("already logged in from another device");
        Activity verify = next(login);
        assertTrue(Idle.until(() -> server.code(RIDER).length() == 6, 8000));
        server.user(RIDER).put("password", "Other12!"); // changed on the other device meanwhile
        // The code is correct, yet the screen reports the login failure, because the password was
        // changed after the code was sent.
        entry(verify, button_verify_account, "Invalid username or password", edit_text_verification_code, server.code(RIDER));
    }

    @Test
    public void registerChecksThenVerifiesWithTheMailedCode() throws Exception {
        Activity login = login();
        tap(login, button_register);
        Activity reg = next(login);
        // b is reused for the current screen's submit button id to keep the entry calls short.
        int b = button_register;
        entry(reg, b, alert_email_empty);
        entry(reg, b, alert_email_validation, edit_text_email, "ana@");
        entry(reg, b, alert_password_empty, edit_text_email, ANA);
        entry(reg, b, alert_password_length, edit_text_password, "Ab1!");
        // Each password lacks one thing: no uppercase, no lowercase, no digit, no symbol, or it
        // contains a space. Every one draws the same alert.
        for (String pw : new String[]{"abcd12!", "ABCD12!", "Abcdef!", "Abcd123", "Ab 12!cd"})
            entry(reg, b, alert_valid_password, edit_text_password, pw);
        // "Ab12!c" passes every password check, so the next missing item, the first name, is
        // reported.
        entry(reg, b, alert_first_name, edit_text_password, "Ab12!c");
        entry(reg, b, alert_last_name, edit_text_first_name, "Ana");
        type(reg, edit_text_last_name, "Lopez");
        type(reg, edit_text_phone_number, "9155551234");
        assertEquals("(915) 555-1234", ((EditTextPhone) reg.findViewById(edit_text_phone_number)).getText());
        tap(reg, b);
        Activity verify = next(reg);
        assertEquals("9155551234", server.user(ANA).getString("phone"));
        b = button_verify_account;
        // Tapping with an empty code field shows text_enter_code.
        entry(verify, b, text_enter_code);
        entry(verify, b, "Invalid verification code", edit_text_verification_code, "x");
        // The first code is kept so the wait below can tell when the resend has replaced it.
        String mailed = server.code(ANA);
        tap(verify, text_view_resend_code);
        assertTrue(Idle.until(() -> !server.code(ANA).equals(mailed), 8000));
        type(verify, edit_text_verification_code, server.code(ANA));
        tap(verify, b);
        // Results are passed back innermost first, verify to register and then register to login,
        // after which the login screen finishes.
        done(reg, verify);
        done(login, reg);
        assertTrue(login.isFinishing());
        assertEquals(server.user(ANA).getString("token"), token());
    }

    @Test
    public void forgotPasswordSendsACodeThenSetsTheNewPassword() throws Exception {
        Activity login = login();
        tap(login, text_view_forgot_password);
        Activity send = next(login);
        int b = button_send_code;
        entry(send, b, alert_email_empty);
        entry(send, b, alert_email_validation, edit_text_email, "rider");
        // The unknown-address message comes from the backend, after the local email checks have
        // passed.
        entry(send, b, "No account for nobody@example.com", edit_text_email, "nobody@example.com");
        type(send, edit_text_email, RIDER);
        tap(send, b);
        Activity reset = next(send);
        b = button_submit;
        // The reset screen applies the same checks one field at a time, ending with the code the
        // backend mailed.
        entry(reset, b, alert_password_empty);
        entry(reset, b, alert_new_password_length, edit_text_new_password, "Ab1!");
        entry(reset, b, alert_valid_new_password, edit_text_new_password, "abcdef1!");
        entry(reset, b, text_enter_code, edit_text_new_password, "New1234!");
        entry(reset, b, "Invalid verification code", edit_text_verification_code, "x");
        entry(reset, b, "Your password has been changed", edit_text_verification_code, server.code(RIDER));
        done(send, reset);
        done(login, send);
        // Signing in with the new password and seeing the login screen close proves the reset was
        // stored.
        signIn(login, RIDER, "New1234!");
        closes(login);
    }

    @Test
    public void profileSavesChangesAndChangePasswordChecksTheOldOne() throws Exception {
        signIn();
        Activity profile = account();
        assertEquals(RIDER, ((TextView) profile.findViewById(edit_text_email)).getText().toString());
        // The phone shown comes from the backend's record of RIDER, formatted by the phone field.
        assertEquals("(915) 555-0101", ((EditTextPhone) profile.findViewById(edit_text_phone_number)).getText());
        entry(profile, button_update_profile, alert_first_name, edit_text_first_name, "");
        entry(profile, button_update_profile, "Your profile has been updated", edit_text_first_name, "Anna", edit_text_mobile_number, "9155559999");
        assertEquals("Anna", server.user(RIDER).getString("first_name"));
        assertEquals("9155559999", server.user(RIDER).getString("mobile"));
        // The new mobile number is also saved in the MyPrefsFile preferences, not only on the
        // backend.
        assertEquals("9155559999", profile.getSharedPreferences("MyPrefsFile", 0).getString("mobile", ""));
        tap(profile, button_change_password);
        Activity change = next(profile);
        int b = button_change_password;
        entry(change, b, alert_old_password);
        entry(change, b, alert_new_password, edit_text_old_password, "Wrong12!");
        entry(change, b, alert_new_password_length, edit_text_new_password, "Ab1!");
        entry(change, b, alert_valid_new_password, edit_text_new_password, "abcdef1!");
        entry(change, b, alert_confirm_password, edit_text_new_password, "New1234!");
        entry(change, b, alert_same_password, edit_text_confirm_password, "New1234?");
        entry(change, b, "Old password is incorrect", edit_text_confirm_password, "New1234!");
        entry(change, b, "Your password has been changed", edit_text_old_password, PW);
        closes(change);
        assertEquals("New1234!", server.user(RIDER).getString("password"));
    }

    @Test
    public void logOutEndsTheSessionAndDeleteTheAccount() throws Exception {
        signIn();
        Activity profile = account();
        tap(profile, image_button_logout);
        says(profile.getString(msg_logout));
        closes(profile);
        // Logout removes the token from the backend record and the email from local preferences.
        assertFalse(server.user(RIDER).has("token"));
        assertFalse(profile.getSharedPreferences("MyPrefsFile", 0).contains("email"));
        signIn();
        profile = account();
        // Confirming the delete alert marks the record deleted, and a later login is refused as
        // deactivated.
        entry(profile, button_delete_account, msg_delete_account);
        closes(profile);
        assertTrue(server.user(RIDER).getBoolean("deleted"));
        signIn(login(), RIDER, PW);
        says("Account deactivated");
    }

    @Test
    public void expiredTokenLogsInAgainOrLogsOut() throws Exception {
        signIn();
        Activity profile = account();
        // Holding a password (none is kept after a login), the app logs in again and repeats the request.
        UserManager.getInstance().setUser(new User("", RIDER, PW, "Ana", "Rivera", "9155550101", "9155550102", token(), "", true));
        // With an expired token, the profile update only succeeds because the app logs in again
        // with the held password and retries.
        server.expireToken(RIDER);
        entry(profile, button_update_profile, "Your profile has been updated", edit_text_last_name, "Rivas");
        assertEquals("Rivas", server.user(RIDER).getString("last_name"));
        // The first re-login leaves no password behind, so this second expiry cannot be recovered.
        // The app shows the oops alert, returns to Home and logs out.
        server.expireToken(RIDER);
        entry(profile, button_update_profile, msg_oops_description);
        assertEquals(HomeActivity.class, next(profile).getClass());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void plainTextErrorsShow() throws Exception {
        // An email the backend has no record of, so resending the code reports the unknown
        // account.
        UserManager.getInstance().setUser(new User("gone@example.com", PW));
        Activity verify = Robolectric.buildActivity(VerifyAccount.class).setup().get();
        entry(verify, text_view_resend_code, "No account for gone@example.com");
        // From here on the backend answers as unreachable, and both screens show the connection
        // error.
        server.offline = true;
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        entry(reg, button_register, internet_connection_error, edit_text_email, ANA, edit_text_password, PW,
                edit_text_first_name, "Ana", edit_text_last_name, "Lopez");
        // The reset screen takes its email from the "emailID" extra rather than from a typed
        // field.
        Activity reset = Robolectric.buildActivity(ForgotPasswordActivity.class, new Intent().putExtra("emailID", RIDER)).setup().get();
        entry(reset, button_submit, internet_connection_error, edit_text_new_password, PW, edit_text_verification_code, "1");
    }
}
