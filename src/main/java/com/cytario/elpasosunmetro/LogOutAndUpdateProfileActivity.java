/*
 * Runs the profile screen for the signed-in user: onCreate fills the form from the user held by
 * UserManager and wires the toolbar logout button and three buttons to their flows. Update profile
 * sends the names and digit-only phone numbers through ApiController.updateUser and, on a success
 * reply, stores a rebuilt User locally. Logout and account deletion both end by clearing the
 * session with UserManager.LogOut and closing the screen. Network replies arrive through
 * INetworkTask callbacks, and each UI change is posted with runOnUiThread. Where the server
 * rejects the access token, the session is cleared and the user is sent to HomeActivity.
 */
package com.cytario.elpasosunmetro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.cytario.elpasosunmetro.managers.UserManager;
import com.cytario.elpasosunmetro.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen for the signed-in user. It fills the form from UserManager and handles logout,
 * profile update, password change and account deletion. A screen started with
 * VERIFY_REGISTER_ACCOUNT_CODE that returns RESULT_OK also closes it.
 */
public class LogOutAndUpdateProfileActivity extends AppCompatActivity {
    /**
     * Form fields bound in onCreate. The email shown here is never read back, because the payloads
     * take the email from UserManager.
     */
    AppCompatEditText editTextEmail,
            editTextPassword,
            editTextFirstName,
            editTextLastName;
    /**
     * Phone fields whose text getPayload reduces to digits before sending.
     */
    EditTextPhone editTextPhoneNumber, editTextMobileNumber;

    AppCompatButton buttonChangePassword,
            buttonUpdateProfile,
            buttonDeleteAccount;

    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();

                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logout_and_profile_update);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // The shared toolbar layout hides its logout and back buttons unless a screen shows them,
        // as this one does; back only finishes.
        AppCompatTextView tv_title = toolbar.findViewById(R.id.tv_title);
        AppCompatImageButton iv_logout_btn = toolbar.findViewById(R.id.image_button_logout);
        AppCompatImageView backBtn = toolbar.findViewById(R.id.back_btn);

        tv_title.setText(getResources().getString(R.string.title_update_profile));
        iv_logout_btn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(view -> finish());

        editTextEmail = findViewById(R.id.edit_text_email);
        editTextPassword = findViewById(R.id.edit_text_password);
        editTextFirstName = findViewById(R.id.edit_text_first_name);
        editTextLastName = findViewById(R.id.edit_text_last_name);
        editTextPhoneNumber = findViewById(R.id.edit_text_phone_number);
        editTextMobileNumber = findViewById(R.id.edit_text_mobile_number);

        buttonChangePassword = findViewById(R.id.button_change_password);
        buttonUpdateProfile = findViewById(R.id.button_update_profile);
        buttonDeleteAccount = findViewById(R.id.button_delete_account);

        // Both phone fields are emptied before the stored numbers are written into them.
        editTextPhoneNumber.setText("");
        editTextMobileNumber.setText("");

        // UserManager must already hold a user, and its phone and mobile numbers must be non-null,
        // or toCharArray below throws NullPointerException.
        User user = UserManager.getInstance().getUser();

        editTextEmail.setText(user.getEmail());
        editTextFirstName.setText(user.getFirstName());
        editTextLastName.setText(user.getLastName());
        for (char c : user.getPhoneNumber().toCharArray()) {
            editTextPhoneNumber.setText("" + c);
        }

        for (char c : user.getMobileNumber().toCharArray()) {
            editTextMobileNumber.setText("" + c);
        }

        // Logout asks for confirmation first; only the yes button calls the server.
        iv_logout_btn.setOnClickListener(view -> runOnUiThread(() -> Common.showAlertDialog(
                LogOutAndUpdateProfileActivity.this,
                "",
                getString(R.string.msg_logout),
                getString(R.string.text_yes),
                getString(R.string.texst_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The local session is cleared and the screen closed whether the server
                        // call fails or completes, so confirming always signs the user out on this
                        // device.
                        ApiController.logOut(new INetworkTask() {
                            @Override
                            public void onTaskFailed(String error) {
                                UserManager.getInstance().LogOut(LogOutAndUpdateProfileActivity.this);
                                Common.hideProgressDialog();
                                finish();
                            }

                            @Override
                            public void onTaskFinished() {

                            }

                            @Override
                            public void onCompleted(ApiResponse response) {
                                UserManager.getInstance().LogOut(LogOutAndUpdateProfileActivity.this);
                                Common.hideProgressDialog();
                                finish();
                            }
                        });
                        // The dialog closes at once, without waiting for the network result.
                        dialogInterface.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }
        )));

        buttonChangePassword.setOnClickListener(view -> startActivity(new Intent(LogOutAndUpdateProfileActivity.this, ChangePasswordActivity.class)));

        // Update runs only after isValid passes; a failed check has already shown its own alert.
        buttonUpdateProfile.setOnClickListener(view -> {
            if (isValid()) {
                // The progress dialog is hidden only in onTaskFinished, not in the failure or
                // completion branches.
                Common.showProgressDialog(LogOutAndUpdateProfileActivity.this);
                ApiController.updateUser(getPayload(), new INetworkTask() {
                    @Override
                    public void onTaskFailed(String error) {
                        runOnUiThread(() -> {
                            // A rejected token clears the session, then a dialog whose button
                            // opens HomeActivity and closes this screen; any other error text is
                            // shown as it arrived.
                            if (error.contains("Invalid access token")) {
                                UserManager.getInstance().LogOut(LogOutAndUpdateProfileActivity.this);
                                Common.showAlertDialog(
                                        LogOutAndUpdateProfileActivity.this,
                                        getResources().getString(R.string.title_oops),
                                        getResources().getString(R.string.msg_oops_description),
                                        dialog -> {
                                            Intent intent = new Intent(LogOutAndUpdateProfileActivity.this, HomeActivity.class);
                                            startActivity(intent);
                                            finish();
                                            dialog.dismiss();
                                        });
                            } else {
                                Common.showAlertDialog(LogOutAndUpdateProfileActivity.this, error);
                            }
                        });
                    }

                    @Override
                    public void onTaskFinished() {
                        runOnUiThread(() -> Common.hideProgressDialog());
                    }

                    @Override
                    public void onCompleted(ApiResponse response) {
                        runOnUiThread(() -> {

                            try {
                                // A missing "status", "phone", "mobile" or "message" key throws
                                // JSONException. The exception is caught below, which shows the
                                // reply's message or text; the local user stays unchanged unless
                                // only "message" was missing.
                                JSONObject jsonObject = new JSONObject(response.getResponse());

                                // On success the user is rebuilt: email, password, token and
                                // verified flag come from the current user, the names from the
                                // form, and phone and mobile from the reply rather than the form.
                                // It is then written to preferences. Any other status shows
                                // nothing.
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                    UserManager.getInstance().setUser(new User("",
                                            UserManager.getInstance().getUser().getEmail(),
                                            UserManager.getInstance().getUser().getPassword(),
                                            editTextFirstName.getText().toString(),
                                            editTextLastName.getText().toString(),
                                            jsonObject.getString("phone"),
                                            jsonObject.getString("mobile"),
                                            UserManager.getInstance().getUser().getUserToken(),
                                            "",
                                            UserManager.getInstance().getUser().isVerified()));
                                    UserManager.getInstance().saveUserInPreference(LogOutAndUpdateProfileActivity.this, UserManager.getInstance().getUser());

                                    // The reply's message is shown; its button listener adds no
                                    // action.
                                    Common.showAlertDialog(LogOutAndUpdateProfileActivity.this, jsonObject.getString("message"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // If the reply cannot be parsed, Common.getErrorMessage derives
                                // the alert text from the raw response.
                                Common.showAlertDialog(LogOutAndUpdateProfileActivity.this, Common.getErrorMessage(response.getResponse()));
                            }
                        });
                    }
                });
            }
        });

        // Deletion needs a warning dialog confirmed with yes before anything is sent.
        buttonDeleteAccount.setOnClickListener(view -> Common.showAlertDialog(
                LogOutAndUpdateProfileActivity.this,
                getString(R.string.text_warning),
                getString(R.string.msg_delete_account),
                getString(R.string.text_yes),
                getString(R.string.texst_no),
                (dialog, which) -> {
                    // The confirmation closes before the progress dialog opens and the request
                    // starts.
                    dialog.dismiss();
                    Common.showProgressDialog(LogOutAndUpdateProfileActivity.this);
                    ApiController.deleteAccount(getDeleteAccountPayload(), new INetworkTask() {
                        @Override
                        public void onTaskFailed(String error) {
                            runOnUiThread(() -> {
                                // A transport-level failure is handled in the same way as in the
                                // update flow.
                                if (error.contains("Invalid access token")) {
                                    UserManager.getInstance().LogOut(LogOutAndUpdateProfileActivity.this);
                                    Common.showAlertDialog(
                                            LogOutAndUpdateProfileActivity.this,
                                            getResources().getString(R.string.title_oops),
                                            getResources().getString(R.string.msg_oops_description),
                                            dialog -> {
                                                Intent intent = new Intent(LogOutAndUpdateProfileActivity.this, HomeActivity.class);
                                                startActivity(intent);
                                                finish();
                                                dialog.dismiss();
                                            });
                                } else {
                                    Common.showAlertDialog(LogOutAndUpdateProfileActivity.this, error);
                                }
                            });
                        }

                        @Override
                        public void onTaskFinished() {
                            runOnUiThread(() -> Common.hideProgressDialog());
                        }

                        @Override
                        public void onCompleted(ApiResponse response) {
                            runOnUiThread(() -> {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.getResponse());
                                    // A reply such as {"status":"fail","message":"Invalid access
                                    // token"} clears the session and closes the screen silently.
                                    // Other fail messages are shown, and a status that is neither
                                    // fail nor success does nothing.
                                    if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                                        Common.hideProgressDialog();
                                        if (jsonObject.getString("message").equalsIgnoreCase("Invalid access token")) {
                                            UserManager.getInstance().LogOut(LogOutAndUpdateProfileActivity.this);
                                            finish();
                                        } else {
                                            Common.showAlertDialog(LogOutAndUpdateProfileActivity.this, jsonObject.getString("message"));
                                        }
                                    } else if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        // A successful deletion ends the same way as logout: local
                                        // session cleared and screen closed.
                                        UserManager.getInstance().LogOut(LogOutAndUpdateProfileActivity.this);
                                        Common.hideProgressDialog();
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Common.showAlertDialog(LogOutAndUpdateProfileActivity.this, Common.getErrorMessage(response.getResponse()));
                                }
                            });
                        }
                    });
                },
                (dialog, which) -> dialog.dismiss())
        );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only VERIFY_REGISTER_ACCOUNT_CODE with RESULT_OK closes this screen. Other codes and
        // results leave it open.
        if (resultCode == Activity.RESULT_OK && requestCode == AppConstants.VERIFY_REGISTER_ACCOUNT_CODE) {
            finish();
        }
    }

    /**
     * Only the two name fields are checked, in order, and the first failure stops the check. An
     * empty string fails, but whitespace passes: " " has length 1.
     */
    private boolean isValid() {
        if (editTextFirstName.getText().toString().length() == 0) {
            Common.showAlertDialog(LogOutAndUpdateProfileActivity.this, getString(R.string.alert_first_name));
            return false;
        }

        if (editTextLastName.getText().toString().length() == 0) {
            Common.showAlertDialog(LogOutAndUpdateProfileActivity.this, getString(R.string.alert_last_name));
            return false;
        }

        return true;
    }

    /**
     * Non-digits are stripped from both numbers, so "(12) 34-5" is sent as "12345". A
     * JSONException is only printed, so the JSON built so far is still returned.
     */
    private String getPayload() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", UserManager.getInstance().getUser().getEmail());
            jsonObject.put("first_name", editTextFirstName.getText().toString());
            jsonObject.put("last_name", editTextLastName.getText().toString());
            jsonObject.put("phone", editTextPhoneNumber.getText().replaceAll("[^\\d]", ""));
            jsonObject.put("mobile", editTextMobileNumber.getText().replaceAll("[^\\d]", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The delete request names the account by the stored email under "user_name".
     */
    private String getDeleteAccountPayload() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_name", UserManager.getInstance().getUser().getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
