/*
 * Carries a message count as a String, whose default "0" the constructor argument replaces.
 */
package com.cyroren.gallery.event;

public class event_activity_setting_new_feedback_msg_number {
    public String message = "0";
    
    public event_activity_setting_new_feedback_msg_number(String value) {
        message = value;
    }
}
