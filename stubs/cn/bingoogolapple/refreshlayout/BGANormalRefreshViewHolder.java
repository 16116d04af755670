// Stand-in for BGA refresh layout's BGANormalRefreshViewHolder.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;

/**
 * Unlike the library's holder, this draws no refresh header.
 */
public class BGANormalRefreshViewHolder extends BGARefreshViewHolder {
    public BGANormalRefreshViewHolder(Context context, boolean loadingMoreEnabled) {
        super(context, loadingMoreEnabled);
    }
}
