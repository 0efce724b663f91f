/*
 * Binds a list of activity events to feed rows in four layouts: single photo posts, praise events
 * with one or more thumbnails, comment events, and a grid of recommended users. getView picks the
 * layout from the event's type, reuses a holder stored under a tag key that belongs to that
 * layout, binds the row, and registers this adapter as the click listener on the row's tappable
 * views. onClick then routes by view id to profile, photo pager, like, share and report actions.
 * The share and report dialogs are also given this adapter as listener, so sharePosition,
 * shareHolder and reportPhotoId carry state from the tap that opens a dialog to the tap inside it.
 */
package com.zenralia.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.ActivityEvent;
import com.zenralia.entity.Complaint;
import com.zenralia.entity.FeedPage;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Photo;
import com.zenralia.listener.IntPairCallback;
import com.zenralia.listener.ViewActionListener;
import com.zenralia.util.AnimUtils;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.AppUtils;
import com.zenralia.util.GradeFormatter;
import com.zenralia.util.ImageUtil;
import com.zenralia.util.LocationHelper;
import com.zenralia.util.LongPressTouchListener;
import com.zenralia.util.ScreenUtils;
import com.zenralia.util.ShareHelper;
import com.zenralia.util.TimeUtils;
import com.zenralia.util.UserActions;
import com.zenralia.view.MJTextView;
import com.zenralia.view.dialog.ReportDialog;
import com.zenralia.view.dialog.ShareFillDialog;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends BaseAdapter implements OnClickListener{

	/**
	 * Created in the constructor and created again in getView if it is null.
	 */
	private LayoutInflater inflater;
	/**
	 * Null until setFeedList or addFeed installs a page, and null again after clear. getCount
	 * handles null, but the other accessors index into it directly.
	 */
	private FeedPage feedList;
	private Context context;

	private ReportDialog reportDialog;
	private String reportPhotoId; // 正在被进行举报的photo

	private ShareFillDialog shareDialog;

	/**
	 * Row index shared by every recommend grid and read by followListener. It is a single field,
	 * so each grid's callback has to write its own row here just before use.
	 */
	private int feedPosition;
	/**
	 * Row of the last tapped share button. It is -1 until the first tap.
	 */
	private int sharePosition = -1;
	/**
	 * Holder of the row whose share button was tapped. Its avatar and photo views supply the
	 * drawing caches when a share image is built.
	 */
	private PhotoViewHolder shareHolder;
	
	/**
	 * Answers taps from the recommend grid. The user is looked up in the row stored in
	 * feedPosition, which each grid's callback sets to its own row before calling this. A relation
	 * of -1 opens the profile, 0 unfollows, and any other value follows.
	 */
	private IntPairCallback followListener = new IntPairCallback(){
		@Override
		public void onItemChanged(int index, int relation) {
			if(context != null){
				ZenraliaUser user = feedList.getFeeds().get(feedPosition).getUsers().get(index);
				if(user != null){
					if(relation == -1){
						UserActions.openUserInfo(context, user);
					}else{
						if(relation == 0) {
							CloudApi.unfollow(user.getObjectId(), null);
						}else{
							CloudApi.follow(user.getObjectId(), null);
						}
						// The relation is stored as 0 or 1 only. For example, a relation of 2
						// sends a follow request and stores 1.
						user.setRelation(relation == 0 ? 0 : 1);
					}
				}
			}
		}
	};
	
	/**
	 * The complaint carries the current user, the target id and the two type codes. It is
	 * submitted with a null callback, so the result is never observed here.
	 */
	private void reportFeed(String id, int targetType, int causeType){
		Complaint complaint = new Complaint();
		complaint.setUser(ZenraliaUser.getCurrentUser(ZenraliaUser.class));
		complaint.setCauseType(causeType);
		complaint.setType(targetType);
		complaint.setTargetId(id);
		CloudApi.submitComplaint(complaint, null);
	}

	/**
	 * Builds the inflater from the same context. That context is later cast to Activity to start
	 * screens and show dialogs, so it must be an Activity.
	 */
	public FeedAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Fields shared by all row layouts. The end of getView wires avatar and photo through these
	 * fields for every layout, and because RecommendViewHolder never fills them, that wiring skips
	 * recommend rows.
	 */
	private class FeedViewHolder {
		SimpleDraweeView avatar;
		TextView name;
		TextView time;
		TextView content;
		SimpleDraweeView photo;
	}

	private class PhotoViewHolder extends FeedViewHolder{
		MJTextView scoreText;
		TextView praiseCountText;
		CheckedTextView praiseCheck;
		TextView commentText;
		ImageView shareButton;
		View praiseIcon;
	}

	private class PraiseViewHolder extends FeedViewHolder{
		TextView actionText;
		TextView dividerLine;
		SimpleDraweeView[] photos;
	}

	private class CommentViewHolder extends FeedViewHolder{
		TextView actionText;
	}

	private class RecommendViewHolder extends FeedViewHolder {
		TextView moreText;
		RecyclerView userList;
	}
	
	private void bindRecommend(RecommendViewHolder holder, final int position){
		// Set here for the bind, and set again inside the callback. A later bind of another
		// recommend row would otherwise leave feedPosition pointing at that row.
		feedPosition = position;
		// The recommended users are laid out five per grid row.
		GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
		holder.userList.setLayoutManager(layoutManager);
		final AdapterFeedRecommend userAdapter = new AdapterFeedRecommend(context, new IntPairCallback(){
			@Override
			public void onItemChanged(int index, int relation) {
				feedPosition = position;
				followListener.onItemChanged(index, relation);
			}
		});
		holder.userList.setAdapter(userAdapter);
		userAdapter.setUsers(feedList.getFeeds().get(position).getUsers());
	}

	private void bindComment(CommentViewHolder holder, int position){
		ActivityEvent feed = feedList.getFeeds().get(position);
		Photo photo = feed.getPhoto();
		ZenraliaUser user = feed.getUser();
		String photoUrl = photo.getPictureUrl();
		// The query suffix asks the image host for a scaled jpg. Thumbnails use 320, avatars 128
		// and the full photo 800.
		Uri uri = Uri.parse(photoUrl + "?imageView/2/w/320/h/320/q/92/format/jpg");
		holder.photo.setImageURI(uri);
		holder.actionText.setText(context.getString(R.string.feed_action_comment));
		photoUrl = user.getAvatarUrl();
		uri = Uri.parse(photoUrl + "?imageView/2/w/128/h/128/q/92/format/jpg");
		holder.avatar.setImageURI(uri);
		holder.name.setText(user.getNickname());
		String timeStr = TimeUtils.formatRelativeTime(feed.getHappenedAt());
		holder.time.setText(timeStr);
		holder.content.setText(feed.getContent());
	}

	private void bindPraise(PraiseViewHolder holder, int position){
		ActivityEvent feed = feedList.getFeeds().get(position);
		List<Photo> photos = feed.getPhotos();
		ZenraliaUser user = feed.getUser();
		String photoUrl;
		Uri uri;
		if(photos != null){
			photoUrl = user.getAvatarUrl();
			uri = Uri.parse(photoUrl + "?imageView/2/w/128/h/128/q/92/format/jpg");
			holder.avatar.setImageURI(uri);
			holder.name.setText(user.getNickname());
			String timeStr = TimeUtils.formatRelativeTime(feed.getHappenedAt());
			holder.time.setText(timeStr);
			String action = context.getString(R.string.feed_action_prasie);
			// With more than one photo, the single large view is hidden and the grid is used. For
			// 3 photos, thumbnails 0 to 2 are shown, the other 9 are hidden, and the action text
			// is formatted with 3.
			if(photos.size() > 1){
				holder.photo.setVisibility(View.GONE);
				holder.dividerLine.setVisibility(View.VISIBLE);
				action = context.getString(R.string.feed_action_prasie1);
				action = String.format(action, photos.size());
				for(int i=0; i<holder.photos.length; i++){
					if(i >= photos.size()){
						holder.photos[i].setVisibility(View.GONE);
					}else{
						Photo photo = photos.get(i);
						photoUrl = photo.getPictureUrl();
						uri = Uri.parse(photoUrl + "?imageView/2/w/320/h/320/q/92/format/jpg");
						holder.photos[i].setImageURI(uri);
						holder.photos[i].setVisibility(View.VISIBLE);
					}
				}
			}else if(photos.size() == 1){
				holder.photo.setVisibility(View.VISIBLE);
				holder.dividerLine.setVisibility(View.GONE);
				for(int i=0; i<holder.photos.length; i++){
					holder.photos[i].setVisibility(View.GONE);
				}
				uri = Uri.parse(photos.get(0).getPictureUrl() + "?imageView/2/w/320/h/320/q/92/format/jpg");
				holder.photo.setImageURI(uri);
			}
			// With an empty, non-null list, neither branch runs. The row keeps its recycled images
			// and shows the plain action text.
			holder.actionText.setText(action);
		}
	}

	private void bindPhoto(PhotoViewHolder holder, int position){
		ActivityEvent feed = feedList.getFeeds().get(position);
		Photo photo = feed.getPhoto();
		ZenraliaUser user = feed.getUser();
		// The aspect ratio is taken from the photo's scale, so the view's height matches the photo
		// before the image loads.
		holder.photo.setAspectRatio((float)photo.getScale());
		String photoUrl = photo.getPictureUrl();
		Uri uri = Uri.parse(photoUrl + "?imageView/2/w/800/h/800/q/92/format/jpg");
		holder.photo.setImageURI(uri);
		holder.scoreText.setText(photo.getGradeText());
		String avatarUrl = user.getAvatarUrl();
		String name = user.getNickname();
		holder.name.setText(name);
		String url = avatarUrl + "?imageView/2/w/128/h/128/q/92/format/jpg";
		Uri avatarUri = Uri.parse(url);
		holder.avatar.setImageURI(avatarUri);
		double la = photo.getLocation().getLatitude();
		double lo = photo.getLocation().getLongitude();
		String dis = LocationHelper.formatDistance(la, lo, AppPreferences.getLatitude(), AppPreferences.getLongitude());
		String timeStr = TimeUtils.formatRelativeTime(feed.getHappenedAt());
		// The time line shows the relative time, then a middle dot, then the distance from the
		// stored location to the photo's location.
		dis = timeStr + " · " + dis;
		holder.time.setText(dis);
		String countPC = context.getString(R.string.feed_prasie_comment);
		// The format string is filled with the like count first and then the comment count.
		countPC = String.format(countPC, photo.getCountLikes(), photo.getCountComments());
		holder.praiseCountText.setText(countPC);
		String text = photo.getContent();
		if(TextUtils.isEmpty(text)){
			holder.content.setVisibility(View.GONE);
		}else{
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(text);
		}
		// Both states are set explicitly because a recycled row may still carry the previous
		// photo's checked state.
		if(photo.isLiked()){
			holder.praiseCheck.setChecked(true);
		}else{
			holder.praiseCheck.setChecked(false);
		}
	}
	
	private Bitmap buildShareBitmap(PhotoViewHolder holder, double grade, int qrcId, int countLikes) {
		// The avatar and photo are captured from their current drawing caches. This means the
		// share image uses whatever the row's views are showing at that moment.
		holder.avatar.buildDrawingCache();
		Bitmap avatarBitmap = holder.avatar.getDrawingCache();
		holder.photo.buildDrawingCache();
		Bitmap photoBitmap = holder.photo.getDrawingCache();
		// Decodes the code image that belongs to the chosen share target.
		Bitmap code = BitmapFactory.decodeResource(context.getResources(),qrcId);
		String titleStr = context.getString(R.string.share_photo_title);
		String gradeStr = GradeFormatter.formatGrade(grade) + "";
		titleStr = String.format(titleStr, countLikes);
		// A grade of 0 or below means no score: the fixed title replaces the formatted one and no
		// grade string is passed to the composer.
		if(grade <= 0){
			titleStr = "魔镜问我颜值几分？求个赞";
			gradeStr = null;
		}
		Bitmap shareBitmap = ImageUtil.createShareBitmap(context, avatarBitmap,
				photoBitmap, code, 
				holder.name.getText().toString(), titleStr, gradeStr);
		// The caches are released once the composed bitmap exists, so the next share builds fresh
		// captures.
		holder.avatar.destroyDrawingCache();
		holder.photo.destroyDrawingCache();
		return shareBitmap;
	}

	private void openUserProfile(int pos){
		// Positions come from view tags set at bind time. The bound check drops taps whose row no
		// longer exists after the list shrank.
		if(pos < feedList.getFeeds().size()){
			ZenraliaUser user = feedList.getFeeds().get(pos).getUser();
			if(user != null){
				UserActions.openUserInfo(context, user);
			}
		}
	}

	private void openPhotoPager(int pos, int posPhoto, boolean doComment){
		if(pos < feedList.getFeeds().size()){
			ActivityEvent feed = feedList.getFeeds().get(pos);
			Intent intent = new Intent("com.zenralia.photo_pager");
			String currentKey;
			List<Photo> list;
			// A praise event carries a list of photos, while a photo post carries a single photo
			// that is wrapped in a one-item list. Either way, the pager receives a list and a
			// starting key.
			if(feed.getPhoto() == null){
				if(feed.getPhotos() == null){
					return;
				}
				// Clamps the index to the last photo. For example, posPhoto 5 with 3 photos
				// becomes 2, and the clamped value is also the one sent as currentPosition.
				if(posPhoto >= feed.getPhotos().size()){
					posPhoto = feed.getPhotos().size() - 1;
				}
				currentKey = feed.getPhotos().get(posPhoto).getObjectId();
				list = feed.getPhotos();
			}else{
				currentKey = feed.getPhoto().getObjectId();
				list = new ArrayList<Photo>();
				list.add(feed.getPhoto());
			}
			// The list is put in the shared cache under the current photo's id, and only the key
			// travels in the intent.
			AppConfig.photoListCache.put(currentKey, list);
			intent.putExtra("currentKey", currentKey);
			intent.putExtra("currentPosition", posPhoto);
			intent.putExtra("canSlide", true);
			if(doComment) {
				intent.putExtra("do_comment", true);
			}
			((Activity)context).startActivityForResult(intent, 273);
		}
	}

	private void showSharePopup(int pos) {
		if(pos < feedList.getFeeds().size()){
			ZenraliaUser me = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
			// Type 1 is used when a user is signed in, and type 2 when there is no current user.
			int type = 1;
			if(me == null){
				type = 2;
			}
			// This adapter is passed in as the listener. Taps inside the dialog reach onClick as
			// item_share_iv and use the saved sharePosition and shareHolder.
			shareDialog = new ShareFillDialog(context, this, type);
			shareDialog.show(((Activity)context).getFragmentManager(),"AdapterPopular");
		}
	}

	private void togglePraise(boolean check, int pos, CheckedTextView praiseCheck){
		if(pos < feedList.getFeeds().size()){
			ActivityEvent feed = feedList.getFeeds().get(pos);
			// Acts only when the wanted state differs from the box, so the like count moves by
			// exactly one per real change. For example, a long press on an already liked photo
			// passes true while the box is checked, and nothing happens.
			if(!check && praiseCheck.isChecked()){
				praiseCheck.setChecked(false);
				feed.getPhoto().setLiked(false);
				CloudApi.cancelLike(feed.getPhoto().getObjectId(), null);
				feed.getPhoto().setCountLikes(feed.getPhoto().getCountLikes()-1);
			}else if(check && !praiseCheck.isChecked()){
				praiseCheck.setChecked(true);
				feed.getPhoto().setLiked(true);
				CloudApi.likePhoto(feed.getPhoto().getObjectId(), null);
				feed.getPhoto().setCountLikes(feed.getPhoto().getCountLikes()+1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are dropped while the throttle window of 512 ms is active, and also after the
		// context is gone.
		if(context == null || AppUtils.isThrottled(512L)){
			return;
		}
		if(v.getId() == R.id.item_feed_comment_avtar || v.getId() == R.id.item_feed_praise_avtar
				|| v.getId() == R.id.item_photo_avtar){
			openUserProfile((Integer)v.getTag());
		}else if(v.getId() == R.id.item_photo_photo || v.getId() == R.id.item_feed_comment_photo
				|| v.getId() == R.id.item_feed_praise_photo){
			openPhotoPager((Integer)v.getTag(), 0, false);
		}else if(handlePhotoClick(v)){
			return;
		}else if(v.getId() == R.id.item_photo_comment){
			openPhotoPager((Integer)v.getTag(), 0, true);
		}else if(v.getId() == R.id.item_photo_praise){
			int pos = (Integer)v.getTag();
			// The wanted state is the opposite of the box's state at tap time. togglePraise then
			// flips the box itself.
			boolean check = !((CheckedTextView)v).isChecked();
			togglePraise(check, pos, (CheckedTextView)v);
		}else if(v.getId() == R.id.item_feed_recommend_more){
			Intent i = new Intent("com.zenralia.recommend");
			context.startActivity(i);
		}else if(v.getId() == R.id.item_photo_share){
			// getView stores the row position under tag_first and the holder under tag_second on
			// the share button.
			Integer index = (Integer)v.getTag(R.id.tag_first);
			sharePosition = index;
			this.shareHolder = (PhotoViewHolder)v.getTag(R.id.tag_second);
			showSharePopup(index);
		}else if(v.getId() == R.id.dialog_report_ad){
			//广告
			reportFeed(reportPhotoId, 0, 1);
		}else if(v.getId() == R.id.dialog_report_notoneself){
			//不是本人
			reportFeed(reportPhotoId, 0, 3);
		}else if(v.getId() == R.id.dialog_report_obscenity){
			//色情
			reportFeed(reportPhotoId, 0, 2);
		}else if(v.getId() == R.id.item_share_iv) {
			// Before any share tap, shareHolder is null and this returns. That matters because
			// sharePosition starts at -1, which the size check alone would let through.
			if(sharePosition >= feedList.getFeeds().size() || shareHolder == null){
				return;
			}
			ActivityEvent feed = feedList.getFeeds().get(sharePosition);
			Photo photo = feed.getPhoto();
			if(photo == null){
				return;
			}
			// The tag of the tapped share icon holds the drawable id of the chosen target, and the
			// branches below compare against those ids.
			Object type = v.getTag();
			if(type == null){
				return;
			}
			double grade = photo.getGrade();
			int countLikes = photo.getCountLikes();
			if((int)type == R.drawable.selector_share_circle){
				Bitmap wl = buildShareBitmap(shareHolder, grade, R.drawable.share_qrc_weitimeline, countLikes);
				ShareHelper.shareToWeixinCircle(wl, ShareHelper.getShareText(photo.getGradeText(), false));
			}else if((int)type == R.drawable.selector_share_weixin){
				Bitmap wc = buildShareBitmap(shareHolder, grade, R.drawable.share_qrc_weichat, countLikes);
				ShareHelper.shareToWeixin(wc);
			}else if((int)type == R.drawable.selector_share_weibo){
				Bitmap wb = buildShareBitmap(shareHolder, grade, R.drawable.share_qrc_weibo, countLikes);
				String shareUrl = ShareHelper.getShareText(photo.getGradeText(), false);
				ShareHelper.shareToWeibo(context, wb, shareUrl);
			}else if((int)type == R.drawable.selector_share_zone){
				// This target is sent text only, so no bitmap is built for it.
				ShareHelper.shareToQzone(ShareHelper.getShareText(photo.getGradeText(), false));
			}else if((int)type == R.drawable.selector_share_qq){
				Bitmap qq = buildShareBitmap(shareHolder, grade, R.drawable.share_qrc_qq, countLikes);
				ShareHelper.shareToQq(qq);
			}else if((int)type == R.drawable.selector_share_report){
				// The photo id is kept so that the report-reason taps handled above know which
				// photo they refer to.
				reportPhotoId = photo.getObjectId();
				reportDialog = new ReportDialog(this);
				FragmentManager fm = ((Activity)context).getFragmentManager();
				reportDialog.show(fm, null);
			}
		}
	}

	/**
	 * Matches the view id against the praise grid thumbnail ids. On a match it opens the pager at
	 * that thumbnail's index.
	 */
	private boolean handlePhotoClick(View view){
		boolean ret = false;
		int id = view.getId();
		for(int i=0; i<12; i++){
			// The twelve praise thumbnail ids are used as consecutive integers from
			// item_feed_praise_photo0, so i is both the id offset and the photo index. The bound
			// 12 matches the holder's photos array.
			if(id == R.id.item_feed_praise_photo0 + i){
				int pos = (Integer)view.getTag();
				openPhotoPager(pos, i, false);
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recreates the inflater if it is null, so inflation does not depend on the constructor
		// having set it.
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		FeedViewHolder holder = null;
		int type = getItemViewType(position);
		switch(type){
		case ActivityEvent.TYPE_PHOTO:
			// Each layout stores its holder under its own tag key: photo rows use tag_first,
			// comment rows tag_second, praise rows tag_third and recommend rows tag_fourth. A
			// recycled view from another layout has null under this key, so it is inflated fresh
			// instead of being cast to the wrong holder.
			if (convertView == null || convertView.getTag(R.id.tag_first) == null) {
				holder = new PhotoViewHolder();
				convertView = inflater.inflate(R.layout.item_photo_feed, null);
				holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.item_photo_photo);
				holder.name = (TextView) convertView.findViewById(R.id.item_photo_name);
				holder.time = (TextView) convertView.findViewById(R.id.item_photo_time);
				holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.item_photo_avtar);
				holder.content = (TextView) convertView.findViewById(R.id.item_photo_content);
				((PhotoViewHolder)holder).scoreText = (MJTextView)convertView.findViewById(R.id.item_photo_score);
				((PhotoViewHolder)holder).praiseCountText = (TextView) convertView.findViewById(R.id.item_photo_praise_count);
				((PhotoViewHolder)holder).praiseCheck = (CheckedTextView) convertView.findViewById(R.id.item_photo_praise);
				((PhotoViewHolder)holder).commentText = (TextView) convertView.findViewById(R.id.item_photo_comment);
				((PhotoViewHolder)holder).shareButton = (ImageView) convertView.findViewById(R.id.item_photo_share);
				((PhotoViewHolder)holder).praiseIcon = convertView.findViewById(R.id.item_photo_priaie_iv);
				convertView.setTag(R.id.tag_first, holder);
			} else {
				holder = (PhotoViewHolder)convertView.getTag(R.id.tag_first);
			}
			((PhotoViewHolder)holder).shareButton.setTag(R.id.tag_first, position);
			((PhotoViewHolder)holder).shareButton.setTag(R.id.tag_second, holder);
			((PhotoViewHolder)holder).shareButton.setOnClickListener(this);
			((PhotoViewHolder)holder).praiseCheck.setTag(position);
			((PhotoViewHolder)holder).praiseCheck.setOnClickListener(this);
			((PhotoViewHolder)holder).commentText.setTag(position);
			((PhotoViewHolder)holder).commentText.setOnClickListener(this);
			// Click tags and listeners are reapplied on every bind because a reused view now
			// stands for a different position.
			bindPhoto((PhotoViewHolder)holder, position);
			break;
		case ActivityEvent.TYPE_PHOTO_LIST:
			int windowWidth = ScreenUtils.getScreenWidth();
			int margin = context.getResources().getDimensionPixelSize(R.dimen.dp8);
			int divider = margin / 2;
			// Six square thumbnails fit between two outer margins and five gaps of half a margin.
			// For example, on a 1080 px screen where dp8 resolves to 24 px, the width is (1080 -
			// 48 - 60) / 6 = 162.
			int width = (windowWidth - margin*2 - divider*5)/6;
			if (convertView == null || convertView.getTag(R.id.tag_third) == null) {
				holder = new PraiseViewHolder();
				convertView = inflater.inflate(R.layout.item_feed_praise, null);
				holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.item_feed_praise_avtar);
				holder.name = (TextView) convertView.findViewById(R.id.item_feed_praise_name);
				((PraiseViewHolder)holder).actionText = (TextView) convertView.findViewById(R.id.item_feed_praise_action);
				holder.time = (TextView) convertView.findViewById(R.id.item_feed_praise_time);
				((PraiseViewHolder)holder).dividerLine = (TextView) convertView.findViewById(R.id.item_feed_praise_line);
				holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.item_feed_praise_photo);
				((PraiseViewHolder)holder).photos = new SimpleDraweeView[12];
				// Thumbnails are sized only when the view is inflated, since the width depends on
				// the screen and not on the row.
				for(int i=0; i<((PraiseViewHolder)holder).photos.length; i++){
					((PraiseViewHolder)holder).photos[i] = (SimpleDraweeView)convertView.findViewById(R.id.item_feed_praise_photo0 + i);
					((PraiseViewHolder)holder).photos[i].getLayoutParams().width = width;
					((PraiseViewHolder)holder).photos[i].getLayoutParams().height = width;
				}
				convertView.setTag(R.id.tag_third, holder);
			} else {
				holder = (PraiseViewHolder)convertView.getTag(R.id.tag_third);
			}
			// Every thumbnail is tagged with the row position, including hidden ones, so
			// handlePhotoClick can read the row from any of them.
			for(int i=0; i<((PraiseViewHolder)holder).photos.length; i++){
				((PraiseViewHolder)holder).photos[i].setTag(position);
				((PraiseViewHolder)holder).photos[i].setOnClickListener(this);
			}
			bindPraise((PraiseViewHolder)holder, position);
			break;
		case ActivityEvent.TYPE_TEXT:
			if (convertView == null || convertView.getTag(R.id.tag_second) == null) {
				holder = new CommentViewHolder();
				convertView = inflater.inflate(R.layout.item_feed_comment, null);
				holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.item_feed_comment_avtar);
				holder.name = (TextView) convertView.findViewById(R.id.item_feed_comment_name);
				((CommentViewHolder)holder).actionText = (TextView) convertView.findViewById(R.id.item_feed_comment_action);
				holder.content = (TextView) convertView.findViewById(R.id.item_feed_comment_content);
				holder.time = (TextView) convertView.findViewById(R.id.item_feed_comment_time);
				holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.item_feed_comment_photo);
				convertView.setTag(R.id.tag_second, holder);
			} else {
				holder = (CommentViewHolder)convertView.getTag(R.id.tag_second);
			}
			bindComment((CommentViewHolder)holder, position);
			break;
		case ActivityEvent.TYPE_RECOMMEND_USERS:
            if (convertView == null || convertView.getTag(R.id.tag_fourth) == null) {

                holder = new RecommendViewHolder();
                convertView = inflater.inflate(R.layout.item_feed_recommend, null);
                ((RecommendViewHolder)holder).moreText = (TextView) convertView.findViewById(R.id.item_feed_recommend_more);
                ((RecommendViewHolder)holder).userList = (RecyclerView) convertView.findViewById(R.id.item_feed_recommend_user);
                convertView.setTag(R.id.tag_fourth, holder);
            } else {
                holder = (RecommendViewHolder)convertView.getTag(R.id.tag_fourth);
            }
            ((RecommendViewHolder)holder).moreText.setOnClickListener(this);
            bindRecommend((RecommendViewHolder)holder, position);
            break;
        default:
            break;
		}
		// Avatar and photo wiring is shared by all layouts here. Recommend rows skip it because
		// their holder leaves both fields null.
		if(holder != null){
			if(holder.avatar != null){
				holder.avatar.setTag(position);
				holder.avatar.setOnClickListener(this);
			}
			if(holder.photo != null){
				holder.photo.setTag(position);
				// Photo posts use a touch listener that tells taps apart from long presses, and it
				// needs the holder under tag_second. Other rows use a plain click.
				if(holder instanceof PhotoViewHolder){
					holder.photo.setTag(R.id.tag_second, holder);
					holder.photo.setOnTouchListener(new LongPressTouchListener(itemClickListener));
				}else{
					holder.photo.setOnClickListener(this);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Receives tap and long-press actions from the photo view of a photo post. A tap opens the
	 * pager, and any other action likes the photo and plays the praise animation.
	 */
	private ViewActionListener itemClickListener = new ViewActionListener() {
		
		@Override
		public void onItemAction(int type, View view) {
			int pos = (Integer)view.getTag();
			if(pos < feedList.getFeeds().size()){
				if(type == ViewActionListener.ACTION_TAP){
					openPhotoPager(pos, 0, false);
				}else{
					// The holder comes from tag_second, which getView sets on the photo view of
					// photo rows only.
					PhotoViewHolder holder = (PhotoViewHolder)view.getTag(R.id.tag_second);
					togglePraise(true, pos, holder.praiseCheck);
					AnimUtils.playPraiseAnim(holder.praiseIcon);
				}
			}
		}
	};

	@Override
	public int getItemViewType(int position) {
		ActivityEvent feed = feedList.getFeeds().get(position);
		// The event's own type constant is returned, and getView switches on it to pick the
		// layout.
		return feed.getType();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows nothing after clear.
		return feedList == null ? 0 : feedList.getFeeds().size();
	}

	@Override
	public Object getItem(int position) {
		return feedList.getFeeds().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setFeedList(FeedPage feedList) {
		// A null or empty page is ignored, so the rows already shown stay in place.
		if(feedList == null || feedList.getFeeds().size() == 0){
			return;
		}
		this.feedList = feedList;
		notifyDataSetChanged();
	}

	public void appendFeedList(FeedPage feedList) {
		if(feedList == null || feedList.getFeeds().size() == 0){
			return;
		}
		// The paging cursor fields are taken from the newest page before its events are appended.
		// This needs a list to be installed first by setFeedList or addFeed.
		this.feedList.setLastHappenedAt(feedList.getLastHappenedAt());
		this.feedList.setLastMjId(feedList.getLastMjId());
		this.feedList.getFeeds().addAll(feedList.getFeeds());
		notifyDataSetChanged();
	}
	
	public void addFeed(ActivityEvent feed){
		if(feed != null){
			if(feedList == null){
				feedList = new FeedPage();
				feedList.getFeeds().add(feed);
			}else{
				// With an existing list, the new event is inserted at index 1, so the first event
				// keeps its place at the top.
				feedList.getFeeds().add(1, feed);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Drops the whole list. The adapter then reports zero rows until new data is set.
	 */
	public void clear(){
		feedList = null;
		notifyDataSetChanged();
	}
}
