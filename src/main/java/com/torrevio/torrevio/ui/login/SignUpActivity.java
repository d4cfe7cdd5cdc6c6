/*
 * Email sign-up screen: the sign-up button copies the email, name, both password fields and the
 * terms checkbox into public fields of EmailRegisterController, then calls emailRegister.
 * onSignupSuccess opens MainActivity. Back navigation goes to LoginSelectActivity and the login
 * link goes to LoginEmailActivity, each finishing this screen. Transitions are suppressed on entry
 * and on finish.
 */
package com.torrevio.torrevio.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.authentication.EmailRegisterController;
import com.torrevio.torrevio.ui.MainActivity;

public class SignUpActivity extends Activity implements View.OnClickListener {

    private EmailRegisterController emailRegisterController;

    private EditText ed_signup_email, ed_signup_name, ed_signup_password, ed_signup_repassword;
    private CheckBox ed_signup_term_and_privacy;
    private Button btn_signup_signup;
    private LinearLayout btn_signup_back;
    private TextView txt_signup_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_signup);//기본 layout을 넣는다

        // Built after setContentView and before init, with this activity passed as its context.
        emailRegisterController = new EmailRegisterController(SignUpActivity.this);
        init();
    }

    public void init() {
        ed_signup_email = (EditText)findViewById(R.id.ed_signup_email); // email
        ed_signup_name = (EditText)findViewById(R.id.ed_signup_name); // name
        ed_signup_password = (EditText)findViewById(R.id.ed_signup_password); // password
        ed_signup_repassword = (EditText)findViewById(R.id.ed_signup_repassword); // repassword
        ed_signup_term_and_privacy = (CheckBox)findViewById(R.id.ed_signup_term_and_privacy); // agree to term and privacy
        btn_signup_signup = (Button)findViewById(R.id.btn_signup_signup); // sign up button
        btn_signup_signup.setOnClickListener(this);
        btn_signup_back = (LinearLayout)findViewById(R.id.btn_signup_back); // back button
        btn_signup_back.setOnClickListener(this);
        txt_signup_login = (TextView)findViewById(R.id.txt_signup_login); // already signed up? login
        txt_signup_login.setOnClickListener(this);

        /******************************* layout 스타일 *************************************/
        String login = getString(R.string.signup_already_signup);
        // The builder gets no spans, so the link shows as the plain resource text.
        SpannableStringBuilder login_sps = new SpannableStringBuilder(login);
        txt_signup_login.setText(login_sps);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_signup_back:
                Intent intent = new Intent(SignUpActivity.this, LoginSelectActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_signup_signup:
                // All five fields must be assigned before emailRegister runs, since the values
                // reach the controller only through these fields; no checks happen here.
                emailRegisterController.email = ed_signup_email.getText().toString();
                emailRegisterController.name = ed_signup_name.getText().toString();
                emailRegisterController.password = ed_signup_password.getText().toString();
                emailRegisterController.rePassword = ed_signup_repassword.getText().toString();
                // isChecked records whether the terms box was ticked at the moment of the click.
                emailRegisterController.termAndPrivacyAgree = ed_signup_term_and_privacy.isChecked();

                emailRegisterController.emailRegister();

                break;
            case R.id.txt_signup_login:
                // Finishes after starting the login screen, so this screen is not left on the
                // stack.
                Intent intent_login = new Intent(SignUpActivity.this, LoginEmailActivity.class);
                startActivity(intent_login);
                finish();
                break;
        }
    }

    /**
     * Finishing after starting MainActivity removes the sign-up screen from the back stack.
     */
    public void onSignupSuccess(){
        Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back behaves like the title-bar back button.
        Intent intent = new Intent(SignUpActivity.this, LoginSelectActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        // Calling overridePendingTransition after super.finish cancels the exit animation for
        // every exit path.
        super.finish();
        overridePendingTransition(0,0);
    }

}
