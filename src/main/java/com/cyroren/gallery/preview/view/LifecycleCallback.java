/*
 * Both callbacks take no arguments and return nothing.
 */
package com.cyroren.gallery.preview.view;

/**
 * A photo strip item told when a drag or swipe picks it up and lets it go.
 */
public interface LifecycleCallback {
    void onHidden();

    void onShown();
}
