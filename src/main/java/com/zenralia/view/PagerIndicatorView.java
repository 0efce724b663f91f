/*
 * Draws a row of tabs for a ViewPager and a filled bar under the tabs that slides as the pager
 * scrolls. The tabs come from an inflated layout. The last child is a separate button: the tab
 * loops skip it, and setTabClick gives it a listener directly. onLayout measures the tab spacing
 * once, onSizeChanged builds the bar shape, and updateOffset moves the bar. bindViewPager connects
 * pager events to the bar, to the checked state of the tabs and to the optional
 * PageChangeListener. A tab click switches the page only after setTabClick has been called and a
 * pager has been bound.
 */
package com.zenralia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenralia.R;
import com.zenralia.util.ScreenUtils;

public class PagerIndicatorView extends RelativeLayout {
	
	/**
	 * Optional receiver of the pager events forwarded by bindViewPager; every call checks it for
	 * null, so leaving it unset is allowed.
	 */
	public PageChangeListener pageChangeListener;
	
	private ViewPager viewPager;
	private Context context;
	private Path indicatorPath;
	private Paint paint;
	private int indicatorWidth;
	private int indicatorHeight;
	/**
	 * Horizontal distance in pixels from indicatorStart to the bar's left edge; updateOffset sets
	 * it and dispatchDraw reads it.
	 */
	private float offset;
	/**
	 * Each instance measures its own widths once, when it is first laid out.
	 */
	private int[] tabWidths = new int[4];
	/**
	 * Left edge of the first child, which is where the bar sits when offset is 0.
	 */
	private int indicatorStart;
	
	private View.OnClickListener tabClickListener;
	
	private TextView chatTextView;
	private TextView noticeTextView;

	public interface PageChangeListener {
		public void onPageSelected2(int position);

		public void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels);
		
		public void onPageScrollStateChanged2(int state);
	}

	public PagerIndicatorView(Context context) {
		this(context, null);
	}

	public PagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.purple_dark));
		paint.setStyle(Paint.Style.FILL);
		paint.setPathEffect(new CornerPathEffect(0));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The guard stops the values being measured again: after the conversion below, entry 0
		// holds the first tab's width, which is positive.
		if (tabWidths[0] <= 0) {
			// First records each tab's left edge, skipping the last child.
			for (int i = 0; i < getChildCount()-1; i++) {
				View v = getChildAt(i);
				tabWidths[i] = v.getLeft();
				if (i == 0) {
					indicatorStart = v.getLeft();
				} 
			}
			// Turns the left edges into gaps between neighbouring tabs; for example lefts
			// 0,100,200,300 become 100,100,100,300, so the last entry keeps its raw left edge.
			for (int i = 0; i < tabWidths.length-1; i++) {
				tabWidths[i] = tabWidths[i+1] - tabWidths[i];
			}
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// The path spans from y 0 up to a negative height, so moving the origin to the bottom edge
		// puts the bar along the bottom; the bar is drawn before super.dispatchDraw, so children
		// paint over it.
		canvas.translate(indicatorStart+offset, getHeight());
		canvas.drawPath(indicatorPath, paint);
		canvas.restore();
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Every tab position uses the same bar width, the measured width of the first child.
		indicatorWidth = getChildAt(0).getMeasuredWidth();
		updateIndicatorPath();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int cCount = getChildCount();
		if (cCount == 0) {
			return;
		}
		bindTabClicks();
	}
	
	private void updateIndicatorPath() {
		// The bar is 2dp tall, converted to pixels for this context.
		indicatorHeight = ScreenUtils.dp2px(context, 2.0F);
		indicatorPath = new Path();
		indicatorPath.moveTo(0, 0);
		indicatorPath.lineTo(indicatorWidth, 0);
		indicatorPath.lineTo(indicatorWidth, -indicatorHeight);
		indicatorPath.lineTo(0, -indicatorHeight);
		indicatorPath.close();
	}
	
	/**
	 * The offset is the sum of the gaps before the given tab plus the current gap scaled by the
	 * scroll fraction; with gaps of 100, position 1 and pos 0.5 give 100+50=150. Positions outside
	 * 0 to 3 leave the offset unchanged but still redraw.
	 */
	public void updateOffset(int position, float pos) {
		switch (position) {
		case 0:
			offset = (int) (tabWidths[0] * pos);
			break;
		case 1:
			offset = tabWidths[0] + (int) (tabWidths[1] * pos);
			break;
		case 2:
			offset = tabWidths[0] + tabWidths[1] + (int) (tabWidths[2] * pos);
			break;
		case 3:
			offset = tabWidths[0] + tabWidths[1] + tabWidths[2] + (int) (tabWidths[3] * pos);
			break;
		}
		invalidate();
	}
	
	public void setOnPageChangeListener(PageChangeListener listener) {
		this.pageChangeListener = listener;
	}
	
	public void bindViewPager(ViewPager viewPager, int pos) {
		this.viewPager = viewPager;
		this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if (pageChangeListener != null) pageChangeListener.onPageSelected2(position);
				setButtonState(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The bar moves before the listener is told, so it already reflects this scroll
				// step.
				updateOffset(position, positionOffset);
				if (pageChangeListener != null) pageChangeListener.onPageScrolled2(position, positionOffset, positionOffsetPixels);
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged2(state);
			}
		});
		this.viewPager.setCurrentItem(pos);
		// The checked state is set here directly instead of waiting for onPageSelected.
		setButtonState(pos);
	}
	
	/**
	 * Assumes every child is either a CheckedTextView or a RelativeLayout; for a RelativeLayout
	 * only its first child is unchecked.
	 */
	private void resetCheckedState() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof CheckedTextView) {
				CheckedTextView check = (CheckedTextView) view;
				check.setChecked(false);
			} else {
				View v = ((RelativeLayout)view).getChildAt(0);
				if (v instanceof CheckedTextView) {
					CheckedTextView check = (CheckedTextView) v;
					check.setChecked(false);
				}
			}
		}
	}

	/**
	 * pos is used as a child index, so page N checks the Nth child or the first child of the Nth
	 * child.
	 */
	private void setButtonState(int pos) {
		resetCheckedState();
		View view = getChildAt(pos);
		if (view instanceof CheckedTextView) {
			((CheckedTextView)view).setChecked(true);
		} else {
			((CheckedTextView) ((RelativeLayout)view).getChildAt(0)).setChecked(true);
		}
	}
	
	private void bindTabClicks() {
		int cCount = getChildCount();
		// Skips the last child, which setTabClick handles on its own.
		for (int i = 0; i < cCount-1; i++) {
			final int tabIndex = i;
			View view = getChildAt(i);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A click does nothing until setTabClick has been called; after that the
					// listener runs first and then the pager moves, which needs bindViewPager to
					// have been called.
					if (tabClickListener != null) {
						tabClickListener.onClick(v);
						viewPager.setCurrentItem(tabIndex);
					}
				}
			});
		}
	}
	
	private void initViews() {
		inflate(context, R.layout.view_indicator, this);
		chatTextView = (TextView) findViewById(R.id.indicator_chat_tv);
		noticeTextView = (TextView) findViewById(R.id.indicator_notice_tv);
	}
	
	/**
	 * 设置提示角标(type=0为通知，type=1为消息；count=0时不显示，count>0显示)
	 * @param type
	 * @param count
	 */
	public void setBadgeState(int type, int count) {
		// A type other than 0 or 1 is ignored. The notice badge only shows or hides, while the
		// chat badge shows the number, and any count of 100 or more shows as "99+" (150 gives
		// "99+").
		if (type == 0) {
			if (count == 0) {
				noticeTextView.setVisibility(View.GONE);
			} else {
				noticeTextView.setVisibility(View.VISIBLE);
			}
		} else if (type == 1) {
			if (count == 0) {
				chatTextView.setVisibility(View.GONE);
			} else if (count < 100) {
				chatTextView.setText(count + "");
				chatTextView.setVisibility(View.VISIBLE);
			} else {
				chatTextView.setText("99+");
				chatTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setTabClick(View.OnClickListener tabClick) {
		this.tabClickListener = tabClick;
		// The last child gets the listener itself, without any page change.
		getChildAt(getChildCount()-1).setOnClickListener(tabClick);
	}
}
