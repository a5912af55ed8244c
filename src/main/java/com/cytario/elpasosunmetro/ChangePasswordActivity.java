/*
 * Lets a signed-in user change their password using three fields, a live match hint under the new
 * and confirm fields, and a button that validates and posts the change. The button runs isValid
 * first, and only when it passes does it show a progress dialog and send getPayload's JSON through
 * ApiController.changePassword. The network callbacks switch to the UI thread before touching
 * views. onTaskFinished hides the progress dialog, onCompleted shows the server message on success
 * and closes the screen once that message is dismissed, and onTaskFailed signs the user out when
 * the error mentions an invalid access token.
 */
package com.cytario.elpasosunmetro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.cytario.elpasosunmetro.managers.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    AppCompatEditText editTextOldPassword, editTextNewPassword, editTextConfirmPassword;
    AppCompatButton buttonChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView back_btn = toolbar.findViewById(R.id.back_btn);
        title.setText(getResources().getString(R.string.title_change_password));
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(v -> finish());

        editTextOldPassword = findViewById(R.id.edit_text_old_password);
        editTextNewPassword = findViewById(R.id.edit_text_new_password);
        editTextConfirmPassword = findViewById(R.id.edit_text_confirm_password);
        AppCompatTextView tvPasswordAlert = findViewById(R.id.tv_password_alert_msg);

        editTextNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("Confirm Password", "====>>> "+s.length());
                // Emptying the new password clears the hint; otherwise the fields are compared
                // only once the confirm field has text, so typing a new password alone shows no
                // mismatch.
                if(s.length() == 0)
                    tvPasswordAlert.setText("");
                else {
                    if(editTextConfirmPassword.getText().toString().length()>0) {
                        // Both fields are read from their views; during onTextChanged the edited
                        // field already holds the new text, so it agrees with s.
                        if (!editTextNewPassword.getText().toString().equals(editTextConfirmPassword.getText().toString())) {
                            tvPasswordAlert.setTextColor(getColor(R.color.red));
                            tvPasswordAlert.setText(getString(R.string.alert_password_not_match));
                        } else {
                            tvPasswordAlert.setTextColor(getColor(R.color.colorButtonGreen));
                            tvPasswordAlert.setText(getString(R.string.alert_password_matched));
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("Confirm Password", "====>>> "+s.length());
                // Unlike the new-password watcher, this one compares whenever the confirm field
                // has text. For example, new "abc123" with confirm "abc" shows the red not-match
                // hint until the two texts are equal.
                if(s.length() == 0)
                    tvPasswordAlert.setText("");
                else {
                    if (!editTextNewPassword.getText().toString().equals(editTextConfirmPassword.getText().toString())) {
                        tvPasswordAlert.setTextColor(getColor(R.color.red));
                        tvPasswordAlert.setText(getString(R.string.alert_password_not_match));
                    } else {
                        tvPasswordAlert.setTextColor(getColor(R.color.colorButtonGreen));
                        tvPasswordAlert.setText(getString(R.string.alert_password_matched));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        buttonChangePassword = findViewById(R.id.button_change_password);
        buttonChangePassword.setOnClickListener(v -> {
            // The live hint is only advice; isValid repeats the match check before anything is
            // sent.
            if (isValid()) {
                Common.showProgressDialog(ChangePasswordActivity.this);
                ApiController.changePassword(getPayload(), new INetworkTask() {
                    @Override
                    public void onCompleted(ApiResponse response) {
                        // The callback body is posted to the UI thread because it shows dialogs
                        // and may finish the activity.
                        ChangePasswordActivity.this.runOnUiThread(() -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response.getResponse());
                                // Only a "success" status, in any letter case, shows the server's
                                // message. Any other status leaves the screen unchanged, and a
                                // body without a status field ends in the catch, which only prints
                                // the stack trace.
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                    Common.showAlertDialog(ChangePasswordActivity.this, jsonObject.getString("message"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    }

                    @Override
                    public void onTaskFailed(String error) {
                        ChangePasswordActivity.this.runOnUiThread(() -> {
                            // This is a substring match on the error text. On a match, the session
                            // is cleared, and once the user dismisses the alert, HomeActivity
                            // opens and this screen closes; any other error is shown as is.
                            if (error.contains("Invalid access token")) {
                                UserManager.getInstance().LogOut(ChangePasswordActivity.this);
                                Common.showAlertDialog(ChangePasswordActivity.this, getResources().getString(R.string.title_oops), getResources().getString(R.string.msg_oops_description), dialog -> {
                                    Intent intent = new Intent(ChangePasswordActivity.this, HomeActivity.class);
                                    ChangePasswordActivity.this.startActivity(intent);
                                    ChangePasswordActivity.this.finish();
                                    dialog.dismiss();
                                });
                            } else
                                Common.showAlertDialog(ChangePasswordActivity.this, error);
                        });

                    }

                    @Override
                    public void onTaskFinished() {
                        // Hides the progress dialog that was shown just before the request was
                        // sent.
                        ChangePasswordActivity.this.runOnUiThread(Common::hideProgressDialog);

                    }
                });
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure, which is reported in an alert. For
     * example, old "x" with new "abc12" passes the two emptiness checks, then fails the length
     * check because five characters is under six.
     */
    private boolean isValid() {
        if (editTextOldPassword.getText().toString().isEmpty()) {
            Common.showAlertDialog(this, getString(R.string.alert_old_password));
            return false;
        }
        if (editTextNewPassword.getText().toString().isEmpty()) {
            Common.showAlertDialog(this, getString(R.string.alert_new_password));
            return false;
        }
        if (editTextNewPassword.getText().toString().length() < 6) {
            Common.showAlertDialog(this, getString(R.string.alert_new_password_length));
            return false;
        }
        // Common.isValidPassword decides the rule; it is reached only once the new password has at
        // least six characters.
        if (!Common.isValidPassword(editTextNewPassword.getText().toString())) {
            Common.showAlertDialog(this, getString(R.string.alert_valid_new_password));
            return false;
        }
        if (editTextConfirmPassword.getText().toString().isEmpty()) {
            Common.showAlertDialog(this, getString(R.string.alert_confirm_password));
            return false;
        }
        if (!editTextNewPassword.getText().toString().equals(editTextConfirmPassword.getText().toString())) {
            Common.showAlertDialog(this, getString(R.string.alert_same_password));
            return false;
        }
        return true;
    }


    /**
     * Only the old and new passwords go into the JSON body; the confirm field is checked locally
     * in isValid.
     */
    private String getPayload() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("old_password", editTextOldPassword.getText().toString());
            jsonObject.put("new_password", editTextNewPassword.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
