// Stand-in for SpinKit (com.github.ybq.android.spinkit): a ProgressBar that spins a Sprite (a Circle unless told otherwise).
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        // Only ProgressBar reads attrs here, while the library's SpinKitView also takes its style
        // and colour from them.
        super(context, attrs);
        setIndeterminate(true);
        setIndeterminateDrawable(new Circle());
    }

    public void setIndeterminateDrawable(Sprite sprite) {
        super.setIndeterminateDrawable(sprite);
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            sprite.start();
        }
    }
}
