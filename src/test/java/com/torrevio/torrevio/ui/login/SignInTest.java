/*
 * Drives the sign-up, e-mail login, password reset, Facebook login, follow-recommendation and
 * logout screens in Robolectric against the server reached through Network, and checks both the
 * next screen and the server's own view afterwards. Accounts are created straight on the server
 * with registerOnServer, and every test uses a fresh address from newEmail so tests never share an
 * account. Server calls answer asynchronously, so a result is read through Reply.get() or awaited
 * with Reply.await before anything is asserted. The app keeps its login state in shared
 * preferences and in the static AuthUserData.userData, and the tests read both.
 */
package com.torrevio.torrevio.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginManager;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.Reply;
import com.torrevio.torrevio.ServerData;
import com.torrevio.torrevio.controller.authentication.EmailRegisterController;
import com.torrevio.torrevio.lib.SharedPreference;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.ui.MainActivity;
import com.torrevio.torrevio.ui.user.setting.SettingsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    static String newEmail() {
        return ServerData.newEmail();
    }

    /**
     * Registers straight on the server, with no screen involved, using the password "secret1" that
     * the login tests then type. It returns the server's reply, whose "user" object carries "_id"
     * and "idname".
     */
    static JSONObject registerOnServer(String email) {
        Reply<JSONObject> reply = new Reply<>();
        Network.register(email, "secret1", "Bo Kim", reply, reply);
        return reply.get();
    }

    static String nextScreen(Activity activity) {
        return ServerData.nextScreen(activity);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills every sign-up field with valid values and ticks the terms box before clicking, so the
     * outcome depends only on the address. A reused address gives the already-exists toast, and a
     * new one opens the next screen.
     */
    private static SignUpActivity signUp(String email) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.ed_signup_email, email);
        type(signUp, R.id.ed_signup_name, "Cy Park");
        type(signUp, R.id.ed_signup_password, "secret1");
        type(signUp, R.id.ed_signup_repassword, "secret1");
        ((CheckBox) signUp.findViewById(R.id.ed_signup_term_and_privacy)).setChecked(true);
        signUp.findViewById(R.id.btn_signup_signup).performClick();
        return signUp;
    }

    @Test
    public void registerWithEmailOpensTheRecommendations() {
        String email = newEmail();
        SignUpActivity signUp = signUp(email);

        assertEquals(SignUpRecommendActivity.class.getName(), nextScreen(signUp));
        assertEquals(email, AuthUserData.userData.email);
        // The address is also stored under "loginID", which a later start of the app reads to sign
        // in again.
        assertEquals(email, SharedPreference.getSharedPreference(signUp, "loginID"));
    }

    @Test
    public void anAddressInUseIsToldAndTheScreenStays() {
        String email = newEmail();
        // The address is taken on the server before the form is sent, so the server refuses it.
        registerOnServer(email);
        SignUpActivity signUp = signUp(email);
        awaitToast(signUp, R.string.alert_signup_already_exist);
        // No activity was started, so the sign-up screen stays open.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void registrationChecksEachRuleInTurn() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The controller is driven directly through its fields, which leaves the form's views out
        // of it. Each step breaks one rule and checks which toast the controller shows.
        EmailRegisterController controller = new EmailRegisterController(signUp);
        controller.email = "a@b.co";
        // A 4-character password fails the length rule. Later, "12345" passes with every other
        // field valid, so 5 characters is accepted.
        controller.rePassword = controller.password = "1234";
        controller.termAndPrivacyAgree = true;
        assertFalse(controller.isValid());
        assertEquals(signUp.getString(R.string.alert_signup_password_length), ShadowToast.getTextOfLatestToast());
        // 16 characters are refused as well. The toast is not checked here, because the next step
        // sets a new one anyway.
        controller.rePassword = controller.password = "1234567890123456";
        assertFalse(controller.isValid());
        // "12345" against "12346" keeps the length rule and breaks only the match rule.
        controller.password = "12345";
        controller.rePassword = "12346";
        assertFalse(controller.isValid());
        assertEquals(signUp.getString(R.string.alert_signup_password_match), ShadowToast.getTextOfLatestToast());
        controller.rePassword = "12345";
        controller.email = "not an address";
        assertFalse(controller.isValid());
        assertEquals(signUp.getString(R.string.alert_signup_email_valid), ShadowToast.getTextOfLatestToast());
        controller.email = "a@b.co";
        controller.termAndPrivacyAgree = false;
        assertFalse(controller.isValid());
        assertEquals(signUp.getString(R.string.alert_signup_term_and_privacy_valid), ShadowToast.getTextOfLatestToast());
        controller.termAndPrivacyAgree = true;
        assertTrue(controller.isValid());
    }

    @Test
    public void logInWithEmailOpensTheMainScreenAndKeepsTheLogin() {
        String email = newEmail();
        registerOnServer(email);
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        type(login, R.id.ed_email, email);
        type(login, R.id.ed_password, "secret1");
        login.findViewById(R.id.btn_email_login).performClick();

        assertEquals(MainActivity.class.getName(), nextScreen(login));
        // The typed password is stored for the next start; the logout test expects it to be
        // removed.
        assertEquals("secret1", SharedPreference.getSharedPreference(login, "loginPassword"));
        assertEquals(email, AuthUserData.userData.email);
    }

    @Test
    public void aWrongPasswordIsToldAndTheScreenStays() {
        String email = newEmail();
        registerOnServer(email);
        final LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        type(login, R.id.ed_email, email);
        type(login, R.id.ed_password, "wrong-one");
        login.findViewById(R.id.btn_email_login).performClick();

        // The refusal comes back from the server, so the test waits for its toast before checking
        // that no screen was started.
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.getString(R.string.alert_login_wrong_email_or_password).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void findPasswordAnswersForKnownAddressesOnly() {
        String email = newEmail();
        registerOnServer(email);
        final LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        // The "find" text opens the reset form again before each request, so every round starts
        // from a shown form.
        login.findViewById(R.id.text_find).performClick();
        type(login, R.id.ed_find_password, email);
        login.findViewById(R.id.btn_find_password).performClick();
        awaitToast(login, R.string.alert_login_send_email_success);

        login.findViewById(R.id.text_find).performClick();
        // A fresh address is never registered, so the server answers with the failure toast.
        type(login, R.id.ed_find_password, newEmail());
        login.findViewById(R.id.btn_find_password).performClick();
        awaitToast(login, R.string.alert_login_send_email_fail);

        // an address with a plus sign reaches the server as typed
        String tagged = email.replace("@", "+tag@");
        // For example "x@y" becomes "x+tag@y". It is registered under that form, so success shows
        // that the plus sign was not altered or dropped on the way.
        registerOnServer(tagged);
        login.findViewById(R.id.text_find).performClick();
        type(login, R.id.ed_find_password, tagged);
        login.findViewById(R.id.btn_find_password).performClick();
        awaitToast(login, R.string.alert_login_send_email_success);
    }

    /**
     * Waits until the latest toast equals the given string resource. A toast that never comes
     * leaves the outcome to Reply.await.
     */
    private static void awaitToast(final Activity activity, final int text) {
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aFacebookLoginIsExchangedWithTheServer() throws Exception {
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        select.findViewById(R.id.btn_login_facebook).performClick();
        // Clicking the Facebook button starts the SDK's login activity. Its intent is kept so the
        // result can be delivered as the answer to that same request.
        Intent facebook = shadowOf(select).getNextStartedActivity();

        // the SDK's login screen answers with a token for the request it was started with
        String token = "fb-" + UUID.randomUUID();
        // The token expires an hour after now, so it is still valid when the app passes it on to
        // the server.
        AccessToken accessToken = new AccessToken(token, "000000000000000", "10001", Arrays.asList("public_profile", "email"),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), new Date());
        // The pending request is read from LoginManager by reflection, because a result is matched
        // to the request it answers.
        Object request = ReflectionHelpers.callInstanceMethod(LoginManager.getInstance(), "getPendingLoginRequest");
        // The SDK's own factory builds the token result as a Parcelable. It is delivered under the
        // extra key the SDK reads, as if its login screen had finished.
        Parcelable result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), "createTokenResult",
                ReflectionHelpers.ClassParameter.from(request.getClass(), request),
                ReflectionHelpers.ClassParameter.from(AccessToken.class, accessToken));
        shadowOf(select).receiveResult(facebook, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", result));

        // a new account goes on to the recommendations
        assertEquals(SignUpRecommendActivity.class.getName(), nextScreen(select));
        // The app stores the Facebook token string it was given.
        assertEquals(token, SharedPreference.getSharedPreference(select, "facebookToken"));
        Reply<JSONObject> session = new Reply<>();
        Network.getSession(session, session);
        // The session the server now holds must belong to the same user id the app recorded, which
        // shows the token really was exchanged for a server login.
        assertEquals(AuthUserData.userData.userID, session.get().getJSONObject("user").getString("_id"));
    }

    @Test
    public void checkedRecommendedUsersAreFollowed() throws Exception {
        // This account exists before the signed-in one, so it can appear in the recommendation
        // list.
        String artistId = registerOnServer(newEmail()).getJSONObject("user").getString("_id");
        JSONObject me = registerOnServer(newEmail()).getJSONObject("user");
        final SignUpRecommendActivity recommend = Robolectric.buildActivity(SignUpRecommendActivity.class).setup().get();
        final ListView list = (ListView) recommend.findViewById(R.id.list_user);
        // The list fills from the server. Completing before it has any rows would follow nobody.
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // No row is touched, so the test relies on the listed users arriving already checked.
        recommend.findViewById(R.id.btn_complete).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(recommend));

        Reply<JSONArray> following = new Reply<>();
        // The list is read for the second account's idname, up to 100 entries from offset 0.
        Network.getFollowinglist(me.getString("idname"), 100, 0, following, following);
        String followed = following.get().toString();
        // Passing the list as the message prints it if the artist's id is missing.
        assertTrue(followed, followed.contains(artistId));
    }

    @Test
    public void logOutEndsTheSessionAndForgetsTheLogin() {
        String email = newEmail();
        registerOnServer(email);
        Reply<JSONObject> login = new Reply<>();
        // Logs in on the server and stores both preferences, so a session and a stored login exist
        // for the logout to end.
        Network.login(email, "secret1", login, login);
        login.get();
        SharedPreference.putSharedPreference(RuntimeEnvironment.getApplication(), "loginID", email);
        SharedPreference.putSharedPreference(RuntimeEnvironment.getApplication(), "loginPassword", "secret1");

        // a screen already closed is no longer among those the logout closes
        SettingsActivity closed = Robolectric.buildActivity(SettingsActivity.class).setup().destroy().get();
        // Destroying an activity takes it off BaseActivity.actList.
        assertFalse(BaseActivity.actList.contains(closed));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_setting_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Logout goes through a confirmation dialog, and only its positive button carries it on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(LoginSelectActivity.class.getName(), nextScreen(settings));
        // The stored password must be gone, which stops the splash from signing in again on the
        // next start.
        assertNull(SharedPreference.getSharedPreference(settings, "loginPassword"));
        // the server forgets the session once the logout request has reached it
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Reply<JSONObject> probe = new Reply<>();
                Network.getSession(probe, probe);
                return probe.done().status() == 401;
            }
        });
    }
}
