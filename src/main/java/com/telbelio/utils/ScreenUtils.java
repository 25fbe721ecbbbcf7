/*
 * Example of the conversion: 10 dp at density 2.75 gives 27.5 + 0.5, which is truncated to 28 px.
 */
package com.telbelio.utils;

import android.content.Context;

public class ScreenUtils {

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
