/*
 * Lists the users who liked one photo, showing avatar, nickname, relative like time, photo count
 * and a sex icon, and opens a user's profile on tap. The photo comes from AppConfig.photoCache.
 * onCreate starts the list's refresh, and the pull-down listener then loads the first page. Pages
 * come from CloudApi.getPhotoLikers with lastId as the cursor: a first page replaces the adapter's
 * list, later pages are appended, and pull-up is offered only after a full page of 24.
 */
package com.zenralia.act;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Photo;
import com.zenralia.entity.UserPhoto;
import com.zenralia.util.TimeUtils;
import com.zenralia.util.ToastUtil;
import com.zenralia.util.UserActions;
import com.zenralia.view.MJTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 喜欢照片的用户列表
 */
public class ActPhotoLiker extends com.zenralia.act.BaseActivity {

    private PullToRefreshListView likerList;
    /**
     * mjId of the last liker loaded; 0 means the next load is a first page that replaces the list.
     */
    private long lastId;
    private PhotoLikerAdapter likerAdapter;
    private Photo photo;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_photo_liker);
        super.onCreate(savedInstanceState);
        String photoId = getIntent().getStringExtra("photoId");
        // The photo is looked up in AppConfig.photoCache by the "photoId" extra. finish() only
        // schedules closing, which is why the else keeps list setup from running with a null
        // photo.
        photo = AppConfig.photoCache.get(photoId);
        if (photo == null)
            finish();
        else {
            // The inflater is used by PhotoLikerAdapter.getView to build new rows.
            inflater = LayoutInflater.from(activity);
            initList();
            likerList.setRefreshing(true);
        }
    }

    /**
     * Resetting the mode and lastId before the call makes the callback replace the list, and keeps
     * pull-up off until a full page arrives.
     */
    private void reloadLikers() {
        likerList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lastId = 0;
        String id = photo.getObjectId();
        loadLikers(id);
    }

    private void loadLikers(String id) {
        CloudApi.getPhotoLikers(id, lastId, new FindCallback<UserPhoto>() {
            @Override
            public void done(List<UserPhoto> likers, AVException e) {
                likerList.onRefreshComplete();
                // e is not read. A failed call, a null list and an empty page all show the same
                // toast and leave the list and lastId unchanged.
                if (likers == null || likers.size() == 0)
                    ToastUtil.show(activity, "加载数据失败", 0);
                else {
                    // Example: a first page of 24 likers sets BOTH and sets lastId to the 24th
                    // item's mjId. A pull-up then requests what follows it; if that page has 7
                    // items, they are appended and pull-up is turned off.
                    if (likers.size() >= 24)
                        likerList.setMode(PullToRefreshBase.Mode.BOTH);
                    else
                        likerList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    if (lastId == 0) {
                        likerAdapter.setLikers(likers);
                    } else {
                        likerAdapter.appendLikers(likers);
                    }
                    lastId = likers.get(likers.size() - 1).getMjId();

                }
            }
        });
    }

    private void initList() {
        // The title shows the photo's like count in brackets after the title text, for example
        // "(5)".
        String title = getString(R.string.title_photo_looker) + "(" + (photo.getCountLikes()  ) + ")";
        setupTitleBar(R.drawable.selector_back_black, "", title, 0);
        likerList = (PullToRefreshListView) findViewById(R.id.act_photo_looker_ptr);
        likerAdapter = new PhotoLikerAdapter();
        likerList.setAdapter(likerAdapter);
        likerList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // pulled down: reload from the start
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadLikers();
            }

            // pulled up: load the next page
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadLikers(photo.getObjectId());
            }
        });
        likerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row id, which getItemId sets equal to the adapter position, and checks
                // it against getCount before reading the item.
                int p = (int) id;
                if (likerAdapter.getCount() > p) {
                    UserPhoto userPhoto = (UserPhoto) likerAdapter.getItem((int) id);
                    ZenraliaUser user = userPhoto.getUser();
                    if (user != null)
                        openProfile(user);
                }
            }
        });
    }


    private void openProfile(ZenraliaUser user) {
        UserActions.openUserInfo(this, user);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photo = null;
    }

    class PhotoLikerAdapter extends BaseAdapter {

        private List<UserPhoto> likers = new ArrayList<UserPhoto>();

        @Override
        public int getCount() {
            return likers.size();
        }

        @Override
        public Object getItem(int position) {
            return likers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When convertView is recycled, this new holder is replaced by the one stored in the
            // view's tag.
            ViewHolder holder = new ViewHolder();
            UserPhoto userPhoto = likers.get(position);
            ZenraliaUser user = userPhoto.getUser();
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_user, null);
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.item_follow_avtar);
                holder.name = (TextView) convertView.findViewById(R.id.item_follow_name);
                holder.time = (TextView) convertView.findViewById(R.id.item_user_time);
                holder.sexIcon = (ImageView) convertView.findViewById(R.id.item_follow_sex);
                holder.followButton = (MJTextView) convertView.findViewById(R.id.item_follow_btn);
                holder.photoCount = (TextView) convertView.findViewById(R.id.item_follow_photo);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            String url = userPhoto.getUser().getAvatarUrl();
            // Appends image-processing parameters to the avatar URL that ask for a 128 by 128 JPEG
            // at quality 92.
            Uri uri = Uri.parse(url + "?imageView/2/w/128/h/128/q/92/format/jpg");
            holder.avatar.setImageURI(uri);
            holder.name.setText(userPhoto.getUser().getNickname());
            Date date = userPhoto.getCreatedAt();
            String time = TimeUtils.formatRelativeTime(date.getTime());
            holder.time.setText(time);
            holder.name.setText(user.getNickname());
            String photos = activity.getString(R.string.photo);
            // The "photo" string resource is a format string; the user's photo count is filled
            // into it.
            photos = String.format(photos, user.getPhotos());
            holder.photoCount.setText(photos);
            // Sex 0 shows the male icon on blue; any other value shows the female icon on purple.
            if (user.getSex() == 0) {
                holder.sexIcon.setBackgroundResource(R.drawable.shape_circle_blue_white_stroke);
                holder.sexIcon.setImageResource(R.drawable.signup_male_pressed);
            } else {
                holder.sexIcon.setBackgroundResource(R.drawable.shape_circle_purple_white_stroke);
                holder.sexIcon.setImageResource(R.drawable.signup_female_pressed);
            }
            return convertView;
        }

        /**
         * A null or empty page leaves the current list in place. Otherwise the passed list itself
         * becomes the adapter's list, so later appendLikers calls add to that same list.
         */
        public void setLikers(List<UserPhoto> data) {
            if (data == null || data.size() == 0)
                return;
            likers = data;
            notifyDataSetChanged();
        }

        /**
         * Null or empty input is ignored.
         */
        public void appendLikers(List<UserPhoto> data) {
            if (data == null || data.size() == 0)
                return;
            likers.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Caches a row's views so that recycled rows skip findViewById.
         */
        class ViewHolder {
            SimpleDraweeView avatar;
            TextView name;
            TextView time;
            TextView photoCount;
            MJTextView followButton;
            ImageView sexIcon;
        }
    }
}
