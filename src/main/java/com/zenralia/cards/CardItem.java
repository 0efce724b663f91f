package com.zenralia.cards;

import com.zenralia.entity.Photo;

/**
 * One card of the stack: the image to show, the photo behind it and who hears the swipe. Type 0
 * is a photo card, 1 and 2 are the "like" and "pass" tutorial cards.
 */
public class CardItem {
    private String imageUri;
    private int type;
    private Photo photo;
    private CardSwipeListener swipeListener;

    /**
     * Called once the card has left the stack, like true for a swipe right.
     */
    public interface CardSwipeListener {
        void onSwipe(boolean like);
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public CardSwipeListener getSwipeListener() {
        return swipeListener;
    }

    public void setSwipeListener(CardSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }
}
