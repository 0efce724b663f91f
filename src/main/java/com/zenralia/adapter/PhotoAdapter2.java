/*
 * Backs a list of photo rows and two kinds of ad rows, binding each Photo by its type into one
 * recycled row layout that holds all three. getView fills or reuses a ViewHolder, binds it through
 * bindItem, and attaches one click listener that opens the photo pager or a user's profile and
 * shows the share dialog. The same listener, handed to the dialogs it creates, also handles share
 * targets, reports and deletion. For photo rows, loadPhotoImage requests the image through Fresco
 * with a postprocessor that passes the decoded bitmap to postBitmap. postBitmap blurs it into the
 * shared BitmapCache keyed by URL and posts the holder to the handler, which sets the blur as the
 * user info background. The public list methods replace, extend or trim the photos, and most of
 * them call notifyDataSetChanged.
 */
package com.zenralia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import com.zenralia.entity.Complaint;
import com.zenralia.entity.Photo;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.ShareHelper;
import com.zenralia.util.GradeFormatter;
import com.zenralia.util.ToastUtil;
import com.zenralia.util.ImageUtil;
import com.zenralia.util.AppUtils;
import com.zenralia.util.BitmapCache;
import com.zenralia.util.BlurUtil;
import com.zenralia.util.UserActions;
import com.zenralia.view.dialog.DeleteDialog;
import com.zenralia.view.dialog.ReportDialog;
import com.zenralia.view.dialog.ShareFillDialog;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter2 extends BaseAdapter{

	private Context context;
	private List<Photo> photos;
	private LayoutInflater inflater;
	/**
	 * Holds blurred backgrounds keyed by photo URL; postBitmap writes to it inside synchronized
	 * (bitmapCache), while the handler only reads from it.
	 */
	private BitmapCache bitmapCache;
	
	/**
	 * Each dialog field holds the latest dialog of its kind and is reassigned on every click that
	 * opens one.
	 */
	private ShareFillDialog shareDialog;
	private ReportDialog reportDialog;
	private DeleteDialog deleteDialog;
	
	/**
	 * new Handler() with no arguments binds to the looper of the thread that constructs the
	 * adapter, so postBitmap's messages are handled there. It reads vh.photoUrl when the message
	 * arrives, not when it was sent, so a holder recycled in between shows the blur of its newer
	 * URL if that one is cached.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ViewHolder vh = (ViewHolder) msg.obj;
				// A null lookup leaves the background unchanged.
				if(bitmapCache.getBitmap(vh.photoUrl)!=null){
					vh.userInfoLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmapCache.getBitmap(vh.photoUrl)));
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * The photos field has no initializer, so this check always creates the empty list, and
	 * getCount returns 0 until photos are set or added.
	 */
	public PhotoAdapter2(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		bitmapCache = new BitmapCache();
		if (photos == null) {
			photos = new ArrayList<Photo>();
		}
	}
	/**
	 * These are values of Photo.getType handled by bindItem, where type 2 is matched as a literal.
	 */
	private static final int TYPE_FIRST = 0;
	private static final int TYPE_SECOND = 1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The photo and holder are captured as finals by the listener built below, which is
		// recreated on every call. A recycled row's views therefore always act on the photo
		// currently bound to them.
		final Photo photo = photos.get(position);
		if(inflater == null){
			inflater = LayoutInflater.from(context);
		}
		
		ViewHolder holder = null;
		// A new row inflates item_popular, which contains the photo, the user info and both ad
		// layouts, and bindItem later picks which are visible. Reused rows take their holder from
		// the view tag.
		if(convertView==null){
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.item_popular, null);
			holder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.item_popular_photo);
			holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.item_popular_userinfo_avatar);
			holder.userInfoLayout = (RelativeLayout) convertView.findViewById(R.id.item_popular_userinfo_rl);
			holder.adLayout1 = (RelativeLayout) convertView.findViewById(R.id.item_popular_ad_rl1);
			holder.adLayout2 = (RelativeLayout) convertView.findViewById(R.id.item_popular_ad_rl2);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_popular_userinfo_name);
			holder.scoreLayout = (LinearLayout) convertView.findViewById(R.id.item_popular_userinfo_score_ll);
			holder.scoreView = (TextView) convertView.findViewById(R.id.item_popular_userinfo_score);
			holder.shareView = (ImageView) convertView.findViewById(R.id.item_popular_userinfo_share);
			holder.adText1 = (TextView) convertView.findViewById(R.id.item_popular_ad_tv1);
			holder.adShareButton1 = (Button) convertView.findViewById(R.id.item_popular_ad_share1);
			holder.adText2 = (TextView) convertView.findViewById(R.id.item_popular_ad_tv2);
			holder.adShareButton2 = (Button) convertView.findViewById(R.id.item_popular_ad_share2);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ViewHolder holderRef = holder;
		
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clicks for which AppUtils.isThrottled(512L) returns true are ignored, as are
				// clicks on photos that have no user.
				if(AppUtils.isThrottled(512L)){
					return;
				}
				
				ZenraliaUser user=null;
				user = photo.getUser();
				if(user==null){
					return;
				}
				
				// isSelf chooses the share text wording for the targets that send text.
				boolean isSelf = user.equals(ZenraliaUser.getCurrentUser(ZenraliaUser.class));

				// The name view is given this listener too, but its id has no case here, so its
				// clicks end at default.
				switch (v.getId()) {
				case R.id.item_popular_userinfo_score_ll:
					openPhotoPager(photo,bitmapCache.getBitmap(holderRef.photoUrl));
					break;
					
				case R.id.item_popular_userinfo_avatar:
					UserActions.openUserInfo(context, user);
					break;
					
				case R.id.item_popular_photo:
					openPhotoPager(photo,bitmapCache.getBitmap(holderRef.photoUrl));
					break;
					
				case R.id.item_popular_userinfo_share:
					// from records who is sharing: 0 when the owner is the current user, 1 when
					// another user is signed in, 2 when nobody is. For example, a signed-out
					// viewer gets 2 whoever owns the photo.
					if(context != null) {
						
						ZenraliaUser currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
						
						int from = 1;
						if (currentUser == null) {
							from = 2;
						}else{
							if (user.equals(currentUser)) {
								from = 0;
							}
						}
						shareDialog = new ShareFillDialog(context, this,from);
						// Casting context to Activity requires the adapter to have been built with
						// an Activity.
						shareDialog.show(((Activity)context).getFragmentManager(), "AdapterPopular");
					}
					break;
				// getView attaches this listener to none of the ids from here down, so these cases
				// run only through the dialogs that were handed the listener.
				case R.id.item_share_iv:
					Object tag = v.getTag();
					double grade = photo.getGrade();
					int countLikes = photo.getCountLikes();
					int brushs = 0;
					if (photo.getTotalVisits() > 0) {
						brushs = photo.getTotalVisits();
					}
					// The clicked view's tag holds the drawable id of the chosen target and
					// selects the branch, and a null tag does nothing. Each image target gets a
					// share image built with its own QR code drawable, while the Qzone branch
					// shares text only.
					if (tag !=null) {
						if((Integer)tag == R.drawable.selector_share_circle){
							//分享微信朋友圈
							Bitmap shareBitmapCircle = buildShareImage(holderRef,grade, R.drawable.share_qrc_weitimeline,countLikes);
							ShareHelper.shareToWeixinCircle(shareBitmapCircle, ShareHelper.getShareText(photo.getGradeText(), isSelf));
						}else if ((Integer)tag == R.drawable.selector_share_weixin) {
							//分享微信
							Bitmap shareBitmapWeChat = buildShareImage(holderRef,grade, R.drawable.share_qrc_weichat,countLikes);
							ShareHelper.shareToWeixin(shareBitmapWeChat);
						}else if ((Integer)tag == R.drawable.selector_share_weibo) {
							//分享微博
							Bitmap shareBitmapWeibo = buildShareImage(holderRef,grade, R.drawable.share_qrc_weibo,countLikes);
							String shareText = ShareHelper.getShareText(photo.getGradeText(), isSelf);
							ShareHelper.shareToWeibo(context,shareBitmapWeibo,shareText);
						}else if ((Integer)tag == R.drawable.selector_share_zone) {
							//分享QQ空间
							ShareHelper.shareToQzone(ShareHelper.getShareText(photo.getGradeText(), isSelf));
						}else if ((Integer)tag == R.drawable.selector_share_qq) {
							//分享QQ
							Bitmap shareBitmapQQ = buildShareImage(holderRef,grade, R.drawable.share_qrc_qq,countLikes);
							ShareHelper.shareToQq(shareBitmapQQ);
						}else if ((Integer)tag == R.drawable.selector_share_delete) {
							// Delete and report open further dialogs that also receive this
							// listener, so their follow-up clicks can reach the dialog_delete and
							// dialog_report cases below.
							deleteDialog = new DeleteDialog(this,null);
							deleteDialog.show(((Activity)context).getFragmentManager(), "");
						}else if ((Integer)tag == R.drawable.selector_share_report) {
							reportDialog = new ReportDialog(this);
							reportDialog.show(((Activity)context).getFragmentManager(), "");
						}
					}
					break;
				case R.id.dialog_report_notoneself:
					// Every report uses complaint type 0, with cause 3 for not-oneself, 2 for
					// obscenity and 1 for ads.
					reportPhoto(photo.getObjectId(), 0, 3);
					break;
				case R.id.dialog_report_obscenity:
					reportPhoto(photo.getObjectId(), 0, 2);
					break;
				case R.id.dialog_report_ad:
					reportPhoto(photo.getObjectId(), 0, 1);
					break;
				case R.id.dialog_delete_delete:
					// On failure the list stays unchanged and the toast shows the failure text
					// with icon resource 0. On success the row is also removed.
					CloudApi.deletePhoto(photo, new SaveCallback() {
						
						@Override
						public void done(AVException error) {
							String msg = "删除失败";
							int res = 0;
							if (error == null) {
								res = R.drawable.emoji_ok;
								msg = "已删除";
								// The deleted photo's index now; removePhoto does nothing if it is
								// no longer listed.
								removePhoto(photos.indexOf(photo));
							}
							ToastUtil.show(context, msg, res);
						}
					});
					break;
				default:
					break;
				}
			}
		};
		
		// Binding runs on every call, before the listeners are set, because recycled views still
		// hold the previous item's content.
		bindItem(holder, photo);
		holder.nameView.setOnClickListener(mOnClickListener);
		holder.avatarView.setOnClickListener(mOnClickListener);
		holder.shareView.setOnClickListener(mOnClickListener);
		holder.photoView.setOnClickListener(mOnClickListener);
		holder.scoreLayout.setOnClickListener(mOnClickListener);
		
		return convertView;
	}
	
	/**
	 * Launches only when AppConfig.photoListCache exists. It stores a one-item list under the
	 * photo's object id, so the pager opens at index 0 with sliding disabled.
	 */
	private void openPhotoPager(Photo photo,Bitmap bit){
        // The intent is addressed by an action string, so it reaches whichever activity declares
        // that action, and context must be an Activity for startActivityForResult.
        Intent intent = new Intent("com.zenralia.photo_pager");
        if(AppConfig.photoListCache!=null){
            String currentKey = photo.getObjectId();
            List<Photo> photoList = new ArrayList<Photo>();
            photoList.add(photo);
            AppConfig.photoListCache.put(currentKey, photoList);
            intent.putExtra("currentKey", currentKey);
            intent.putExtra("currentPosition", 0);
            intent.putExtra("canSlide", false);
            ((Activity)context).startActivityForResult(intent,273);
        }
	}
	
	/**
	 * Builds a complaint from the current user against the given target id and submits it with a
	 * null callback, so its outcome is never observed here.
	 */
	private void reportPhoto(String photoId,int type,int cause){
		Complaint complaint = new Complaint();
		complaint.setUser(ZenraliaUser.getCurrentUser(ZenraliaUser.class));
		complaint.setCauseType(cause);
		complaint.setType(type);
		complaint.setTargetId(photoId);
		CloudApi.submitComplaint(complaint, null);
	}
	
	/** 构建分享图片 */
	private Bitmap buildShareImage(final ViewHolder holder, double grade, int qrCodeId,int countLikes) {
		// The avatar and photo are captured from their drawing caches exactly as currently
		// displayed, combined with the QR drawable, name, title and score, and both caches are
		// released afterwards.
		SimpleDraweeView avatar = holder.avatarView;
		avatar.buildDrawingCache();
		Bitmap avatarBitmap = avatar.getDrawingCache();
		
		SimpleDraweeView photo = holder.photoView;
		photo.buildDrawingCache();
		Bitmap photoContent = photo.getDrawingCache();
		
		Bitmap qrCode = BitmapFactory.decodeResource(context.getResources(), qrCodeId);
		
		String title = context.getString(R.string.share_photo_title);		
		String score = GradeFormatter.formatGrade(grade) + "";
		title = String.format(title, countLikes);
		// With a positive grade the title is share_photo_title formatted with the like count, and
		// the score is the formatted grade. A grade of 0 or below swaps in a fixed title and
		// passes a null score to createShareBitmap.
		if(grade <= 0){
			title = "魔镜问我颜值几分？求个赞";
			score = null;
		}
		Bitmap bitmap = ImageUtil.createShareBitmap(context, avatarBitmap, photoContent, qrCode,holder.nameView.getText().toString(),title,score);
		
		avatar.destroyDrawingCache();
		photo.destroyDrawingCache();
		return bitmap;
	}
	
	private void bindItem(ViewHolder holder,Photo photo){

		// Type 0 is a photo row, 1 uses the first ad layout and 2 the second. Any other type binds
		// nothing, so a recycled row keeps its previous visibility and content.
		switch (photo.getType()) {
		
		case TYPE_FIRST:
			bindPhotoItem(holder, photo);
			break;
			
		case TYPE_SECOND:
			bindAdItem(holder, photo);
			break;
			
		case 2:
			bindSecondAdItem(holder, photo);
			break;
			
		default:
			break;			
		}
	}
	
	private void bindPhotoItem(final ViewHolder holder,Photo photo){
		holder.photoView.setVisibility(View.VISIBLE);
		holder.userInfoLayout.setVisibility(View.VISIBLE);
		holder.adLayout1.setVisibility(View.GONE);
		holder.adLayout2.setVisibility(View.GONE);
		// Aspect ratio comes from photo.getScale, so the row's height is set before the image
		// arrives.
		holder.photoView.setAspectRatio((float) photo.getScale());
		
		loadPhotoImage(holder, photo);

		holder.scoreView.setText(photo.getGradeText());
		
		String name = "";
		String avatarUrl = null;
		ZenraliaUser user = photo.getUser();
		if(user != null){
			// An empty avatar URL becomes null, and a missing user leaves the name empty.
			avatarUrl = TextUtils.isEmpty(user.getAvatarUrl())?null:photo.getUser().getAvatarUrl();
			name = user.getNickname();
		}
		holder.nameView.setText(name);
		
		// Appends the same kind of image-service query as loadPhotoImage, with 128 where that one
		// uses 800.
		String avatarUriString = avatarUrl+"?imageView/2/w/128/h/128/q/92/format/jpg";
		Uri uri = Uri.parse(avatarUriString);
		holder.avatarView.setImageURI(uri);
	}
	
	private void bindAdItem(final ViewHolder holder,Photo photo){
	
		String str = context.getResources().getString(R.string.popular_ad_tv);
		// The score is cast to int here, so 7.8 is shown as 7.
		str = String.format(str, photo.getCountLikes(),(int) photo.getScore());
		
		holder.photoView.setVisibility(View.GONE);
		holder.userInfoLayout.setVisibility(View.GONE);
		holder.adLayout1.setVisibility(View.VISIBLE);
		holder.adLayout2.setVisibility(View.GONE);
		
		holder.adText1.setText(str);
	}
	
	private void bindSecondAdItem(final ViewHolder holder,Photo photo){
	
		String str = context.getResources().getString(R.string.popular_ad_tv);
		str = String.format(str, photo.getCountLikes(),photo.getScore());
		
		holder.photoView.setVisibility(View.GONE);
		holder.userInfoLayout.setVisibility(View.GONE);
		holder.adLayout1.setVisibility(View.GONE);
		holder.adLayout2.setVisibility(View.VISIBLE);
		
		holder.adText2.setText(str);
	}
	
	/**
	 * photoUrl and bitmap are written by the image postprocessor, not by getView, so they describe
	 * the last image processed for this holder.
	 */
	private class ViewHolder{
		SimpleDraweeView photoView;
		SimpleDraweeView avatarView;
		RelativeLayout userInfoLayout;
		LinearLayout scoreLayout;
		RelativeLayout adLayout1;
		RelativeLayout adLayout2;
		TextView nameView;
		TextView scoreView;
		ImageView shareView;
		String photoUrl;
		Bitmap bitmap;
		
		TextView adText1;
		Button adShareButton1;
		TextView adText2;
		Button adShareButton2;
	}
	
	private void loadPhotoImage(final ViewHolder holder,Photo photo){
		final String photoUrl = photo.getPictureUrl();
		String photoUriString = photoUrl+"?imageView/2/w/800/h/800/q/92/format/jpg";
		Uri uri = Uri.parse(photoUriString);
		
		// Once the photo is decoded, a blurred copy becomes the user info background
		Postprocessor blurPostprocessor = new BasePostprocessor() {

			@Override
			public void process(Bitmap bitmap) {
				// Records which URL this holder's bitmap belongs to, for the cache lookup in
				// postBitmap and the handler. Pipeline threads run this at once, so they take turns.
				synchronized (bitmapCache) {
					holder.photoUrl = photoUrl;
					holder.bitmap = bitmap;
					postBitmap(holder);
				}
			}
			
		};
		
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
				.setPostprocessor(blurPostprocessor).setProgressiveRenderingEnabled(true).build();
		
		// Passing the holder's old controller to setOldController lets Fresco reuse it on a
		// recycled row instead of keeping the previous request.
		PipelineDraweeController controller = (PipelineDraweeController) Fresco
				.newDraweeControllerBuilder()
				.setAutoPlayAnimations(true)
				.setImageRequest(imageRequest)
				.setOldController(holder.photoView.getController())
				.build();
		holder.photoView.setController(controller);
	}
	
	/**
	 * Each URL is compressed and blurred at radius 16 only once while its blur stays cached, and
	 * later calls reuse the cached bitmap. The cache drops the least recently used blurs.
	 */
	private void postBitmap(final ViewHolder holder){
		
		// The blur runs only on a cache miss and replaces holder.bitmap with the blurred result.
		// On a hit, holder.bitmap keeps the unblurred decode. In both cases one message with what
		// 1 is posted.
		if(bitmapCache.getBitmap(holder.photoUrl)==null){
			Bitmap bitmap = ImageUtil.prepareForBlur(holder.bitmap);
			bitmap = BlurUtil.blur(context, bitmap,16);
			
			holder.bitmap = bitmap;
			bitmapCache.putBitmap(holder.photoUrl, holder.bitmap);
		}

		Message msg = new Message();
		msg.what = 1;
		msg.obj = holder;
		handler.sendMessage(msg);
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
		// Ids are positions, so an item's id shifts when an earlier item is removed or
		// addPhotoFirst inserts before it.
		return position;
	}
	
	public void setPhotos(List<Photo> photos){
		// Null or empty input is ignored, so this cannot clear the list. Otherwise the adapter
		// keeps the caller's list object itself, and later appends and removals change that same
		// list.
		if (photos == null || photos.size() == 0) {
			return;
		}
		this.photos = photos;
		notifyDataSetChanged();
	}
	
	public void appendPhotos(List<Photo> photos){
		// Null or empty input does nothing; otherwise the items go onto the end of the current
		// list.
		if(photos==null||photos.size()==0){
			return;
		}
		
		this.photos.addAll(photos);
		notifyDataSetChanged();
	}

	public void addPhotoFirst(Photo newPhoto){
		// Inserts at index 0 without calling notifyDataSetChanged, so the row appears only after a
		// later notification.
		photos.add(0, newPhoto);
	}
	
	public void addPhoto(Photo newPhoto){
		// Null is ignored.
		if(newPhoto != null){
			photos.add(newPhoto);
			notifyDataSetChanged();
		}
	}
	
	public void removePhoto(int position){
		// Out-of-range positions, such as -1 from indexOf on a photo no longer listed, are
		// ignored.
		if(position>=0 && position<getCount()){
			photos.remove(position);
			notifyDataSetChanged();
		}
	}
}
