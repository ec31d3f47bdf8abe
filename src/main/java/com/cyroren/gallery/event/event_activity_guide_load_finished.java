/*
 * A posted event with one flag, taken from the constructor's last argument, that its subscriber
 * reads to decide when to move on.
 */
package com.cyroren.gallery.event;

public class event_activity_guide_load_finished {
    /**
     * When set, the guide screen finishes its show before it opens the main screen.
     */
    public boolean waitForGuide = false;

    public event_activity_guide_load_finished(boolean picsLoaded, boolean albumsLoaded, boolean waitForGuide) {
        this.waitForGuide = waitForGuide;
    }
}
