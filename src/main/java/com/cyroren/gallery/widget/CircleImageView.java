/*
 * Rounds every loaded picture to a circle by setting circle rounding on the drawee hierarchy. Both
 * constructors do this, so views made in code and views made from layouts behave alike.
 * setImageUrl parses a URL string and hands it to Fresco.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Image view drawn as a circle, loading its picture from a URL through Fresco.
 */
public class CircleImageView extends SimpleDraweeView {

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    public void setImageUrl(String url) {
        setImageURI(Uri.parse(url));
    }
}
