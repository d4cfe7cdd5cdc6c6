/*
 * Offers three ways in. Facebook login starts through the SDK's LoginManager with a callback owned
 * by FacebookLoginController; its result comes back through onActivityResult to the
 * CallbackManager, which calls that callback. E-mail login and sign-up open their own screens and
 * close this one, and transitions are switched off on open and close.
 */
package com.torrevio.torrevio.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.authentication.FacebookLoginController;

import java.util.Arrays;

/**
 * The sign-in choice: Facebook login, e-mail login or sign-up.
 */
public class LoginSelectActivity extends Activity implements View.OnClickListener {

    private CallbackManager callbackManager;
    public FacebookLoginController facebookLoginController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        // Initialized before the CallbackManager and LoginManager below are used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login_select);

        facebookLoginController = new FacebookLoginController(this);
        callbackManager = CallbackManager.Factory.create();
        // Registers the controller's callback each time this screen is created; the login outcome
        // is handled there, not here.
        LoginManager.getInstance().registerCallback(callbackManager, facebookLoginController.onFacebookCallback);

        findViewById(R.id.btn_login_facebook).setOnClickListener(this);
        findViewById(R.id.btn_login_email).setOnClickListener(this);
        findViewById(R.id.btn_login_signup).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_facebook:
                // This screen stays open, because the login result returns to it through
                // onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                break;
            case R.id.btn_login_email:
                startActivity(new Intent(this, LoginEmailActivity.class));
                finish();
                break;
            case R.id.btn_login_signup:
                startActivity(new Intent(this, SignUpActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the registered Facebook callback would never be called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
