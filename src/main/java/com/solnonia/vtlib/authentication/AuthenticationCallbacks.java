package com.solnonia.vtlib.authentication;

/**
 * Callbacks used by {@link AuthenticatorFragment}.
 */
public interface AuthenticationCallbacks {
    /**
     * Implemented by the object injected into AuthenticatorFragment as authenticatorPresenter.
     */
    void onLoginCancelled();

    void onCredentialsEntered(String username, String password);

    void onRegistrationSubmitted(
            String firstName,
            String lastName,
            String email,
            String phone,
            boolean agreeTerms
    );
}
