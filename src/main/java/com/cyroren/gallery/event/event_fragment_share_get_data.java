/*
 * Carries a ShareList in a public field, null by default and then set by the constructor.
 */
package com.cyroren.gallery.event;

import com.cyroren.gallery.model.ShareList;

public class event_fragment_share_get_data {
    public ShareList shareList = null;
    
    public event_fragment_share_get_data(ShareList shareList) {
        this.shareList = shareList;
    }
}
