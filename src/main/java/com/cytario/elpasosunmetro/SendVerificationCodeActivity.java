/*
 * Checks the typed email on the device, then posts it as {"username": email} through
 * ApiController.sendVerificationCode while a progress dialog is shown. Any successful reply opens
 * ForgotPasswordActivity with the email under the "emailID" extra. When that screen comes back
 * with RESULT_OK, this activity returns RESULT_OK to its own caller and closes, so both screens of
 * the recovery flow end together.
 */
package com.cytario.elpasosunmetro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of password recovery: asks the server to email a verification code, then opens
 * ForgotPasswordActivity for the code and the new password.
 */
public class SendVerificationCodeActivity extends AppCompatActivity {

    /**
     * Read each time the send button is tapped, both for validation and for the request.
     */
    private AppCompatEditText editTextEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_verification_code);

        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView backBtn = toolbar.findViewById(R.id.back_btn);
        title.setText(getString(R.string.title_forgot_password));
        title.setContentDescription(String.format("%s %s", getString(R.string.title_forgot_password), getString(R.string.ada_heading_append)));
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setContentDescription(getString(R.string.ada_back));
        // The back arrow closes this screen without setting a result.
        backBtn.setOnClickListener(view -> finish());

        editTextEmail = findViewById(R.id.edit_text_email);
        findViewById(R.id.button_send_code).setOnClickListener(view -> {
            // No request is made unless isValid passes, and isValid already showed the reason when
            // it fails.
            if (isValid()) {
                sendCode(editTextEmail.getText().toString());
            }
        });
    }

    private boolean isValid() {
        // Empty input is checked first, so it gets its own message instead of the format message.
        if (editTextEmail.getText().toString().length() == 0) {
            Common.showAlertDialog(this, getString(R.string.alert_email_empty));
            return false;
        }
        if (!Pattern.matches(Patterns.EMAIL_ADDRESS.toString(), editTextEmail.getText().toString())) {
            Common.showAlertDialog(this, getString(R.string.alert_email_validation));
            return false;
        }
        return true;
    }

    private void sendCode(String email) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("username", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before the call and hidden only in onTaskFinished, which runs after either
        // outcome.
        Common.showProgressDialog(this);
        ApiController.sendVerificationCode(payload.toString(), new INetworkTask() {
            @Override
            public void onCompleted(ApiResponse response) {
                // The response body is not read here. Reaching onCompleted is enough to move on,
                // and the request code lets onActivityResult recognise that screen's answer.
                runOnUiThread(() -> startActivityForResult(new Intent(SendVerificationCodeActivity.this, ForgotPasswordActivity.class)
                        .putExtra("emailID", email), AppConstants.FORGOT_PASSWORD_CODE));
            }

            @Override
            public void onTaskFailed(String error) {
                Common.showAlertDialog(SendVerificationCodeActivity.this, Common.getErrorMessage(error));
            }

            @Override
            public void onTaskFinished() {
                // Posted to the UI thread because the callbacks may arrive on another thread.
                runOnUiThread(Common::hideProgressDialog);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, leaves this screen open so the user can send the
        // code again.
        if (requestCode == AppConstants.FORGOT_PASSWORD_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
