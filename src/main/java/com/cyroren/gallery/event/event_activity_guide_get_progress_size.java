/*
 * Carries a progress value; the constructor argument replaces the field's default 0.
 */
package com.cyroren.gallery.event;

public class event_activity_guide_get_progress_size {
    public int progress = 0;
    
    public event_activity_guide_get_progress_size(int value) {
        progress = value;
        
    }
}
