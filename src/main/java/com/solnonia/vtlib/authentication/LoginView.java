/*
 * View contract for the login screen: showing errors, progress, loading state, status and
 * messages, plus the auth-result callback it inherits.
 */
package com.solnonia.vtlib.authentication;

public interface LoginView extends AuthenticatorPresenter.AuthResultListener {
    void showError(String message);

    void showProgress(String title, boolean cancelable);

    void setLoading(boolean loading);

    void showStatus(boolean loading, String title, int icon);

    void showMessage(String message);
}
