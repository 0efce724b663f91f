/*
 * Fills a list view with photo rows and two kinds of ad rows from an in-memory list of Photo
 * objects, reusing row views through a ViewHolder kept in each view's tag. For photo rows it loads
 * the picture through Fresco with a postprocessor that blurs the decoded bitmap on a worker thread
 * and caches the blur by URL. The postprocessor then posts the holder to a main-thread Handler,
 * which sets the blur as the user-info background. One click listener per row handles row taps and
 * is also passed into the share, delete and report dialogs, so their button ids are handled in the
 * same switch. The context must be an Activity, because dialogs and the pager are opened through
 * casts to Activity.
 */
package com.zenralia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.Complaint;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Photo;
import com.zenralia.listener.Condition;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.AppUtils;
import com.zenralia.util.BitmapCache;
import com.zenralia.util.BlurUtil;
import com.zenralia.util.GradeFormatter;
import com.zenralia.util.ImageUtil;
import com.zenralia.util.LocationHelper;
import com.zenralia.util.ShareHelper;
import com.zenralia.util.ToastUtil;
import com.zenralia.util.UserActions;
import com.zenralia.view.dialog.DeleteDialog;
import com.zenralia.view.dialog.ReportDialog;
import com.zenralia.view.dialog.ShareFillDialog;

import java.util.ArrayList;
import java.util.List;

public class PopularAdapter extends BaseAdapter {

    /**
     * The only message code the handler acts on; it tells the handler that a holder's blurred
     * background is ready to draw.
     */
    private static final int MESSAGE_BITMAP_READY = 1;
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;

    private List<Photo> photos;
	private ShareFillDialog optionsDialog;
	private DeleteDialog deleteDialog;
	private ReportDialog reportDialog;
	private boolean showRank;
    private BitmapCache bitmapCache;

    private Condition childVisibilityFilter;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter. It reads holder.photoUrl when the message is handled, so it shows the blur for
     * whatever URL the holder last received. It sets nothing if that blur has not been cached.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BITMAP_READY:
                    ViewHolder holder = (ViewHolder) msg.obj;
                    if (bitmapCache.getBitmap(holder.photoUrl) != null) {
                        holder.userInfoLayout.setBackground(new BitmapDrawable(context.getResources(), bitmapCache.getBitmap(holder.photoUrl)));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sets up the inflater and an empty blur cache; the resources field stays null until the first
     * ranked row needs it.
     */
    public PopularAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        bitmapCache = new BitmapCache();

        // photos is always null during construction, so the adapter starts with an empty list.
        if (this.photos == null) {
            this.photos = new ArrayList<Photo>();
        }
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
        // The id is just the position, so ids shift whenever an earlier photo is removed or
        // prepended.
        return position;
    }

    /**
     * A null or empty list is ignored, so this cannot empty the adapter; clearPhotos does that.
     * The caller's list object itself is kept, so later changes the caller makes to it show up
     * here.
     */
    public void setPhotos(List<Photo> photos) {
        if (photos != null && photos.size() != 0) {
            this.photos = photos;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends into the current list, which may be a list handed in earlier through setPhotos; null
     * or empty input changes nothing.
     */
    public void addPhotos(List<Photo> photos) {
        if ((photos != null) && (photos.size() != 0)) {
            this.photos.addAll(photos);
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts at index 0 but does not call notifyDataSetChanged, so the list view picks up the new
     * item only at the next notification.
     */
    public void prependPhoto(Photo p) {
        photos.add(0, p);
    }

    public void appendPhoto(Photo p) {
        if (p != null) {
            photos.add(p);
            notifyDataSetChanged();
        }
    }

    /**
     * Out-of-range positions are ignored. For example, indexOf returns -1 for a photo that is
     * already gone, and that call does nothing.
     */
    public void removePhoto(int position) {
        if ((position >= 0) && (position < getCount())) {
            photos.remove(position);
            notifyDataSetChanged();
        }
    }

    public void clearPhotos() {
    	photos.clear();
    	notifyDataSetChanged();
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Captured by the click listener below, so each row's listener acts on the photo that was
        // bound to it.
        final Photo photo = photos.get(position);

        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_popular, null);
            holder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.item_popular_photo);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.item_popular_userinfo_avatar);
            holder.userInfoLayout = (RelativeLayout) convertView.findViewById(R.id.item_popular_userinfo_rl);
            holder.adLayout1 = (RelativeLayout) convertView.findViewById(R.id.item_popular_ad_rl1);
            holder.adLayout2 = (RelativeLayout) convertView.findViewById(R.id.item_popular_ad_rl2);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_popular_userinfo_name);
            holder.distanceView = (TextView) convertView.findViewById(R.id.item_popular_userinfo_dis);
            holder.distanceView = (TextView) convertView.findViewById(R.id.item_popular_userinfo_dis);
            holder.rankView = (TextView) convertView.findViewById(R.id.item_popular_no);
            holder.scoreLayout = (LinearLayout) convertView.findViewById(R.id.item_popular_userinfo_score_ll);
            holder.scoreView = (TextView) convertView.findViewById(R.id.item_popular_userinfo_score);
            holder.shareView = (ImageView) convertView.findViewById(R.id.item_popular_userinfo_share);

            holder.adText1 = (TextView) convertView.findViewById(R.id.item_popular_ad_tv1);
            holder.adShareButton1 = (Button) convertView.findViewById(R.id.item_popular_ad_share1);
            holder.adText2 = (TextView) convertView.findViewById(R.id.item_popular_ad_tv2);
            holder.adShareButton2 = (Button) convertView.findViewById(R.id.item_popular_ad_share2);

            // The holder is stored in the view's tag so a recycled convertView skips the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 点击回调中使用的 holder
        final ViewHolder clickHolder = holder;
        // A new listener is made on every bind. Inside it, this means the listener itself, and
        // that is what the dialogs below receive.
        View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the caller's condition holds, every click (row taps and dialog buttons
                // alike) is dropped.
                if (childVisibilityFilter != null && childVisibilityFilter.isSatisfied()) return;

                // 防止快速重复点击
                if (AppUtils.isThrottled(512L)) return;

                ZenraliaUser currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
                ZenraliaUser photoUser = photo.getUser();
                // A photo without a user ignores all clicks, including the share, delete and
                // report cases.
                if (photoUser == null) {
                    return;
                }
                // Compares against the signed-in user, who may be null; isSelf only changes the
                // share text.
                boolean isSelf = photoUser.equals(currentUser);
                switch (v.getId()) {
                    case R.id.item_popular_userinfo_score_ll:
                    case R.id.item_popular_photo:
                        // Passes the cached blur for the holder's current URL, which is null if
                        // that photo has not been blurred yet.
                        openPhotoPager(photo, bitmapCache.getBitmap(clickHolder.photoUrl));
                        break;

                    case R.id.item_popular_userinfo_avatar:
                        UserActions.openUserInfo(context, photoUser);
                        break;

                    case R.id.item_popular_userinfo_share:
                        if (context != null) {
                            ZenraliaUser user = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
                            // The dialog type is chosen here: 2 when no one is signed in, 0 when
                            // the viewer owns the photo, 1 otherwise. For example, a signed-in
                            // viewer looking at someone else's photo gets 1.
                            int type = 1;
                            if (user == null) {
                                type = 2;
                            } else if (photoUser.equals(user)) {
                                type = 0;
                            }
                            optionsDialog = new ShareFillDialog(context, this, type);
                            // Needs the context to be an Activity to reach its fragment manager.
                            optionsDialog.show(((Activity) context).getFragmentManager(), "AdapterPopular");

                        }
                        break;

                    case R.id.item_share_iv:
                        // The tapped share icon carries its drawable resource id as a tag, and
                        // that id picks the target; a view without a tag does nothing.
                        Object o = v.getTag();
                        double score = photo.getGrade();
                        int countLikes = photo.getCountLikes();
                        int visits = photo.getTotalVisits() > 0 ? photo.getTotalVisits() : 0;
                        if (o != null) {
                            int drawableRes = (Integer) o;
                            if (drawableRes == R.drawable.selector_share_circle) {//circle
                                // Each image target gets a composite bitmap built from the row's
                                // current views, with its own QR drawable; the text-only target
                                // skips the bitmap.
                                Bitmap bm = buildShareBitmap(clickHolder, score, R.drawable.share_qrc_weitimeline, countLikes);
                                String text = ShareHelper.getShareText(photo.getGradeText(), isSelf);
                                ShareHelper.shareToWeixinCircle(bm, text);
                            } else if (drawableRes == R.drawable.selector_share_weixin) {//wechat
                                Bitmap bm = buildShareBitmap(clickHolder, score, R.drawable.share_qrc_weichat, countLikes);
                                ShareHelper.shareToWeixin(bm);
                            } else if (drawableRes == R.drawable.selector_share_weibo) {//sina
                                Bitmap bitmap = buildShareBitmap(clickHolder, score, R.drawable.share_qrc_weibo, countLikes);
                                String content = ShareHelper.getShareText(photo.getGradeText(), isSelf);
                                ShareHelper.shareToWeibo(context, bitmap, content);
                            } else if (drawableRes == R.drawable.selector_share_zone) {//zone
                                ShareHelper.shareToQzone(ShareHelper.getShareText(photo.getGradeText(), isSelf));
                            } else if (drawableRes == R.drawable.selector_share_qq) {//qq
                                Bitmap bitmap = buildShareBitmap(clickHolder, score, R.drawable.share_qrc_qq, countLikes);
                                ShareHelper.shareToQq(bitmap);
                            } else if (drawableRes == R.drawable.selector_share_delete) {//delete
                                // The delete and report dialogs receive this listener, so their
                                // button ids are handled in the cases below.
                                deleteDialog = new DeleteDialog(this, null);
                                deleteDialog.show(((Activity) context).getFragmentManager(), "");
                            } else if (drawableRes == R.drawable.selector_share_report) {//report
                                reportDialog = new ReportDialog(this);
                                reportDialog.show(((Activity) context).getFragmentManager(), "");
                            }
                        }

                        break;

                    // On success this removes the deleted photo wherever it now is.
                    case R.id.dialog_delete_delete:
                        // Runs asynchronously; the toast shows no icon (id 0) on failure, and the
                        // list is left unchanged.
                        CloudApi.deletePhoto(photo, new SaveCallback() {
                            public void done(AVException e) {
                                String toastString = "删除失败";
                                int drawableResId = 0;
                                if (e == null) {
                                    toastString = "已删除";
                                    drawableResId = R.drawable.emoji_ok;
                                    removePhoto(photos.indexOf(photo));
                                }
                                ToastUtil.show(context, toastString, drawableResId);
                            }
                        });
                        break;
                    case R.id.dialog_report_ad:
                        // Each report choice becomes a fixed cause code with complaint type 0, all
                        // through reportPhoto.
                        reportPhoto(photo.getObjectId(), 0, 1);
                        break;
                    case R.id.dialog_report_notoneself:
                        reportPhoto(photo.getObjectId(), 0, 3);
                        break;
                    case R.id.dialog_report_obscenity:
                        reportPhoto(photo.getObjectId(), 0, 2);
                        break;

                    default:
                        break;
                }
            }

            private void openPhotoPager(Photo photo, Bitmap bitmap) {
                // The pager reads its list from AppConfig.photoListCache under "currentKey". The
                // key here is the photo's object id, holding a one-item list with sliding turned
                // off. Nothing is opened when the cache is null.
                Intent intent = new Intent("com.zenralia.photo_pager");

                if (AppConfig.photoListCache != null) {
                    String currentKey = photo.getObjectId();

                    List<Photo> photos = new ArrayList<>();
                    photos.add(photo);

                    AppConfig.photoListCache.put(currentKey, photos);

                    intent.putExtra("currentKey", currentKey);
                    intent.putExtra("currentPosition", 0);
                    intent.putExtra("canSlide", false);
                    ((Activity) context).startActivityForResult(intent, 273);
                }

            }

            //举报图片
            private void reportPhoto(String photoId, int type, int cause) {
                // The reporter is whoever is signed in when the choice is made. The null callback
                // means the outcome is never reported back to the user.
                Complaint complaint = new Complaint();
                complaint.setUser(ZenraliaUser.getCurrentUser(ZenraliaUser.class));
                complaint.setCauseType(cause);
                complaint.setType(type);

                complaint.setTargetId(photoId);
                CloudApi.submitComplaint(complaint, null);
            }
        };

        // Binding runs before the listeners are attached; every row gets the same five listeners,
        // whatever its type.
        bindItem(holder, photo, position);
        holder.nameView.setOnClickListener(mOnClickListener);
        holder.avatarView.setOnClickListener(mOnClickListener);
        holder.shareView.setOnClickListener(mOnClickListener);
        holder.photoView.setOnClickListener(mOnClickListener);
        holder.scoreLayout.setOnClickListener(mOnClickListener);
        return convertView;
    }

    private void bindItem(ViewHolder holder, Photo photo, int position) {
        // Type 0 is a photo, 1 a small ad and 2 a large ad. Any other type binds nothing, so a
        // recycled row keeps whatever it showed last.
        switch (photo.getType()) {
            case 1:
                bindAdItem(holder, photo);
                break;
            case 2:
                bindAdLargeItem(holder, photo);
                break;
            case 0:
                bindPhotoItem(holder, photo, position);
                break;
            default:
                break;
        }
    }

    private void bindPhotoItem(final ViewHolder holder, Photo photo, int position) {
    	// Every branch sets all four visibilities, because a recycled view may have been an ad row
    	// before.
    	holder.photoView.setVisibility(View.VISIBLE);
    	holder.userInfoLayout.setVisibility(View.VISIBLE);
    	holder.adLayout1.setVisibility(View.GONE);
    	holder.adLayout2.setVisibility(View.GONE);
    	
        // The drawee's height follows the photo's scale, so the row is sized before the image
        // arrives.
        holder.photoView.setAspectRatio((float) photo.getScale());
        loadPhotoImage(holder, photo);
        holder.scoreView.setText(photo.getGradeText());
        
        ZenraliaUser user = photo.getUser();
        String nickName = "";
        String avatarUrl = null;
        if (null != user) {
            // An empty avatar URL becomes null here; the size suffix below is still appended.
            avatarUrl = TextUtils.isEmpty(user.getAvatarUrl()) ? null : photo.getUser().getAvatarUrl();
            nickName = user.getNickname();
        }
        holder.nameView.setText(nickName);

        // Assumes every photo row has a location. The distance is measured from the coordinates
        // stored in preferences, and a non-empty area is appended after a " · " separator.
        double photoLatitude = photo.getLocation().getLatitude();
        double photoLongitude = photo.getLocation().getLongitude();
        String str = LocationHelper.formatDistance(photoLatitude, photoLongitude, AppPreferences.getLatitude(), AppPreferences.getLongitude());
        if (!TextUtils.isEmpty(photo.getArea())) {
        	str = str + " · " + photo.getArea();
        }
        holder.distanceView.setText(str);
        
        // The same fixed size and quality query suffix is added to every avatar URL before it is
        // parsed.
        avatarUrl = avatarUrl + "?imageView/2/w/" + 128 + "/h/" + 128 + "/q/" + 92 + "/format/jpg";
        Uri uri1 = Uri.parse(avatarUrl);
        holder.avatarView.setImageURI(uri1);

        // Ranking is on only after setRankEnabled gets a non-zero code; otherwise the rank view is
        // hidden.
        if (!showRank) {
            holder.rankView.setVisibility(View.GONE);
        } else {
        	// Resources are looked up once and then reused for every later ranked row.
        	resources = resources == null ? context.getResources() : resources;

            if (position < 3) {
                // The medal is found by adding the position to the gold medal's resource id, so
                // positions 1 and 2 use the next two drawable ids. setBounds is needed because
                // setCompoundDrawables draws with the bounds it is given.
                Drawable icon = resources.getDrawable(R.drawable.ic_award_gold + position);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                holder.rankView.setCompoundDrawables(icon, null, null, null);
                if (position == 0) {
                    holder.rankView.setTextColor(resources.getColor(R.color.golden_text));
                }
                if (position == 1) {
                    holder.rankView.setTextColor(resources.getColor(R.color.silvery_text));
                } else if (position == 2) {
                    holder.rankView.setTextColor(resources.getColor(R.color.coppery_text));
                }
            } else {
                holder.rankView.setCompoundDrawables(null, null, null, null);
                holder.rankView.setTextColor(resources.getColor(R.color.white_text));
            }

            // Ranks shown start at 1: position 4 is formatted into the template as 5.
            String template = context.getString(R.string.rank_no);
            template = String.format(template, position + 1);
            holder.rankView.setText(template);
            holder.rankView.setVisibility(View.VISIBLE);
        }
    }

    private void bindAdItem(ViewHolder holder, Photo photo) {
        String str = context.getResources().getString(R.string.popular_ad_tv);
        // The score is cast to int before formatting, so 7.9 is shown as 7.
        str = String.format(str, photo.getCountLikes(), (int)photo.getScore());
    	
    	holder.photoView.setVisibility(View.GONE);
    	holder.userInfoLayout.setVisibility(View.GONE);
    	holder.adLayout1.setVisibility(View.VISIBLE);
    	holder.adLayout2.setVisibility(View.GONE);
    	holder.adText1.setText(str);
    }
    
    private void bindAdLargeItem(ViewHolder holder, Photo photo) {
        String str = context.getResources().getString(R.string.popular_ad_tv);
        // Unlike bindAdItem, the score is passed as a double, so the format string receives a
        // double here.
        str = String.format(str, photo.getCountLikes(), photo.getScore());
    	
    	holder.photoView.setVisibility(View.GONE);
    	holder.userInfoLayout.setVisibility(View.GONE);
    	holder.adLayout1.setVisibility(View.GONE);
    	holder.adLayout2.setVisibility(View.VISIBLE);
    	holder.adText2.setText(str);
    }

    private void loadPhotoImage(final ViewHolder holder, Photo photo) {
        final String photoUrl = photo.getPictureUrl();
        
        // Every picture URL gets a fixed size and quality query suffix before it is requested.
        Uri uri = Uri.parse(photoUrl + "?imageView/2/w/800/h/800/q/92/format/jpg");
        Postprocessor blurPostprocessor = new BasePostprocessor() {

            // Runs on a Fresco worker thread for each decoded bitmap, so the threads take turns.
            // The holder is filled here, not at bind time, so the URL and bitmap come from the
            // same decode.
            @Override
            public void process(Bitmap bitmap) {
                // The lock on bitmapCache makes the decode threads take turns writing the holder
                // fields and checking the cache.
                synchronized (bitmapCache) {
                    holder.photoUrl = photoUrl;
                    holder.blurredBitmap = bitmap;

                    cacheBlurredBitmap(holder);
                }
             } 
            
        };
        // Progressive rendering lets partial images show while the full one loads.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(blurPostprocessor)
                .setProgressiveRenderingEnabled(true)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setImageRequest(request)
                .setOldController(holder.photoView.getController())
                .build();
        holder.photoView.setController(controller);
    }
    
    /**
     * Blurs at most once per URL while its blur stays cached: the bitmap is shrunk, blurred with
     * radius 16 and kept by URL; the cache drops the least recently used blurs.
     * The UI message is sent even on a cache hit, so a rebound row still gets its background.
     */
    private void cacheBlurredBitmap(final ViewHolder holder) {
        // 处理模糊效果
        if (bitmapCache.getBitmap(holder.photoUrl) == null) {
            holder.blurredBitmap = ImageUtil.prepareForBlur(holder.blurredBitmap);
            holder.blurredBitmap = BlurUtil.blur(context, holder.blurredBitmap, 16);
            //背景缓存
            bitmapCache.putBitmap(holder.photoUrl, holder.blurredBitmap);
        }

        // 把绘制任务交给UI线程
        Message m = new Message();
        m.what = MESSAGE_BITMAP_READY;
        // The holder itself travels in the message, so the handler sees any later change to its
        // photoUrl.
        m.obj = holder;
        handler.sendMessage(m);
    }

    private Bitmap buildShareBitmap(ViewHolder holder, double score, int qrCodeId, int countLikes) {
        // Draws the avatar and photo views as they are on screen into temporary cache bitmaps,
        // which are then composed into the share image.
        holder.avatarView.buildDrawingCache();
        Bitmap userAvatarBmp = holder.avatarView.getDrawingCache();

        holder.photoView.buildDrawingCache();
        Bitmap photoBmp = holder.photoView.getDrawingCache();

        // The QR image is decoded from resources on every share, not cached.
        Bitmap codeBmp = BitmapFactory.decodeResource(context.getResources(), qrCodeId);

        String text = context.getString(R.string.share_photo_title);
        String number = AppUtils.formatTwoDecimals(score) + "";
        text = String.format(text, countLikes);
        // A non-positive score means no grade: the share text becomes a fixed request for likes
        // and the score number is passed as null.
        if (score <= 0) {
            text = "魔镜问我颜值几分？求个赞";
            number = null;
        }
        Bitmap bmp = ImageUtil.createShareBitmap(context, userAvatarBmp, photoBmp, codeBmp, holder.nameView.getText().toString(), text, number);


        // The drawing caches are released only after createShareBitmap has built its new bitmap.
        holder.avatarView.destroyDrawingCache();
        holder.photoView.destroyDrawingCache();

        return bmp;
    }

    public void setRankEnabled(int currentAdCode) {
    	// Any non-zero code turns ranking on: 0 hides the rank, 3 shows it. It takes effect only
    	// on rows bound afterwards.
    	showRank = (currentAdCode != 0);
    }

    public void setChildVisibilityFilter(Condition childVisibilityFilter) {
        // May be null, which lets every click through.
        this.childVisibilityFilter = childVisibilityFilter;
    }

    /**
     * One holder per inflated row view; it keeps references to both the photo layout and the two
     * ad layouts, so one view can show any row type.
     */
    private class ViewHolder {
    	SimpleDraweeView photoView;
        SimpleDraweeView avatarView;
        TextView nameView;
        TextView distanceView;
        TextView rankView;
        TextView scoreView;
        ImageView shareView;
        RelativeLayout userInfoLayout;
        LinearLayout scoreLayout;
        
        TextView adText1;
        Button adShareButton1;
        
        TextView adText2;
        Button adShareButton2;
        
        RelativeLayout adLayout1;
        RelativeLayout adLayout2;

        /**
         * Written on a Fresco worker thread under the bitmapCache lock, and read by the
         * main-thread handler; they hold the most recently decoded URL and its bitmap.
         */
        String photoUrl;
        Bitmap blurredBitmap;
    }
}
