/*
 * A drop-down list for the rank filter that shows either the sex options or the time options,
 * chosen by viewType. setViewType rebuilds the chosen list, marks the entry that matches the saved
 * preference, and sizes the list to fit. Picking an entry collapses the panel, saves the value to
 * AppPreferences, updates the label in the filter bar and signals the callback. For time mode,
 * setRank must come before setViewType(1) so that the region's extra time options are included.
 */
package com.zenralia.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenralia.R;
import com.zenralia.adapter.AdapterRankSexTime;
import com.zenralia.entity.ChoiceItem;
import com.zenralia.entity.Region;
import com.zenralia.listener.IntCallback;
import com.zenralia.util.AnimUtils;
import com.zenralia.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 排行榜界面过滤条件中的性别和时间筛选框
 * 用一个列表显示选项
 */
public class RankFilterChildViewSexTime extends LinearLayout implements View.OnClickListener {

	private RecyclerView recyclerView;
	private List<ChoiceItem> sexItems;
	private List<ChoiceItem> timeItems;
	/**
	 * The two fixed time options, all-time and week, that every time list starts with.
	 */
	private List<ChoiceItem> defaultTimeItems;
	private Region rank;
	
	private int itemHeight;
	private RankFilterView filterView;
	
	private int selectedSex = 1;
	private int selectedTime;
	
	private AdapterRankSexTime adapter;
	
	/**
	 * 0 means the sex list and any other value means the time list; itemCallback reads it to know
	 * which list an index belongs to.
	 */
	private int viewType = 0;

	private IntCallback callback;
	
	public RankFilterChildViewSexTime(Context context) {
		super(context);
		initViews(context);
	}
	
	public RankFilterChildViewSexTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	/**
	 * 设置当前显示模式
	 * @param type
	 */
	public void setViewType(int type) {
		this.viewType = type;
		if (type == 0) {
			int sexType = AppPreferences.getRankSex();
			for (ChoiceItem item : sexItems) {
				if (sexType == item.getValue()) item.setCurrent(true);
				else item.setCurrent(false);
			};
			adapter.setRanks(sexItems);
		} else {
			
			// The same list is reused and reset to the defaults on each call, so extra options
			// from an earlier region do not pile up.
			if (timeItems == null) timeItems = new ArrayList<ChoiceItem>();
			timeItems.clear();
			timeItems.addAll(defaultTimeItems);
			if (rank != null && rank.getThirdLevel() != null) {
				// Each entry must be a map with a String "name" and an Integer "value", otherwise
				// the casts below throw.
				for (int i = 0, l = rank.getThirdLevel().size(); i < l; i ++ ) {//加入该地区附带的时间选项
					Map<String, Object> map = (Map<String, Object>) rank.getThirdLevel().get(i);
					String name = (String) map.get("name");
					int time = (Integer) map.get("value");
					ChoiceItem converted = new ChoiceItem();
					converted.setName(name);
					converted.setValue(time);
					timeItems.add(converted);
				}
			}
			
			// This local reads the saved preference and hides the field of the same name.
			int selectedTime = AppPreferences.getRankTime();
			for (ChoiceItem item : timeItems) {
				if (selectedTime == item.getValue()) item.setCurrent(true);
				else item.setCurrent(false);
			};
			adapter.setRanks(timeItems);
		}
		// The list is sized to show every item; two defaults plus one region option give 3 × 40dp.
		recyclerView.getLayoutParams().height = adapter.getItemCount() * itemHeight;
		
	}
	
	private void initViews(Context context) {
		inflate(context, R.layout.view_filter_rank_child2, this);
		recyclerView = (RecyclerView) findViewById(R.id.view_filter_rank_child2_rv);
		
		LinearLayoutManager manager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(manager);
		adapter = new AdapterRankSexTime(context, itemCallback);
		recyclerView.setAdapter(adapter);
		
		Resources res = getResources();
		
		ChoiceItem sex0 = new ChoiceItem();
		sex0.setName(res.getString(R.string.male));
		sex0.setValue(0);
		
		ChoiceItem sex1 = new ChoiceItem();
		sex1.setName(res.getString(R.string.female));
		sex1.setValue(1);
		
		sexItems = new ArrayList<ChoiceItem>();
		sexItems.add(sex0);
		sexItems.add(sex1);
		
		ChoiceItem time0 = new ChoiceItem();
		time0.setName(res.getString(R.string.rank_time_all));
		time0.setValue(0);
		
		ChoiceItem time1 = new ChoiceItem();
		time1.setName(res.getString(R.string.rank_time_week));
		time1.setValue(1);
		
		defaultTimeItems = new ArrayList<ChoiceItem>();
		defaultTimeItems.add(time0);
		defaultTimeItems.add(time1);
		itemHeight = res.getDimensionPixelSize(R.dimen.dp40);
		
		// A tap on the panel outside the list collapses it.
		setOnClickListener(this);
	}

	/**
	 * 点击后收起当前过滤框
	 */
	@Override
	public void onClick(View v) {
		collapseFilter();
	}
	
	/**
	 * 回调方法
	 * 点击列表中的item后，先将过滤框收起，再进行判断和处理
	 */
	private IntCallback itemCallback = new IntCallback() {
		
		@Override
		public void onIndexSelected(int index) {
			collapseFilter();
			
			if (viewType == 0) {
				ChoiceItem item = sexItems.get(index);
				// Re-picking the current option only collapses the panel, with no save, no label
				// change and no callback.
				if (item.isCurrent()) return;
				
				selectedSex = item.getValue();
				AppPreferences.setRankSex(selectedSex);
				
				filterView.setTextSex(item.getName());
			} else {
				ChoiceItem item = timeItems.get(index);
				if (item.isCurrent()) return;
				
				selectedTime = item.getValue();
				AppPreferences.setRankTime(selectedTime);
				
				filterView.setTextTime(item.getName());
			}
			
			// The callback always receives 0; the new value is only in AppPreferences.
			if (callback != null) callback.onIndexSelected(0);
		}
	};
	
	/**
	 * 过滤部分控件的收缩
	 */
	private void collapseFilter() {
		AnimUtils.hidePanel(this, 256L);
		filterView.clearChecks();
	}
	
	public void setFilterView(RankFilterView filterView) {
		this.filterView = filterView;
	}
	
	public void setCallback(IntCallback callback) {
		this.callback = callback;
	}
	
	public void setRank(Region rank) {
		this.rank = rank;
	}
}
