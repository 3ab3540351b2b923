// Stand-in for App Inventor's runtime, which no registry serves: written from this project's calls alone.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** What a component is made on: the screen's Activity and the screen itself. */
public interface ComponentContainer {
    Activity $context();

    Form $form();
}
