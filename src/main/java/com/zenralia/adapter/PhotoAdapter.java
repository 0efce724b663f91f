/*
 * Adapter that fills a list of photo rows and handles every tap on them. getView inflates or
 * reuses a row through a ViewHolder, tags its child views with the row position, and routes their
 * clicks to onClick. Taps and long presses on the picture go through praiseListener instead. A
 * share tap stores currentPosition and currentHolder and opens a ShareFillDialog with this adapter
 * as its listener, so the dialog's target icons and the delete and report dialog buttons come back
 * into the same onClick, which reads that stored state. Like and follow changes update the Photo
 * and the row at once and are sent to CloudApi.
 */
package com.zenralia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.Complaint;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Photo;
import com.zenralia.listener.Condition;
import com.zenralia.listener.ViewActionListener;
import com.zenralia.util.AnimUtils;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.AppUtils;
import com.zenralia.util.GradeFormatter;
import com.zenralia.util.ImageUtil;
import com.zenralia.util.LocationHelper;
import com.zenralia.util.LongPressTouchListener;
import com.zenralia.util.ShareHelper;
import com.zenralia.util.TimeUtils;
import com.zenralia.util.ToastUtil;
import com.zenralia.util.UserActions;
import com.zenralia.view.MJCheckedTextView;
import com.zenralia.view.MJTextView;
import com.zenralia.view.dialog.DeleteDialog;
import com.zenralia.view.dialog.ReportDialog;
import com.zenralia.view.dialog.ShareFillDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for the dialogs it creates, so row views and dialog views share
 * one switch on view id in onClick.
 */
public class PhotoAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * A new ShareFillDialog is created on each share tap and assigned here.
     */
    private ShareFillDialog shareDialog;
    private ReportDialog reportDialog;
    private DeleteDialog deleteDialog;

    /**
     * Index of the row whose share button was tapped last; -1 until then. The share targets,
     * delete and report all act on this row.
     */
    private int currentPosition = -1;

    /**
     * setPhotos stores the caller's list itself, so later add and remove calls here also change
     * that list.
     */
    private List<Photo> photos;
    private boolean showRanking;

    /**
     * When this is set and its isSatisfied returns true, onClick ignores every tap.
     */
    private Condition childVisibleChecker;
    /**
     * Like, comment and long-press actions go ahead only when isSatisfied returns true. It is
     * called without a null check, so it must be set before those taps can happen.
     */
    private Condition noLoginChecker;
    private LayoutInflater inflater;

    private Context context;

    private ViewHolder currentHolder;

    /**
     * Set on each share tap and passed to ShareHelper.getShareText when the share text is built.
     */
    private boolean isOwnPhoto;

    /**
     * The picture view carries its position under tag_first and its holder under tag_second.
     * ACTION_TAP opens the pager; every other action type asks for a like and plays the animation.
     * Because togglePraise is called with true, a long press on a photo that is already liked
     * leaves it liked.
     */
    private ViewActionListener praiseListener = new ViewActionListener() {

        @Override
        public void onItemAction(int type, View view) {
            int pos = (Integer) view.getTag(R.id.tag_first);
            if (pos < photos.size() && noLoginChecker.isSatisfied()) {
                ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_second);
                if (type == ViewActionListener.ACTION_TAP) {
                    openPhotoPager(pos, false);
                } else {
                    togglePraise(true, pos, holder.praise);
                    AnimUtils.playPraiseAnim(holder.praiseIcon);
                }
            }
        }
    };

    /**
     * photos is never null after construction, so getCount and the list mutators can run before
     * setPhotos.
     */
    public PhotoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (photos == null) {
            photos = new ArrayList<Photo>();
        }
    }

    /**
     * Each call works on whichever row view it is given, so rebinding a reused view must replace
     * every tag and listener.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Photo photo = photos.get(position);
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_photo_popular, null);
            holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.item_photo_photo);
            holder.name = (TextView) convertView.findViewById(R.id.item_photo_name);
            holder.time = (TextView) convertView.findViewById(R.id.item_photo_time);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.item_photo_avtar);
            holder.content = (TextView) convertView.findViewById(R.id.item_photo_content);
            holder.score = (MJTextView) convertView.findViewById(R.id.item_photo_score);
            holder.praiseCount = (TextView) convertView.findViewById(R.id.item_photo_praise_count);
            holder.praise = (CheckedTextView) convertView.findViewById(R.id.item_photo_praise);
            holder.comment = (TextView) convertView.findViewById(R.id.item_photo_comment);
            holder.share = (ImageView) convertView.findViewById(R.id.item_photo_share);
            holder.no = (CheckedTextView) convertView.findViewById(R.id.item_photo_no);
            holder.follow = (MJCheckedTextView) convertView.findViewById(R.id.item_photo_follow);
            holder.praiseIcon = convertView.findViewById(R.id.item_photo_priaie_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags and listeners are set again on every call because a reused view may now show
        // another position, and the handlers read the position from the tag.
        holder.name.setTag(position);
        holder.name.setOnClickListener(this);
        holder.avatar.setTag(position);
        holder.avatar.setOnClickListener(this);
        // Share and picture views also carry the holder, because the share bitmap and the like
        // animation need the row's other views.
        holder.share.setTag(R.id.tag_first, position);
        holder.share.setTag(R.id.tag_second, holder);
        holder.share.setOnClickListener(this);
        holder.photo.setTag(R.id.tag_first, position);
        holder.photo.setTag(R.id.tag_second, holder);
        // A new LongPressTouchListener is attached each time the row is bound, replacing the
        // previous one.
        holder.photo.setOnTouchListener(new LongPressTouchListener(praiseListener));
        holder.follow.setTag(position);
        holder.follow.setOnClickListener(this);
        holder.praise.setTag(position);
        holder.praise.setOnClickListener(this);
        holder.comment.setTag(position);
        holder.comment.setOnClickListener(this);
        bindHolder(holder, photo, position);
        return convertView;
    }

    /**
     * The pager gets a one-photo list stored in AppConfig.photoListCache under the photo's
     * objectId, opened at index 0 with sliding off. Nothing starts while the cache is null, and
     * context must be an Activity because the result comes back under request code 273.
     */
    private void openPhotoPager(int pos, boolean doComment) {
        // The bounds check guards against a stale tag after the list has shrunk.
        if (pos < photos.size()) {
            Photo photo = photos.get(pos);
            Intent intent = new Intent("com.zenralia.photo_pager");
            if (AppConfig.photoListCache != null) {
                String currentKey = photo.getObjectId();
                List<Photo> photoList = new ArrayList<Photo>();
                photoList.add(photo);
                AppConfig.photoListCache.put(currentKey, photoList);
                intent.putExtra("currentKey", currentKey);
                intent.putExtra("currentPosition", 0);
                intent.putExtra("canSlide", false);
                if (doComment) {
                    intent.putExtra("do_comment", true);
                }
                ((Activity) context).startActivityForResult(intent, 273);
            }
        }
    }

    /**
     * Changes state only when the requested state differs from the checkbox, so a repeated request
     * adds nothing. Example: count 5, praise true on an unchecked view gives checked, liked and
     * count 6; calling again with true changes nothing. The server calls pass no callback, so the
     * local count is not brought back in line with the server.
     */
    private void togglePraise(boolean praise, int pos, CheckedTextView view) {
        if (pos < photos.size()) {
            if (!praise && view.isChecked()) {
                // cancel praise
                view.setChecked(false);
                photos.get(pos).setLiked(false);
                CloudApi.cancelLike(photos.get(pos).getObjectId(), null);
                photos.get(pos).setCountLikes(photos.get(pos).getCountLikes() - 1);
            } else if (praise && !view.isChecked()) {
                // praise the photo
                view.setChecked(true);
                photos.get(pos).setLiked(true);
                CloudApi.likePhoto(photos.get(pos).getObjectId(), null);
                photos.get(pos).setCountLikes(photos.get(pos).getCountLikes() + 1);
            }
        }
    }

    /**
     * Does nothing when no share row is recorded or it is out of range. onClick always passes type
     * 0 and a cause from 1 to 3.
     */
    private void sendReport(int type, int cause) {
        if (currentPosition < 0 || currentPosition >= photos.size()) {
            return;
        }
        Photo photo = photos.get(currentPosition);
        if (photo != null) {
            Complaint complaint = new Complaint();
            complaint.setUser(ZenraliaUser.getCurrentUser(ZenraliaUser.class));
            complaint.setCauseType(cause);
            complaint.setType(type);
            complaint.setTargetId(photo.getObjectId());
            CloudApi.submitComplaint(complaint, null);
        }
    }

    private void bindHolder(ViewHolder holder, Photo photo, final int position) {
        ZenraliaUser user = photo.getUser();
        // The picture view's aspect ratio comes from the photo's scale, so rows keep their height
        // while the image loads.
        holder.photo.setAspectRatio((float) photo.getScale());
        String photoUrl = photo.getPictureUrl();
        // A fixed query suffix is appended to the picture URL; the avatar uses its own suffix
        // below.
        Uri uri = Uri.parse(photoUrl + "?imageView/2/w/800/h/800/q/92/format/jpg");
        holder.photo.setImageURI(uri);

        holder.score.setText(photo.getGradeText());
        String avatarUrl = user.getAvatarUrl();
        String name = user.getNickname();
        holder.name.setText(name);
        String url = avatarUrl + "?imageView/2/w/128/h/128/q/92/format/jpg";
        Uri avatarUri = Uri.parse(url);
        holder.avatar.setImageURI(avatarUri);

        // getUser, getLocation and getCreatedAt are dereferenced without null checks, so each
        // photo must have them set before it is shown.
        double latitude = photo.getLocation().getLatitude();
        double longitude = photo.getLocation().getLongitude();
        String distance = LocationHelper.formatDistance(latitude, longitude,
                AppPreferences.getLatitude(), AppPreferences.getLongitude());
        String timeStr = TimeUtils.formatRelativeTime(photo.getCreatedAt().getTime());
        // The row shows the relative time, a " · " separator, then the distance from the stored
        // preference coordinates.
        distance = timeStr + " · " + distance;
        holder.time.setText(distance);
        String countPC = context.getString(R.string.feed_prasie_comment);
        // The format string receives the like count first, then the comment count.
        countPC = String.format(countPC, photo.getCountLikes(), photo.getCountComments());
        holder.praiseCount.setText(countPC);

        String text = photo.getContent();
        if (TextUtils.isEmpty(text)) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(text);
        }

        if (photo.isLiked()) {
            holder.praise.setChecked(true);
        } else {
            holder.praise.setChecked(false);
        }

        // The number is the 1-based position, and only the first three are checked. Example:
        // position 2 shows "No.3" checked; position 3 shows "No.4" unchecked.
        if (showRanking) {
            int no = position + 1;
            if (no > 3) {
                holder.no.setChecked(false);
            } else {
                holder.no.setChecked(true);
            }
            holder.no.setText("No." + no);
            holder.no.setVisibility(View.VISIBLE);
        } else {
            holder.no.setVisibility(View.GONE);
        }

        if (photo.isLiked()) {
            holder.praise.setChecked(true);
        } else {
            holder.praise.setChecked(false);
        }
        updateFollowButton(holder.follow, photo.getRelation());
    }

    /**
     * Relation 1 shows profile_added and 3 shows profile_mutual, both checked; any other value
     * shows profile_follow unchecked.
     */
    private void updateFollowButton(MJCheckedTextView follow, int rel) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.profile_follow);
        switch (rel) {
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.profile_added);
                follow.setChecked(true);
                break;
            case 3:
                drawable = context.getResources().getDrawable(R.drawable.profile_mutual);
                follow.setChecked(true);
                break;
            default:
                follow.setChecked(false);
                break;
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
        // the icon has no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        follow.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Relation moves 0 to 1 and 2 to 3 with a follow call, and 1 to 0 and 3 to 2 with an unfollow
     * call. The button is redrawn before the photo is updated.
     */
    private void toggleFollow(MJCheckedTextView v) {
        int pos = (Integer) v.getTag();
        if (pos < photos.size()) {
            Photo photo = photos.get(pos);
            // Starts at 1, so a relation outside 0 to 3 becomes 1 without any server call.
            int relation = 1;
            if (photo.getRelation() == 0) {
                CloudApi.follow(photo.getUser().getObjectId(), null);
            } else if (photo.getRelation() == 2) {
                relation = 3;
                CloudApi.follow(photo.getUser().getObjectId(), null);
            } else if (photo.getRelation() == 1) {
                relation = 0;
                CloudApi.unfollow(photo.getUser().getObjectId(), null);
            } else if (photo.getRelation() == 3) {
                relation = 2;
                CloudApi.unfollow(photo.getUser().getObjectId(), null);
            }
            updateFollowButton(v, relation);
            photo.setRelation(relation);
        }
    }

    @Override
    public void onClick(View v) {
        // The cast to Activity below also needs context to be an Activity, not only non-null.
        if (context == null) {
            return;
        }
        // Taps are dropped while the checker is satisfied or AppUtils.isThrottled(512L) reports a
        // recent tap.
        if ((childVisibleChecker != null && childVisibleChecker.isSatisfied())
                || AppUtils.isThrottled(512L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.item_photo_photo:
                int pos = (Integer) v.getTag();
                openPhotoPager(pos, false);
                break;
            case R.id.item_photo_name:
            case R.id.item_photo_avtar:
                pos = (Integer) v.getTag();
                Photo photo = photos.get(pos);
                UserActions.openUserInfo(context, photo.getUser());
                break;
            case R.id.item_photo_follow:
                toggleFollow((MJCheckedTextView) v);
                break;
            case R.id.item_photo_praise:
                if (noLoginChecker.isSatisfied()) {
                    pos = (Integer) v.getTag();
                    // The requested state is the opposite of the current check, so a tap unlikes a
                    // liked photo and likes an unliked one.
                    boolean isChecked = !((CheckedTextView) v).isChecked();
                    togglePraise(isChecked, pos, (CheckedTextView) v);
                }
                break;
            case R.id.item_photo_comment:
                if (noLoginChecker.isSatisfied()) {
                    pos = (Integer) v.getTag();
                    openPhotoPager(pos, true);
                }
                break;
            case R.id.item_photo_share:
                // Saved so that later dialog taps, which carry no row tag, know which photo and
                // row views to use.
                currentPosition = (Integer) v.getTag(R.id.tag_first);
                currentHolder = (ViewHolder) v.getTag(R.id.tag_second);
                Photo photo3 = photos.get(currentPosition);
                if (photo3 == null) {
                    break;
                }
                ZenraliaUser user = photo3.getUser();
                ZenraliaUser currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
                // shareType is 2 with no signed-in user, 0 when the current user owns the photo,
                // and 1 otherwise. equals decides ownership.
                int shareType = 1;
                if (currentUser == null) {
                    shareType = 2;
                    isOwnPhoto = false;
                } else {
                    isOwnPhoto = currentUser.equals(user);
                    if (isOwnPhoto) {
                        isOwnPhoto = true;
                        shareType = 0;
                    }
                }
                shareDialog = new ShareFillDialog(context, this, shareType);
                shareDialog.show(((Activity) context).getFragmentManager(), null);

                break;
            // Taps from the share dialog arrive here. The view's tag holds the drawable id of the
            // chosen target. Each image target draws a share bitmap with its own drawable,
            // selector_share_zone sends text only, and delete and report open another dialog with
            // this adapter as listener.
            case R.id.item_share_iv:
                Photo photo2 = photos.get(currentPosition);
                if (photo2 == null) {
                    break;
                }
                Object tag = v.getTag();
                double grade = photo2.getGrade();
                int countLikes = photo2.getCountLikes();

                if (tag != null) {
                    int id = (Integer) tag;
                    if (id == R.drawable.selector_share_circle) {
                        Bitmap shareBitmap = createShareBitmap(currentHolder, grade,
                                R.drawable.share_qrc_weitimeline, countLikes);
                        ShareHelper.shareToWeixinCircle(shareBitmap, ShareHelper.getShareText(photo2.getGradeText(), isOwnPhoto));
                    } else if (id == R.drawable.selector_share_weixin) {
                        Bitmap shareBitmap = createShareBitmap(currentHolder, grade,
                                R.drawable.share_qrc_weichat, countLikes);
                        ShareHelper.shareToWeixin(shareBitmap);
                    } else if (id == R.drawable.selector_share_weibo) {
                        Bitmap shareBitmap = createShareBitmap(currentHolder, grade,
                                R.drawable.share_qrc_weibo, countLikes);
                        String shareText = ShareHelper.getShareText(photo2.getGradeText(), isOwnPhoto);
                        ShareHelper.shareToWeibo(context, shareBitmap, shareText);
                    } else if (id == R.drawable.selector_share_zone) {
                        ShareHelper.shareToQzone(ShareHelper.getShareText(photo2.getGradeText(), isOwnPhoto));
                    } else if (id == R.drawable.selector_share_qq) {
                        Bitmap shareBitmap = createShareBitmap(currentHolder, grade,
                                R.drawable.share_qrc_qq, countLikes);
                        ShareHelper.shareToQq(shareBitmap);
                    } else if (id == R.drawable.selector_share_delete) {
                        deleteDialog = new DeleteDialog(this, null);
                        deleteDialog.show(((Activity) context).getFragmentManager(), "");
                    } else if (id == R.drawable.selector_share_report) {
                        reportDialog = new ReportDialog(this);
                        reportDialog.show(((Activity) context).getFragmentManager(), "");
                    }
                }
                break;
            // Confirm button of the delete dialog, acting on the row chosen by the last share tap.
            case R.id.dialog_delete_delete:
                Photo deletePhoto = photos.get(currentPosition);
                if (null != deletePhoto) {
                    // The callback removes the deleted photo wherever it is then listed, as
                    // currentPosition may have moved to another row by then.
                    CloudApi.deletePhoto(deletePhoto, new SaveCallback() {

                        @Override
                        public void done(AVException e) {
                            // Starts with the failure text and no icon; only a null exception
                            // switches to the success text and icon and removes the photo.
                            String text = "删除失败";
                            int iconRes = 0;
                            if (e == null) {
                                text = "已删除";
                                iconRes = R.drawable.emoji_ok;
                                // indexOf gives -1 if the photo is no longer listed, and
                                // removePhoto ignores that.
                                removePhoto(photos.indexOf(deletePhoto));
                            }
                            ToastUtil.show(context, text, iconRes);
                        }
                    });
                }
                break;
            // Each report button maps to cause 1, 2 or 3 for the same target photo.
            case R.id.dialog_report_ad:
                sendReport(0, 1);
                break;
            case R.id.dialog_report_obscenity:
                sendReport(0, 2);
                break;
            case R.id.dialog_report_notoneself:
                sendReport(0, 3);
                break;
        }
    }

    /**
     * Reads the drawing caches of the row's avatar and picture views, so the holder must still
     * show that row, and the caches are destroyed after use.
     */
    private Bitmap createShareBitmap(ViewHolder holder, double grade, int sharePicId, int countLikes) {
        holder.avatar.buildDrawingCache();
        Bitmap avatar = holder.avatar.getDrawingCache();
        holder.photo.buildDrawingCache();
        Bitmap face = holder.photo.getDrawingCache();
        Bitmap sharePic = BitmapFactory.decodeResource(context.getResources(), sharePicId);
        String title = null;
        String score = null;
        title = context.getString(R.string.share_photo_title);
        score = String.valueOf(GradeFormatter.formatGrade(grade));
        // The title format receives the like count. A grade of zero or below replaces it with
        // fixed text and passes a null score.
        title = String.format(title, countLikes);

        if (grade <= 0) {
            title = "魔镜问我颜值几分？求个赞";
            score = null;
        }
        Bitmap shareBitmap = ImageUtil.createShareBitmap(context, avatar, face, sharePic,
                holder.name.getText().toString(), title, score);
        holder.avatar.destroyDrawingCache();
        holder.photo.destroyDrawingCache();
        return shareBitmap;

    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted or removed.
        return position;
    }

    /**
     * Null or empty input is ignored, so this cannot clear the list; clearPhotos does that.
     */
    public void setPhotos(List<Photo> photos) {
        if (photos == null || photos.size() == 0) {
            return;
        }
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list now held, which may be the caller's list from setPhotos.
     */
    public void addPhotos(List<Photo> photos) {
        if (photos == null || photos.size() == 0) {
            return;
        }
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the list view is not refreshed until the caller or
     * another change does it.
     */
    public void insertPhotoFirst(Photo photo) {
        photos.add(0, photo);
    }

    public void appendPhoto(Photo photo) {
        if (photo != null) {
            photos.add(photo);
            notifyDataSetChanged();
        }
    }

    /**
     * Out-of-range positions, including -1, are ignored.
     */
    public void removePhoto(int position) {
        if (position >= 0 && position < getCount()) {
            photos.remove(position);
            notifyDataSetChanged();
        }
    }

    public void clearPhotos() {
        photos.clear();
        notifyDataSetChanged();
    }

    /**
     * Any non-zero code turns ranking numbers on. It takes effect on the next bind, since no
     * refresh is requested here.
     */
    public void setShowRanking(int currentAdCode) {
        this.showRanking = currentAdCode != 0;
    }

    public void setChildVisibleChecker(Condition filterViewChildVisible) {
        this.childVisibleChecker = filterViewChildVisible;
    }

    public void setNoLoginChecker(Condition noLogin) {
        this.noLoginChecker = noLogin;
    }

    /**
     * Caches a row's child views in the row's tag so reused rows skip findViewById.
     */
    private class ViewHolder {
        SimpleDraweeView avatar;
        SimpleDraweeView photo;
        TextView name;
        TextView time;
        TextView content;
        MJTextView score;
        TextView praiseCount;
        CheckedTextView praise;
        TextView comment;
        ImageView share;
        CheckedTextView no;
        MJCheckedTextView follow;
        View praiseIcon;
    }

}
