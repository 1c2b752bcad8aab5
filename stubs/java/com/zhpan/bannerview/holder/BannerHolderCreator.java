// Stand-in for the holder creator of BannerViewPager (com.zhpan.bannerview, not served): the members the app's pages call.
package com.zhpan.bannerview.holder;

public interface BannerHolderCreator<VH extends BannerHolder<?>> {
    VH createHolder();
}
