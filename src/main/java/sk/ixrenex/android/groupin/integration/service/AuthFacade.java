package sk.ixrenex.android.groupin.integration.service;

import sk.ixrenex.android.groupin.integration.model.LoginType;

/**
 * Login, registration and password reset. Results arrive as sticky events: LoginEvent,
 * RegisterEvent, RequestPasswordChangeEvent.
 */
public interface AuthFacade {

    /**
     * Login through a social provider: its access token (code), the member's id there and e-mail.
     */
    void login(LoginType type, String code, String providerId, String email);

    void passwordLogin(String username, String password);

    void register(String username, String password, String email);

    void requestPasswordChange(String email);
}
