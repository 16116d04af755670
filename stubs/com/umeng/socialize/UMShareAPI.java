// Stand-in for the Umeng share SDK's UMShareAPI.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** ShareAction reports each result as it hands the share off: nothing is awaited or held here. */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
