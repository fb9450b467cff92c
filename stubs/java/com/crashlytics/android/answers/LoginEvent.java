// Stand-in for Crashlytics Answers, which no registry serves: a login event.
package com.crashlytics.android.answers;

/**
 * Records a login attempt: its method and whether it succeeded.
 */
public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putMethod(String method) {
        return put("method", method);
    }

    public LoginEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
