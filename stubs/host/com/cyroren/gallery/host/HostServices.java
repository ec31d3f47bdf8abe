// Host stand-in for Android's service binding under Robolectric: bindService reaches the app's own services.
package com.cyroren.gallery.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric answers bindService with a null binder. A phone creates the service named in the manifest and hands its
 * onBind result to the connection; {@link #install(Application)} does that for every service the manifest declares.
 */
public final class HostServices {

    private HostServices() {
    }

    @SuppressWarnings("unchecked")
    public static void install(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        if (info.services == null) {
            return;
        }
        for (ServiceInfo service : info.services) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.name);
            ComponentName name = new ComponentName(app, type);
            Intent intent = new Intent(app, type);
            // Every service the manifest declares is created here, at install, and its onBind runs
            // once now; on a phone a service is created only when something binds to it.
            Service created = Robolectric.buildService(type, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, created.onBind(intent));
        }
    }
}
