/*
 * Shows one user's profile: a header with avatar, age, signature, counts and follow, chat or edit
 * buttons sits above a paged list of that user's photos, with a blurred copy of the avatar as the
 * backdrop. onCreate takes the user from AppConfig.userEntityCache by the "userId" extra and binds
 * it. reloadProfile then requests the first photo page (postsCallback) and a fresh user record
 * (userCallback), which rebinds the header and asks for stats (statsCallback) to refresh the like
 * count. A custom pull-down in dispatchTouchEvent reloads, and the owner can replace their avatar
 * by camera or gallery, crop and upload.
 */
package com.zenralia.act;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenralia.R;
import com.zenralia.adapter.UserInfoPhotoAdapter;
import com.zenralia.chat2.ChatSession;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Photo;
import com.zenralia.util.AnimUtils;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.BlurUtil;
import com.zenralia.util.ClipboardUtil;
import com.zenralia.util.FileUtils;
import com.zenralia.util.ImageUtil;
import com.zenralia.util.ImageUtils;
import com.zenralia.util.ScreenUtils;
import com.zenralia.util.TimeUtils;
import com.zenralia.util.ToastUtil;
import com.zenralia.view.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActUserProfile extends BaseActivity {
	private PullToRefreshListView listView;
	private PullToRefreshListView.InternalListView innerListView;
	private ImageView backgroundView;
	private View headerView;
	private View bottomLayout;
	private SimpleDraweeView avatarView;
	private ImageView editButton;
	private TextView ageView, signatureView, followeeNumView, followerCountView, photoNumView, likeNumView;
	private TextView followButton, chatButton;
	private View followLoadingView;
	private ZenraliaUser user;
	private UserInfoPhotoAdapter postAdapter;

	private Resources resources;
	/**
	 * Records which way the title bar's TransitionDrawable last ran, so onListScrolled starts or
	 * reverses it only once each time the scroll offset crosses zero.
	 */
	private boolean isTitleOpaque;
	private int[] listLocation = new int[4];
	/**
	 * Pull gesture state owned by dispatchTouchEvent: touchDownY is the y of ACTION_DOWN,
	 * pullDistance the current drag capped at AppConfig.ICON_SIZE, and isPullingDown turns true
	 * once a move exceeds 4 px.
	 */
	private boolean isPullingDown = false;
	private float touchDownY;
	private float pullDistance = 0;
	/**
	 * cameraFile receives the camera shot; avatarFile and avatarUri are the crop output that
	 * uploadAvatar sends.
	 */
	private File cameraFile, avatarFile;
	private Uri avatarUri;
	private LoadingDialog uploadDialog;
	/**
	 * Paging cursor for getUserPhotos: 0 asks for the first page, whose results replace the list;
	 * otherwise it is the mjId of the last photo shown, and results are appended.
	 */
	private long lastPostId;
	/**
	 * While one load of posts and user is in flight, reloadProfile on this screen does nothing.
	 * Only userCallback clears it, on success or error.
	 */
	private boolean isLoading = false;
	/** blur avatar image */
	private Bitmap avatarBitmap;
	private final static int BG_MESSAGE_WHAT = 0x10;
	
	/**
	 * Built during field initialisation, so it uses the main thread's looper; the blur
	 * postprocessor runs on an image pipeline thread and posts BG_MESSAGE_WHAT here so
	 * backgroundView is only touched on the main thread.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BG_MESSAGE_WHAT:
				backgroundView.setImageBitmap(avatarBitmap);
				break;
			default:
				break;
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_profile);

		super.onCreate(savedInstanceState);

		// The caller must put the user into AppConfig.userEntityCache under this id before
		// starting the screen; with no cached entry it closes at once.
		String userId = getIntent().getStringExtra("userId");
		user = AppConfig.userEntityCache.get(userId);

		if (user == null) {
			finish();
		} else {
			initViews();
			bindUserInfo();

			reloadProfile();
		}
	}

	/**
	 * Restarts from the first page: it resets the cursor, turns off pull-up paging until
	 * postsCallback sets the mode again, and refetches the user. Repeated pulls while a request is
	 * open do nothing.
	 */
	private void reloadProfile() {
		if (!isLoading) {
			lastPostId = 0;
			listView.setMode(Mode.DISABLED);
			loadPosts();

			CloudApi.getUser(user.getObjectId(), userCallback);
			isLoading = true;
		}
	}

	private boolean isCurrentUser() {
		return user.equals(ZenraliaUser.getCurrentUser(ZenraliaUser.class));
	}

	/**
	 * Saves the relation on the user and restyles the follow button. The defaults serve relation 0
	 * and any value outside 0 to 3; relation 2 only swaps the icon, while 1 and 3 switch to the
	 * grey followed style with their own label.
	 */
	private void updateFollowButton(int relation) {
		user.setRelation(relation);

		Drawable icon = resources
				.getDrawable(R.drawable.profile_follow);
		String text = getString(R.string.follow);
		int background = R.drawable.selector_coner_blue_stroke;
		int color = resources.getColor(R.color.blue_text);

		switch (relation) {
		case 0: // no relation
			break;
		case 2: // followed by this user
			icon = resources.getDrawable(R.drawable.profile_added);
			break;
		case 1: // following this user
			text = getString(R.string.followed);
			icon = resources.getDrawable(R.drawable.profile_added);
			background = R.drawable.selector_coner_dark_darker;
			color = resources.getColor(R.color.gray_text_darker);
			break;
		case 3: // following each other
			text = getString(R.string.followed_each);
			icon = resources.getDrawable(R.drawable.profile_mutual);
			background = R.drawable.selector_coner_dark_darker;
			color = resources.getColor(R.color.gray_text_darker);
			break;
		}

		followButton.setText(text);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
		// the icon gets zero size.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		followButton.setCompoundDrawables(icon, null, null, null);
		followButton.setBackgroundResource(background);
		followButton.setTextColor(color);
	}

	/**
	 * Only pull-from-end is ever enabled, by postsCallback, so pull-up loads the next page from
	 * lastPostId; the pull-down reload is done by dispatchTouchEvent instead.
	 */
	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadPosts();
		}
	};

	private void loadPosts() {
		// postsCallback later replaces this loading status with 0, 2 or 3.
		postAdapter.setStatus(1); // loading
		CloudApi.getUserPhotos(user, lastPostId, postsCallback);
	}

	/**
	 * Fills every header view from the current user. It runs from onCreate, after userCallback
	 * brings a fresh user, and after a profile edit returns with request code 276.
	 */
	private void bindUserInfo() {
		resources = getResources();
		setupTitleBar(R.drawable.selector_back_white, null, user.getNickname(),
				0);
		leftText.setTextColor(resources.getColor(R.color.white_text));

		Drawable drawable = null;
		// Sex 0 picks the male icon, any other value the female one.
		if (user.getSex() == 0) {
			drawable = resources.getDrawable(R.drawable.profile_male);
		} else {
			drawable = resources.getDrawable(R.drawable.profile_female);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		ageView.setCompoundDrawables(drawable, null, null, null);
		ageView.setText(TimeUtils.getAge(user.getBirth()) + "岁");
		signatureView.setText(user.getMind());

		String photoNum = getString(R.string.userinfo_photonum);
		photoNum = String.format(photoNum,
				user.getPhotos() < 0 ? 0 : user.getPhotos());
		photoNumView.setText(photoNum);

		bindLikeCount();

		String followerNum = getString(R.string.userinfo_followernum);

		// The own profile hides the follow and chat row. Other profiles hide edit and use a
		// gendered follower label: sex 1 selects the female string, any other value the male one.
		if (isCurrentUser()) {
			bottomLayout.setVisibility(View.GONE);
		} else {
			editButton.setVisibility(View.GONE);
			updateFollowButton(user.getRelation());

			if (user.getSex() == 1) {
				followerNum = getString(R.string.userinfo_followernum_female);
			} else {
				followerNum = getString(R.string.userinfo_followernum_male);
			}
		}

		String followeeNum = getString(R.string.userinfo_followeenum);
		followeeNum = String.format(followeeNum, user.getFollows());
		followeeNumView.setText(followeeNum);

		followerNum = String.format(followerNum, user.getFans());
		followerCountView.setText(followerNum);
		// Appends an image processing query to the avatar URL that asks for a 128 by 128 jpg
		// rendition.
		Uri uri = Uri.parse(user.getAvatarUrl() + "?imageView/2/w/128/h/128/q/92/format/jpg");
		
		// the first load runs the blur postprocessor to fill the header background
		if(avatarBitmap == null){
			final ImageRequest backgroundRequest = ImageRequestBuilder.fromRequest(ImageRequest.fromUri(uri))
				.setPostprocessor(blurPostprocessor).build();
			final PipelineDraweeController backgroundController = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
					.setOldController(avatarView.getController()).setImageRequest(backgroundRequest).build();
			avatarView.setController(backgroundController);
		} else {
			avatarView.setImageURI(uri);
		}
	}

	/**
	 * Runs on each decoded avatar that goes through the blur request. The first time, it scales
	 * the bitmap by AppConfig.HALF_SCALE and passes it, with 4, to BlurUtil.blur, keeping the
	 * result in avatarBitmap. Every run posts BG_MESSAGE_WHAT so the backdrop is set on the main
	 * thread.
	 */
	private Postprocessor blurPostprocessor = new BasePostprocessor() {
		@Override
		public void process(Bitmap bitmap) {
			if(avatarBitmap == null) {
				avatarBitmap = BlurUtil.blur(activity, ImageUtil.scaleBitmap(bitmap, AppConfig.HALF_SCALE), 4);
			}
			messageHandler.sendEmptyMessageDelayed(BG_MESSAGE_WHAT, 0);
		}
	};

	/**
	 * A negative like count shows as 0. bindUserInfo calls this, and so does statsCallback once
	 * the stats arrive.
	 */
	private void bindLikeCount() {
		int likeCount = user.getLikes() < 0 ? 0 : user.getLikes();
		String likeNum = getString(R.string.userinfo_likenum);
		likeNum = String.format(likeNum, likeCount);
		likeNumView.setText(likeNum);
	}

	/**
	 * Called on every scroll callback. Past offset 0 it tints the status bar and switches to dark
	 * text and a dark back icon; back at 0 it restores the transparent bar with white text. Each
	 * runs a 256 ms background transition.
	 */
	private void onListScrolled() {
		if (innerListView.computeVerticalScrollOffset() > 0) {
			if (!isTitleOpaque) {
				statusBar.setTintResource(R.color.purple_light);
				leftText.setTextColor(resources.getColor(R.color.black_text));
				backText.setBackgroundResource(R.drawable.selector_back_black);

				TransitionDrawable drawable = (TransitionDrawable) titleLayout
						.getBackground();
				drawable.startTransition(256);

				isTitleOpaque = true;
			}
		} else {
			if (isTitleOpaque) {
				statusBar.setTintResource(0);
				leftText.setTextColor(getResources().getColor(
						R.color.white_text));
				backText.setBackgroundResource(R.drawable.selector_back_white);

				TransitionDrawable drawable = (TransitionDrawable) titleLayout
						.getBackground();
				drawable.reverseTransition(256);

				isTitleOpaque = false;
			}
		}
	}

	/**
	 * -1 marks a drag in progress and only shows the spinner. Any other value is the distance at
	 * release, or 0 from userCallback. Reaching AppConfig.ICON_SIZE reloads, and a smaller value
	 * hides the spinner. Because a drag is capped at ICON_SIZE, a full pull equals it exactly and
	 * passes the test.
	 */
	private void onPullChanged(float pullDis) {
		if (pullDis == -1) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			if (pullDis >= AppConfig.ICON_SIZE) {
				// user is null only after onDestroy, so a release after that hides the spinner
				// without reloading.
				if (user == null) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);

					reloadProfile();
				}
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Handles the pull only while the list is at its top or a pull is already running. Example
	 * with ICON_SIZE above 80: down at y 300 and move to y 380 gives pullDistance 80. The list
	 * shifts 80 px, and a backdrop 400 px high scales by 80 / 400 + 1 = 1.2. On release,
	 * onPullChanged decides whether to reload and AnimUtils.resetPull puts the views back.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		listView.getLocationInWindow(listLocation);

		if (innerListView.computeVerticalScrollOffset() <= 0 || isPullingDown) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownY = event.getY();
				pullDistance = 0;
				break;
			case MotionEvent.ACTION_UP:
				if (isPullingDown) {
					onPullChanged(pullDistance);
					AnimUtils.resetPull(pullDistance, listView, backgroundView);
				}
				isPullingDown = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// A touch that went down at y 0 or below 80% of the screen height never starts a
				// pull.
				if (touchDownY != 0
						&& !(touchDownY > ScreenUtils.getScreenHeight() * 0.8)) {
					pullDistance = event.getY() - touchDownY;
					if (!(pullDistance <= 4)) {
						if (pullDistance > AppConfig.ICON_SIZE) {
							pullDistance = AppConfig.ICON_SIZE;
						}
						listView.setTranslationY(pullDistance);
						backgroundView.setScaleX(pullDistance
								/ backgroundView.getHeight() + 1);
						backgroundView.setScaleY(pullDistance
								/ backgroundView.getHeight() + 1);

						onPullChanged(-1);

						isPullingDown = true;
					}
				}
				break;
			}

			// Past 8 px the event is consumed so the list does not scroll as well. The drag's
			// ACTION_UP is consumed too, because pullDistance is only reset on the next
			// ACTION_DOWN.
			if (pullDistance > 8) {
				return true;
			}
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Sets avatarFile and avatarUri as the crop output; the REQUEST_CROP case in onActivityResult
	 * then uploads from these fields.
	 */
	private void startCrop(Uri uri) {
		avatarFile = FileUtils.createImageFile();
		avatarUri = Uri.fromFile(avatarFile);

		ImageUtils.cropImage(activity, uri, avatarUri);
	}

	/**
	 * Uploads the cropped file, and on success sets it as the signed-in user's avatar and saves
	 * that user in the background. Each path dismisses uploadDialog, so the dialog must be shown
	 * before calling. RESULT_OK is set as soon as the upload starts, before its outcome is known.
	 */
	private void uploadAvatar() {
		if (avatarUri != null && avatarFile != null) {
			try {
				final AVFile file = AVFile.withFile("avatar.jpg", avatarFile);
				file.saveInBackground(new SaveCallback() {
					@Override
					public void done(AVException error) {
						uploadDialog.dismiss();
						if (error != null) {
							ToastUtil
									.show(activity, "头像更新失败", Toast.LENGTH_SHORT);
						} else {
							ZenraliaUser currUser = ZenraliaUser
									.getCurrentUser(ZenraliaUser.class);
							if (currUser != null) {
								currUser.setAvatar(file);
								currUser.saveInBackground();
							}
						}
					}
				});

				setResult(RESULT_OK);
			} catch (Exception e) {
				uploadDialog.dismiss();
				e.printStackTrace();
			}
		} else {
			uploadDialog.dismiss();
		}
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.act_userinfo_ptr);
		innerListView = (PullToRefreshListView.InternalListView) listView.getRefreshableView();
		backgroundView = (ImageView) findViewById(R.id.header_userinfo_bg_iv);
		// The header is inflated without a parent and added at 445 as a non-selectable list header
		// above the photo rows.
		headerView = LayoutInflater.from(activity).inflate(
				R.layout.header_profile, null);
		bottomLayout = headerView
				.findViewById(R.id.header_userinfo_bottom_ll);
		avatarView = (SimpleDraweeView) headerView
				.findViewById(R.id.header_userinfo_avatar);
		editButton = (ImageView) headerView.findViewById(R.id.header_userinfo_edit);
		ageView = (TextView) headerView.findViewById(R.id.header_userinfo_age);
		signatureView = (TextView) headerView
				.findViewById(R.id.header_userinfo_signature);
		photoNumView = (TextView) headerView
				.findViewById(R.id.header_userinfo_photonum);
		likeNumView = (TextView) headerView
				.findViewById(R.id.header_userinfo_likenum);
		followeeNumView = (TextView) headerView
				.findViewById(R.id.header_userinfo_followee);
		followerCountView = (TextView) headerView
				.findViewById(R.id.header_userinfo_follower);
		followButton = (TextView) headerView
				.findViewById(R.id.header_userinfo_follow_btn);
		followLoadingView = headerView
				.findViewById(R.id.header_userinfo_follow_btn_loading);
		chatButton = (TextView) headerView
				.findViewById(R.id.header_userinfo_chat_btn);

		// Pushes the title bar down by the status bar height so it sits below a see-through status
		// bar.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleLayout
				.getLayoutParams();
		lp.setMargins(0, ScreenUtils.getStatusBarHeight(activity), 0, 0);
		titleLayout.setLayoutParams(lp);

		// Starts with no status bar tint, matching isTitleOpaque being false.
		statusBar.setTintResource(0);
		innerListView.addHeaderView(headerView, null, false);
		postAdapter = new UserInfoPhotoAdapter(activity);
		postAdapter.setUser(user);
		// Retry reloads the page at the current lastPostId.
		postAdapter.setListener(new UserInfoPhotoAdapter.OnRetryListener() {
			@Override
			public void onRetry() {
				loadPosts();
			}
		});
		listView.setAdapter(postAdapter);
		listView.setOnRefreshListener(refreshListener);

		photoNumView.setOnClickListener(this);
		followeeNumView.setOnClickListener(this);
		followerCountView.setOnClickListener(this);
		editButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		listView.setOnScrollListener(scrollListener);
	}

	private OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			onListScrolled();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled; cancelled or failed ones are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ImageUtils.REQUEST_CAMERA: // 拍一张照
				if (cameraFile == null) {
					ToastUtil
							.show(activity, "拍照获取图片失败", Toast.LENGTH_SHORT);
				} else {
					FileUtils
							.scanFile(Uri.fromFile(cameraFile), activity);
					startCrop(Uri.fromFile(cameraFile));
				}
				break;
			case ImageUtils.REQUEST_GALLERY: // 从相册选择图片
				if (data != null) {
					String path = FileUtils
							.getPathFromUri(activity, data.getData());
					File file = new File(path);
					startCrop(Uri.fromFile(file));
				}
				break;
			case 279: // 裁剪图片
				if (data != null) {
					startCrop(data.getData());
				}
				break;
			case ImageUtils.REQUEST_CROP: // 上传图片
				// The dialog stays up until uploadAvatar's callback or one of its failure branches
				// dismisses it.
				uploadDialog = new LoadingDialog(activity);
				uploadDialog.show(false);
				uploadAvatar();
				break;
			case 273:
				// Removes from the adapter the photos at the positions returned in the "position"
				// extra.
				@SuppressWarnings("unchecked")
				ArrayList<Integer> positions = (ArrayList<Integer>) data
						.getSerializableExtra("position");
				if (positions != null) {
					this.postAdapter.removePhotos(positions);
				}
				break;
			case 276:
				// After an edit, the header rebinds from the signed-in user, and RESULT_OK is
				// passed back to whoever opened this screen.
				user = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
				bindUserInfo();
				setResult(RESULT_OK);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		Intent intent = null;
		switch (v.getId()) {
		case R.id.dialog_chat_no_avatar_btn:
			cameraFile = FileUtils.createImageFile();
			ImageUtils.takePhoto(activity, cameraFile);
			break;
		case R.id.dialog_chat_no_photo_btn:
			intent = new Intent("com.zenralia.main");
			intent.putExtra("to_upload_photo", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.dialog_login_reg:
			intent = new Intent("com.zenralia.register1");
			startActivityForResult(intent, 17);
			break;
		case R.id.dialog_login_login:
			intent = new Intent("com.zenralia.login");
			startActivityForResult(intent, 18);
			break;
		case R.id.header_userinfo_followee: // following
			intent = new Intent("com.zenralia.followee");
			// Puts this user object into userEntityCache under the id sent as the "userId" extra,
			// the same hand-off this screen reads in onCreate.
			AppConfig.userEntityCache.put(user.getObjectId(), user);
			intent.putExtra("userId", user.getObjectId());
			startActivity(intent);
			break;
		case R.id.header_userinfo_follower: // follower
			intent = new Intent("com.zenralia.follower");
			AppConfig.userEntityCache.put(user.getObjectId(), user);
			intent.putExtra("userId", user.getObjectId());
			startActivity(intent);
			break;
		case R.id.header_userinfo_follow_btn: // follow btn
			 if (!AppPreferences.isLoggedIn()) {
				 ClipboardUtil.showLoginDialog(this, getFragmentManager());
			 } else {
				// The relation changes locally without waiting for the server. Relation 0 goes to
				// 1 and 2 goes to 3 by following; 1 goes to 0 and 3 goes to 2 by unfollowing. Any
				// other value becomes 1 with no request.
				int relation = 1;
				if (user.getRelation() == 0) {
					CloudApi.follow(user.getObjectId(), null);
				} else if (user.getRelation() == 2) {
					relation = 3;
					CloudApi.follow(user.getObjectId(), null);
				} else if (user.getRelation() == 1) {
					relation = 0;
					CloudApi.unfollow(user.getObjectId(), null);
				} else if (user.getRelation() == 3) {
					relation = 2;
					CloudApi.unfollow(user.getObjectId(), null);
				}
	
				updateFollowButton(relation);
			 }
			break;
		case R.id.header_userinfo_chat_btn: // chat btn
			FragmentManager fm = getFragmentManager();
			if (ClipboardUtil.isLoggedInOrPrompt(this, fm)) {
				// Passes the user and blurred avatar to the chat screen through static ChatSession
				// fields; avatarBitmap stays null until the blur has run.
				ChatSession.chatUser = user;
				ChatSession.chatAvatar = avatarBitmap;
				intent = new Intent("com.zenralia.chatting");
				intent.putExtra(ChatSession.EXTRA_USER_ID, user.getObjectId());
				startActivity(intent);
			}
			break;
		case R.id.header_userinfo_edit:
			intent = new Intent("com.zenralia.edit_profile");
			startActivityForResult(intent, 276);
			break;
		}
	}

	/**
	 * Ends one request from loadPosts and sets the adapter status. Status 2 covers any error or a
	 * null list.
	 */
	private FindCallback<Photo> postsCallback = new FindCallback<Photo>() {
		@Override
		public void done(List<Photo> posts, AVException error) {
			if (activity == null) {
				return;
			}
			listView.onRefreshComplete();

			if (error == null && posts != null) {
				// An empty first page marks the list empty; an empty later page changes nothing.
				if (posts.size() == 0) {
					if (lastPostId == 0)
						postAdapter.setStatus(3); // empty
				} else {
					postAdapter.setStatus(0); // normal
					if (lastPostId == 0) {
						postAdapter.setPhotos(posts);
					} else {
						postAdapter.addPhotos(posts);
					}
					// A page of 24 or more keeps pull-up paging on, and a shorter page turns it
					// off, for example 24 photos on, 23 photos off.
					if (posts.size() >= 24) {
						listView.setMode(Mode.PULL_FROM_END);
					} else {
						listView.setMode(Mode.DISABLED);
					}

					// Moves the cursor to the mjId of the adapter's last photo, which the next
					// getUserPhotos call continues from.
					lastPostId = postAdapter.getPhotos()
							.get(postAdapter.getPhotos().size() - 1).getMjId();
				}
			} else {
				postAdapter.setStatus(2); // retry
			}
		}
	};

	private GetCallback<ZenraliaUser> userCallback = new GetCallback<ZenraliaUser>() {
		@Override
		public void done(ZenraliaUser user, AVException e) {
			onUserLoaded(user, e);
		}

		public void onUserLoaded(ZenraliaUser user, AVException error) {
			if (activity == null) {
				return;
			}

			// Passing 0 hides the spinner without starting another reload.
			onPullChanged(0);
			isLoading = false;

			if (error == null && user != null) {
				ActUserProfile.this.user = user;

				bindUserInfo();
				AnimUtils.fadeOut(followLoadingView, 256);

				// Stats are only requested after the fresh user record arrives, so statsCallback
				// works on that object.
				CloudApi.getUserDetail(ActUserProfile.this.user.getObjectId(),
						statsCallback);

				// On the own profile, copies the fresh counts, avatar and nickname onto the stored
				// signed-in user and saves it through changeCurrentUser.
				if (isCurrentUser()) {
					ZenraliaUser currUser = ZenraliaUser
							.getCurrentUser(ZenraliaUser.class);
					currUser.setFans(user.getFans());
					currUser.setFollows(user.getFollows());
					currUser.setAvatar(user.getAvatarFile());
					currUser.setNickname(user.getNickname());
					currUser.setPhotos(user.getPhotos());
					ZenraliaUser.changeCurrentUser(currUser, true);
				}
			} else {
				ToastUtil.show(activity, "加载错误", Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * Reads "like_count" from the cloud function result as a string, where an empty value counts
	 * as 0, then updates the user and the header count. The user check skips this after onDestroy
	 * has cleared it.
	 */
	private FunctionCallback<?> statsCallback = new FunctionCallback() {
		@Override
		public void done(Object result, AVException e) {
			onStatsLoaded((Map<String, Object>) result, e);
		}

		public void onStatsLoaded(Map<String, Object> result,
				AVException error) {
			if (user != null) {
				if (error == null && result != null) {
					int likes = 0;
					String count = result.get("like_count").toString();
					likes = TextUtils.isEmpty(count) ? 0 : Integer
							.parseInt(count);
					user.setLikes(likes);
					if (isCurrentUser()) {
						ZenraliaUser curUser = ZenraliaUser
								.getCurrentUser(ZenraliaUser.class);
						curUser.setLikes(likes);
						ZenraliaUser.changeCurrentUser(curUser, true);
					}
					
					bindLikeCount();
				}
				
			}
		}
	};

	/**
	 * Only replaces the stored intent; the user shown stays the one loaded in onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// Clearing user lets late callbacks see the screen is gone, since onPullChanged and
		// statsCallback check it.
		user = null;

		super.onDestroy();
	}
}
