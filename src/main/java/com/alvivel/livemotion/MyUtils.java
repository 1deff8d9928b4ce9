/*
 * Converts sizes given for a 1080-pixel-wide layout into layout params for this screen's width,
 * for both linear and relative layouts.
 */
package com.alvivel.livemotion;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MyUtils {

    /**
     * Sizes are pixels of a 1080-pixel-wide design, scaled to the width of this screen, e.g. 540
     * gives half of the screen.
     */
    private static int escala(Context context, int px) {
        // The result is rounded, so on a 1440-pixel screen 100 becomes 144000 / 1080 = 133.3,
        // giving 133; heights are scaled by the width too.
        return Math.round(px * context.getResources().getDisplayMetrics().widthPixels / 1080f);
    }

    public static LinearLayout.LayoutParams getParamsL(Context context, int w, int h) {
        return new LinearLayout.LayoutParams(escala(context, w), escala(context, h));
    }

    public static RelativeLayout.LayoutParams getParamsR(Context context, int w, int h) {
        return new RelativeLayout.LayoutParams(escala(context, w), escala(context, h));
    }
}
