/*
 * Completes an account begun through Facebook by collecting a password and sending it to the
 * server. onCreate fills email and name from AuthUserData.userData and builds the terms text.
 * onClick checks, in order, the name length, that both password fields match and that the terms
 * box is ticked, and shows a toast for the first check that fails. The submitting flag blocks
 * repeat sends while a request is pending.
 */
package com.torrevio.torrevio.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.etc.WebViewActivity;
import com.torrevio.torrevio.util.SingleToast;

import java.util.Locale;

/**
 * Finishes a Facebook sign-up. Email and name are prefilled from AuthUserData.userData, the user
 * must set a password and accept the terms, and the screen then moves on to
 * the recommended users (SignUpRecommendActivity), as after any new sign-up.
 */
public class SignUpWithFacebookActivity extends Activity implements OnClickListener {

    private EditText emailInput, nameInput, passwordInput, passwordConfirmInput;
    private CheckBox termsCheckBox;
    private Button signupButton;
    private TextView termsText;
    /**
     * Set when the password request starts and cleared on failure. On success the activity
     * finishes while it is still set.
     */
    private boolean submitting = false;

    @Override
    public void finish() {
        super.finish();

        // Turns off the closing animation for every finish, including after success and back.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back starts LoginSelectActivity explicitly instead of just popping this screen.
        Intent backIntent = new Intent(this, LoginSelectActivity.class);
        startActivity(backIntent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_signup_signup:
                if (!submitting) {
                    String username = nameInput.getText().toString().toString().trim();
                    String password = passwordInput.getText().toString().trim();
                    String passwordConfirm = passwordConfirmInput.getText().toString().trim();

                    // Lengths are counted after trimming. For example, "Al" passes, while "A" or
                    // 31 characters fails and moves the caret to the start of the name.
                    if (username.length() < 2 || username.length() > 30) {
                        nameInput.setSelection(0);
                        SingleToast.show(this, getString(R.string.NAME_LENGTH_ERROR), Toast.LENGTH_LONG);
                    } else if (!password.equals(passwordConfirm)) {
                        passwordConfirmInput.setSelection(passwordConfirmInput.getText().length());
                        SingleToast.show(this, getString(R.string.SIGNUP_PASSWORD_NOT_SAME_ERROR), Toast.LENGTH_LONG);
                    } else if (!termsCheckBox.isChecked()) {
                        SingleToast.show(this, getString(R.string.SIGNUP_ACCEPT_TANDC_ERROR), Toast.LENGTH_LONG);
                    } else {

                        // An empty password passes the match check when the confirm field is also
                        // empty. It sends nothing and only moves the caret into the password
                        // field, with no toast.
                        if (password.length() > 0) {
                            submitting = true;
                            // passwordConfirm equals password at this point, so either could be
                            // sent.
                            Network.updatePassword("", passwordConfirm, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    try {
                                        Intent intent = new Intent(SignUpWithFacebookActivity.this, SignUpRecommendActivity.class);
                                        // SINGLE_TOP reuses SignUpRecommendActivity instead of
                                        // creating a new one, but only if it is already at the top
                                        // of the task.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        finish();

                                    } catch (Exception e) {
                                        e.getStackTrace();
                                        submitting = false;
                                        SingleToast.show(SignUpWithFacebookActivity.this, getString(R.string.PROFILE_UPDATE_FAILED), Toast.LENGTH_SHORT);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    System.out.println(error.getMessage());
                                    // The network error only clears the flag, so the user can tap
                                    // again; no message is shown.
                                    submitting = false;
                                }
                            });

                        } else {
                            passwordInput.setSelection(0);
                        }
                    }
                }
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_facebook);

        emailInput = (EditText) findViewById(R.id.signup_email_fb);
        emailInput.setText(AuthUserData.userData.email);
        nameInput = (EditText) findViewById(R.id.signup_name_fb);
        nameInput.setText(AuthUserData.userData.name);
        passwordInput = (EditText) findViewById(R.id.signup_password_fb);
        passwordConfirmInput = (EditText) findViewById(R.id.signup_repassword_fb);

        termsCheckBox = (CheckBox) findViewById(R.id.ed_signup_term_and_privacy);
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Swaps the box's background drawable to show its checked state.
                if (checked) {
                    termsCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.signup_check));
                } else {
                    termsCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.signup_uncheck));
                }
            }
        });
        if (Build.VERSION.SDK_INT < 17) {
            float scale = getResources().getDisplayMetrics().density;
            // Below API 17 the left padding grows by 15.5 + 10 × density pixels. For example,
            // density 2.0 gives (int) 35.5 = 35 px.
            int dpWidthInPx  = (int) (15.5f + (10 * scale));
            termsCheckBox.setPadding(
                    termsCheckBox.getPaddingLeft()+dpWidthInPx,
                    termsCheckBox.getPaddingTop(),
                    termsCheckBox.getPaddingRight(),
                    termsCheckBox.getPaddingBottom()
            );
        }

        signupButton = (Button) findViewById(R.id.btn_signup_signup);
        signupButton.setOnClickListener(this);

        termsText = (TextView) findViewById(R.id.txt_term_privacy);

        String lead = getString(R.string.signup_agree_term_and_privacy_1);
        String term = getString(R.string.signup_agree_term_and_privacy_2);
        String and = getString(R.string.signup_agree_term_and_privacy_3);
        String privacy = getString(R.string.signup_agree_term_and_privacy_4);
        String trail = getString(R.string.signup_agree_term_and_privacy_5);

        // Each span covers only the piece just appended, from length minus that piece's length to
        // length. For example, a 10-character lead and an 8-character term give a span over 10 to
        // 18.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(lead);
        stringBuilder.append(term);
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SignUpWithFacebookActivity.this, WebViewActivity.class);
                i.putExtra("title", getString(R.string.TERMS_OF_SERVICE));
                String currentLanguage = Locale.getDefault().getLanguage();
                // The language "ko" selects the Korean page, and any other language gets the
                // English one.
                if (currentLanguage.equals("ko")) {
                    i.putExtra("url", "file:///android_asset/html/POLICY_ko.html");
                } else {
                    i.putExtra("url", "file:///android_asset/html/POLICY_en.html");
                }
                startActivity(i);
            }
        }, stringBuilder.length()-term.length(), stringBuilder.length(), 0);
        stringBuilder.append(and);
        stringBuilder.append(privacy);
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SignUpWithFacebookActivity.this, WebViewActivity.class);
                i.putExtra("title", getString(R.string.PRIVACY));
                String currentLanguage = Locale.getDefault().getLanguage();
                if (currentLanguage.equals("ko")) {
                    i.putExtra("url", "file:///android_asset/html/PRIVACY_ko.html");
                } else {
                    i.putExtra("url", "file:///android_asset/html/PRIVACY_en.html");
                }
                startActivity(i);
            }
        }, stringBuilder.length()-privacy.length(), stringBuilder.length(), 0);
        stringBuilder.append(trail);
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(stringBuilder, TextView.BufferType.SPANNABLE);
    }

}
