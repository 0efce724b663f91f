/*
 * Lists recommended users in a RecyclerView. Every row inflates item_feed_recommend_user and binds
 * one ZenraliaUser through HolderItemFeedRecommend, which reports actions through the shared
 * IntPairCallback.
 */
package com.zenralia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenralia.R;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.listener.IntPairCallback;
import com.zenralia.view.viewHolder.HolderItemFeedRecommend;

import java.util.ArrayList;
import java.util.List;

public class AdapterFeedRecommend extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<ZenraliaUser> users = new ArrayList<> ();
	private Context context;
	private IntPairCallback callback;

	public AdapterFeedRecommend (Context context, IntPairCallback callback) {
		super ();
		this.context = context;
		this.callback = callback;
	}

	/**
	 * A null list leaves the adapter empty.
	 */
	public void setUsers (List<ZenraliaUser> datas) {
		users.clear ();
		if (datas != null) {
			users.addAll (datas);
		}
		notifyDataSetChanged ();
	}

	public void removeUser (int pos) {
		// Positions at or past the end are ignored; a negative pos throws. Only the removed row is
		// animated out.
		if (users != null && users.size () > pos) {
			users.remove (pos);
			notifyItemRemoved (pos);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup p, int type) {
		View view = LayoutInflater.from (context).inflate (R.layout.item_feed_recommend_user, p, false);
		return new HolderItemFeedRecommend (view, callback);
	}

	@Override
	public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
		// Guards against a position outside the current list, so binding never reads past the end.
		if (position >= 0 && position < getItemCount ()) {
			((HolderItemFeedRecommend) holder).onBind (users.get (position));
		}
	}

	@Override
	public int getItemCount () {
		return users.size ();
	}

}
