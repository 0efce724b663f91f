package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the PullToRefresh library's base view (com.handmark.pulltorefresh): a vertical
 * layout around a refreshable view, with an indicator above and below it. A pull down while the
 * view is at its start calls onPullDownToRefresh, a pull up at its end onPullUpToRefresh, as the
 * Mode allows.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * The library's Mode also has MANUAL_REFRESH_ONLY, which this stub lacks.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int indicatorHeight;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private boolean dragging;
    private boolean fromStart;
    private float initialY;
    private int pullDistance;
    protected final FrameLayout refreshableViewWrapper;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        indicatorHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = createIndicator(context);
        footer = createIndicator(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private static TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setVisibility(View.GONE);
        return indicator;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the indicator of the current mode and calls its listener method, as a pull would. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored here, whereas in the library it decides whether the view scrolls to
        // show the refreshing indicator.
        if (!refreshing) {
            startRefreshing(currentMode);
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        showIndicator(header, 0, null);
        showIndicator(footer, 0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event.getY());
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event.getY());
                if (dragging) {
                    float delta = event.getY() - initialY;
                    pullDistance = (int) (Math.max(0f, fromStart ? delta : -delta) / FRICTION);
                    // The labels are fixed text here, whereas the library takes them from its
                    // string resources, and it moves the whole layout instead of resizing an
                    // indicator.
                    showIndicator(fromStart ? header : footer, pullDistance, pullDistance >= indicatorHeight
                            ? "松开刷新" : (fromStart ? "下拉刷新" : "上拉加载更多"));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (pullDistance >= indicatorHeight) {
                        startRefreshing(fromStart ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
                    } else {
                        showIndicator(fromStart ? header : footer, 0, null);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void checkDragStart(float y) {
        if (dragging) {
            return;
        }
        float delta = y - initialY;
        // Only vertical motion is tested here, whereas the library by default also requires the
        // vertical move to exceed the horizontal one before it takes over the gesture.
        if (delta > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
            fromStart = true;
        } else if (delta < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
            fromStart = false;
        } else {
            return;
        }
        dragging = true;
        initialY = y;
        pullDistance = 0;
    }

    private void startRefreshing(final Mode side) {
        refreshing = true;
        currentMode = side;
        if (side == Mode.PULL_FROM_START) {
            showIndicator(header, indicatorHeight, "正在刷新…");
        } else if (side == Mode.PULL_FROM_END) {
            showIndicator(footer, indicatorHeight, "正在加载…");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || !refreshing) {
                    return;
                }
                if (side == Mode.PULL_FROM_START) {
                    listener.onPullDownToRefresh(PullToRefreshBase.this);
                } else if (side == Mode.PULL_FROM_END) {
                    listener.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    private void showIndicator(TextView indicator, int height, CharSequence text) {
        indicator.setText(text);
        indicator.getLayoutParams().height = height;
        indicator.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        indicator.requestLayout();
    }
}
