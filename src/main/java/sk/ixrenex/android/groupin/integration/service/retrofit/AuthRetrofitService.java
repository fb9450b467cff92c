/*
 * Declares the asynchronous REST calls behind login and registration for a Retrofit client. Each
 * method posts its input object as the request body and passes the parsed answer, or the failure,
 * to the callback instead of returning it.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

import sk.ixrenex.android.groupin.integration.model.LoginInput;
import sk.ixrenex.android.groupin.integration.model.LoginOutput;
import sk.ixrenex.android.groupin.integration.model.PasswordLoginInput;
import sk.ixrenex.android.groupin.integration.model.RegisterInput;
import sk.ixrenex.android.groupin.integration.model.RequestPasswordChangeInput;

/**
 * REST calls of logins and registration. The two calls typed Void expect an empty answer body.
 */
public interface AuthRetrofitService {

    /**
     * Both login calls answer with the same LoginOutput type, so one callback type can handle a
     * social login and a password login.
     */
    @POST("/auth/social-login")
    void login(@Body LoginInput loginInput, Callback<LoginOutput> callback);

    @POST("/auth/login")
    void passwordLogin(@Body PasswordLoginInput passwordLoginInput, Callback<LoginOutput> callback);

    @POST("/auth/register")
    void register(@Body RegisterInput registerInput, Callback<Void> callback);

    @POST("/auth/password-change-requests")
    void requestPasswordChange(@Body RequestPasswordChangeInput requestPasswordChangeInput, Callback<Void> callback);
}
