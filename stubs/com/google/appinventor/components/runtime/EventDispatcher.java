// Stand-in for App Inventor's runtime, which no registry serves: written from this project's calls alone.
package com.google.appinventor.components.runtime;

/** Raises a component's events. */
public final class EventDispatcher {
    private EventDispatcher() {
    }

    /** Hands the event with its arguments to the screen that the component was made on. */
    public static boolean dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object... args) {
        return component.form.dispatchEvent(component, eventName, args);
    }
}
