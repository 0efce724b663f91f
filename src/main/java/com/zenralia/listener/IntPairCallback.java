package com.zenralia.listener;

public interface IntPairCallback {
    /**
     * Reports a new value for the item at index, such as a tab's badge state or a recommended
     * user's relation.
     */
    void onItemChanged(int index, int value);
}
