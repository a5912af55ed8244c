/*
 * Runs the login screen. On start it shows one dialog, chosen by the "from" extra. Login validates
 * the email and password, stores them as the UserManager user and calls ApiController.login. On
 * success it uploads the locally stored tickets, saves the user and closes. On failure it branches
 * on the error text: an inactive account opens VerifyAccount, and a session on another device asks
 * whether to continue. Register and forgot-password open other screens for a result;
 * onActivityResult closes this one after registration or verification succeeds.
 */
package com.cytario.elpasosunmetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.managers.UserManager;
import com.cytario.elpasosunmetro.model.User;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * A single onClick handles the login, register and forgot-password views, telling them apart by
 * view id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    AppCompatButton buttonLogin, buttonRegister;
    AppCompatEditText editTextEmail, editTextPassword;
    AppCompatTextView textViewForgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);

        AppCompatTextView tv_title = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView backBtn = toolbar.findViewById(R.id.back_btn);

        tv_title.setText(getResources().getString(R.string.title_my_account));
        // The title's content description appends a heading suffix for screen readers.
        tv_title.setContentDescription(String.format("%s %s",getResources().getString(R.string.title_my_account),getString(R.string.ada_heading_append)));
        backBtn.setVisibility(View.VISIBLE);
        // The back button shows a home icon, but it only finishes this screen.
        backBtn.setImageResource(R.drawable.icon_home);
        backBtn.setContentDescription(getString(R.string.ada_home_btn));
        backBtn.setOnClickListener(view -> finish());

        buttonLogin = findViewById(R.id.button_login);
        editTextEmail = findViewById(R.id.edit_text_email);
        buttonRegister = findViewById(R.id.button_register);
        editTextPassword = findViewById(R.id.edit_text_password);
        textViewForgotPassword = findViewById(R.id.text_view_forgot_password);

        buttonLogin.setOnClickListener(this);
        buttonRegister.setOnClickListener(this);
        textViewForgotPassword.setOnClickListener(this);

        // The "from" extra selects the start-up dialog; a missing extra falls into the else
        // branch.
        String from = getIntent().getStringExtra("from");

        if (from != null && from.equalsIgnoreCase("MyTickets")) {
            // The ticket table is read on a worker thread, and the result is handed back with
            // runOnUiThread because dialogs must be shown on the UI thread.
            new Thread(() -> {
                ArrayList cardTickets = (ArrayList) DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().ticketDao().getAll();
                runOnUiThread(() -> {
                    // The purchased-ticket notice appears only when at least one ticket is stored;
                    // with an empty table no dialog is shown.
                    if (cardTickets.size() > 0) {
                        Common.showAlertDialog(
                                LoginActivity.this,
                                "",
                                getResources().getString(R.string.msg_already_purchased_ticket_view)
                        );
                    }
                });
            }).start();
        } else {
            // Opened from anywhere else, the screen always shows the login prompt, posted to the
            // UI thread.
            new Thread(() -> {
                runOnUiThread(() -> {
                    Common.showAlertDialog(
                            LoginActivity.this,
                            "",
                            getResources().getString(R.string.login_ask)
                    );
                });
            }).start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_login: {
                if (isValid()) {
                    // The user built from the form replaces any held user, and logout_other is
                    // cleared so a flag set to "1" by an earlier attempt does not carry over.
                    UserManager.getInstance().setUser(new User(editTextEmail.getText().toString(), editTextPassword.getText().toString()));
                    UserManager.getInstance().getUser().setLogout_other("");
                    loginUser(UserManager.getInstance().getUser());
                }
            }
            break;
            case R.id.button_register: {
                // Registration and verification close this screen on RESULT_OK.
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), AppConstants.REGISTER_ACCOUNT_CODE);
            }
            break;
            case R.id.text_view_forgot_password: {
                startActivityForResult(new Intent(LoginActivity.this, SendVerificationCodeActivity.class), AppConstants.FORGOT_PASSWORD_CODE);
            }
            break;
            default: {

            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FORGOT_PASSWORD_CODE is not listed, so returning from password recovery keeps the login
        // screen open.
        if (resultCode == Activity.RESULT_OK && (requestCode == AppConstants.VERIFY_REGISTER_ACCOUNT_CODE || requestCode == AppConstants.REGISTER_ACCOUNT_CODE)) {
            finish();
        }
    }

    /**
     * The checks run in order and stop at the first failure: empty email, email format, then empty
     * password.
     */
    private boolean isValid() {
        if (editTextEmail.getText().toString().length() == 0) {
            Common.showAlertDialog(LoginActivity.this, getString(R.string.alert_email_empty));
            return false;
        }

        // Pattern.matches needs the whole text to match, so a value with no "@", such as "name",
        // fails.
        if (!Pattern.matches(Patterns.EMAIL_ADDRESS.toString(), editTextEmail.getText().toString())) {
            Common.showAlertDialog(LoginActivity.this, getString(R.string.alert_email_validation));
            return false;
        }

        if (editTextPassword.getText().toString().length() == 0) {
            Common.showAlertDialog(LoginActivity.this, getString(R.string.alert_password_empty));
            return false;
        }

        return true;
    }

    /**
     * The progress dialog opened here is closed in onTaskFinished of the login call, or again
     * after the ticket upload.
     */
    private void loginUser(User user) {
        Common.showProgressDialog(LoginActivity.this);
        ApiController.login(user, new INetworkTask() {
            @Override
            public void onTaskFailed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is an exact, case-sensitive match on the error text, and it opens
                        // account verification.
                        if (error.equals("User is inactive")) {
                            startActivityForResult(new Intent(LoginActivity.this, VerifyAccount.class), AppConstants.VERIFY_REGISTER_ACCOUNT_CODE);
                        } else if (error.toLowerCase().contains("this account is already logged in from another device")) {
                            Common.showAlertDialog(
                                    LoginActivity.this,
                                    "",
                                    error,
                                    getString(R.string.text_yes),
                                    getString(R.string.texst_no),
                                    (dialog, which) -> {

                                        // The flag is set to "1" before verification starts and a
                                        // new code is requested, so the confirmed login can end
                                        // the other device's session.
                                        UserManager.getInstance().getUser().setLogout_other("1");
                                        startActivityForResult(new Intent(LoginActivity.this, VerifyAccount.class), AppConstants.VERIFY_REGISTER_ACCOUNT_CODE);

                                        // Only failure and completion of the resend matter here:
                                        // an error is shown, the progress dialog is hidden, and
                                        // the reply body is ignored.
                                        ApiController.resendVerificationCode(UserManager.getInstance().getUser().getEmail(), new INetworkTask() {
                                            @Override
                                            public void onTaskFailed(String error) {
                                                runOnUiThread(() -> {
                                                    Common.showAlertDialog(LoginActivity.this, error);
                                                });
                                            }

                                            @Override
                                            public void onTaskFinished() {
                                                runOnUiThread(() -> Common.hideProgressDialog());
                                            }

                                            @Override
                                            public void onCompleted(ApiResponse response) {

                                            }
                                        });
                                    },
                                    (dialog, which) -> {
                                        dialog.dismiss();
                                    }
                            );
                        } else {
                            Common.showAlertDialog(LoginActivity.this, error);
                        }
                    }
                });
            }

            @Override
            public void onTaskFinished() {
                runOnUiThread(() -> {
                    Common.hideProgressDialog();
                });
            }

            @Override
            public void onCompleted(ApiResponse response) {
                // The tickets payload is built and uploaded. Whether the upload fails or finishes,
                // the progress dialog is hidden and the screen closes.
                ApiController.getTicketsPayload(LoginActivity.this, new IPayloadCallback() {
                    @Override
                    public void callback(String res) {
                        ApiController.addTickets(res, new INetworkTask() {
                            @Override
                            public void onTaskFailed(String error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Common.hideProgressDialog();
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onTaskFinished() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Common.hideProgressDialog();
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onCompleted(ApiResponse response) {

                            }
                        });
                    }
                });

                // The user is saved to preferences and the screen closed without waiting for the
                // ticket upload started above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserManager.getInstance().saveUserInPreference(LoginActivity.this, UserManager.getInstance().getUser());
                        finish();
                    }
                });
            }
        });
    }
}
