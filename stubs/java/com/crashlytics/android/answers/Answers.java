// Stand-in for Crashlytics Answers, which no registry serves: logs the events it is given.
package com.crashlytics.android.answers;

import roboguice.util.Ln;

/**
 * Analytics entry point; each event is written to the log.
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Ln.i("Answers: %s", event);
    }

    public void logCustom(CustomEvent event) {
        Ln.i("Answers: %s", event);
    }

    public void logLogin(LoginEvent event) {
        Ln.i("Answers: %s", event);
    }
}
