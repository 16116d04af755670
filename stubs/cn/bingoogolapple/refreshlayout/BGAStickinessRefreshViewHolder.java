// Stand-in for BGA refresh layout's BGAStickinessRefreshViewHolder.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;

/**
 * Unlike the library's holder, this draws no sticky refresh header.
 */
public class BGAStickinessRefreshViewHolder extends BGARefreshViewHolder {
    public BGAStickinessRefreshViewHolder(Context context, boolean loadingMoreEnabled) {
        super(context, loadingMoreEnabled);
    }
}
