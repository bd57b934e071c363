/*
 * The login dialog: a Gamo account by username and password, or a Google or Facebook account that
 * the server registers by its type. A successful answer stores the session and ends in
 * OnLoginListener.onLoginSuccessful; a refused one shows the server's message.
 */
package com.solvefen.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.solvefen.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.solvefen.sdk.models.MyApiClient;
import com.solvefen.sdk.utils.MySDKConstant;
import com.solvefen.sdk.utils.MySDKUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one login dialog for one activity. The Gamo, Google and Facebook paths all end in the
 * shared loginDelegate, and every error or refusal goes through loginFailed. Both social sign-ins
 * report back through the activity's onActivityResult, so the activity must pass those results to
 * checkCallbackLoginResult.
 */
public class DialogMain {

    /**
     * Marks the Google sign-in result in checkCallbackLoginResult; any other request code is
     * handed to the Facebook callback manager.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;
    private final Activity mActivity;
    private final DialogLoginID.OnLoginListener mListener;
    private final CallbackManager mFacebookCallbackManager = CallbackManager.Factory.create();
    /**
     * Set only by showDialog and null until then, which is why the success path checks it before
     * dismissing.
     */
    private Dialog mDialog;

    public DialogMain(Activity activity, DialogLoginID.OnLoginListener listener) {
        mActivity = activity;
        mListener = listener;
        // A Facebook login registers the Facebook user id as username and the Facebook access
        // token as password, with an empty email and type "facebook". Cancel and error both end in
        // the social-login failure message.
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();
                register(token.getUserId(), token.getToken(), "", "facebook");
            }

            @Override
            public void onCancel() {
                loginFailed(mActivity.getString(R.string.txt_error_login_social));
            }

            @Override
            public void onError(FacebookException error) {
                loginFailed(mActivity.getString(R.string.txt_error_login_social));
            }
        });
    }

    public void showDialog() {
        // A new Dialog is built on every call, so mDialog refers to the one shown last.
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_main);
        // Not cancelable, so back and outside taps do nothing; in this class only a successful
        // login dismisses it.
        mDialog.setCancelable(false);
        final EditText edtUsername = mDialog.findViewById(R.id.edt_username);
        final EditText edtPassword = mDialog.findViewById(R.id.edt_password);
        mDialog.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed but the password is sent as typed, so "  alice " becomes
                // "alice" while spaces in a password are kept.
                loginGamo(edtUsername.getText().toString().trim(), edtPassword.getText().toString());
            }
        });
        mDialog.findViewById(R.id.btn_login_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests an ID token for the configured gg_client_id plus the email, since
                // register sends both. The result returns through onActivityResult with
                // RC_GOOGLE_SIGN_IN.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(MySDKConstant.gg_client_id)
                        .requestEmail()
                        .build();
                mActivity.startActivityForResult(GoogleSignIn.getClient(mActivity, gso).getSignInIntent(), RC_GOOGLE_SIGN_IN);
            }
        });
        mDialog.findViewById(R.id.btn_login_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer arrives through onActivityResult, then mFacebookCallbackManager, then
                // the callback registered in the constructor.
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
            }
        });
        mDialog.show();
    }

    /**
     * Takes the Google sign-in result, or hands the result to Facebook's login.
     */
    public void checkCallbackLoginResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            try {
                // getResult throws ApiException when sign-in failed or was cancelled. On success
                // the Google account id is sent as the username and the ID token as the password.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                register(account.getId(), account.getIdToken(), account.getEmail(), "google");
            } catch (ApiException e) {
                loginFailed(mActivity.getString(R.string.txt_error_login_social));
            }
        } else {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loginGamo(String username, String password) {
        // An empty username (after trimming) or an empty password only shows a toast. Nothing is
        // sent and the listener isn't called.
        if (username.length() == 0 || password.length() == 0) {
            Toast.makeText(mActivity, R.string.txt_error_login_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        String body = MySDKUtils.getLoginParameter(username, password, MySDKConstant.client_id, mActivity);
        new MyApiClient().callLogin(body, MySDKConstant.client_id, MySDKConstant.client_secret, loginDelegate);
    }

    /**
     * Social accounts use the register endpoint, but its answer goes to the same loginDelegate, so
     * registering also logs the account in.
     */
    private void register(String username, String password, String email, String type) {
        String body = MySDKUtils.getRegisterParameter(username, password, email, MySDKConstant.client_id, type, mActivity);
        new MyApiClient().callRegister(body, MySDKConstant.client_id, MySDKConstant.client_secret, loginDelegate);
    }

    /**
     * Shared by login and register. A Code other than 1 is a refusal: {"Code":0,"Message":"Wrong
     * username or password."} shows that text and calls onLoginFailed. Otherwise the Data object
     * must hold UserId, UserName and AccessToken.
     */
    private final AsyncTaskEntryDelegate loginDelegate = new AsyncTaskEntryDelegate() {
        @Override
        public void onStart(int statusCode) {
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                JSONObject objResult = new JSONObject(content);
                if (objResult.getInt("Code") != 1) {
                    loginFailed(objResult.getString("Message"));
                    return;
                }
                // A missing Data object or field throws JSONException, which is handled like a
                // body that isn't JSON.
                JSONObject data = objResult.getJSONObject("Data");
                String userId = data.getString("UserId");
                String userName = data.getString("UserName");
                String accessToken = data.getString("AccessToken");
                // The session is saved and the static name and id are set before the listener
                // runs, so code reached from onLoginSuccessful already sees them.
                MySDKUtils.saveAccessToken(mActivity, accessToken);
                MySDKUtils.saveUserName(mActivity, userName);
                MySDKConstant.username = userName;
                MySDKConstant.response_userid = userId;
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mListener.onLoginSuccessful(userId, userName, accessToken);
            } catch (JSONException e) {
                loginFailed(mActivity.getString(R.string.txt_error_content_20));
            }
        }

        @Override
        public void onFailure(int statusCode, String content) {
            // Reached for any status other than 200, including I/O failures that MyApiClient
            // reports with -1.
            loginFailed(mActivity.getString(R.string.txt_error_content_20));
        }
    };

    /**
     * The dialog stays open on every failure, so the user can try again.
     */
    private void loginFailed(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        mListener.onLoginFailed();
    }
}
