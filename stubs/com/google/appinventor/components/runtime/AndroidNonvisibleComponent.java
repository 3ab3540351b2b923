// Stand-in for App Inventor's runtime, which no registry serves: written from this project's calls alone.
package com.google.appinventor.components.runtime;

/** A component without a view of its own, made on a screen. */
public abstract class AndroidNonvisibleComponent {
    protected final Form form;

    protected AndroidNonvisibleComponent(Form form) {
        this.form = form;
    }
}
