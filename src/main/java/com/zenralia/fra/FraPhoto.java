/*
 * Shows one photo taken from a shared in-memory list as a scrolling comment list, whose header
 * holds the picture, author, grade, liker avatars and rank. onCreateView wires the views, binds
 * the cached photo, and then starts parallel cloud requests for likers, rank, the first comment
 * page and a fresh copy of the photo. Each request's callback updates the views only while the
 * fragment is still added. The host activity must be an ActPhotoPager: the fragment casts to it
 * and receives raw touch events from it through getTouchListener. A pull-down on the header photo
 * re-runs the same requests, and comment paging is driven by the shared lastCommentId cursor.
 */
package com.zenralia.fra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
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
import com.zenralia.act.ActPhotoPager;
import com.zenralia.adapter.CommentAdapter;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.Comment;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Photo;
import com.zenralia.entity.TouchEventListener;
import com.zenralia.entity.UserPhoto;
import com.zenralia.listener.ViewActionListener;
import com.zenralia.util.AnimUtils;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.AppUtils;
import com.zenralia.util.BlurUtil;
import com.zenralia.util.ClipboardUtil;
import com.zenralia.util.ImageUtil;
import com.zenralia.util.KeyboardWatcher;
import com.zenralia.util.LocationHelper;
import com.zenralia.util.LongPressTouchListener;
import com.zenralia.util.ScreenUtils;
import com.zenralia.util.ShareHelper;
import com.zenralia.util.TimeUtils;
import com.zenralia.util.ToastUtil;
import com.zenralia.util.UserActions;
import com.zenralia.view.MJListView;
import com.zenralia.view.MJRatingBar;
import com.zenralia.view.dialog.CommentDialog;
import com.zenralia.view.dialog.DeleteDialog;
import com.zenralia.view.dialog.LoadingDialog;
import com.zenralia.view.dialog.LoginDialog;
import com.zenralia.view.dialog.ReportDialog;
import com.zenralia.view.dialog.ShareFillDialog;
import com.zenralia.view.photoview.PhotoView;
import com.zenralia.view.photoview.PhotoViewAttacher;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 显示一张照片的全部内容，包括头部基本信息、照片本身和评论列表
 */
@SuppressLint("HandlerLeak")
public class FraPhoto extends Fragment implements View.OnClickListener {
	/**
	 * Message code for the handler below, posted by the image postprocessor once the blurred copy
	 * of the photo exists.
	 */
	private static final int MSG_SET_BLUR_BG = 16;
	// 头像墙，最多展示9个头像
	private static final int MAX_AVATAR_COUNT = 9;

	// 具体显示的照片对象
	private Photo photo;
	/**
	 * Set by the postprocessor in loadPhotoImage when the picture arrives. Until then it is null,
	 * and showBigPhoto passes that null to the PhotoView.
	 */
	private Bitmap photoBitmap;
	/**
	 * Blurred copy of the photo, built off the main thread in the postprocessor and applied to
	 * infoRl by the handler.
	 */
	private Bitmap blurBitmap;
	
	// 照片在窗口中的坐标
	private int[] photoLocation = new int[4];
	
	// 上下左右滑动的距离
	private float touchDeltaY = 0.0F;
	/**
	 * Both deltas are written on ACTION_MOVE and read again on ACTION_UP, so the release step acts
	 * on the last move's values.
	 */
	private float touchDeltaX = 0.0F;
	// 触摸事件的起点坐标
	private float touchStartX;
	/**
	 * Recorded on ACTION_DOWN. Besides giving the drag origin, it decides whether a drag began
	 * inside the bottom toolbar band, which is ignored.
	 */
	private float touchStartY;
	
	// 照片正在被拖动过程中
	private boolean draggingPhoto = false;
	
	// 点赞的用户头像空间数组
	private SimpleDraweeView[] avatarViews;

	// 标题栏是否处于透明状态
	private boolean titleTransparent = true;
	
	// 头布局
	private RelativeLayout headerView;
	/**
	 * Header photo; during a pull-down its layout height grows beyond photoHeight and
	 * AnimUtils.scaleImage brings it back on release.
	 */
	private SimpleDraweeView photoImage;
	private SimpleDraweeView userAvatar;
	/**
	 * Hidden whenever the photo has no description text.
	 */
	private RelativeLayout userRl;
	private TextView userNameTv;
	private TextView userTimeTv;
	private ImageView shareIv;
	/**
	 * Row of liker avatars; kept GONE until updatePraiseList has at least one entry to show.
	 */
	private LinearLayout praiseLl;
	/**
	 * Receives the blurred photo as its background through MSG_SET_BLUR_BG.
	 */
	private RelativeLayout infoRl;
	private SimpleDraweeView infoAvatar;
	private TextView infoTimeTv;
	private TextView infoNameTv;
	/**
	 * Its checked state is both the visible like state and the guard togglePraise uses to skip a
	 * repeated like or unlike.
	 */
	private CheckedTextView praiseCheck;
	private TextView commentTv;
	private TextView contentTv;
	private TextView gradeCountTv;
	private TextView scoreTv;
	private MJRatingBar ratingBar;
	private TextView rightGradeTv;
	/**
	 * Shown only after the rank call returns a non-empty map; it stays hidden otherwise.
	 */
	private TextView rankTv;

	// 大图框
	private PhotoView photoView;
	/**
	 * Together with loadMorePb this forms the comment footer, whose three states are switched only
	 * through setLoadMoreState.
	 */
	private TextView loadMoreTv;
	private ProgressBar loadMorePb;
	// 评论列表
	private MJListView listView;
	/**
	 * The hint shows who a new comment will reply to; it is reset to the default hint whenever
	 * replyToUser is cleared here.
	 */
	private EditText inputEt;
	private TextView sendTv;
	
	/**
	 * The no-argument Handler binds to the looper of the thread constructing the fragment, so the
	 * blurred bitmap from the background postprocessor is applied on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The message is delayed by 128 ms, so the fragment may have been detached by then;
			// isAdded guards getResources and the view access.
			case MSG_SET_BLUR_BG:
				// 设置模糊背景图
				if (isAdded() && blurBitmap != null) {
					infoRl.setBackground(new BitmapDrawable(getResources(),
							blurBitmap));
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Written by the KeyboardWatcher listener and read by updateTitleOnScroll when deciding
	 * whether the title bar stays transparent.
	 */
	private boolean keyboardVisible = false;

	/**
	 * Null means a new comment goes to the photo itself. It is set by tapping a comment or by the
	 * replyUserId argument, and cleared by header taps and by a successful save.
	 */
	private ZenraliaUser replyToUser;
	/**
	 * User id from the arguments; initViews resolves it through AppConfig.userEntityCache to
	 * preset the reply target.
	 */
	private String replyUserId;
	/**
	 * Created in initPhotoView. The list's header takes position 0, so adapter index = list
	 * position - 1.
	 */
	private CommentAdapter commentAdapter;
	private int screenWidth;
	/**
	 * Height of the photo scaled to screen width; 0 until initPhotoView runs, and
	 * updateTitleOnScroll does nothing while it is 0.
	 */
	private int photoHeight;
	
	/**
	 * Null until either the likers request returns a non-empty list or the user likes locally.
	 */
	private List<UserPhoto> praiseList;
	/**
	 * True from the moment a like or unlike request is sent until praiseFunctionCallback runs;
	 * while true, togglePraise only shows a toast.
	 */
	private boolean praiseRequesting;
	/**
	 * Comment paging cursor: 0 fetches from the start, and otherwise holds the mjId of the last
	 * comment loaded.
	 */
	private long lastCommentId;
	/**
	 * Adapter index of the comment being deleted, stored before the request and read back in
	 * deleteCommentCallback.
	 */
	private int deletePos;
	/**
	 * Index of this photo in the cached list named by the currentKey argument; exposed through
	 * getPosition.
	 */
	private int position;

	private ShareFillDialog sharePopup;

	/**
	 * Raw map from the rank request, read with the keys "message" and "rank_no" and handed to
	 * AppConfig.rankAreaMap when the rank text is tapped.
	 */
	private Map rankInfo;

	/**
	 * From the do_comment argument; when true and no reply user is given, initViews opens the
	 * keyboard straight away.
	 */
	boolean doComment;

	/**
	 * Whether the signed-in user owns the photo; recomputed on each share tap and passed to
	 * ShareHelper.getShareText.
	 */
	private boolean shareWithUser;

	/**
	 * Assigned in onAttach, which the Fragment lifecycle runs before onCreateView, where it is
	 * first used.
	 */
	private Activity activity;

	/**
	 * Created lazily by showLoading and reused for later deletions.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * The login, delete and report dialogs all receive this fragment as their click listener, and
	 * onClick has cases for their button ids.
	 */
	private LoginDialog loginPromptDialog;

	private DeleteDialog deleteDialog;

	private ReportDialog reportDialog;

	/**
	 * Stops overlapping comment requests; set in loadComments and cleared in commentFindCallback.
	 */
	private boolean loadingComments;

	private CommentDialog commentMenuDialog;
	
	/**
	 * Every scroll event re-evaluates the title bar, so updateTitleOnScroll must stay cheap and
	 * change the title only when titleTransparent flips.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			updateTitleOnScroll();
		}
	};
	private RelativeLayout titleBar;
	private TextView backTv;
	private TextView titleTv;
	/**
	 * Visible during a pull-down and refresh. While it shows, updateTitleState leaves the title
	 * share icon hidden.
	 */
	private ProgressBar titleProgress;
	private ImageView titleShareIv;

	/**
	 * The arguments pick the photo out of AppConfig.photoListCache by currentKey and position. If
	 * that photo is null or has no picture URL, the inflated layout is returned without any
	 * binding and only a toast is shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_photo, container, false);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			// 取得bundle数据
			position = bundle.getInt("position");
			// 从本地缓存中获取照片数据
			String currentKey = bundle.getString("currentKey");
			replyUserId = bundle.getString("replyUserId");
			doComment = bundle.getBoolean("do_comment", false);
			photo = AppConfig.photoListCache.get(currentKey).get(position);
			
			if (photo != null && photo.getPictureUrl() != null) {
				// initViews must run first: initPhotoView and bindPhotoData use photoImage,
				// listView and the other header views that it finds.
				initViews(view);
				initPhotoView();
				// 绑定数据
				bindPhotoData(false);
				// 显示评论加载状态
				setLoadMoreState(2, -1);
				// 启动加载点赞头像墙数据
				loadPhotoData();
				// 加载评论
				loadComments();
				
				// 加载照片信息
				loadLatestPhoto();
				// 初始化三方库以调用分享接口
				ShareHelper.init(activity);
			} else {
				ToastUtil.show(activity, "照片不存在", 0);
			}
		}
		return view;
	}

	/**
	 * Example: with photoHeight 720, a window y of -650 keeps the bar transparent and -800 makes
	 * it opaque. With the keyboard open and the list scrolled past the header, it turns opaque
	 * even while the photo is in view.
	 */
	private void updateTitleOnScroll() {

		if (photoHeight > 0) {
			// Only index 1, the y position in the window, is read here; it goes negative as the
			// header scrolls up.
			photoImage.getLocationInWindow(photoLocation);
			if (Math.abs(photoLocation[1]) <= photoHeight
					&& (listView.getFirstVisiblePosition() <= 0 || !keyboardVisible)) {
				// titleTransparent guards both branches so that each transition runs once per state
				// change, not on every scroll event. The title bar background must be a
				// TransitionDrawable for these casts to work.
				if (!titleTransparent) {
					((ActPhotoPager) activity).setStatusBarColor(0);
					backTv.setBackgroundResource(R.drawable.selector_back_white);
					((TransitionDrawable) titleBar.getBackground()).reverseTransition(128);
					titleTransparent = true;
					updateTitleState();
				}
			} else if (titleTransparent) {
				((ActPhotoPager) activity).setStatusBarColor(R.color.purple_light);
				backTv.setBackgroundResource(R.drawable.selector_back_black);
				((TransitionDrawable) titleBar.getBackground()).startTransition(256);
				titleTransparent = false;
				updateTitleState();
			}
		}
	}

	/**
	 * Opaque state shows "<nickname>的照片" as the title; a photo without a user gives an empty
	 * nickname instead of a null.
	 */
	private void updateTitleState() {
		if (titleTransparent) {
			titleTv.setVisibility(View.INVISIBLE);
			titleShareIv.setVisibility(View.INVISIBLE);
		} else {
			titleTv.setVisibility(View.VISIBLE);
			String nickname = photo.getUser() == null ? "" : photo.getUser().getNickname();
			titleTv.setText(nickname + "的照片");
			titleShareIv.setImageResource(R.drawable.selector_share_title);
			if (titleProgress.getVisibility() != View.VISIBLE) {
				titleShareIv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * dy is -1 while a drag is in progress, which shows the spinner. On release, the pulled
	 * distance triggers a full reload only if it reaches AppConfig.ICON_SIZE, and drags are
	 * clamped to exactly that value. Any other value, including the 0 sent by photoGetCallback,
	 * hides the spinner.
	 */
	private void updateRefreshState(float dy) {
		if (dy == -1) {
			titleProgress.setVisibility(View.VISIBLE);
		} else if (dy >= AppConfig.ICON_SIZE) {
			titleProgress.setVisibility(View.VISIBLE);
			
			// Resetting lastCommentId to 0 makes loadComments fetch from the start. The comment
			// callback then replaces the list instead of appending to it.
			loadLatestPhoto();
			// 加载评论
			lastCommentId = 0;
			loadPhotoData();
			loadComments();
		} else {
			titleProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Header views, the title bar and the buttons of the dialogs opened here all route into this
	 * one switch by view id. Any click is dropped when AppUtils.isThrottled(512L) returns true.
	 */
	@Override
	public void onClick(View v) {
		// 处理全局的点击事件
		if (AppUtils.isThrottled(512L)) {
			return;
		}

		switch (v.getId()) {
		case R.id.view_title_back:
			if (isAdded()) {
				activity.finish();
			}
			break;
		case R.id.view_title_right_iv:
			// 分享信息
			showSharePopup();
			break;
		// The grade area and the right-hand grade text both lead to the same screen.
		case R.id.header_photo_grade_rl:// 进入单张照片人群
			openPhotoLooker();
			break;
		case R.id.header_photo_grade_right:
			// 进入人群
			openPhotoLooker();
			break;
		case R.id.header_photo_user_avatar:
			// 打开用户个人信息页
			openUserProfile();
			break;
		case R.id.header_photo_action_share:
			showSharePopup();
			break;
		// Tapping the author block turns a pending reply back into a comment on the photo.
		case R.id.header_photo_user_rl:
			// 回复照片作者
			replyToUser = null;
			inputEt.setHint(getString(R.string.photo_comment_hint));
			break;

		case R.id.header_photo_action_praise:// 点赞
			// CheckedTextView does not toggle itself on click, so the requested state is the
			// inverse of the current one and togglePraise changes the check mark.
			togglePraise(!((CheckedTextView) v).isChecked());
			break;
		case R.id.header_photo_action_comment:// 评论
			AppUtils.focusAndShowKeyboard(inputEt);
			// 回复照片作者
			replyToUser = null;
			inputEt.setHint(getString(R.string.photo_comment_hint));
			break;
		case R.id.header_photo_info_avatar:// 打开用户详情
			openUserProfile();
			break;
		case R.id.header_photo_rank_tv:
			// 跳转榜单
			AppConfig.rankAreaMap = rankInfo;

			Intent it = new Intent("com.zenralia.main");
			it.putExtra("to_show_rank", 1);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;
		case R.id.item_share_iv:
			// Items in the share dialog carry their drawable id as an Integer tag, and that id
			// selects the action. Delete and report open further dialogs whose buttons come back
			// through this same method.
			Object obj = v.getTag();
			if (obj != null) {
				int tag = (Integer) obj;

				shareWithUser = AppPreferences.isCurrentUser(photo.getUser());
				if (tag == R.drawable.selector_share_circle) {
					// Share images are composed from the views as currently drawn, with a QR
					// drawable that differs per target.
					Bitmap bitmap = buildShareImage(R.drawable.share_qrc_weitimeline);
					ShareHelper.shareToWeixinCircle(bitmap,
							ShareHelper.getShareText(photo.getGradeText(), shareWithUser));
				} else if (tag == R.drawable.selector_share_weixin) {
					Bitmap bitmap = buildShareImage(R.drawable.share_qrc_weichat);
					ShareHelper.shareToWeixin(bitmap);
				} else if (tag == R.drawable.selector_share_weibo) {
					Bitmap bitmap = buildShareImage(R.drawable.share_qrc_weibo);
					ShareHelper.shareToWeibo(activity, bitmap,
							ShareHelper.getShareText(photo.getGradeText(), shareWithUser));
				} else if (tag == R.drawable.selector_share_zone) {
					ShareHelper.shareToQzone(ShareHelper.getShareText(
							photo.getGradeText(), shareWithUser));
				} else if (tag == R.drawable.selector_share_qq) {
					Bitmap bitmap = buildShareImage(R.drawable.share_qrc_qq);
					ShareHelper.shareToQq(bitmap);
				} else if (tag == R.drawable.selector_share_delete) {
					deleteDialog = new DeleteDialog(this, null);
					deleteDialog.show(activity.getFragmentManager(), "");
				} else if (tag == R.drawable.selector_share_report) {
					// 举报：
					reportDialog = new ReportDialog(this);
					reportDialog.show(activity.getFragmentManager(), "");
				}
			}
			break;
		// Shows a non-cancellable loading dialog; deletePhotoCallback dismisses it and reports the
		// outcome.
		case R.id.dialog_delete_delete:
			showLoading(false);
			CloudApi.deletePhoto(photo, deletePhotoCallback);
			break;
		case R.id.dialog_login_reg:
			Intent intentReg = new Intent("com.zenralia.register1");
			// Request codes 17 and 18 tell the registration and login results apart.
			startActivityForResult(intentReg, 17);
			break;
		case R.id.dialog_login_login:
			Intent intentLogin = new Intent("com.zenralia.login");
			startActivityForResult(intentLogin, 18);
			break;
		case R.id.header_photo_loadmore:
			loadComments();
			break;
		case R.id.act_photo_input_send:
			// Empty input is ignored. A photo whose stat is not 0 is treated as deleted and takes
			// no comments.
			String content = inputEt.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				if (photo.getStat() != 0) {
					ToastUtil.show(activity, "该照片已删除", 0);
				} else {
					sendComment(content);
				}
			}
			break;
		// The three report reasons are passed as the codes 1, 2 and 3 for the same photo id.
		case R.id.dialog_report_ad:
			UserActions.reportContent(photo.getObjectId(), 0, 1);
			break;
		case R.id.dialog_report_obscenity:
			UserActions.reportContent(photo.getObjectId(), 0, 2);
			break;
		case R.id.dialog_report_notoneself:
			UserActions.reportContent(photo.getObjectId(), 0, 3);
			break;
		default:
			break;
		}
	}

	/**
	 * A single LoadingDialog is created on first use and reused afterwards.
	 */
	private void showLoading(boolean canceledOnTouchOutside) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity);
		}
		loadingDialog.show(canceledOnTouchOutside);
	}
	
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Opens the screen only for a live photo with at least one liker. The photo is put into
	 * AppConfig.photoCache under its objectId so the next screen can find it from the id in the
	 * intent.
	 */
	private void openPhotoLooker() {
		if (photo.getStat() != 0) {
			ToastUtil.show(activity, "该照片已删除", 0);
		} else if (praiseList != null && praiseList.size() > 0) {
			AppConfig.photoCache.put(photo.getObjectId(), photo);
			Intent it = new Intent("com.zenralia.photo_looker");
			it.putExtra("photoId", photo.getObjectId());
			startActivity(it);
		}
	}

	private void openUserProfile() {
		ZenraliaUser user = photo.getUser();
		if (user != null) {
			UserActions.openUserInfo(activity, user);
		}
	}

	/**
	 * The dialog type is 0 for the photo's owner, 1 for another signed-in user and 2 when nobody
	 * is signed in. Returning early here also means buildShareImage only runs for a photo with a
	 * user.
	 */
	private void showSharePopup() {
		if (activity == null || photo == null || photo.getUser() == null) {
			return;
		}
		
		ZenraliaUser user = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
		
		int type = 1;
		if (user == null) {
			type = 2;
		} else if (user.equals(photo.getUser())) {
			type = 0;
		}
		sharePopup = new ShareFillDialog(activity, this, type);
		sharePopup.show(activity.getFragmentManager(), "AdapterPopular");
	}

	/**
	 * The local photoBitmap hides the field of the same name and is read from the view's drawing
	 * cache. For a photo with no grade (grade <= 0), a fixed title is used and scoreText is null.
	 */
	private Bitmap buildShareImage(int resId) {
		
		infoAvatar.buildDrawingCache();
		Bitmap headerBitmap = infoAvatar.getDrawingCache();
		photoImage.buildDrawingCache();
		Bitmap photoBitmap = photoImage.getDrawingCache();
		Bitmap qrcode = BitmapFactory.decodeResource(getResources(), resId);
		// 默认
		String title = activity.getString(R.string.share_photo_title);
		// The title resource is a format string filled with the like count.
		title = String.format(title, photo.getCountLikes());
		String scoreText = photo.getGradeText();
		
		if (photo.getGrade() <= 0) {
			title = "魔镜问我颜值几分？求个赞";
			scoreText = null;
		}
		
		return ImageUtil.createShareBitmap(activity , headerBitmap,
				photoBitmap, qrcode, photo.getUser().getNickname(), title, scoreText);
	}

	/**
	 * 初始化界面
	 */
	private void initPhotoView() {
		// Example: a 1080 px wide screen and a scale of 1.5 give photoHeight 720. The same scale
		// is the width-to-height ratio given to setAspectRatio.
		screenWidth = ScreenUtils.getScreenWidth();
		// 照片按屏幕宽度等比缩放后的高度
		photoHeight = (int) (screenWidth / photo.getScale());

		photoImage.setAspectRatio((float) photo.getScale());

		// 设置评论列表
		commentAdapter = new CommentAdapter(activity);
		// The adapter starts empty; commentFindCallback fills it once the first page arrives.
		listView.setAdapter(commentAdapter);

		// 增加一次浏览次数
		CloudApi.recordVisit(photo.getObjectId());
		// 加载用户照片点赞信息：当前用户是否为此照片点过赞
		if (AppPreferences.isLoggedIn() && !AppPreferences.isCurrentUser(photo.getUser())) {
			// Only signed-in users who do not own the photo query their like state at start;
			// praiseFindCallback sets the check mark from the answer.
			CloudApi.getUserPhotoAction(photo.getObjectId(), praiseFindCallback);
		}
	}

	/**
	 * When refresh is true, the picture is not requested again, so the shown image and blurred
	 * background stay and only the text, grade and avatars are rebound.
	 */
	private void bindPhotoData(boolean refresh) {
		AVGeoPoint point = photo.getLocation();
		// With no photo location, the user's own coordinates are used for both points, so the
		// distance is formatted between one point and itself.
		double latitude = point == null ? AppPreferences.getLatitude()
				: point.getLatitude();
		double longtitude = point == null ? AppPreferences.getLongitude()
				: point.getLongitude();
		String geo = LocationHelper.formatDistance(latitude, longtitude,
				AppPreferences.getLatitude(), AppPreferences.getLongitude());
		// 是否包含详细地理位置的信息
		if (!TextUtils.isEmpty(photo.getArea())) {
			geo += " · " + photo.getArea();
		}
		distanceTv.setText(geo);
		
		// A photo without a creation time leaves both time labels set to null, which shows them
		// empty.
		String createdAt = null;
		if (photo.getCreatedAt() != null) {
			createdAt = TimeUtils.formatRelativeTime(photo.getCreatedAt().getTime());
		}
		userTimeTv.setText(createdAt);
		infoTimeTv.setText(createdAt);

		// 照片描述
		if (TextUtils.isEmpty(photo.getContent())) {
			userRl.setVisibility(View.GONE);
		} else {
			contentTv.setText(photo.getContent());
			// The location label is only updated when there is description text to show beside it.
			locationTv.setText(TextUtils.isEmpty(photo.getArea()) ? "未知" : photo.getArea());
			userRl.setVisibility(View.VISIBLE);
		}
		
		if (!refresh) {
			loadPhotoImage();
		}

		// 评分
		updateGrade();
		// 设置作者信息
		ZenraliaUser user = photo.getUser();
		if (user != null) {
			String avatar = user.getAvatarUrl();
			// An empty avatar URL gives a null Uri, which clears both avatar views.
			Uri uri = TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar
					+ "?imageView/2/w/128/h/128/q/92/format/jpg");
			userAvatar.setImageURI(uri);
			infoAvatar.setImageURI(uri);
			
			userNameTv.setText(photo.getUser().getNickname());
			infoNameTv.setText(photo.getUser().getNickname());
		}
	}

	/**
	 * The postprocessor runs inside the image pipeline off the main thread. It keeps the bitmap,
	 * builds and blurs a copy, and hands the result to the main thread only through the handler.
	 */
	private void loadPhotoImage() {
		// 缩放为800P
		Uri photoUri = Uri.parse(photo.getPictureUrl() + "?imageView/2/w/800/h/800/q/92/format/jpg");
		// 异步取得照片原图
		Postprocessor blurPostprocessor = new BasePostprocessor() {
			@Override
			public void process(Bitmap bitmap) {
				photoBitmap =  bitmap;
				blurBitmap = ImageUtil.prepareForBlur(bitmap);
				blurBitmap = BlurUtil.blur(activity, blurBitmap, 16);
				// The blurred background is posted with a short delay; the handler checks isAdded
				// when it arrives.
				handler.sendEmptyMessageDelayed(MSG_SET_BLUR_BG, 128L);
			}
		};
		
		ImageRequest request = ImageRequestBuilder
				.newBuilderWithSource(photoUri)
				.setPostprocessor(blurPostprocessor)
				.setProgressiveRenderingEnabled(true)
				.build();

		// Passing the old controller lets the same view reuse it when the image is reloaded.
		PipelineDraweeController controller = (PipelineDraweeController) Fresco
				.newDraweeControllerBuilder()
				.setAutoPlayAnimations(true)
				.setImageRequest(request)
				.setOldController(photoImage.getController())
				.build();
		photoImage.setController(controller);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The context is kept as an Activity; several methods later cast it further to
		// ActPhotoPager.
		activity = (Activity) context;
	}
	
	/**
	 * Expected argument keys are position, currentKey, replyUserId and do_comment, all read in
	 * onCreateView.
	 */
	public static FraPhoto newInstance(Bundle args) {
		FraPhoto fraPhoto = new FraPhoto();
		fraPhoto.setArguments(args);
		
		return fraPhoto;
	}
	
	/**
	 * 点赞或取消点赞，更新点赞列表
	 */
	private void togglePraise(boolean praise) {
		// The steps run in order: a logged-out user gets the login dialog, a pending request gets
		// a toast, and only then is the like state changed. The check mark, liker list and like
		// count change at once; the server answer only updates the grade.
		if (!AppPreferences.isLoggedIn()) {
			loginPromptDialog = new LoginDialog(this);
			loginPromptDialog.show(activity.getFragmentManager(), null);
		} else if (praiseRequesting) {
			ToastUtil.show(activity, "提交中", 0);
		} else {
			// Unliking an item that is not checked returns before any request or count change.
			if (!praise) {
				if (!praiseCheck.isChecked()) {
					return;
				}

				// 取消点赞
				praiseCheck.setChecked(false);
				updatePraiseList(2);
				// 请求取消点赞
				CloudApi.cancelLike(photo.getObjectId(), praiseFunctionCallback);
				photo.setCountLikes(photo.getCountLikes() - 1);
			} else {
				if (praiseCheck.isChecked()) {
					return;
				}
				// 点赞
				praiseCheck.setChecked(true);
				updatePraiseList(1);
				// 请求点赞
				CloudApi.likePhoto(photo.getObjectId(), praiseFunctionCallback);
				photo.setCountLikes(photo.getCountLikes() + 1);
				
				// Only the like path sets a result on the hosting activity, carrying the new liked
				// flag under "like".
				Intent data = new Intent();
				data.putExtra("like", photo.isLiked());
				activity.setResult(Activity.RESULT_OK, data);
			}
			
			// Reached only after one of the two requests was sent, since both early returns leave
			// the flag untouched.
			praiseRequesting = true;
		}
	}

	/**
	 * 更新点赞列表
	 * 
	 * @param update
	 *            1:点赞 2:取消点赞
	 */
	private void updatePraiseList(int update) {
		// update 0 only redraws the current list (used after a fetch). Update 1 moves the current
		// user to the front, and update 2 removes the current user and hides the row when nobody
		// is left.
		if (praiseList == null) {
			praiseList = new LinkedList<UserPhoto>();
		}
		UserPhoto up = new UserPhoto();
		up.setPhoto(photo);
		up.setUser(ZenraliaUser.getCurrentUser(ZenraliaUser.class));
		up.setAction(UserPhoto.ACTION_3);
		if (update == 1) {
			// The removal depends on UserPhoto.equals matching the entry already in the list, so
			// the same user is not shown twice.
			if (praiseList.contains(up)) {
				praiseList.remove(up);
			}
			praiseList.add(0, up);
			photo.setLiked(true);
		} else if (update == 2) {
			photo.setLiked(false);
			
			for (int i = 0; i < praiseList.size(); i++) {
				if (praiseList.get(i).getUser().equals(ZenraliaUser.getCurrentUser(ZenraliaUser.class))) {
					praiseList.remove(i);
				}
			}
			if (praiseList.size() == 0) {
				praiseLl.setVisibility(View.GONE);
				rightGradeTv.setVisibility(View.GONE);
				return;
			}
		}
		praiseLl.setVisibility(View.VISIBLE);
		rightGradeTv.setVisibility(View.VISIBLE);
		// Example: 12 likers show 9 avatars, while 4 likers fill slots 0 to 3.
		int showCount = praiseList.size() > MAX_AVATAR_COUNT ? MAX_AVATAR_COUNT
				: praiseList.size();
		for (int i = 0; i < showCount; i++) {
			Uri uri = Uri.parse(getAvatarUrl(praiseList.get(i))
					+ "?imageView/2/w/128/h/128/q/92/format/jpg");
			avatarViews[i].setImageURI(uri);
			avatarViews[i].setVisibility(View.VISIBLE);
		}
		// Hides the slots from index 8 down to showCount; with 4 likers, slots 8, 7, 6, 5 and 4
		// become invisible.
		for (int i = MAX_AVATAR_COUNT - 1; i >= showCount && i > 0; i--) {
			avatarViews[i].setVisibility(View.INVISIBLE);
		}
	}

	private void updateGrade() {
		double grade = photo.getGrade();
		// A grade of exactly 0 shows "无" and an empty rating bar; any other value is converted to
		// stars by AppUtils.scoreToStars.
		if (grade == 0.0) {
			scoreTv.setText("无");
			ratingBar.setRatingWithType(0.0, 0);
		} else {
			scoreTv.setText(photo.getGradeText());
			ratingBar.setRatingWithType(AppUtils.scoreToStars(grade), 0);
		}
		int likeCount = photo.getCountLikes();
		int totalCount;
		// The visit count is at least 1. Example: 3 likes and 0 recorded visits format the count
		// text with 3 and 1.
		if (photo.getTotalVisits() > 0) {
			totalCount = photo.getTotalVisits();
		} else {
			totalCount = 1;
		}
		String count = getString(R.string.photo_grade_count);
		if (likeCount > 0) {
			count = String.format(count, likeCount, totalCount);
		} else {
			// With no likes, the other resource is used and only the visit count is filled in.
			count = getString(R.string.photo_grade_count1);
			count = String.format(count, totalCount);
		}
		gradeCountTv.setText(count);
	}

	/**
	 * @param state
	 *            1:显示查看更多 2:加载中 3:全部隐藏
	 */
	private void setLoadMoreState(int state, int moreCount) {
		// Example: state 1 with moreCount 5 fills the load-more text with 5 and hides the spinner;
		// state 3 hides both.
		switch (state) {
		case 1:
			String loadMoreText = getString(R.string.photo_comment_loadmore);
			loadMoreText = String.format(loadMoreText, moreCount);
			loadMoreTv.setText(loadMoreText);
			loadMoreTv.setVisibility(View.VISIBLE);
			loadMorePb.setVisibility(View.GONE);
			break;
		case 2:
			loadMoreTv.setVisibility(View.GONE);
			loadMorePb.setVisibility(View.VISIBLE);
			break;
		case 3:
			loadMoreTv.setVisibility(View.GONE);
			loadMorePb.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * An empty or failed likers result leaves praiseList and the hidden avatar row unchanged; only
	 * a non-empty list replaces it.
	 */
	private FindCallback<UserPhoto> photoFindCallback = new FindCallback<UserPhoto>() {

		@Override
		public void done(List<UserPhoto> praiseUserList, AVException exception) {
			if (isAdded() && photo != null) {
				if (praiseUserList != null && praiseUserList.size() > 0) {
					praiseList = praiseUserList;
					// 更新点赞列表
					updatePraiseList(0);
				}
			}
		}
	};
	
	/**
	 * 当前用户是否已为此照片点赞
	 */
	private FindCallback<UserPhoto> praiseFindCallback = new FindCallback<UserPhoto>() {
		@Override
		public void done(List<UserPhoto> list, AVException exception) {
			// Any non-empty result counts as liked; an empty list or an error gives not liked.
			if (isAdded() && photo != null) {
				if (list != null && list.size() > 0) {
					photo.setLiked(true);
				} else {
					photo.setLiked(false);
				}
				praiseCheck.setChecked(photo.isLiked());
			}
		}
	};

	/**
	 * The flag is cleared only while the fragment is added. On success, the result map's "grade"
	 * arrives as either a BigDecimal or an Integer and becomes the photo's grade.
	 */
	private FunctionCallback<Object> praiseFunctionCallback = new FunctionCallback<Object>() {
		@Override
		public void done(Object object, AVException exception) {
			if (isAdded() && photo != null) {
				praiseRequesting = false;
				if (exception == null) {
					
					Object gradeObj = ((Map) object).get("grade");
					double grade;
					if (gradeObj instanceof BigDecimal) {
						grade = ((BigDecimal) gradeObj).doubleValue();
					} else {
						grade = ((Integer) gradeObj).intValue();
					} 
					
					photo.setGrade(grade);
					updateGrade();
				}
			}
		}
	};

	/**
	 * The comment is already in the adapter before this runs, so a failure only shows a toast.
	 * Success clears the reply target for the next comment.
	 */
	private SaveCallback commentSaveCallback = new SaveCallback() {
		@Override
		public void done(AVException e) {
			if (e != null) {
				ToastUtil.show(activity, "评论失败", 0);
			} else {
				replyToUser = null;
			}
		}
	};

	/**
	 * Example: rank_no 1 keeps the layout's drawables, 2 uses trophy_1, 3 uses trophy_2 and 4 or
	 * more uses trophy_3; in every case but 1, a right arrow is added.
	 */
	private FunctionCallback<Object> rankFunctionCallback = new FunctionCallback<Object>() {

		@Override
		public void done(Object obj, AVException e) {
			if (activity == null || !isAdded()) {
				return;
			}
			if (e == null && obj != null && ((Map) obj).size() != 0) {
				rankInfo = (Map) obj;
				rankTv.setText((String) rankInfo.get("message"));
				rankTv.setVisibility(View.VISIBLE);
				
				int rankNo = (Integer) rankInfo.get("rank_no");
				if (rankNo != 1) {
					Drawable trophy = getResources().getDrawable(R.drawable.trophy_1);
					if (rankNo == 3) {
						trophy = getResources().getDrawable(R.drawable.trophy_2);
					} else if (rankNo > 3) {
						trophy = getResources().getDrawable(R.drawable.trophy_3);
					}
					trophy.setBounds(0, 0, trophy.getMinimumWidth(), trophy.getMinimumHeight());
					Drawable arrowRight = getResources().getDrawable(R.drawable.selector_arrow_right);
					arrowRight.setBounds(0, 0, arrowRight.getMinimumWidth(), arrowRight.getMinimumHeight());
					rankTv.setCompoundDrawables(trophy, null, arrowRight, null);
				}
			}
		}
	};
	
	private FindCallback<Comment> commentFindCallback = new FindCallback<Comment>() {
		@Override
		public void done(List<Comment> list, AVException exception) {
			if (isAdded() && photo != null) {
				// Cleared only while added, inside the same guard as the view updates.
				loadingComments = false;
				if (list != null && list.size() != 0) {
					// lastCommentId 0 marks the first page, which replaces the adapter contents.
					// Later pages are appended.
					if (lastCommentId == 0) {
						commentAdapter.setComments(list);
					} else {
						commentAdapter.appendComments(list);
					}
					// The mjId of the last comment becomes the cursor for the next page (comments
					// come newest first by mjId).
					Comment lastComment = list.get(list.size() - 1);
					lastCommentId = lastComment.getMjId();
					
					loadMoreIfNeeded();
					
				} else {
					// 数据获取出错或一条评论都没找到
					setLoadMoreState(3, 0);
				}
			}
		}

		// Example: 25 comments on the photo with 20 in the adapter shows "5 more"; 20 of 20 hides
		// the footer.
		void loadMoreIfNeeded() {
			int moreCount = photo.getCountComments() - commentAdapter.getCount();
			if (moreCount > 0) {
				// 查看更多评论
				setLoadMoreState(1, moreCount);
			} else {
				setLoadMoreState(3, 0);
			}
		}
	};
	
	/**
	 * The raw GetCallback hands an AVObject, which is cast to Photo before the shared handling.
	 */
	private GetCallback<Photo> photoGetCallback = new GetCallback() {

		@Override
		public void done(AVObject object, AVException exception) {
			handlePhoto((Photo) object, exception);
		}

		public void handlePhoto(Photo latestPhoto, AVException exception) {
			// 异步操作可能在界面未可见时回调
			if (isAdded() && photo != null) {
				// Any answer, success or failure, ends the pull-down spinner.
				updateRefreshState(0);
				if (exception == null && latestPhoto != null) {
					boolean canSlide = ((ActPhotoPager) activity)
							.getCanSlide();
					// When the pager allows sliding, the fresh copy is taken even if its stat
					// marks it deleted; otherwise a deleted photo closes the screen.
					if (canSlide || latestPhoto.getStat() == 0) {
						photo = latestPhoto;
						bindPhotoData(true);
					} else {
						ToastUtil.show(activity, "照片已删除", 0);
						activity.finish();
						return;
					}
				} else {
					ToastUtil.show(activity, "请求失败", 0);
				}
				// Unlike initPhotoView, this re-query also runs for the photo's owner.
				if (AppPreferences.isLoggedIn()) {
					CloudApi.getUserPhotoAction(photo.getObjectId(),
							praiseFindCallback);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			// pos - 1 turns the list position into an adapter index, since the header sits at list
			// position 0.
			replyToUser = ((Comment) commentAdapter
					.getItem(pos - 1)).getUser();
			String nickname = replyToUser.getNickname();

			ZenraliaUser user = ZenraliaUser
					.getCurrentUser(ZenraliaUser.class);
			// When the user replies to their own comment, the hint uses the nickname from the
			// current user object.
			if (user != null && user.equals(replyToUser)) {
				nickname = user.getNickname();
			}
			inputEt.setHint("回复" + nickname + ":");
			AppUtils.focusAndShowKeyboard(inputEt);
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(final AdapterView<?> parent, View view,
				final int pos, long id) {
			final Comment comment = (Comment) commentAdapter
					.getItem(pos - 1);
			if (comment != null) {
				ZenraliaUser currUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
				int type = CommentDialog.TYPE_REPORT;
				// Type 0 is given to the comment's author or the photo's owner; everyone else gets
				// TYPE_REPORT.
				if (currUser != null && (currUser.equals(comment.getUser()) || currUser.equals(photo.getUser()))) {
					type = 0;
				}
				View.OnClickListener mListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.dialog_comment_copy:
							ClipboardUtil.copyText(activity, comment.getContent());
							break;
						case R.id.dialog_comment_delete:
							// 删除评论
							deleteComment(comment, pos - 1);
							
							break;
						default:
							break;
						}
					}
				};
				commentMenuDialog = new CommentDialog(mListener , type);
				commentMenuDialog.show(activity.getFragmentManager(), "");
			}
			return false;
		}
	};

	private SaveCallback deleteCommentCallback = new SaveCallback() {
		@Override
		public void done(AVException exception) {
			if (isAdded()) {
				if (exception != null) {
					ToastUtil.show(activity, "评论删除失败", 0);
				} else {
					// The row is removed only after success, using the index saved in
					// deleteComment.
					commentAdapter.removeCommentAt(deletePos);
				}
			}
		}
	};

	private SaveCallback deletePhotoCallback = new SaveCallback() {
		@Override
		public void done(AVException exception) {
			if (isAdded()) {
				dismissLoading();
				String text = "删除失败";
				int drawableRes = 0;
				// On success, the pager drops this page through removeCurrentPhoto; the toast
				// shows the ok icon only then.
				if (exception == null) {
					text = "已删除";
					drawableRes = R.drawable.emoji_ok;
					((ActPhotoPager) activity).removeCurrentPhoto();
				}
				ToastUtil.show(activity, text, drawableRes);
			}
		}
	};


	private void deleteComment(Comment comment, int pos) {
		// 删除评论动作
		if (comment != null) {
			deletePos = pos;
			CloudApi.deleteComment(photo.getObjectId(),
					comment.getObjectId(), deleteCommentCallback);
		}
	}

	private String getAvatarUrl(UserPhoto up) {
		// Each entry must carry a user; the avatar URL is appended with the same size suffix used
		// for other avatars.
		return up.getUser().getAvatarUrl();
	}
	
	/**
	 * Likers are requested from cursor 0, so a refresh always brings the first page, which
	 * photoFindCallback then takes in full.
	 */
	private void loadPhotoData() {
		// 请求点赞列表和排名信息
		CloudApi.getPhotoLikers(photo.getObjectId(), 0L,
				photoFindCallback);

		CloudApi.getPhotoRankInfo(photo.getObjectId(), rankFunctionCallback);
	}

	private void loadComments() {
		// A call while a request is still pending is ignored, so tapping load more twice asks for
		// one page.
		if (!loadingComments) {
			// 显示加载中
			setLoadMoreState(2, 0);
			CloudApi.getComments(photo.getObjectId(), lastCommentId,
					commentFindCallback);
			loadingComments = true;
		}
	}

	private void loadLatestPhoto() {
		CloudApi.getPhoto(photo.getObjectId(), photoGetCallback);
	}

	/**
	 * The comment is added to the adapter right away, before the save returns. The load-more
	 * footer is hidden, and the input and hint are reset first so the next comment starts fresh.
	 */
	private void sendComment(String content) {
		if (!AppPreferences.isLoggedIn()) {
			loginPromptDialog = new LoginDialog(this);
			loginPromptDialog.show(activity.getFragmentManager(), "xxx");
		} else {
			inputEt.setText(null);
			inputEt.setHint(getString(R.string.photo_comment_hint));
			Comment comment = CloudApi.buildComment(photo.getObjectId(), replyToUser, content);
			CloudApi.addComment(comment, photo.getUser().getObjectId(), commentSaveCallback);
			setLoadMoreState(3, 0);
			if (replyToUser != null) {
				// The local copy in the adapter also gets the reply target, so it shows as a
				// reply.
				comment.setReferUser(replyToUser);
			}
			commentAdapter.addComment(comment);
		}
	}

	/**
	 * The host activity forwards its touch events here. Events are ignored while the big photo is
	 * shown, or when the header photo has scrolled up (y below 0) and no drag is already running.
	 */
	private TouchEventListener touchListener = new TouchEventListener() {

		@Override
		public void onTouchEvent(MotionEvent mEvent) {
			// 照片在顶部才会处理手势滑动
			photoImage.getLocationInWindow(photoLocation);
			if (photoLocation[1] < 0 && !draggingPhoto
					|| photoView.getVisibility() == View.VISIBLE) {
				// 照片在滚动以外,或大图本身触摸事件不拦截
				return;
			}
			float x = mEvent.getX();
			float y = mEvent.getY();
			switch (mEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = x;
				touchStartY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// 底部工具栏区域屏蔽拖动
				if (touchStartY > ScreenUtils.getScreenHeight() * 0.85) {
					break;
				}
				touchDeltaX = x - touchStartX;
				touchDeltaY = y - touchStartY;
				
				// When horizontal movement is at least as large as vertical movement, the gesture
				// is left to the pager.
				if (Math.abs(touchDeltaX) >= Math.abs(touchDeltaY)) {
					// 左右滑动
					break;
				}
				
				if (touchDeltaY <= 0 ) {
					// 无下拉手势
					break;
				}
				
				// The pull is capped at ICON_SIZE, which is also the refresh threshold in
				// updateRefreshState.
				if (touchDeltaY > AppConfig.ICON_SIZE) {
					touchDeltaY = AppConfig.ICON_SIZE;
				}
				
				// 拉伸图片高度
				ViewGroup.LayoutParams params = photoImage.getLayoutParams();
				// Example: photoHeight 720 and a 50 px pull make the photo 770 px tall.
				params.height = (int) (photoHeight + touchDeltaY);

				photoImage.setLayoutParams(params);
				updateRefreshState(-1);
				
				draggingPhoto = true;
				break;
			case MotionEvent.ACTION_UP:

				// 区分左右滑动时和上下滑动
				if (draggingPhoto) {
					// 上下拖动
					updateRefreshState(touchDeltaY);
					// The start scale is the stretched height over the normal height, for example
					// 770 / 720 ≈ 1.07.
					AnimUtils.scaleImage((touchDeltaY + photoHeight) / photoHeight, photoImage, photoHeight);

				} else {
					// 横向滑动，两个临界状态
					int position = ((ActPhotoPager) activity).getCurrentItem();
					int adapterCount = ((ActPhotoPager) activity)
							.getPhotoCount();
					boolean canSlide = ((ActPhotoPager) activity)
							.getCanSlide();
					
					// At the first or last page, a horizontal release of 64 px or more toward the
					// missing side only shows a toast.
					if (canSlide 
							&& position == 0 && touchDeltaX >= 64.0F) {
						ToastUtil.show(activity, "已是第一张", 0);
					} else if (canSlide 
							&& position == adapterCount - 1
							&& touchDeltaX <= -64.0F) {
						ToastUtil.show(activity, "没有更多了", 0);
					}
				}
				// Cleared on every release, so the next gesture decides again whether it is a
				// drag.
				draggingPhoto = false;
				break;
			default:
				break;
			}
		}
	};

	private TextView distanceTv;

	private TextView locationTv;
	
	/**
	 * 照片点击动作：查看大图或点赞
	 */
	private ViewActionListener photoActionListener = new ViewActionListener() {
		@Override
		public void onItemAction(int which, View view) {
			// A tap opens the big photo. Any other action only ever likes; togglePraise returns
			// early if the photo is already liked.
			if (which == ViewActionListener.ACTION_TAP) {
				showBigPhoto(true);
			} else {
				// 点赞
				togglePraise(true);
				// The like animation plays on every non-tap action, even when togglePraise
				// returned early because the photo was already liked.
				AnimUtils.playPraiseAnim(praiseIv);
			}
		}
	};
	
	private void showBigPhoto(boolean show) {
		if (show) {
			// Uses the bitmap kept by the postprocessor; touchListener checks this view's
			// visibility to leave its gestures alone.
			photoView.setImageBitmap(photoBitmap);
			photoView.setVisibility(View.VISIBLE);
			AnimUtils.fadeIn(photoView, 256L);
		} else {
			AnimUtils.fadeOut(photoView, 512L);
		}
	}

	private void initViews(View view) {
		// 头视图 从这里开始插入
		headerView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.header_photo, listView, false);
		// 顶部基本信息组件
		photoImage = (SimpleDraweeView) headerView.findViewById(R.id.header_photo_photo);

		infoRl = (RelativeLayout) headerView.findViewById(R.id.header_photo_info_rl);
		
		distanceTv = (TextView) headerView.findViewById(R.id.header_photo_info_distance_tv);

		shareIv = (ImageView) headerView.findViewById(R.id.header_photo_action_share);

		userRl = (RelativeLayout) headerView.findViewById(R.id.header_photo_user_rl);
		
		praiseCheck = (CheckedTextView) headerView.findViewById(R.id.header_photo_action_praise);
		
		commentTv = (TextView) headerView.findViewById(R.id.header_photo_action_comment);
		userAvatar = (SimpleDraweeView) headerView.findViewById(R.id.header_photo_user_avatar);
		infoAvatar = (SimpleDraweeView) headerView.findViewById(R.id.header_photo_info_avatar);
		userNameTv = (TextView) headerView.findViewById(R.id.header_photo_user_name);
		infoNameTv = (TextView) headerView.findViewById(R.id.header_photo_info_name);
		userTimeTv = (TextView) headerView.findViewById(R.id.header_photo_user_time);
		infoTimeTv = (TextView) headerView.findViewById(R.id.header_photo_info_time);
		locationTv = (TextView) headerView.findViewById(R.id.header_photo_location);
		loadMoreTv = (TextView) headerView.findViewById(R.id.header_photo_loadmore);
		loadMorePb = (ProgressBar) headerView.findViewById(R.id.header_photo_loadmore_pb);
		praiseLl = (LinearLayout) headerView.findViewById(R.id.header_photo_praise_ll);
		contentTv = (TextView) headerView.findViewById(R.id.header_photo_user_content);
		rightGradeTv = (TextView) headerView.findViewById(R.id.header_photo_grade_right);
		ratingBar = (MJRatingBar) headerView.findViewById(R.id.header_photo_grade_rb);
		scoreTv = (TextView) headerView.findViewById(R.id.header_photo_grade_score);
		
		rightGradeTv = (TextView) headerView.findViewById(R.id.header_photo_grade_right);
		gradeCountTv = (TextView) headerView.findViewById(R.id.header_photo_grade_count);
		rankTv = (TextView) headerView.findViewById(R.id.header_photo_rank_tv);
		
		praiseIv = headerView.findViewById(R.id.header_photo_priaie_iv);
		// 初始化photoView
		photoView = (PhotoView) view.findViewById(R.id.fra_photo_bigphoto);
		// 常规列表布局
		listView = (MJListView) view.findViewById(R.id.act_photo_lv);
		// 评论栏布局
		inputEt = (EditText) view.findViewById(R.id.act_photo_input_et);
		sendTv = (TextView) view.findViewById(R.id.act_photo_input_send);
		
		// The liker row and its grade text start hidden and appear only through updatePraiseList.
		praiseLl.setVisibility(View.GONE);
		rightGradeTv.setVisibility(View.GONE);
		backTv = (TextView) view.findViewById(R.id.view_title_back);
		backTv.setBackgroundResource(R.drawable.selector_back_white);
		titleTv = (TextView) view.findViewById(R.id.view_title_ll_tv);
		titleTv.setText("");
		titleProgress = (ProgressBar) view.findViewById(R.id.view_title_pb);
		titleShareIv = (ImageView) view.findViewById(R.id.view_title_right_iv);
		titleBar = (RelativeLayout) view.findViewById(R.id.act_title);
		
		RelativeLayout.LayoutParams titlebarparams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
		// The title bar's top margin is set to the status bar height, so it starts below the
		// status bar.
		titlebarparams.setMargins(0, ScreenUtils.getStatusBarHeight(activity), 0, 0);
		titleBar.setLayoutParams(titlebarparams);

		headerView.findViewById(R.id.header_photo_grade_rl)
				.setOnClickListener(this);

		
		titleShareIv.setOnClickListener(this);
		userRl.setOnClickListener(this);
		userAvatar.setOnClickListener(this);
		infoAvatar.setOnClickListener(this);
		praiseCheck.setOnClickListener(this);
		commentTv.setOnClickListener(this);
		loadMoreTv.setOnClickListener(this);
		sendTv.setOnClickListener(this);
		shareIv.setOnClickListener(this);

		// add header
		listView.addHeaderView(headerView, null, false);
		rightGradeTv.setOnClickListener(this);

		backTv.setOnClickListener(this);
		// The touch wrapper turns touches on the header photo into the taps and other actions
		// handled by photoActionListener.
		photoImage.setOnTouchListener(new LongPressTouchListener(
				photoActionListener));
		rankTv.setOnClickListener(this);
		listView.setOnScrollListener(scrollListener);

		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		
		avatarViews = new SimpleDraweeView[MAX_AVATAR_COUNT];
		for (int i = 0; i < MAX_AVATAR_COUNT; i++) {
			// This needs the nine avatar view ids to be consecutive integers starting at
			// header_photo_praise1. Slot i is looked up by adding i to that id.
			avatarViews[i] = (SimpleDraweeView) headerView
					.findViewById(R.id.header_photo_praise1 + i);
			avatarViews[i].setAspectRatio(1.0F);
			avatarViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The slot index comes back from the id offset; the size check skips a tap on
					// a slot with no liker behind it.
					int pos = v.getId() - R.id.header_photo_praise1;
					
					if (praiseList.size() >= (pos + 1)) {
						UserPhoto up = praiseList.get(pos);
						
						ZenraliaUser user = up.getUser();
						if (user != null) {
							UserActions.openUserInfo(activity, user);
						}
					}
				}
			});
		}

		// Tapping the enlarged photo fades it out again.
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						showBigPhoto(false);
					}
				});
		

		KeyboardWatcher.addKeyboardListener(activity,
				new KeyboardWatcher.OnKeyboardChangeListener() {

					@Override
					public void onKeyboardVisibilityChanged(boolean windowVisible) {
						// 键盘遮挡会影响列表
						updateTitleOnScroll();
						// While the keyboard is shown, the list jumps toward the end and stays
						// scrolled to the bottom as comments are added; normal mode returns when
						// it hides.
						if (windowVisible) {
							listView.setSelection(listView.getBottom());
							listView.setTranscriptMode(
									AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						} else {
							listView.setTranscriptMode(
									AbsListView.TRANSCRIPT_MODE_NORMAL);
						}
						keyboardVisible = windowVisible;
					}
				});

		// A reply user given in the arguments wins over do_comment. If that user is missing from
		// the cache, neither the hint nor the keyboard is changed.
		if (!TextUtils.isEmpty(replyUserId)) {
			ZenraliaUser user = AppConfig.userEntityCache.get(replyUserId);
			if (user != null) {
				replyToUser = user;
				String nickname = replyToUser.getNickname();
				ZenraliaUser curUser = ZenraliaUser
						.getCurrentUser(ZenraliaUser.class);
				if (curUser != null && curUser.equals(replyToUser)) {
					nickname = curUser.getNickname();
				}
				inputEt.setHint("回复" + nickname + ":");
				AppUtils.focusAndShowKeyboard(inputEt);
			}
		} else if (doComment) {
			AppUtils.focusAndShowKeyboard(inputEt);
		}
	}

	/**
	 * Header view animated by the like gesture on the photo.
	 */
	private View praiseIv;
	
	/**
	 * The host activity fetches this to feed the pull-down and edge-swipe handling with raw touch
	 * events.
	 */
	public TouchEventListener getTouchListener() {
		return touchListener;
	}
	
	public int getPosition() {
		return position;
	}
}
