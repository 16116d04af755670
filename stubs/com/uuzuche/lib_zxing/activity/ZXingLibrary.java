// Stand-in for lib_zxing's ZXingLibrary.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

/** The stand-in viewfinder draws nothing, so no display options are kept. */
public class ZXingLibrary {
    public static void initDisplayOpinion(Context context) {
    }
}
