/*
 * Extends RelativeLayout so that one listener hears of every setVisibility call; the two-argument
 * constructor is the one layout inflation uses.
 */
package com.alvivel.livemotion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener each time its visibility is set.
 */
public class RelativeVisListener extends RelativeLayout {

    private VisibilityChangeListener listener;

    public RelativeVisListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityChangeListener(VisibilityChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Runs after the change, so the view already reports the new value, and it runs even when
        // the value did not change.
        if (listener != null)
            listener.onVisibilityChanged(visibility);
    }

    public interface VisibilityChangeListener {
        void onVisibilityChanged(int visibility);
    }
}
