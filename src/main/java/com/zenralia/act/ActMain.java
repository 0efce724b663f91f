/*
 * Hosts the main screen: a four-page ViewPager holding FraPopular, FraFresh, FraFeed and FraChat
 * with a tab indicator, plus an end-side drawer whose header shows the signed-in user's name,
 * avatar and a blurred copy of it. Most deferred UI work goes through one Handler. Drawer taps
 * close the drawer and post a delayed message that later dispatches the menu item, and the avatar
 * blur postprocessor posts a message that sets the header background. onCreate posts delayed
 * messages for the update check and the launcher fade. The pager, push binding and those delayed
 * messages are only set up when location is enabled, and onResume repeats that check. onResume
 * reads notification and deep-link extras from the current intent, acts on them once and removes
 * them so they are not replayed.
 */
package com.zenralia.act;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.PushService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.zenralia.R;
import com.zenralia.adapter.DrawerAdapter;
import com.zenralia.chat2.ChatManager;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.download.UpdateDownloader;
import com.zenralia.entity.AnimationListener;
import com.zenralia.entity.AppVersion;
import com.zenralia.entity.MJOnPageChangeListener;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Photo;
import com.zenralia.entity.StickerItem;
import com.zenralia.fra.FraChat;
import com.zenralia.fra.FraFeed;
import com.zenralia.fra.FraFresh;
import com.zenralia.fra.FraPopular;
import com.zenralia.listener.IntPairCallback;
import com.zenralia.service.NotificationHelper;
import com.zenralia.util.AppUtils;
import com.zenralia.util.BlurUtil;
import com.zenralia.util.ImageUtil;
import com.zenralia.util.LocationHelper;
import com.zenralia.util.ScreenUtils;
import com.zenralia.util.ShareHelper;
import com.zenralia.util.StatusBarHelper;
import com.zenralia.util.ToastUtil;
import com.zenralia.util.UserActions;
import com.zenralia.view.PagerIndicatorView;
import com.zenralia.view.dialog.LocationDialog;
import com.zenralia.view.dialog.LoginDialog;
import com.zenralia.view.dialog.ShareFillDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.sdk.bridge.SdkBridge;

public class ActMain extends FragmentActivity implements View.OnClickListener {

	/**
	 * Codes share one int space: 17 and 18 are activity request codes for register and login, and
	 * they are also Handler message codes and drawer item ids in handleMenuItem.
	 */
	private static final int REQUEST_REGISTER = 17;
	private static final int REQUEST_LOGIN = 18;
	private static final int ITEM_PROFILE = 19;
	private static final int REQUEST_UNUSED = 20;

	private static final int MSG_UPLOAD_PHOTO = 21;
	private static final int MSG_SHOW_RANK = 22;

	private Context context;

	private ViewPager viewPager;
	private PagerIndicatorView indicatorView;
	private SimpleDraweeView drawerAvatarView;
	private ListView drawerList;
	private DrawerLayout drawerLayout;

	private ImageView headerBackground;
	private SimpleDraweeView headerAvatar;
	private TextView headerNameView;
	private TextView loginView, registerView;
	private View headerView;
	private LinearLayout loginLayout;
	private ShareFillDialog menuDialog;
	private FraPopular popularFragment;
	private FraFresh freshFragment;
	private FraFeed feedFragment;
	private FraChat chatFragment;

	private List<Fragment> fragments;
	private FragmentPagerAdapter pagerAdapter;
	private DrawerAdapter drawerAdapter;
	/**
	 * Recomputed by refreshCurrentUser from whether a current user is cached; it gates
	 * requireLogin and the header state.
	 */
	private boolean loggedIn = false;

	/**
	 * Written by blurProcessor inside the image pipeline and shown through the handler, which runs
	 * on the UI thread.
	 */
	private Bitmap blurredBitmap;
	/**
	 * Cached so the request and its blur postprocessor are rebuilt only when the avatar URL path
	 * changes.
	 */
	private ImageRequest avatarRequest;
	/**
	 * Stops a second getUser call from being issued while one is still pending; userFetchCallback
	 * clears it.
	 */
	private boolean userFetching;
	private UpdateDownloader updateDialog;

	/**
	 * Time of the last back press that showed the quit toast; a second press within 2000 ms
	 * finishes the activity.
	 */
	private long lastBackPressTime;

	/**
	 * Created on the UI thread, so every case here runs there; callbacks and delayed steps reach
	 * the views through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Drawer navigation: arg1 holds the item id set by closeDrawerAndNavigate, so the
			// action runs 256 ms after the drawer starts closing.
			case REQUEST_REGISTER:
				handleMenuItem(msg.arg1);
				break;

			case REQUEST_LOGIN:
				// Posted by blurProcessor once the blurred avatar is ready.
				headerBackground.setImageBitmap(blurredBitmap);
				break;

			case MSG_UPLOAD_PHOTO:
				setCurrentTab(0);
				// Removing the extra keeps the next onResume from switching tabs again.
				getIntent().removeExtra("to_upload_photo");
				break;

			case MSG_SHOW_RANK:
				setCurrentTab(0);
				getIntent().removeExtra("to_show_rank");
				// The rank deep link also switches to tab 0, then asks the popular fragment to
				// apply its filter.
				popularFragment.applyFilter();
				break;

			case 275:
				// Delayed update check posted from onCreate; its result arrives in updateCallback.
				CloudApi.getNewVersion(AppUtils.getAppVersionCode(context), updateCallback);
				// 上报设备信息
				CloudApi.reportDevice(context);
				break;

			case 276:

				// Fades the launcher overlay out over 256 ms, then sets it to GONE so it no longer
				// covers the pager.
				final ImageView launcher = (ImageView) findViewById(R.id.act_main_launcher);
				launcher.animate().alpha(0).setDuration(256).setListener(new AnimationListener() {

					@Override
					public void onAnimationEnd(Animator animation) {
						launcher.setVisibility(View.GONE);
					}
				}).start();
				break;

			default:
				break;
			}
		}
	};

	private FindCallback<AppVersion> updateCallback = new FindCallback<AppVersion>(){

		@Override
		public void done(List<AppVersion> result, AVException exception) {
			// Only the first returned version is used; an error or an empty result shows nothing.
			if(exception == null && result != null && result.size() != 0 ){
				AppVersion nv = result.get(0);
				final String url = nv.getUrl();
				final String msg = nv.getMessage();
				final String changelog = nv.getChangelog();
				final int type = nv.getType();
            	
            	// Type 1 is passed to the dialog as its final flag, and cancelling that dialog
            	// also finishes this activity.
            	UpdateDownloader.CancelListener cancelListener = new UpdateDownloader.CancelListener(){
            		
            		@Override
            		public void onCancel() {
            			if(type == 1){
            				ActMain.this.finish();
            			}
            		}
            	};
            	
            	// Kept in a field so onDestroy can unregister its receivers.
            	updateDialog = new UpdateDownloader(context,cancelListener, nv.getVersion());
            	updateDialog.showUpdateDialog(url, nv.getVersion(), 0, msg, changelog, type == 1);
			}
			
		}
		
	};
	
	private IntPairCallback indicatorListener = new IntPairCallback() {

		@Override
		public void onItemChanged(int type, int typeStatus) {
			// The chat fragment reports badge changes through this callback to update the tab
			// indicator.
			indicatorView.setBadgeState(type, typeStatus);
		}
	};

	private AdapterView.OnItemClickListener drawerItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// Uses the row id rather than the list position, so the header row added in findViews
			// does not shift the menu ids.
			closeDrawerAndNavigate((int) id);
		}
	};

	private Postprocessor blurProcessor = new BasePostprocessor() {

		@Override
		public void process(Bitmap bitmap) {
			// Runs on each avatar decode: scales the bitmap by AppConfig.HALF_SCALE and blurs the
			// result with parameter 4.
			blurredBitmap = BlurUtil.blur(context, ImageUtil.scaleBitmap(bitmap, AppConfig.HALF_SCALE), 4);
			// A zero delay still moves the header update onto the handler's UI-thread queue.
			handler.sendEmptyMessageDelayed(REQUEST_LOGIN, 0);
		}
	};

	private GetCallback<ZenraliaUser> userFetchCallback = new GetCallback<ZenraliaUser>() {

		@Override
		public void done(ZenraliaUser object, AVException e) {
			onUserFetched(object, e);
		}

		// Merges the fetched profile into the cached user, saves it and reloads the avatar. On
		// failure only the pending flag is reset, so the next refreshCurrentUser tries again.
		public void onUserFetched(ZenraliaUser user, AVException exception) {
			userFetching = false;
			if (exception == null && user != null) {
				currentUser.copyFrom(user);
				ZenraliaUser.changeCurrentUser(currentUser, true);
				loadAvatar();
			}
		}
	};

	private FindCallback<Photo> relationCallback = new FindCallback<Photo>() {

		@Override
		public void done(List<Photo> result, AVException exception) {
			// An error leaves the flag unchanged; otherwise hasPhoto is true only when at least
			// one photo came back, and the change is saved.
			if (exception == null) {
				if (result != null && result.size() > 0) {
					currentUser.setHasPhoto(true);
				} else {
					currentUser.setHasPhoto(false);
				}
				ZenraliaUser.changeCurrentUser(currentUser, true);
			}
		}
	};

	/**
	 * Reloaded by refreshCurrentUser and null when nobody is signed in; both fetch callbacks
	 * change this instance in place.
	 */
	private ZenraliaUser currentUser;

	private MJOnPageChangeListener pageChangeListener = new MJOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Page indices follow the fragments list order: selecting feed (2) or fresh (1)
			// refreshes it, chat (3) asks it to log in, and popular (0) does nothing here.
			if (position == 2) {
				feedFragment.refresh();
			} else if (position == 1) {
				freshFragment.refresh();
			} else if(position == 3){
				chatFragment.launchLogin();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		plugin.core.loader.entry.Bootstrap.attach(this);
		SdkBridge.stop();

		setContentView(R.layout.act_main);
		context = this;
		// context must be set before findViews, which reads the status bar height through it.
		findViews();
		initStatusBar();

		// With location off, the fragments are never created; the dialog's button opens location
		// settings and finishes this activity (see onClick).
		if (!ScreenUtils.isLocationEnabled(context)) {
			LocationDialog locationDialog = new LocationDialog(this);
			locationDialog.show(getFragmentManager(), "");
		} else {
			initFragments();
			ShareHelper.init(this);

			// 初始化推送
			initPush();

			// 延时检查升级
			handler.sendEmptyMessageDelayed(275, 3072);
			// Posted after the update check but fires first: the fade at 2048 ms, the check at
			// 3072 ms.
			handler.sendEmptyMessageDelayed(276, 2048);
		}
		SdkBridge.stop();

	}

	private void initStatusBar() {
		// The translucent status bar flag exists only from KitKat; the tint helper then colors the
		// area behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
		}

		StatusBarHelper tintManager = new StatusBarHelper(this);
		tintManager.setTintEnabled(true);
		tintManager.setTintResource(R.color.purple_light);
	}

	private void initPush() {
		// Push notifications open this activity, and onNewIntent swaps in the new intent so
		// onResume sees its extras.
		PushService.setDefaultPushCallback(this, ActMain.class);
		refreshCurrentUser();

		// A bare user carrying only the object id, or null when logged out, binds the install
		// record to the account.
		ZenraliaUser user = new ZenraliaUser();
		user.setObjectId(loggedIn ? currentUser.getObjectId() : null);
		CloudApi.bindInstallation(user, null);

	}

	private void refreshCurrentUser() {
		currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
		loggedIn = currentUser != null;
		// An empty nickname marks the cached profile as incomplete, so it is fetched, with only
		// one fetch in flight at a time.
		if (!userFetching && loggedIn && TextUtils.isEmpty(currentUser.getNickname())) {
			CloudApi.getUser(currentUser.getObjectId(), userFetchCallback);
			userFetching = true;
		}
		// Photo ownership is queried only while the cached user reports none.
		if (loggedIn && !currentUser.hasAnyPhoto()) {
			CloudApi.getMyPhotos(relationCallback);
		}
	}

	/**
	 * Dispatches item ids: small ids come from drawer rows, ITEM_PROFILE from the header, and
	 * REQUEST_LOGIN and REQUEST_REGISTER from the header's links. Items that need an account show
	 * the login dialog instead when signed out.
	 */
	private void handleMenuItem(int item) {
		switch (item) {
		case ITEM_PROFILE:
			if (!requireLogin()) {
				// Request code 275 makes onActivityResult reload the avatar when the profile
				// screen returns OK.
				UserActions.openUserInfoForResult(this, currentUser, 275);
			}
			break;

		case 0:// 我的特权
			if (!requireLogin()) {
				Intent intent = new Intent("com.zenralia.score");
				startActivity(intent);
			}
			break;

		case 1:// 我喜欢的
			if (!requireLogin()) {
				Intent intent = new Intent("com.zenralia.liked");
				startActivity(intent);
			}
			break;

		case 2:// 搜索用户
			Intent intent = new Intent("com.zenralia.search_user");
			startActivity(intent);

			break;

		case 3:// 分享
			menuDialog = new ShareFillDialog(context, this, ShareFillDialog.MODE_NONE);
			menuDialog.show(getFragmentManager(), null);
			break;

		case 4:// 设置

			if (!requireLogin()) {
				Intent settingIntent = new Intent();
				settingIntent.setAction("com.zenralia.setting");
				startActivity(settingIntent);
			}
			break;

		case 5:// 关于
			Intent intent3 = new Intent();
			intent3.setAction("com.zenralia.about");
			startActivity(intent3);

			break;
		case REQUEST_LOGIN:
			openAuthScreen(REQUEST_LOGIN);
			break;

		case REQUEST_REGISTER:
			openAuthScreen(REQUEST_REGISTER);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true when the caller must stop because nobody is signed in, and shows the login
	 * dialog as a side effect.
	 */
	private boolean requireLogin() {
		if (!loggedIn) {
			LoginDialog loginDialog = new LoginDialog(this);
			loginDialog.show(getFragmentManager(), null);
		}
		return !loggedIn;
	}

	/**
	 * Any value other than REQUEST_LOGIN opens registration.
	 */
	private void openAuthScreen(int login) {
		if (login == REQUEST_LOGIN) {
			Intent intent2 = new Intent("com.zenralia.login");
			startActivityForResult(intent2, REQUEST_LOGIN);
		} else {
			Intent intent = new Intent("com.zenralia.register1");
			startActivityForResult(intent, REQUEST_REGISTER);
		}
	}

	/**
	 * The 256 ms delay lets the drawer close before a screen or dialog opens; code 17 is the
	 * handler's navigation case.
	 */
	private void closeDrawerAndNavigate(int menuItem) {
		Message msg = new Message();
		msg.what = REQUEST_REGISTER;
		msg.arg1 = menuItem;
		drawerLayout.closeDrawer(Gravity.END);
		handler.sendMessageDelayed(msg, 256);
	}

	/**
	 * Reloads the user, then syncs the drawer header to the login state; onResume calls this each
	 * time location is on.
	 */
	private void refreshHeader() {
		refreshCurrentUser();

		if (loggedIn) {
			loadAvatar();
			loginLayout.setVisibility(View.GONE);
			headerNameView.setVisibility(View.VISIBLE);
			headerNameView.setText(currentUser.getNickname());

			// 登录即时通讯服务器
			if (currentUser != null) {
				// Logs in to the chat service on each resume while signed in.
				ChatManager.getInstance().login(currentUser.getObjectId());
			}

		} else {
			// Logged-out state: plain header color, login links shown, both avatars cleared and
			// the cached blur dropped.
			headerView.setBackgroundColor(getResources().getColor(R.color.purple_light));
			loginLayout.setVisibility(View.VISIBLE);
			headerNameView.setVisibility(View.GONE);
			drawerAvatarView.setImageURI(null);
			headerAvatar.setImageURI(null);
			blurredBitmap = null;
		}
	}

	private void loadAvatar() {
		// Looks up the views first if they are missing, since userFetchCallback can call this as
		// well.
		if (headerNameView == null || headerAvatar == null) {
			findViews();
		}

		String oldUrl = currentUser.getAvatarUrl();
		// The query suffix requests a 128 by 128 JPEG at quality 92 from the image service.
		Uri newUrl = Uri.parse(oldUrl + "?imageView/2/w/128/h/128/q/92/format/jpg");

		// Compares paths only; the suffix is the same every time, so a new avatar path is what
		// triggers a new request.
		if (avatarRequest == null || !TextUtils.equals(newUrl.getPath(), avatarRequest.getSourceUri().getPath())) {
			avatarRequest = ImageRequestBuilder.fromRequest(ImageRequest.fromUri(newUrl)).setPostprocessor(blurProcessor).build();
		}

		PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
		builder.setImageRequest(avatarRequest);
		// Passing the old controller lets the view reuse it.
		builder.setOldController(headerAvatar.getController());
		PipelineDraweeController controller = (PipelineDraweeController) builder.build();
		headerAvatar.setController(controller);

		// The tab-bar avatar loads the same URL without the blur postprocessor.
		drawerAvatarView.setImageURI(newUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.indicator_drawer_rl:
			drawerLayout.openDrawer(Gravity.END);
			break;

		case R.id.indicator_feed:
			// Tapping the tab that is already selected scrolls its list to the top.
			if (getCurrentTab() == 2) {
				feedFragment.scrollToTop(1);
			}
			break;

		case R.id.indicator_popular:
			if (getCurrentTab() == 0) {
				popularFragment.scrollToTop(1);
			}
			break;

		case R.id.drawer_header:
			// A header tap goes through the same delayed path as drawer rows, with ITEM_PROFILE as
			// the item.
			closeDrawerAndNavigate(ITEM_PROFILE);
			break;

		case R.id.drawer_header_reg:
			closeDrawerAndNavigate(REQUEST_REGISTER);
			break;

		case R.id.drawer_header_login:
			closeDrawerAndNavigate(REQUEST_LOGIN);
			break;

		// Login dialog buttons open the screens directly, since there is no drawer to close.
		case R.id.dialog_login_login:
			openAuthScreen(REQUEST_LOGIN);
			break;

		case R.id.dialog_login_reg:
			openAuthScreen(REQUEST_REGISTER);
			break;

		case R.id.dialog_location_btn:
			// Opens the system location settings and finishes, because the main screen was built
			// without fragments.
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			finish();
			break;

		case R.id.item_share_iv:

            ShareHelper.onShareClick(this,v);
			break;

		default:
			break;
		}
	}

	private void initFragments() {
		// The order of this list sets the page indices used across the class: 0 popular, 1 fresh,
		// 2 feed, 3 chat.
		fragments = new ArrayList<Fragment>();
		popularFragment = new FraPopular();
		freshFragment = new FraFresh();
		feedFragment = new FraFeed();
		chatFragment = new FraChat();
		chatFragment.setCallback(indicatorListener);
		fragments.add(popularFragment);
		fragments.add(freshFragment);
		fragments.add(feedFragment);
		fragments.add(chatFragment);
		// The adapter serves these four fixed instances; with the offscreen limit of 3 set in
		// findViews, every page stays attached.
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};

		viewPager.setAdapter(pagerAdapter);
		indicatorView.bindViewPager(viewPager, 0);
		viewPager.addOnPageChangeListener(pageChangeListener);
		drawerAdapter = new DrawerAdapter(context);
		drawerList.setAdapter(drawerAdapter);
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.act_main_vp);
		indicatorView = (PagerIndicatorView) findViewById(R.id.act_main_indicator);
		drawerList = (ListView) findViewById(R.id.act_main_drawer);
		drawerAvatarView = (SimpleDraweeView) findViewById(R.id.indicator_drawer_iv);
		// The drawer is the root of the content layout, so it is taken as the first child of
		// android.R.id.content.
		drawerLayout = (DrawerLayout) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
		int statusBarHeight = ScreenUtils.getStatusBarHeight(context);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) drawerLayout.getLayoutParams();
		// A top margin equal to the status bar height keeps content below the translucent status
		// bar set in initStatusBar.
		params.topMargin = statusBarHeight;
		drawerLayout.setLayoutParams(params);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated against drawerList without being attached, then added as a list header so it
		// scrolls with the menu.
		headerView = inflater.inflate(R.layout.header_drawer, drawerList, false);
		headerBackground = (ImageView) headerView.findViewById(R.id.drawer_header_bg);
		headerAvatar = (SimpleDraweeView) headerView.findViewById(R.id.drawer_header_avatar);
		loginLayout = (LinearLayout) headerView.findViewById(R.id.drawer_header_login_ll);
		headerNameView = (TextView) headerView.findViewById(R.id.drawer_header_name);
		loginView = (TextView) headerView.findViewById(R.id.drawer_header_login);
		registerView = (TextView) headerView.findViewById(R.id.drawer_header_reg);
		drawerList.addHeaderView(headerView);
		drawerList.setOnItemClickListener(drawerItemClickListener);
		viewPager.setOffscreenPageLimit(3);
		loginView.setOnClickListener(this);
		registerView.setOnClickListener(this);
		headerView.setOnClickListener(this);
		findViewById(R.id.act_main_drawer_rl).setOnClickListener(this);
		indicatorView.setTabClick(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
		MobclickAgent.onResume(this);
		// Same location check as onCreate; without it the fragments used below do not exist.
		if (ScreenUtils.isLocationEnabled(context)) {
			refreshHeader();
			Intent intent = getIntent();
			// -2 means absent for all three extras. A notification type takes precedence over the
			// upload and rank deep links, and only one of those two is handled per resume.
			int notifyType = intent.getIntExtra("notify_type", -2);
			if (notifyType == -2) {
				int uploadType = intent.getIntExtra("to_upload_photo", -2);
				if(uploadType != -2){
					// The 512 ms delay lets the pager settle before the switch; the extra is
					// removed when the message runs.
					handler.sendEmptyMessageDelayed(MSG_UPLOAD_PHOTO, 512);
				}else{
					int showRank = intent.getIntExtra("to_show_rank", -2);
					if(showRank != -2){
						handler.sendEmptyMessageDelayed(MSG_SHOW_RANK, 512);
					}
				}
			} else {
				// Both plain and conversation notifications land on the chat tab.
				if (notifyType == NotificationHelper.TYPE_PLAIN) {
					setCurrentTab(3);
				} else if (notifyType == NotificationHelper.TYPE_CONVERSATION) {
					setCurrentTab(3);
				} else if (notifyType == NotificationHelper.TYPE_WEB) {// 打开页面
					String url = intent.getStringExtra("target");
					Intent intent2 = new Intent("com.zenralia.webview");
					intent2.putExtra("url", url);
					startActivity(intent2);
					// Removing notify_type below stops any of these branches from running again on
					// the next resume.
					intent.removeExtra("target");
				} else if (notifyType == NotificationHelper.TYPE_USER) {// 打开用户页
					String oid = intent.getStringExtra("target");
					if (!TextUtils.isEmpty(oid)) {
						ZenraliaUser user = new ZenraliaUser();
						user.setObjectId(oid);
						UserActions.openUserInfo(context, user);
					}
				}
				intent.removeExtra("notify_type");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// A successful registration returns to the first tab.
		case REQUEST_REGISTER:
			setCurrentTab(0);
			break;
		case REQUEST_LOGIN:
			freshFragment.onActivityResult(requestCode, resultCode, data);
			break;
		// A 274 result carries a StickerItem under "photo", which is passed to the popular
		// fragment.
		case 274:
			if (data != null) {
				Serializable sitem = data.getSerializableExtra("photo");
				if (sitem != null) {
					popularFragment.setSticker((StickerItem) sitem);
				}
			}
			break;
		// 275 matches the profile screen opened in handleMenuItem.
		case 275:
			loadAvatar();
			break;
		case 281:
			// 281 results are forwarded to the chat fragment.
			chatFragment.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets onResume read the extras from a notification that reopened
		// this activity.
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the update downloader's receiver with the activity, so a download that ends
		// while the app is in the background still reaches the installer.
		if(updateDialog!=null) updateDialog.unregisterReceivers();
		// The delayed update check and launcher fade must not run on a finished activity.
		handler.removeCallbacksAndMessages(null);
		// Stops location updates and empties the process-wide caches held in AppConfig when the
		// main screen goes away.
		LocationHelper.getInstance(this).stopLocating();
		AppConfig.photoCache.clear();
		AppConfig.userEntityCache.clear();
	}

	/**
	 * Not calling super means no fragment or view state is saved, so a recreated activity always
	 * builds fresh fragments in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存实例状态
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through three steps: close the drawer if it is open; if the popular filter is
		// open, consume the key and do nothing else; otherwise use the two-press quit check.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (drawerLayout.isDrawerOpen(Gravity.END)) {
				drawerLayout.closeDrawer(Gravity.END);
			} else if (!popularFragment.isFilterOpen()) {
				// Example: a press at t=0 shows the toast, a press at t=1500 finishes, and a press
				// at t=2500 shows the toast again and starts a new window.
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					ToastUtil.show(context, getString(R.string.press_the_quit), 0);
					lastBackPressTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * The index matches the fragments list order from initFragments.
	 */
	public int getCurrentTab() {
		return viewPager.getCurrentItem();
	}

	public void setCurrentTab(int current) {
		viewPager.setCurrentItem(current);
	}

	public void openDrawer() {
		drawerLayout.openDrawer(Gravity.END);
	}

	public SimpleDraweeView getHeaderAvatar() {
		return headerAvatar;
	}

}
