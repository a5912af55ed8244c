/*
 * Screen where the user enters a verification code, which is posted to ApiController.verifyAccount
 * together with the UserManager user's email. If the server answers with a success status, the
 * user is marked verified, logged in and saved to preferences. The ticket payload from
 * getTicketsPayload is then uploaded with addTickets, and the screen finishes with RESULT_OK. A
 * separate link asks the server to resend the code to the same email. The progress dialog shown
 * when a request starts stays up across the chained calls and is hidden by their callbacks, which
 * route UI work through runOnUiThread.
 */
package com.cytario.elpasosunmetro;

import android.content.Intent;
import android.os.Bundle;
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

public class VerifyAccount extends AppCompatActivity {

    /**
     * These views are bound in init(), so onCreate must call init before any listener that reads
     * them can fire.
     */
    AppCompatEditText editTextCode;
    AppCompatButton buttonVerifyAccount;
    AppCompatTextView textViewResendCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_account);

        // Both setup steps run after setContentView, because findViewById needs the inflated
        // layout.
        setToolBar();
        init();
    }

    private void setToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView textViewTitle = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView backBtn = toolbar.findViewById(R.id.back_btn);
        textViewTitle.setText(getResources().getString(R.string.title_verify_account));
        // Screen readers hear the title followed by the heading suffix string, joined by the "%s
        // %s" format into "title suffix".
        textViewTitle.setContentDescription(String.format("%s %s", getResources().getString(R.string.title_verify_account), getString(R.string.ada_heading_append)));
        backBtn.setVisibility(View.VISIBLE);

        // finish() is called without setResult, so the caller receives the default
        // RESULT_CANCELED.
        backBtn.setOnClickListener(v -> this.finish());
    }

    private void init() {
        editTextCode = findViewById(R.id.edit_text_verification_code);
        buttonVerifyAccount = findViewById(R.id.button_verify_account);
        textViewResendCode = findViewById(R.id.text_view_resend_code);

        textViewResendCode.setOnClickListener(v -> {
            Common.showProgressDialog(VerifyAccount.this);
            // The resend request uses the current user's email. The success callback is empty, so
            // success only shows up as the dialog being hidden in onTaskFinished.
            ApiController.resendVerificationCode(UserManager.getInstance().getUser().getEmail(), new INetworkTask() {
                @Override
                public void onCompleted(ApiResponse response) {

                }

                @Override
                public void onTaskFailed(String error) {
                    // The error text is parsed as JSON for a "message" field. For
                    // {"message":"Invalid"} the alert shows "Invalid". If the field is missing the
                    // alert is empty, and text that is not JSON is shown raw from the catch.
                    try {
                        JSONObject jsonObject = new JSONObject(error);
                        String message = "";
                        if (jsonObject.has("message"))
                            message = jsonObject.optString("message");

                        // The message is copied into an effectively final local so the lambda can
                        // capture it.
                        String finalMessage = message;
                        runOnUiThread(() -> Common.showAlertDialog(VerifyAccount.this, finalMessage));
                    } catch (Exception e) {
                        runOnUiThread(() -> Common.showAlertDialog(VerifyAccount.this, error));
                    }
                }

                @Override
                public void onTaskFinished() {
                    runOnUiThread(() -> Common.hideProgressDialog());
                }
            });
        });

        buttonVerifyAccount.setOnClickListener(v -> {
            // A blank code is stopped locally with an alert, and no request or progress dialog is
            // started.
            if (isValid()) {
                Common.showProgressDialog(this);
                ApiController.verifyAccount(getPayload(), new INetworkTask() {
                    @Override
                    public void onCompleted(ApiResponse response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getResponse());
                            // Only a "status" equal to "success" (any letter case) continues. Any
                            // other status, or a parse failure, shows no alert, and the dialog is
                            // left for onTaskFinished to hide.
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {

                                // The verified flag is set before login so that the user object
                                // saved to preferences in the login callback carries it.
                                UserManager.getInstance().getUser().setVerified(true);
                                loginAndUpdateTicketsOnServer();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTaskFailed(String error) {
                        runOnUiThread(() -> {
                            Common.hideProgressDialog();

                            Common.showAlertDialog(VerifyAccount.this, error);
                        });
                    }

                    @Override
                    public void onTaskFinished() {
                        runOnUiThread(() -> Common.hideProgressDialog());
                    }
                });
            }
        });
    }

    private boolean isValid() {
        // Only emptiness is checked, so whitespace or a code of any length is sent to the server
        // as typed.
        if (editTextCode.getText().toString().length() == 0) {
            Common.showAlertDialog(this, getString(R.string.text_enter_code));
            return false;
        }
        return true;
    }

    /**
     * Builds the request body as {"username":<user email>,"code":<typed code>} and returns it as a
     * string.
     */
    private String getPayload() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", UserManager.getInstance().getUser().getEmail());
            jsonObject.put("code", editTextCode.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Runs only after a successful verification. It logs in with the stored user and, on success,
     * persists the user before uploading tickets. Every outcome of the ticket upload hides the
     * dialog and finishes the screen.
     */
    private void loginAndUpdateTicketsOnServer() {
        ApiController.login(UserManager.getInstance().getUser(), new INetworkTask() {
            @Override
            public void onCompleted(ApiResponse response) {
                // The result is set before the ticket upload, so the caller sees RESULT_OK even if
                // the upload fails.
                setResult(RESULT_OK);
                UserManager.getInstance().saveUserInPreference(VerifyAccount.this, UserManager.getInstance().getUser());

                ApiController.getTicketsPayload(VerifyAccount.this, payload -> ApiController.addTickets(payload, new INetworkTask() {
                    @Override
                    public void onCompleted(ApiResponse response) {
                        runOnUiThread(() -> {
                            Common.hideProgressDialog();
                            finish();
                        });
                    }

                    @Override
                    public void onTaskFailed(String error) {
                        runOnUiThread(() -> {
                            Common.hideProgressDialog();
                            finish();
                        });
                    }

                    @Override
                    public void onTaskFinished() {
                        runOnUiThread(() -> {
                            Common.hideProgressDialog();
                            finish();
                        });
                    }
                }));
            }

            @Override
            public void onTaskFailed(String error) {
                Log.e("onTaskFailed", error);
                runOnUiThread(() -> {
                    Common.hideProgressDialog();
                    // An error containing "Account deactivated" logs the user out. Once the alert
                    // is acknowledged, HomeActivity opens and this screen closes. Any other error
                    // leaves the user here with an alert.
                    if (error.contains("Account deactivated")) {
                        UserManager.getInstance().LogOut(VerifyAccount.this);
                        Common.showAlertDialog(VerifyAccount.this, "", error, dialog -> {
                            Intent intent = new Intent(VerifyAccount.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                            dialog.dismiss();
                        });
                    } else {
                        Common.showAlertDialog(VerifyAccount.this, error);
                    }
                });
            }

            @Override
            public void onTaskFinished() {
                Log.e("onTaskFinished", "onTaskFinished");
            }
        });
    }
}
