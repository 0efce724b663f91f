/*
 * Feeds a RecyclerView with rows of ChoiceItem, each drawn by a HolderItemRankSexTime built from
 * the item_rank_sex_time layout. Every holder receives the same IntCallback given to the
 * constructor. Callers replace the whole list with setRanks or drop one row with removeItem.
 */
package com.zenralia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenralia.R;
import com.zenralia.entity.ChoiceItem;
import com.zenralia.listener.IntCallback;
import com.zenralia.view.viewHolder.HolderItemRankSexTime;

import java.util.ArrayList;
import java.util.List;

public class AdapterRankSexTime extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<ChoiceItem> items = new ArrayList<>();
	private IntCallback clickListener;
	private Context context;
	public AdapterRankSexTime(Context context,IntCallback clickListener){
		this.context = context;
		this.clickListener = clickListener;
	}
	/**
	 * Clears before copying, so a null argument leaves the adapter empty instead of keeping old
	 * rows.
	 */
	public void setRanks(List<ChoiceItem> items){
		this.items.clear();
		if(items!=null)
			this.items.addAll(items);
		notifyDataSetChanged();
	}
	public ChoiceItem getFirstRank(){
		return (items != null && items.size() > 0)?items.get(0):null;
	}
	/**
	 * Positions at or past the end return without change. After a removal, later rows shift up
	 * one: removing position 1 of three rows moves the old row 2 to position 1.
	 */
	public void removeItem(int position){
		if(items == null || items.size() <= position)
			return;
		items.remove(position);
		notifyItemRemoved(position);
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_rank_sex_time, parent, false);
		return new HolderItemRankSexTime(view,clickListener);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Positions outside the current list are skipped and leave the holder unbound.
		if(position >= 0 && position < getItemCount())
		((HolderItemRankSexTime)holder).bind( items.get(position));
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

}
