package com.zenralia.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.zenralia.R;
import com.zenralia.fra.FraFresh;
import com.zenralia.listener.Condition;
import com.zenralia.util.AppPreferences;

import java.util.Random;

/**
 * Stack of swipe cards from a CardAdapter, adapter item 0 on top. Dragging the top card right
 * likes it, left passes it; a drag released past a quarter of the width (or a fast fling) sends the
 * card off that side and tells the card's CardSwipeListener. The adapter then removes the card,
 * and the stack redraws with the next one on top. Taps go through to the card's own views.
 */
public class CardContainer extends FrameLayout {
    private static final int MAX_VISIBLE = 3;
    private static final long ANIM_DURATION = 300L;
    /** Direction handed to the LikeViewListener: 0 like, 1 pass. */
    private static final int DIRECTION_LIKE = 0, DIRECTION_PASS = 1;

    private CardAdapter adapter;
    private LikeViewListener likeViewListener;
    private FraFresh.LikeRectCallback likeRectCallback;
    private Condition nologinCallback;
    private int gravity;
    private boolean disordered;
    private final Random random = new Random();
    private final int touchSlop, minFlingVelocity;

    private View topCard;
    private float downX, downY;
    private long downTime;
    private boolean dragging, swiping, pointing;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshCards();
        }

        @Override
        public void onInvalidated() {
            refreshCards();
        }
    };

    public CardContainer(Context context) {
        this(context, null);
    }

    public CardContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardContainer, defStyle, 0);
        gravity = a.getInt(R.styleable.CardContainer_android_gravity, Gravity.CENTER);
        // orientation: ordered (0) stacks the cards straight, disordered (1) tilts the lower ones.
        disordered = a.getInt(R.styleable.CardContainer_orientation, 0) == 1;
        a.recycle();
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
    }

    public CardAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CardAdapter cardAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = cardAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refreshCards();
    }

    public void setLikeViewChangeListener(LikeViewListener listener) {
        likeViewListener = listener;
    }

    public void setLikeBtnRectFCallback(FraFresh.LikeRectCallback callback) {
        likeRectCallback = callback;
    }

    /**
     * Asked before a logged-out user's swipe is accepted; true blocks the swipe.
     */
    public void setNologinCallback(Condition condition) {
        nologinCallback = condition;
    }

    /**
     * Sends the top card off as if swiped: like flies it into the like button, otherwise into the
     * pass button (or off that side when the buttons are unknown).
     */
    public void swipeCard(boolean like) {
        if (topCard == null || swiping) {
            return;
        }
        float dx = (like ? 1 : -1) * getWidth() * 1.5f, dy = 0;
        float scale = 1f;
        if (likeRectCallback != null) {
            int[] rect = likeRectCallback.getLikeBtnRects()[like ? 0 : 1];
            int[] card = new int[2];
            topCard.getLocationOnScreen(card);
            // Aim the card's centre at the button's (slot 2 stays 0, so only x and the two y edges).
            dx = rect[0] - card[0] - topCard.getWidth() / 2f;
            dy = (rect[1] + rect[3]) / 2f - card[1] - topCard.getHeight() / 2f;
            scale = 0.1f;
        }
        pointAt(true, like);
        flyOff(like, dx, dy, scale);
    }

    private void refreshCards() {
        removeAllViews();
        topCard = null;
        dragging = false;
        if (adapter == null) {
            return;
        }
        int count = Math.min(adapter.getCount(), MAX_VISIBLE);
        // The lowest card is added first, so the top card is the last child and drawn above all.
        for (int i = count - 1; i >= 0; i--) {
            View card = adapter.getView(i, null, this);
            addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
            if (i > 0) {
                card.setScaleX(1f - 0.04f * i);
                card.setScaleY(1f - 0.04f * i);
                card.setRotation(disordered ? random.nextInt(9) - 4 : 0);
            }
        }
        if (count > 0) {
            topCard = getChildAt(getChildCount() - 1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (topCard == null || swiping) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startGesture(ev);
            return false;
        case MotionEvent.ACTION_MOVE:
            // Taps stay with the card's views; a move past the slop becomes a drag of the card.
            if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            return false;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (topCard == null || swiping) {
            return false;
        }
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Reached when no card view took the touch: the container follows the gesture itself.
            startGesture(ev);
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                topCard.setTranslationX(dx);
                topCard.setTranslationY(dy);
                topCard.setRotation(15f * dx / Math.max(getWidth(), 1));
                if (Math.abs(dx) > threshold()) {
                    pointAt(true, dx > 0);
                } else if (pointing) {
                    pointAt(false, dx > 0);
                }
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!dragging) {
                return true;
            }
            dragging = false;
            long time = Math.max(ev.getEventTime() - downTime, 1);
            boolean fling = Math.abs(dx) * 1000f / time > minFlingVelocity && Math.abs(dx) > touchSlop * 2;
            boolean accepted = ev.getActionMasked() == MotionEvent.ACTION_UP
                    && (Math.abs(dx) > threshold() || fling);
            if (accepted && !AppPreferences.isLoggedIn() && nologinCallback != null
                    && nologinCallback.isSatisfied()) {
                accepted = false;
            }
            if (accepted) {
                boolean like = dx > 0;
                pointAt(true, like);
                flyOff(like, (like ? 1 : -1) * getWidth() * 1.5f, dy * 2, 1f);
            } else {
                pointAt(false, dx > 0);
                topCard.animate().translationX(0).translationY(0).rotation(0).setDuration(ANIM_DURATION);
            }
            return true;
        default:
            return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downTime = ev.getEventTime();
        dragging = false;
    }

    private float threshold() {
        return getWidth() / 4f;
    }

    private void pointAt(boolean up, boolean like) {
        pointing = up;
        if (likeViewListener != null) {
            likeViewListener.onLikeViewChanged(up, like ? DIRECTION_LIKE : DIRECTION_PASS);
        }
    }

    /**
     * Animates the top card away, then hands the swipe to the card's listener, which removes it
     * from the adapter. Cards added meanwhile redraw the stack but do not lose the swipe.
     */
    private void flyOff(final boolean like, float dx, float dy, float scale) {
        swiping = true;
        final CardItem item = adapter.getTopCard();
        topCard.animate().translationX(dx).translationY(dy).scaleX(scale).scaleY(scale)
                .rotation(like ? 20f : -20f).alpha(scale < 1f ? 0f : 1f).setDuration(ANIM_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        swiping = false;
                        pointAt(false, like);
                        if (item != null && adapter != null && adapter.getTopCard() == item
                                && item.getSwipeListener() != null) {
                            item.getSwipeListener().onSwipe(like);
                        }
                    }
                });
    }
}
