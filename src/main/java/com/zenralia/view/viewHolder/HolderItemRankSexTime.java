/*
 * Shows one ChoiceItem as a checkable text row and turns taps on that text into an index callback.
 * bind() copies the item's name and current flag into the row, and onClick() reports the holder's
 * current adapter position, so the adapter can map the tap back to its own list.
 */
package com.zenralia.view.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;

import com.zenralia.R;
import com.zenralia.entity.ChoiceItem;
import com.zenralia.listener.IntCallback;

/**
 * One sex or time choice of the rank filter: its name, checked when it is the current choice. A
 * tap reports the row's position in its adapter.
 */
public class HolderItemRankSexTime extends RecyclerView.ViewHolder implements View.OnClickListener {
	private CheckedTextView nameView;
	private IntCallback callback;

	public HolderItemRankSexTime(View view, IntCallback callback) {
		super(view);
		this.callback = callback;
		nameView = (CheckedTextView) view.findViewById(R.id.item_rank_sex_time_ctv);
		nameView.setOnClickListener(this);
	}

	public void bind(ChoiceItem item) {
		nameView.setText(item.getName());
		nameView.setChecked(item.isCurrent());
	}

	@Override
	public void onClick(View v) {
		// getAdapterPosition() is NO_POSITION when the holder is not bound to a current position,
		// for example while its row is being removed. Such taps, and any tap when no callback was
		// given, are dropped rather than passed on as -1.
		if (callback != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
			callback.onIndexSelected(getAdapterPosition());
		}
	}
}
