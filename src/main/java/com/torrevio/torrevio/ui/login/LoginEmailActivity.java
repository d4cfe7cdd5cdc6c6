/*
 * Email login screen: the email and password fields feed EmailLoginController.emailLogin, and a
 * hidden panel collects an address for a password reset. The back button, system back and the
 * sign-up link each start another activity and finish this one. Screen transitions are suppressed
 * on entry and again in finish, so every exit path through finish also skips the animation.
 */
package com.torrevio.torrevio.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.authentication.EmailLoginController;
import com.torrevio.torrevio.util.SingleToast;

public class LoginEmailActivity extends Activity implements View.OnClickListener {

    public EmailLoginController emailLoginController;

    private EditText ed_email, ed_password;
    private EditText ed_find_password;
    private Button btn_email_login;
    private Button btn_find_password;
    private LinearLayout btn_signin_back; // title bar back button
    private LinearLayout container_find_password;
    private TextView text_find, text_sign_up;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancels the enter animation; finish does the same for the exit.
        overridePendingTransition(0,0);
        setContentView(R.layout.activity_login_email);

        emailLoginController = new EmailLoginController(LoginEmailActivity.this);

        Intent intent = getIntent();
        // Drops the target extra and stores the changed intent back, so later getIntent calls no
        // longer see it.
        intent.removeExtra("target");
        setIntent(intent);

        init();
    }

    public void init() {
        /**************************** layout *********************************/
        ed_email = (EditText)findViewById(R.id.ed_email); // email, id
        ed_password = (EditText)findViewById(R.id.ed_password); // password
        ed_find_password = (EditText)findViewById(R.id.ed_find_password); // email for password reset

        btn_email_login = (Button)findViewById(R.id.btn_email_login); // email login
        btn_email_login.setOnClickListener(this);

        btn_find_password = (Button)findViewById(R.id.btn_find_password); // find password
        btn_find_password.setOnClickListener(this);

        btn_signin_back = (LinearLayout)findViewById(R.id.btn_signin_back); // title bar back button
        btn_signin_back.setOnClickListener(this);

        container_find_password = (LinearLayout) findViewById(R.id.container_find_password);
        // INVISIBLE rather than GONE keeps the panel's space in the layout while it is hidden.
        container_find_password.setVisibility(View.INVISIBLE);

        text_find = (TextView)findViewById(R.id.text_find); // find id & password
        text_find.setOnClickListener(this);

        text_sign_up = (TextView)findViewById(R.id.text_sign_up); // no id? signup
        text_sign_up.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back explicitly starts LoginSelectActivity and finishes, instead of relying on the
            // task stack.
            case R.id.btn_signin_back:
                Intent intent = new Intent(LoginEmailActivity.this, LoginSelectActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_email_login:
                // The text is passed on as typed, with no trimming or empty check here.
                String email = ed_email.getText().toString();
                String password = ed_password.getText().toString();
                emailLoginController.emailLogin(email, password);
                break;
            case R.id.text_sign_up:
                Intent intentToSignUp = new Intent(LoginEmailActivity.this, SignUpActivity.class);
                startActivity(intentToSignUp);
                finish();
                break;
            case R.id.text_find:
                // Toggles the reset panel: a visible panel is hidden, and anything else, including
                // its initial INVISIBLE state, is shown.
                if (container_find_password.getVisibility() == View.VISIBLE) {
                    container_find_password.setVisibility(View.INVISIBLE);
                } else {
                    container_find_password.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_find_password:
                // The notice toast is shown before the request is sent, and the panel is hidden
                // right after, without waiting for the controller's result.
                SingleToast.show(LoginEmailActivity.this, getString(R.string.login_email_find_password_notice), Toast.LENGTH_LONG);
                String email_find_password = ed_find_password.getText().toString();
                emailLoginController.findPassword(email_find_password);
                container_find_password.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Matches the title-bar back button, so both leave the same way.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(LoginEmailActivity.this, LoginSelectActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Calling overridePendingTransition after super.finish cancels the exit animation for every
     * caller of finish.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

}
