/*
 * Has no fields or methods, so only its class identifies the event.
 */
package com.cyroren.gallery.event;

public class event_fragment_share_login {
}
