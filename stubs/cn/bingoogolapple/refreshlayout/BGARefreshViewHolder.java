// Stand-in for BGA refresh layout's BGARefreshViewHolder: says whether loading more is enabled.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;

public abstract class BGARefreshViewHolder {
    final boolean loadingMoreEnabled;

    protected BGARefreshViewHolder(Context context, boolean loadingMoreEnabled) {
        this.loadingMoreEnabled = loadingMoreEnabled;
    }
}
