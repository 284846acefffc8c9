package com.talmeto.common;

import android.content.res.Resources;

public class DisplayUtils {

    public static int dpToPx(double dp) {
        return (int) Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
