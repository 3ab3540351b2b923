// Stand-in for App Inventor's runtime, which no registry serves: written from this project's calls alone.
package com.google.appinventor.components.runtime;

import android.view.View;

/** A visible component, such as an arrangement, showing one Android view. */
public abstract class AndroidViewComponent {
    public abstract View getView();
}
