// Stand-in for the Umeng share SDK's UMImage.
package com.umeng.socialize.media;

import android.content.Context;

/** Shares go out as text through the system chooser, so the image is not carried. */
public class UMImage {
    public UMImage(Context context, int resId) {
    }

    public void setThumb(UMImage thumb) {
    }
}
