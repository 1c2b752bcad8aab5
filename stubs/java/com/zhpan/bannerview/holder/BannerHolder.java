// Stand-in for the page holder of BannerViewPager (com.zhpan.bannerview, not served): the members the app's pages call.
package com.zhpan.bannerview.holder;

import android.view.View;

public interface BannerHolder<T> {
    /** Layout inflated for each page. */
    int getItemLayoutId();

    /** Binds one item to its inflated page; position is the item's index in the list, pageSize the list's size. */
    void bind(View itemView, T data, int position, int pageSize);
}
