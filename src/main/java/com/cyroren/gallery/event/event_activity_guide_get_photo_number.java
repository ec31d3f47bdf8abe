/*
 * Carries a photo count in a public field; the constructor argument replaces the initial 0.
 */
package com.cyroren.gallery.event;

public class event_activity_guide_get_photo_number {
    public int number = 0;
    
    public event_activity_guide_get_photo_number(int value) {
        number = value;
    }
}
