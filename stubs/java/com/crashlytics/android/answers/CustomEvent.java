// Stand-in for Crashlytics Answers, which no registry serves: a named custom event.
package com.crashlytics.android.answers;

/**
 * An event with the caller's own name.
 */
public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return "CustomEvent(" + eventName + ")" + attributes;
    }
}
