/*
 * Shows a paged list of the Followee entries for a user, taken from AppConfig.userEntityCache by
 * the "userId" extra. Each row shows the user returned by getFollowee. Pages come from
 * CloudApi.getFollowees, with lastId as a cursor: pulling down resets it to 0 and reloads, and
 * pulling up fetches the page after the last loaded row. loadCallback either replaces or appends
 * the adapter's rows and sets the new cursor. Pull-up is offered only after a full page of 24
 * rows, and tapping a row opens that user's profile.
 */
package com.zenralia.act;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.Followee;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.AppUtils;
import com.zenralia.util.UserActions;

import java.util.LinkedList;
import java.util.List;

/** 粉丝 */
public class ActFollowee extends BaseActivity {

    /**
     * The user whose list is shown, not necessarily the signed-in one; AppUtils.isCurrentUser
     * decides which title is used.
     */
    private ZenraliaUser currentUser;
    /**
     * Count from getFollows, shown in the title.
     */
    private int          followeeCount;
    private LayoutInflater inflater;
    
    private PullToRefreshListView   listView;
    private FolloweeAdapter         adapter;
    
    private LinearLayout emptyView;
    private TextView emptyTextLarge;
    private TextView emptyTextSmall;
    
    /**
     * Paging cursor: 0 means the next load is a first page; otherwise it holds the getMjId of the
     * last loaded row.
     */
    private long lastId;

    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_follow);
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra("userId");
        // The user must already be in the cache; a missing entry closes the screen.
        currentUser = AppConfig.userEntityCache.get(userId);
        if (currentUser == null) {
            finish();
        } else {
            followeeCount = currentUser.getFollows();
            inflater = LayoutInflater.from(activity);
            initViews();
            // Puts the list in its refreshing state as the screen opens. lastId is still 0 here,
            // so the first page that loads replaces the adapter rows.
            listView.setRefreshing(true);
        }

    }

    private void initViews() {
        // Uses followed_me when the shown user is the signed-in one; otherwise it uses
        // followed_male for sex 0 and followed_female for any other value. The chosen string is
        // formatted with followeeCount.
        String title = getString(R.string.followed_me);
        if (!AppUtils.isCurrentUser(currentUser)){
            if (currentUser.getSex() == 0){
                title = getString(R.string.followed_male);
            }else{
                title = getString(R.string.followed_female);
            }
        }
        title = String.format(title, followeeCount);
        setupTitleBar(0,null, title, null);
        listView = (PullToRefreshListView) findViewById(R.id.act_follow_ptr);
        listView.setOnRefreshListener(refreshListener);
        adapter = new FolloweeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the adapter's item id, which equals the position. Unlike position, it is not
                // shifted by the pull-to-refresh header row.
                Followee f = (Followee) adapter.getItem((int) id);
                ZenraliaUser user = f.getFollowee();
                UserActions.openUserInfo(activity, user);
            }
        });
        emptyView = (LinearLayout) findViewById(R.id.act_follow_empty);
        emptyTextLarge = (TextView) findViewById(R.id.view_empty_text_large);
        emptyTextSmall = (TextView) findViewById(R.id.view_empty_text_small);
    }
    
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new
            PullToRefreshBase.OnRefreshListener2<ListView>() {
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Turns off pull-up until the new first page shows whether more rows exist.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // Reset before the load so that loadCallback replaces the rows rather than appending
            // to them.
            lastId = 0;
            loadFollowees();
        }
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadFollowees();
        }
    };
    
    private FindCallback<Followee>loadCallback = new FindCallback<Followee>(){
        public void done(List<Followee> followees, AVException e) {
            // Called first so the refresh indicator stops on every outcome, errors included.
            listView.onRefreshComplete();
            if (e == null && followees != null && followees.size() != 0){
                if (lastId == 0){
                    adapter.setData(followees);
                }else{
                    adapter.appendData(followees);
                }
                // Example: a first page of 24 rows sets lastId to the 24th row's getMjId and turns
                // on pull-up; the next pull-up sends that id and appends the rows it gets. A page
                // of 10 rows leaves only pull-down.
                lastId = followees.get(followees.size() - 1).getMjId();
                // a full page means more may follow
                if (followees.size() >= 24){
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }else{
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }else{
                // An error or empty page sets the empty view. ListView shows it only while the
                // adapter has no rows: an empty first page clears them, an empty later page keeps
                // the loaded rows.
                if (e == null && lastId == 0){
                    adapter.setData(new LinkedList<Followee>());
                }
                listView.setEmptyView(emptyView);
            }
        }
    };
    
    private void loadFollowees(){
        CloudApi.getFollowees(currentUser, lastId, loadCallback);
    }

    @Override
    public void onClick(View v) {
        // Lets BaseActivity handle the click first, then closes the screen on the back button.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.view_title_back:
            finish();
            break;
            
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the cached user when the screen is destroyed.
        currentUser = null;
    }

    /**
     * Backs the list with a List of Followee whose indexes match row positions. After setData, the
     * list is the same object it was given, so later appends add to that list.
     */
    class FolloweeAdapter extends BaseAdapter {

        private List<Followee> followees;
        
        public FolloweeAdapter(){
            followees = new LinkedList<Followee>();
        }

        class ViewHolder {
            ImageView           sexIcon;
            SimpleDraweeView    avatarView;
            TextView            nameView;
            TextView            photoCountView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String url = null;
            // A holder is created on every call, but it is replaced by the tagged one when a row
            // view is reused, so only new views are filled through findViewById.
            ViewHolder holder = new ViewHolder();
            Followee followee = followees.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_follow, null);
                holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.item_follow_avtar);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_follow_name);
                holder.photoCountView = (TextView) convertView.findViewById(R.id.item_follow_photo);
                holder.sexIcon = (ImageView) convertView.findViewById(R.id.item_follow_sex);
                convertView.setTag(holder);
            } else{
                holder = (ViewHolder) convertView.getTag();
            }
            ZenraliaUser fUser = followee.getFollowee();
            
            // A null or empty avatar URL leaves url null and passes a null Uri; otherwise the same
            // 128 by 128 thumbnail query used elsewhere is appended.
            if (!TextUtils.isEmpty(fUser.getAvatarUrl())){
                url = fUser.getAvatarUrl();
            }
            Uri uri = url == null ? null : Uri.parse(url + "?imageView/2/w/128/h/128/q/92/format/jpg");
            holder.avatarView.setImageURI(uri);
            holder.nameView.setText(fUser.getNickname());
            
            // The photo string is formatted with this user's photo count.
            String photos = getString(R.string.photo);
            photos = String.format(photos, fUser.getPhotos());
            holder.photoCountView.setText(photos);
            // Sex 0 gets the blue circle and the male icon; any other value gets the purple circle
            // and the female icon.
            if (fUser.getSex() == 0) {
                holder.sexIcon.setBackgroundResource(R.drawable.shape_circle_blue_white_stroke);
                holder.sexIcon.setImageResource(R.drawable.signup_male_pressed);
            } else {
                holder.sexIcon.setBackgroundResource(R.drawable.shape_circle_purple_white_stroke);
                holder.sexIcon.setImageResource(R.drawable.signup_female_pressed);
            }
            return convertView;
        }

        public void setData(List<Followee> data) {
            if (data != null){
                // The old list is emptied and then replaced by the given list, which becomes the
                // adapter's own; a null argument changes nothing.
                followees.clear();
                followees = data;
                notifyDataSetChanged();
            }
        }
        
        public void appendData(List<Followee> data) {
            if (data != null){
                // A null argument changes nothing; otherwise the rows are added after the existing
                // ones, in the order given.
                followees.addAll(data);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return followees.size();
        }

        @Override
        public Object getItem(int position) {
            return followees.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself is the id, which the item click listener uses to find the row.
            return position;
        }
    }

}
