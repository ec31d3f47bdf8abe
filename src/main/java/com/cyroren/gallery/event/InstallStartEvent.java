package com.cyroren.gallery.event;

public class InstallStartEvent {

    public static final int STEP_INIT = 1001;
    public static final int STEP_SCAN = 1002;
    public static final int STEP_SAVE = 1003;
    public static final int STEP_DONE = 1004;

    /**
     * code stays 0 unless setCode sets it. getType() returns the step and getCode() the code.
     */
    private int step;
    private int code;

    public InstallStartEvent(int step) {
        this.step = step;
    }

    public int getType() {
        return step;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
