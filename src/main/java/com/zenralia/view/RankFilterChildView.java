/*
 * A region picker panel for the rank filter, built from three 3-column grids: the top-level title
 * regions, the children of the current region, and the regions under the current region's parent.
 * The current region is kept as an adCode and looked up in AppConfig.rankMap, and its Region
 * carries the current flag. Clicking an item in any grid collapses the panel, clears the filter
 * bar's checks and, if the region changed, reports the new adCode and rebuilds the grids through
 * refreshRanks. setFilterView and setCallback must be called before items can be clicked, because
 * both are used without a null check.
 */
package com.zenralia.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenralia.R;
import com.zenralia.adapter.AdapterRank;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.Region;
import com.zenralia.listener.IntCallback;
import com.zenralia.util.AnimUtils;
import com.zenralia.util.AreaLoader;

import java.util.List;
import java.util.Map;

/**
 * 排行榜界面过滤条件中的地区筛选框
 * 用了三个网格排列的RecyclerView
 */
public class RankFilterChildView extends ScrollView {

	private RecyclerView firstRecycler;
	private RecyclerView secondRecycler;
	private RecyclerView thirdRecycler;
	private TextView titleView1;
	private TextView titleView2;
	
	private List<Region> titleRanks;
	private AdapterRank firstAdapter;
	private List<Region> subRanks;
	private AdapterRank secondAdapter;
	private List<Region> parentRanks;
	private AdapterRank thirdAdapter;
	
	/**
	 * Height of one 48dp row; each grid gets rows times this height so that all of it shows inside
	 * the ScrollView.
	 */
	private int itemHeight;
	
	private RankFilterView filterView;
	/**
	 * 记录当前选中的项目的adCode
	 */
	private int checkedAdCode = 0;
	
	private IntCallback callback;
	
	public RankFilterChildView(Context context) {
		super(context);
		initViews(context);
	}
	
	public RankFilterChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	/**
	 * 回调，点击三个列表中的item都会进入这里，并选中对应的地区
	 */
	private IntCallback titleCallback = new IntCallback() {

		@Override
		public void onIndexSelected(int index) {
			// index refers to the list bound at the last refreshRanks, so it stays valid only
			// until the next refresh.
			onRankSelected(titleRanks, index);
		}
	};
	private IntCallback subCallback = new IntCallback() {

		@Override
		public void onIndexSelected(int index) {
			onRankSelected(subRanks, index);
		}
	};
	private IntCallback parentCallback = new IntCallback() {

		@Override
		public void onIndexSelected(int index) {
			onRankSelected(parentRanks, index);
		}
	};
	
	/**
	 * 将当前选中的分区对应的数据的checked属性设置为给定值
	 * @param checked
	 */
	private void setItemChecked(boolean checked) {
		// An adCode that is not in the map, such as the initial 0 if it is absent, makes this do
		// nothing.
		Region current = AppConfig.rankMap.get(checkedAdCode);
		if (current != null) current.setCurrent(checked);
	}
	
	/**
	 * 初始化布局
	 * @param context
	 */
	private void initViews(Context context) {
		inflate(context, R.layout.view_filter_rank_child, this);
		firstRecycler = (RecyclerView) findViewById(R.id.view_filter_rank_child_rv0);
		secondRecycler = (RecyclerView) findViewById(R.id.view_filter_rank_child_rv1);
		thirdRecycler = (RecyclerView) findViewById(R.id.view_filter_rank_child_rv2);
		titleView1 = (TextView) findViewById(R.id.view_filter_rank_child_title_1);
		titleView2 = (TextView) findViewById(R.id.view_filter_rank_child_title_2);
		itemHeight = getResources().getDimensionPixelSize(R.dimen.dp48);
		
		RecyclerView.LayoutManager manager0 = new GridLayoutManager(context, 3);
		firstRecycler.setLayoutManager(manager0);
		firstAdapter = new AdapterRank(context, titleCallback);
		firstRecycler.setAdapter(firstAdapter);
		firstRecycler.addItemDecoration(new DividerGridItemDecoration(context));
		
		RecyclerView.LayoutManager manager1 = new GridLayoutManager(context, 3);
		secondRecycler.setLayoutManager(manager1);
		secondAdapter = new AdapterRank(context, subCallback);
		secondRecycler.setAdapter(secondAdapter);
		secondRecycler.addItemDecoration(new DividerGridItemDecoration(context));
		
		RecyclerView.LayoutManager manager2 = new GridLayoutManager(context, 3);
		thirdRecycler.setLayoutManager(manager2);
		thirdAdapter = new AdapterRank(context, parentCallback);
		thirdRecycler.setAdapter(thirdAdapter);
		thirdRecycler.addItemDecoration(new DividerGridItemDecoration(context));
		
	}
	
	/**
	 * 选中某个Item
	 * @param ranks
	 * @param index
	 */
	public void onRankSelected(List<Region> ranks, int index) {
		// Collapsing and clearing happen before validation, so even a bad index or a repeated pick
		// closes the panel.
		AnimUtils.hidePanel(this, 256L);
		filterView.clearChecks();
		if (ranks == null) return;
		if (!(index >= 0 && index < ranks.size())) return;
		
		Region selected = ranks.get(index);
		
		int adCode = selected.getAdcode();
		
		// Picking the region that is already current stops here, with no callback and no rebuild.
		if (checkedAdCode != adCode) {
			// The old flag has to be cleared before the code changes, because setItemChecked finds
			// the region by checkedAdCode.
			setItemChecked(false);
			checkedAdCode = adCode;
			callback.onIndexSelected(checkedAdCode);
			refreshRanks();
		}
	}
	
	/**
	 * 刷新数据
	 */
	public void refreshRanks() {
		setItemChecked(true);
		
		Region current = AppConfig.rankMap.get(checkedAdCode);

	
		// A code missing from the map falls back to loading the areas for 0.
		int adCode = current == null ? 0 : current.getAdcode();
		
		Map<String, List<Region>> ranks = AreaLoader.getAreaRanks(adCode);
		
		titleRanks = ranks.get("ranks_area_title");
		subRanks = ranks.get("ranks_area_sub");

		// The current region is put first in its children list, so its name becomes the first
		// section title.
		if (subRanks != null && subRanks.size() > 0) subRanks.add(0, current);
		parentRanks = ranks.get("ranks_area_parent");

		if (parentRanks != null && parentRanks.size() > 0) {
			// Needs current to be non-null here; the parent is put first unless it is the China or
			// overseas root.
			Region parent = AppConfig.rankMap.get(current.getParentCode());
			if (parent.getAdcode() != Region.CODE_CHINA_ROOT && parent.getAdcode() != Region.CODE_OVERSEAS_ROOT) {
				parentRanks.add(0, parent);
			}
		}
		
		firstAdapter.setRanks(titleRanks);
		secondAdapter.setRanks(subRanks);
		thirdAdapter.setRanks(parentRanks);
		
		if (subRanks == null || subRanks.size() == 0) {
			secondRecycler.setVisibility(View.GONE);
			titleView1.setVisibility(View.GONE);
		} else {
			titleView1.setVisibility(View.VISIBLE);
			titleView1.setText(subRanks.get(0).getName());
			secondRecycler.setVisibility(View.VISIBLE);
			// Rows are the item count divided by 3, rounded up; 7 items give 2 plus 1, so 3 rows
			// of itemHeight.
			int height = subRanks.size() / 3;
			if (subRanks.size() % 3 != 0) height ++;
			secondRecycler.getLayoutParams().height = itemHeight * height;
		}

		if (parentRanks == null || parentRanks.size() == 0) {
			thirdRecycler.setVisibility(View.GONE);
			titleView2.setVisibility(View.GONE);
		} else {
			titleView2.setVisibility(View.VISIBLE);
			titleView2.setText(parentRanks.get(0).getName());
			thirdRecycler.setVisibility(View.VISIBLE);
			int height = parentRanks.size() / 3;
			if (parentRanks.size() % 3 != 0) height ++;
			thirdRecycler.getLayoutParams().height = itemHeight * height;
		}
	}
	
	public void setFilterView(RankFilterView filterView) {
		this.filterView = filterView;
	}
	
	public void setCallback(IntCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Clears the old region's flag but marks nothing new; refreshRanks sets the new flag and
	 * rebuilds the grids.
	 */
	public void setCurrentAdCode(int adcode) {
		setItemChecked(false);
		this.checkedAdCode = adcode;
	}
}
