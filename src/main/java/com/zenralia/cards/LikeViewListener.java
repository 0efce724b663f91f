package com.zenralia.cards;

/**
 * Told while a card is being swiped: isUp true with direction 0 when the card points at "like"
 * (right), any other direction for "pass" (left); isUp false when it points at neither.
 */
public interface LikeViewListener {
    void onLikeViewChanged(boolean isUp, int direction);
}
