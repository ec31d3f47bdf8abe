/*
 * Carries an avatar URL string in a public field set by the constructor.
 */
package com.cyroren.gallery.event;

public class event_fragment_share_load_avatar {
    public String avatarUrl = "";
    
    public event_fragment_share_load_avatar(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
