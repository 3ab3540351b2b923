// Stand-in for App Inventor's runtime, which no registry serves: written from this project's calls alone.
package com.google.appinventor.components.runtime.util;

import java.util.ArrayList;
import java.util.List;

/** A list as blocks receive it. */
public class YailList extends ArrayList<Object> {
    private YailList(List<?> items) {
        // Holds the items only; App Inventor's YailList keeps a list header ahead of them.
        super(items);
    }

    public static YailList makeList(List<?> items) {
        return new YailList(items);
    }
}
