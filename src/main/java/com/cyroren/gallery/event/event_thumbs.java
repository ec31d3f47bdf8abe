/*
 * Pairs a Umeng ShareAction with a File, storing both as given in public fields.
 */
package com.cyroren.gallery.event;

import com.umeng.socialize.ShareAction;

import java.io.File;

public class event_thumbs {
    public ShareAction shareAction;
    public File file;

    public event_thumbs(ShareAction shareAction, File file) {
        this.shareAction = shareAction;
        this.file = file;
    }
}
