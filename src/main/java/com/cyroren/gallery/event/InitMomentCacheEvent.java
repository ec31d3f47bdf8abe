/*
 * Carries the moment-cache initialization state, STATE_START or STATE_DONE, in a public field.
 */
package com.cyroren.gallery.event;

public class InitMomentCacheEvent {
    public static final int STATE_START = 1001;
    public static final int STATE_DONE = 1002;

    public int state;

    public InitMomentCacheEvent(int state) {
        this.state = state;
    }
}
