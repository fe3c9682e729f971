/*
 * The constructor creates header and footer labels, hidden at first, and adds the header as the
 * first child. onFinishInflate then finds the list among the inflated children, gives it the
 * remaining height, and appends the footer, so the order is header, list, footer.
 * onInterceptTouchEvent uses the drag direction and the list's scroll edge to decide whether a
 * pull starts. onTouchEvent then updates the label and, on a release past pullDistance, sets
 * refreshing and calls the matching listener. The caller must end each refresh with
 * onHeaderRefreshComplete or onFooterRefreshComplete, because no pull starts while refreshing is
 * true.
 */
package com.obvovo.volunteer.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout around a list. Pulling down while the list is at its top refreshes it, pulling up
 * while it is at its bottom loads the next page, as long as there is one.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * pullState values: no pull, a pull down toward the header, and a pull up toward the footer.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private TextView headerView;
    private TextView footerView;
    private AbsListView listView;
    private OnHeaderRefreshListener onHeaderRefreshListener;
    private OnFooterRefreshListener onFooterRefreshListener;
    /**
     * Minimum movement in pixels, taken from the system configuration, before a drag can become a
     * pull.
     */
    private int touchSlop;
    /**
     * How far in pixels the finger must travel from touch-down for a release to trigger a refresh.
     */
    private int pullDistance;
    private float downY;
    private int pullState = PULL_NONE;
    /**
     * True from a triggering release until a completion call, and it blocks new pulls.
     */
    private boolean refreshing;
    /**
     * Starts false, so pulling up does nothing until a completion call passes true.
     */
    private boolean hasMore;
    /**
     * While null, the idle header is hidden; otherwise it shows this text.
     */
    private CharSequence lastUpdated;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp converted to pixels, so a density of 2.0 gives 120 px.
        pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = createLabel(context);
        footerView = createLabel(context);
        // Inflated children are added after this label, and onFinishInflate adds the footer at the
        // end.
        addView(headerView);
    }

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.GRAY);
        label.setVisibility(View.GONE);
        return label;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If there are several AbsListView children, the last one wins. If there are none,
        // listView stays null and no pull can start.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                listView = (AbsListView) getChildAt(i);
                // The list takes the room the labels leave.
                LayoutParams params = (LayoutParams) listView.getLayoutParams();
                params.height = 0;
                params.weight = 1;
            }
        }
        addView(footerView);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        onHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        onFooterRefreshListener = listener;
    }

    /**
     * An empty list counts as being at the top. Otherwise item 0 must be visible and its top must
     * not be above the list's top padding, that is, not scrolled at all.
     */
    private boolean isListAtTop() {
        return listView.getChildCount() == 0 || (listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    /**
     * An empty list never counts as being at the bottom, so it can only be pulled down. Otherwise
     * the adapter's last item must be visible with its bottom inside the padded area.
     */
    private boolean isListAtBottom() {
        int childCount = listView.getChildCount();
        return childCount > 0 && listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(childCount - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // downY is recorded on every touch-down and serves as the origin for both the slop check
        // and the pull distance.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && listView != null) {
            // A positive deltaY means the finger moved down. With a slop of 16, deltaY 20 at the
            // top starts a pull down, and deltaY -20 at the bottom starts a pull up when hasMore
            // is true.
            float deltaY = event.getY() - downY;
            if (deltaY > touchSlop && onHeaderRefreshListener != null && isListAtTop()) {
                pullState = PULL_DOWN;
            } else if (-deltaY > touchSlop && hasMore && onFooterRefreshListener != null && isListAtBottom()) {
                pullState = PULL_UP;
            }
        }
        // Once a pull is set, returning true takes the rest of the gesture from the list. The list
        // receives ACTION_CANCEL and later events come to onTouchEvent.
        return pullState != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pullState == PULL_NONE) {
            return super.onTouchEvent(event);
        }
        // The distance is measured from touch-down, not from where the pull began. At 120 px
        // needed, a finger 130 px from downY is ready.
        boolean ready = Math.abs(event.getY() - downY) >= pullDistance;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (pullState == PULL_DOWN) {
                    showLabel(headerView, ready ? "松开刷新" : "下拉刷新");
                } else {
                    showLabel(footerView, ready ? "松开加载" : "上拉加载更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The direction is saved before the reset so the right label and listener are
                // still chosen.
                int state = pullState;
                pullState = PULL_NONE;
                // A cancel, or a release short of the distance, restores the idle header and hides
                // the footer without calling any listener.
                if (event.getAction() == MotionEvent.ACTION_UP && ready) {
                    refreshing = true;
                    if (state == PULL_DOWN) {
                        showLabel(headerView, "正在刷新...");
                        // This listener was non-null when the pull started, because a pull down
                        // requires one.
                        onHeaderRefreshListener.onHeaderRefresh(this);
                    } else {
                        showLabel(footerView, "正在加载...");
                        onFooterRefreshListener.onFooterRefresh(this);
                    }
                } else {
                    showLastUpdated();
                    footerView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    private void showLabel(TextView label, CharSequence text) {
        label.setText(text);
        label.setVisibility(View.VISIBLE);
    }

    private void showLastUpdated() {
        if (lastUpdated == null) {
            headerView.setVisibility(View.GONE);
        } else {
            showLabel(headerView, lastUpdated);
        }
    }

    /**
     * Ends a refresh of the first page; the header then shows when the list was last updated.
     */
    public void onHeaderRefreshComplete(CharSequence lastUpdated, boolean hasMore) {
        // hasMore decides whether pulling up is allowed afterwards. The header keeps showing
        // lastUpdated while idle.
        this.lastUpdated = lastUpdated;
        this.hasMore = hasMore;
        refreshing = false;
        showLastUpdated();
    }

    /**
     * Ends the loading of a next page.
     */
    public void onFooterRefreshComplete(boolean hasMore) {
        // Only the footer is hidden here, so the header keeps its last-updated text.
        this.hasMore = hasMore;
        refreshing = false;
        footerView.setVisibility(View.GONE);
    }

    /**
     * Implementations must later call onHeaderRefreshComplete, or refreshing stays true and pulls
     * stay blocked.
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    /**
     * Implementations must later call onFooterRefreshComplete to allow new pulls.
     */
    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
