package com.zenralia.listener;

public interface IntPairCallback {
    /**
     * Argument order is likes first, then dislikes. Swapping them mixes the counts.
     */
    void onSizeChanged(int updatedLikes, int updatedDislikes);
}
