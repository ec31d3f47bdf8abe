/*
 * An empty class, so an instance carries no data beyond its type.
 */
package com.cyroren.gallery.event;

public class event_activity_guide_logo_finished {
}
