package com.solvefen.sdk;

/**
 * Listeners of the login dialog and of the logout, as the game's adapter implements them.
 */
public class DialogLoginID {

    public interface OnLoginListener {
        void onLoginSuccessful(String gamoId, String username, String accessToken);

        void onLoginFailed();

        void onBindIDSuccessful(String message);
    }

    public interface OnLogoutListener {
        void onLogoutSuccessful();

        void onLogoutFailed();
    }
}
