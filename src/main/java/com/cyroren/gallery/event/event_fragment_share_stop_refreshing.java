/*
 * Stateless event class that declares only an explicit, empty no-argument constructor.
 */
package com.cyroren.gallery.event;

public class event_fragment_share_stop_refreshing {

    public event_fragment_share_stop_refreshing() {
    }
}
