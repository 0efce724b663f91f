package com.zenralia.cards;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVGeoPoint;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.entity.Photo;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.LocationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of the Fresh stack, top card first. Each card view (item_card) shows the image, the
 * owner's name, the distance and the photo's text; the image and the name go to the click
 * listener.
 */
public class CardAdapter extends BaseAdapter {
    private List<CardItem> cards = new ArrayList<CardItem>();
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public CardAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * New cards go below the ones already stacked.
     */
    public void addCards(List<CardItem> items) {
        cards.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The card on top of the stack, or null when the stack is empty.
     */
    public CardItem getTopCard() {
        return cards.isEmpty() ? null : cards.get(0);
    }

    public void removeTopCard() {
        if (!cards.isEmpty()) {
            cards.remove(0);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        cards.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_card, parent, false);
        CardItem card = cards.get(position);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.item_card_iv);
        TextView name = (TextView) view.findViewById(R.id.item_card_name);
        TextView distance = (TextView) view.findViewById(R.id.item_card_dis);
        TextView text = (TextView) view.findViewById(R.id.item_card_text);
        TextView guide = (TextView) view.findViewById(R.id.item_card_guide);
        image.setImageURI(TextUtils.isEmpty(card.getImageUri()) ? null : Uri.parse(card.getImageUri()));
        image.setOnClickListener(clickListener);
        name.setOnClickListener(clickListener);
        // Tutorial cards show only their image and the hint; photo cards show the owner's details.
        boolean tutorial = card.getType() != 0;
        guide.setVisibility(tutorial ? View.VISIBLE : View.GONE);
        int infoVisibility = tutorial ? View.GONE : View.VISIBLE;
        name.setVisibility(infoVisibility);
        distance.setVisibility(infoVisibility);
        text.setVisibility(infoVisibility);
        if (tutorial) {
            guide.setText(card.getType() == 1 ? R.string.like : R.string.dislike);
            return view;
        }
        Photo photo = card.getPhoto();
        ZenraliaUser user = photo == null ? null : photo.getUser();
        name.setText(user == null ? "" : user.getNickname());
        text.setText(photo == null ? "" : photo.getContent());
        AVGeoPoint point = photo == null ? null : photo.getLocation();
        distance.setText(point == null ? "" : LocationHelper.formatDistance(point.getLatitude(),
                point.getLongitude(), AppPreferences.getLatitude(), AppPreferences.getLongitude()));
        return view;
    }
}
