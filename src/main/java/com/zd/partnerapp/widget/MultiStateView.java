/*
 * Frame layout that shows the view for its current state and hides the others with GONE. The
 * constructor inflates and adds the loading, empty and error layouts; onFinishInflate then takes
 * the remaining XML child as content. Each state change goes through showState.
 */
package com.zd.partnerapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zd.partnerapp.R;

/**
 * Shows one of four views: its child (content), or the loading, empty and error layouts named by
 * the msv_loadingView, msv_emptyView and msv_errorView attributes. msv_viewState picks the first.
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState { CONTENT, LOADING, EMPTY, ERROR }

    /**
     * Not final: known only once onFinishInflate has seen the XML children, and stays null when
     * the view is built in code.
     */
    private View contentView;
    private final View loadingView;
    private final View emptyView;
    private final View errorView;
    private ViewState viewState;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A missing attribute yields id 0 and so a null view; a given layout is added before any
        // XML child.
        loadingView = inflateState(inflater, a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0));
        emptyView = inflateState(inflater, a.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0));
        errorView = inflateState(inflater, a.getResourceId(R.styleable.MultiStateView_msv_errorView, 0));
        // The integer indexes ViewState in declaration order: 0 content, 1 loading, 2 empty, 3
        // error.
        viewState = ViewState.values()[a.getInt(R.styleable.MultiStateView_msv_viewState, 0)];
        a.recycle();
        // Content is still null here, so only the state views get their visibility now.
        showState();
    }

    private View inflateState(LayoutInflater inflater, int layout) {
        if (layout == 0) return null;
        View view = inflater.inflate(layout, this, false);
        addView(view);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Anything that isn't a state view counts as content; with several such children the
            // last one wins.
            if (child != loadingView && child != emptyView && child != errorView) {
                contentView = child;
            }
        }
        showState();
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
        showState();
    }

    /**
     * The view shown for the state, or null when the layout gives none.
     */
    public View getView(ViewState state) {
        switch (state) {
            case LOADING:
                return loadingView;
            case EMPTY:
                return emptyView;
            case ERROR:
                return errorView;
            default:
                return contentView;
        }
    }

    private void showState() {
        for (ViewState state : ViewState.values()) {
            View view = getView(state);
            if (view != null) {
                // States without a view are skipped, so choosing one whose view is null hides the
                // others and shows nothing.
                view.setVisibility(state == viewState ? VISIBLE : GONE);
            }
        }
    }
}
