// Stand-in for an unidentified system-bar tint helper (com.systembar.tint): remembers whether the tint is on.
package com.systembar.tint;

import android.app.Activity;

public class BarTintHelper {

    public static class State {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    private final State state = new State();

    public BarTintHelper(Activity activity) {
    }

    public void setTintEnabled(boolean enabled) {
        state.enabled = enabled;
    }

    public State getState() {
        return state;
    }
}
