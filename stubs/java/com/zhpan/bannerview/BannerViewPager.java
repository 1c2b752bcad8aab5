// Stand-in for BannerViewPager (com.zhpan.bannerview, not served): a looping ViewPager of holder-bound pages with
// auto-play, page clicks, page-change callbacks and a dot indicator; only the members the app's pages call.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.zhpan.bannerview.holder.BannerHolder;
import com.zhpan.bannerview.holder.BannerHolderCreator;
import com.zhpan.bannerview.indicator.IndicatorView;
import java.util.ArrayList;
import java.util.List;

public class BannerViewPager<T, VH extends BannerHolder<T>> extends RelativeLayout implements ViewPager.OnPageChangeListener {

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    /** With two items or more the pager holds this many rounds of them, starting in the middle, so it loops. */
    private static final int LOOP_ROUNDS = 1000;

    private final TouchViewPager viewPager;
    private final List<T> data = new ArrayList<>();
    private BannerHolderCreator<VH> holderCreator;
    private OnPageClickListener pageClickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private IndicatorView indicatorView;
    private int normalColor = 0xFFBDBDBD;
    private int checkedColor = 0xFF757575;
    /** Auto-play interval in ms; 0 until set, and a pager without one only pages by hand. */
    private int interval;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            postDelayed(this, interval);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new TouchViewPager(context);
        viewPager.setClipToPadding(false);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (!data.isEmpty() && pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position % data.size(), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (!data.isEmpty()) BannerViewPager.this.onPageSelected(position % data.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                BannerViewPager.this.onPageScrollStateChanged(state);
            }
        });
    }

    public BannerViewPager<T, VH> setPageMargin(int margin) {
        viewPager.setPageMargin(margin);
        return this;
    }

    /** Width of the neighbouring pages shown at each side. */
    public BannerViewPager<T, VH> setRevealWidth(int width) {
        viewPager.setPadding(width, 0, width, 0);
        return this;
    }

    public BannerViewPager<T, VH> setOffScreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
        return this;
    }

    public BannerViewPager<T, VH> setRoundCorner(final int radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
        return this;
    }

    public BannerViewPager<T, VH> disableTouchScroll(boolean disable) {
        viewPager.touchDisabled = disable;
        return this;
    }

    public BannerViewPager<T, VH> setHolderCreator(BannerHolderCreator<VH> creator) {
        holderCreator = creator;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        if (indicatorView != null) indicatorView.setSliderColor(normalColor, checkedColor);
        return this;
    }

    /** An indicator placed elsewhere in the page; without one the pager shows its own at its bottom. */
    public BannerViewPager<T, VH> setIndicatorView(IndicatorView indicator) {
        indicatorView = indicator;
        if (indicator != null) indicator.setSliderColor(normalColor, checkedColor);
        return this;
    }

    public BannerViewPager<T, VH> setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
        return this;
    }

    public BannerViewPager<T, VH> setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
        return this;
    }

    /** Turns auto-play on with this interval in ms. */
    public BannerViewPager<T, VH> setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    /** Shows the items from the first one and starts auto-play when an interval is set. */
    public void create(List<T> items) {
        data.clear();
        if (items != null) data.addAll(items);
        if (indicatorView == null) {
            indicatorView = new IndicatorView(getContext());
            indicatorView.setSliderColor(normalColor, checkedColor);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
            addView(indicatorView, params);
        }
        indicatorView.setPageSize(data.size());
        viewPager.setAdapter(new BannerAdapter());
        viewPager.setCurrentItem(data.size() > 1 ? data.size() * (LOOP_ROUNDS / 2) : 0, false);
        indicatorView.setCurrentPosition(0);
        startLoop();
    }

    public void startLoop() {
        stopLoop();
        if (interval > 0 && data.size() > 1) postDelayed(nextPage, interval);
    }

    public void stopLoop() {
        removeCallbacks(nextPage);
    }

    /** The current item's index in the list. */
    public int getCurrentItem() {
        return data.isEmpty() ? 0 : viewPager.getCurrentItem() % data.size();
    }

    /** Scrolls to the item at this index in the list. */
    public void setCurrentItem(int item) {
        int current = viewPager.getCurrentItem();
        viewPager.setCurrentItem(current - getCurrentItem() + item, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /** Called with the item's index in the list; moves the indicator and tells the page-change listener. */
    @Override
    public void onPageSelected(int position) {
        if (indicatorView != null) indicatorView.setCurrentPosition(position);
        if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size() > 1 ? data.size() * LOOP_ROUNDS : data.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final int index = position % data.size();
            VH holder = holderCreator.createHolder();
            View page = LayoutInflater.from(container.getContext()).inflate(holder.getItemLayoutId(), container, false);
            holder.bind(page, data.get(index), index, data.size());
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) pageClickListener.onPageClick(index);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    private static class TouchViewPager extends ViewPager {
        boolean touchDisabled;

        TouchViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return !touchDisabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return !touchDisabled && super.onTouchEvent(ev);
        }
    }
}
