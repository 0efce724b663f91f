/*
 * Shows one region's name as a checkable cell and reports taps by adapter position. The checked
 * state comes only from onBind, so the adapter must rebind cells for a new selection to show.
 */
package com.zenralia.view.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;

import com.zenralia.R;
import com.zenralia.entity.Region;
import com.zenralia.listener.IntCallback;

/**
 * One region cell of the rank filter: its name, checked when it is the current region. A tap
 * reports the cell's position in its adapter.
 */
public class HolderItemRank extends RecyclerView.ViewHolder implements View.OnClickListener {
	private CheckedTextView nameView;
	/**
	 * May be null, in which case taps do nothing.
	 */
	private IntCallback callback;

	public HolderItemRank(View view, IntCallback callback) {
		super(view);
		this.callback = callback;
		nameView = (CheckedTextView) view.findViewById(R.id.item_rank_ctv);
		nameView.setOnClickListener(this);
	}

	public void onBind(Region region) {
		nameView.setText(region.getName());
		// isCurrent alone decides the check mark; a tap does not change it here.
		nameView.setChecked(region.isCurrent());
	}

	@Override
	public void onClick(View v) {
		// NO_POSITION while the row is being removed: nothing to select then.
		if (callback != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
			callback.onIndexSelected(getAdapterPosition());
		}
	}
}
