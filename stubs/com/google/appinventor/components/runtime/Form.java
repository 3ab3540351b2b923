// Stand-in for App Inventor's runtime, which no registry serves: written from this project's calls alone.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** The screen: an Activity that is its own container and receives the events of its components. */
public class Form extends Activity implements ComponentContainer {

    @Override
    public Activity $context() {
        return this;
    }

    @Override
    public Form $form() {
        return this;
    }

    /**
     * Receives an event of a component made on this screen; a screen with blocks for it overrides
     * this. Returns whether the event was handled.
     */
    public boolean dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object... args) {
        return false;
    }
}
