/*
 * Collects and checks registration details, then creates the account through
 * ApiController.registerUser. isValid stops at the first problem and shows an alert for it, while
 * getPayload saves a User in UserManager and builds the JSON body. A successful call opens
 * VerifyAccount, and a RESULT_OK from it is passed on to this screen's caller before the screen
 * closes. The progress dialog shown on submit is hidden in onTaskFinished.
 */
package com.cytario.elpasosunmetro;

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

import com.cytario.elpasosunmetro.managers.UserManager;
import com.cytario.elpasosunmetro.model.User;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    AppCompatEditText editTextEmail;
    AppCompatEditText editTextPassword, editTextFirstName;
    AppCompatEditText editTextLastName;
    EditTextPhone editTextPhoneNumber, editTextMobileNumber;
    AppCompatButton buttonRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView back = toolbar.findViewById(R.id.back_btn);
        title.setText(getResources().getString(R.string.title_register_account));
        title.setContentDescription(String.format("%s %s", getResources().getString(R.string.title_register_account), getString(R.string.ada_heading_append)));
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> finish());
        editTextEmail = findViewById(R.id.edit_text_email);
        editTextPassword = findViewById(R.id.edit_text_password);
        editTextFirstName = findViewById(R.id.edit_text_first_name);
        editTextLastName = findViewById(R.id.edit_text_last_name);
        editTextPhoneNumber = findViewById(R.id.edit_text_phone_number);
        editTextMobileNumber = findViewById(R.id.edit_text_mobile_number);
        // Both phone fields start as empty text, and isValid never checks them, so they may be
        // left empty.
        editTextPhoneNumber.setText("");
        editTextMobileNumber.setText("");
        buttonRegister = findViewById(R.id.button_register);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while any check fails, and isValid has already shown the
                // matching alert.
                if (isValid()) {
                    Common.showProgressDialog(RegisterActivity.this);
                    ApiController.registerUser(getPayload(), new INetworkTask() {
                        @Override
                        public void onCompleted(ApiResponse response) {
                            // onActivityResult matches VERIFY_REGISTER_ACCOUNT_CODE to pass
                            // VerifyAccount's success back to this screen's caller.
                            startActivityForResult(new Intent(RegisterActivity.this, VerifyAccount.class), AppConstants.VERIFY_REGISTER_ACCOUNT_CODE);
                        }

                        @Override
                        public void onTaskFailed(String error) {
                            // The failure text is read as a JSON body, and its "message" is shown.
                            // A missing key gives an empty alert, and text that is not JSON (the
                            // offline message) is shown as it is.
                            try {
                                JSONObject object = new JSONObject(error);
                                String message = "";
                                if (object.has("message")) {
                                    message = object.optString("message");
                                }
                                String finalMessage = message;
                                runOnUiThread(() -> Common.showAlertDialog(RegisterActivity.this, finalMessage));
                            } catch (Exception e) {
                                runOnUiThread(() -> Common.showAlertDialog(RegisterActivity.this, error));
                            }
                        }

                        @Override
                        public void onTaskFinished() {
                            // The progress dialog shown before the request is hidden here, on the
                            // UI thread.
                            runOnUiThread(() -> Common.hideProgressDialog());
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, or a request code other than the verify one, leaves this form
        // open.
        if (resultCode == RESULT_OK) {
            if (requestCode == AppConstants.VERIFY_REGISTER_ACCOUNT_CODE) {
                setResult(RESULT_OK);
                finish();
            }

        }
    }

    /**
     * A method which checks the user input of the registration form
     *
     * @return Boolean value true or false
     */
    private boolean isValid() {
        // Checks run in this order and only the first failure is reported. For example, a valid
        // email with the password "abc12" fails the length check before Common.isValidPassword is
        // tried.
        if (editTextEmail.getText().toString().length() == 0) {
            Common.showAlertDialog(this, getString(R.string.alert_email_empty));
            return false;
        } else if (!Pattern.matches(Patterns.EMAIL_ADDRESS.toString(), editTextEmail.getText().toString())) {
            Common.showAlertDialog(this, getString(R.string.alert_email_validation));
            return false;

        } else if (editTextPassword.getText().toString().length() == 0) {
            Common.showAlertDialog(this, getString(R.string.alert_password_empty));
            return false;
        } else if (editTextPassword.getText().toString().length() < 6) {
            Common.showAlertDialog(this, getString(R.string.alert_password_length));
            return false;
        } else if (!Common.isValidPassword(editTextPassword.getText().toString())) {
            Common.showAlertDialog(this, getString(R.string.alert_valid_password));
            return false;
        } else if (editTextFirstName.getText().toString().length() == 0) {

            Common.showAlertDialog(this, getString(R.string.alert_first_name));
            return false;
        } else if (editTextLastName.getText().toString().length() == 0) {
            Common.showAlertDialog(this, getString(R.string.alert_last_name));
            return false;
        } else {
            return true;
        }
    }

    /**
     * A method to prepare request body for api call
     *
     * @return request body as a JSON string
     */
    private String getPayload() {
        JSONObject object = new JSONObject();
        try {
            // The User is saved in UserManager before the request is sent. It holds the raw phone
            // text with any separators, and empty strings in the first and last two constructor
            // slots.
            UserManager.getInstance().setUser(new User("", editTextEmail.getText().toString(), editTextPassword.getText().toString(), editTextFirstName.getText().toString(), editTextLastName.getText().toString(), editTextPhoneNumber.getText(), editTextMobileNumber.getText(), "", ""));
            object.put("username", editTextEmail.getText().toString());
            object.put("password", editTextPassword.getText().toString());
            object.put("first_name", editTextFirstName.getText().toString());
            object.put("last_name", editTextLastName.getText().toString());
            // Every non-digit is stripped, so "(123) 456-7890" is sent as "1234567890" and empty
            // input as an empty string.
            object.put("phone", editTextPhoneNumber.getText().replaceAll("[^\\d]", ""));
            object.put("mobile", editTextMobileNumber.getText().replaceAll("[^\\d]", ""));
            object.put("device_type", "Android");
        } catch (JSONException e) {
            // A JSONException is only printed, and the body built so far is still returned and
            // sent.
            e.printStackTrace();
        }
        return object.toString();
    }


}
