/*
 * Answers two display questions for a Context: whether the app gets the whole real display, read
 * as the navigation bar being hidden, and the navigation bar height in pixels taken from the
 * platform's dimen resource.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
    /** A shown navigation bar takes its room off the display size that apps get. */
    public static boolean isNavigationBarHidden(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        Point real = new Point();
        display.getSize(size);
        display.getRealSize(real);
        // Equal sizes mean nothing is taken off; for example, 1080x2232 against a real 1080x2340
        // gives false.
        return size.equals(real);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform defines no such dimen, so 0 is returned rather
        // than asking Resources for id 0, which throws.
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
