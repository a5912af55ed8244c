/*
 * Completes a password reset: the user enters a new password and a verification code, which are
 * sent with the email from the launching intent's "emailID" extra. Tapping submit first runs
 * isValid, which shows an alert and stops at the first failed check. Only after it passes is the
 * progress dialog shown and getPayload's JSON sent through ApiController.changeForgotPassword. A
 * "success" status shows the server's message, and dismissing that alert returns RESULT_OK to the
 * caller and closes the screen. Failures show the server's message or the raw error text, and
 * onTaskFinished hides the progress dialog.
 */
package com.cytario.elpasosunmetro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    /**
     * Both fields are looked up in onCreate after setContentView and are read again at submit time
     * by isValid and getPayload.
     */
    AppCompatEditText editTextNewPassword;
    AppCompatEditText editTextVerificationCode;
    AppCompatButton buttonSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView backBtn = toolbar.findViewById(R.id.back_btn);

        title.setText(getResources().getString(R.string.title_forgot_password));
        title.setContentDescription(String.format("%s %s", getResources().getString(R.string.title_forgot_password), getString(R.string.ada_heading_append)));
        backBtn.setVisibility(View.VISIBLE);

        // Back closes the screen without calling setResult, so the caller receives
        // RESULT_CANCELED.
        backBtn.setOnClickListener(view -> finish());

        editTextNewPassword = findViewById(R.id.edit_text_new_password);
        editTextVerificationCode = findViewById(R.id.edit_text_verification_code);

        buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    // The dialog appears only after validation passes and is hidden again by
                    // onTaskFinished below.
                    Common.showProgressDialog(ForgotPasswordActivity.this);

                    ApiController.changeForgotPassword(getPayload(), new INetworkTask() {
                        @Override
                        public void onCompleted(ApiResponse response) {

                            // Parsing and the alert run on the UI thread because the alert touches
                            // views; a response with no "status" key, or a status other than
                            // success, shows nothing here.
                            runOnUiThread(() -> {
                                try {
                                    JSONObject object = new JSONObject(response.getResponse());
                                    if (object.has("status")) {
                                        if (object.getString("status").equalsIgnoreCase("success")) {
                                            Common.showAlertDialog(ForgotPasswordActivity.this, object.getString("message"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // RESULT_OK is set only once the user acknowledges
                                                    // the success alert, so the caller learns of the
                                                    // reset only after this screen closes.
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                        }

                        @Override
                        public void onTaskFailed(String error) {
                            try {
                                // If the error JSON has no "message", an alert with empty text is
                                // shown. If the error is not JSON, it is shown as it is.
                                JSONObject object = new JSONObject(error);
                                String message = "";
                                if (object.has("message")) message = object.optString("message");

                                final String text = message;
                                // message is reassigned above, so it is copied into a final local
                                // that the lambda can capture.
                                runOnUiThread(() -> Common.showAlertDialog(ForgotPasswordActivity.this, text));

                            } catch (Exception e) {
                                runOnUiThread(() -> Common.showAlertDialog(ForgotPasswordActivity.this, error));
                            }
                        }

                        @Override
                        public void onTaskFinished() {
                            // The progress dialog is hidden on the UI thread because it is a view.
                            runOnUiThread(() -> Common.hideProgressDialog());
                        }
                    });
                }
            }
        });

    }


    /**
     * Validation of the fields before API call.
     *
     * @return boolean value for the validate or not
     */
    private boolean isValid() {

        // Checks run in order and stop at the first failure: empty password, fewer than 6
        // characters, Common.isValidPassword, then an empty code. For example, "abc" gets the
        // length alert and the code is never checked.
        if (editTextNewPassword.getText().toString().length() == 0) {
            Common.showAlertDialog(ForgotPasswordActivity.this, getString(R.string.alert_password_empty));
            return false;
        } else if (editTextNewPassword.getText().toString().length() < 6) {
            Common.showAlertDialog(ForgotPasswordActivity.this, getString(R.string.alert_new_password_length));
            return false;
        } else if (!Common.isValidPassword(editTextNewPassword.getText().toString())) {
            Common.showAlertDialog(ForgotPasswordActivity.this, getString(R.string.alert_valid_new_password));
            return false;

        } else if (editTextVerificationCode.getText().toString().length() == 0) {
            Common.showAlertDialog(ForgotPasswordActivity.this, getString(R.string.text_enter_code));
            return false;
        }

        return true;
    }

    private String getPayload() {
        // The body holds username, new_password and verification_code; if the intent has no
        // "emailID" extra, getStringExtra returns null and put with a null value leaves "username"
        // out of the body.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("username", getIntent().getStringExtra("emailID"));
            jsonObject.put("new_password", editTextNewPassword.getText().toString());
            jsonObject.put("verification_code", editTextVerificationCode.getText().toString());
        } catch (JSONException e) {
            // A JSONException is only logged, so whatever keys were already added are still
            // returned.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


}
