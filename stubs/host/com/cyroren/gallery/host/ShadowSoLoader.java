// Robolectric shadow of SoLoader (Fresco's native-library loader): init does nothing, since the host has no native library folders.
package com.cyroren.gallery.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

    /**
     * The context and flags are ignored, while the real SoLoader.init sets up where native
     * libraries are later looked up.
     */
    @Implementation
    protected static void init(Context context, int flags) {
    }
}
