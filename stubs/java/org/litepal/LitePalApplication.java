// Stand-in for LitePal 1.x (org.litepal): keeps the context the mapped database is opened on.
package org.litepal;

import android.content.Context;

/**
 * Unlike LitePal's class, this one does not extend Application, so it cannot be named in the
 * manifest and initialize must be called in code.
 */
public class LitePalApplication {

    private static Context sContext;

    /** Must be called before the first database use; a new context drops the open helper. */
    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        app = app != null ? app : context;
        if (app != sContext) {
            sContext = app;
            org.litepal.tablemanager.Connector.reset();
        }
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("LitePalApplication.initialize(Context) was not called");
        }
        return sContext;
    }
}
