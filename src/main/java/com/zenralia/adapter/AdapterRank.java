/*
 * Shows a region ranking in a RecyclerView. Each Region is bound through HolderItemRank, which
 * reports taps through the shared IntCallback. A region with adcode 0 gets view type 0 and its own
 * layout.
 */
package com.zenralia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenralia.R;
import com.zenralia.entity.Region;
import com.zenralia.listener.IntCallback;
import com.zenralia.view.viewHolder.HolderItemRank;

import java.util.ArrayList;
import java.util.List;

public class AdapterRank extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<Region> ranks = new ArrayList<> ();
	private Context context;
	private IntCallback callback;

	public AdapterRank (Context context, IntCallback callback) {
		super ();
		this.context = context;
		this.callback = callback;
	}

	/**
	 * A null list leaves the ranking empty.
	 */
	public void setRanks (List<Region> datas) {
		ranks.clear ();
		if (datas != null) {
			ranks.addAll (datas);
		}
		notifyDataSetChanged ();
	}

	public Region getTopRank () {
		// Returns the first region, or null when the list is empty.
		if (ranks != null && ranks.size () > 0) {
			return ranks.get (0);
		} else {
			return null;
		}
	}

	public void removeRank (int pos) {
		// Positions at or past the end are ignored; a negative pos throws.
		if (ranks != null && ranks.size () > pos) {
			ranks.remove (pos);
			notifyItemRemoved (pos);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup p, int type) {
		View view;
		// type为0的项使用单独的布局
		if (type == 0) {
			view = LayoutInflater.from (context).inflate (R.layout.item_rank0, p, false);
		} else {
			view = LayoutInflater.from (context).inflate (R.layout.item_rank, p, false);
		}
		return new HolderItemRank (view, callback);
	}

	@Override
	public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
		if (position >= 0 && position < getItemCount ()) {
			((HolderItemRank) holder).onBind (ranks.get (position));
		}
	}

	@Override
	public int getItemViewType (int position) {
		// Adcode 0 selects type 0; any other adcode selects type 1.
		Region rank = ranks.get (position);
		if (rank.getAdcode () == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getItemCount () {
		return ranks.size ();
	}

}
