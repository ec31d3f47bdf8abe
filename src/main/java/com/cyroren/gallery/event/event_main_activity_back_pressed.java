/*
 * Carries no data; its class is the event's only content.
 */
package com.cyroren.gallery.event;

public class event_main_activity_back_pressed {
}
