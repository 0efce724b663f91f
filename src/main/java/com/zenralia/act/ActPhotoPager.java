/*
 * Shows the cached photo list one full-screen FraPhoto page at a time, opening on the position
 * from the intent. Each page is built with its own index, the key, the reply user ID and the
 * comment flag as arguments, and it looks its data up from those. Touch events reach the current
 * page's touch listener before normal dispatch. removeCurrentPhoto drops pages and reports every
 * removed index back as the result, closing when the last page goes. onDestroy removes the key's
 * entry from the shared cache.
 */
package com.zenralia.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zenralia.R;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.Photo;
import com.zenralia.util.ImmersiveHelper;
import com.zenralia.util.StatusBarHelper;
import com.zenralia.fra.FraPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the photo list cached in AppConfig.photoListCache under the "currentKey"
 * extra. It finishes at once when the key is empty or the list is null or empty.
 */
public class ActPhotoPager extends FragmentActivity {
	private ViewPager pager;
	private List<FraPhoto> photos;

	private List<Photo> entries; // 数据
	private String currentKey; // 当前数据类型标识

	private String replyUserId; // 点击要回复的用户ID
	private int currentPosition; // 当前位置
	private boolean canSlide;
	private StatusBarHelper statusBar; // 状态栏
	private boolean doComment;

	/**
	 * Holds the original indices of every photo removed so far, in removal order. The whole list
	 * is put into the result on each removal.
	 */
	private ArrayList<Integer> removedPositions;

	/* 图片适配器 */
	private PagerAdapter pagerAdapter = new FragmentStatePagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return photos == null ? 0 : photos.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so the
			// pages after a removed one move down to match the shorter list.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			return photos == null ? null : photos.get(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_pager);
		ImmersiveHelper.apply(this);
		initStatusBar();

		setStatusBarColor(0);

		currentPosition = getIntent().getIntExtra("currentPosition", 0);
		currentKey = getIntent().getStringExtra("currentKey");
		canSlide = getIntent().getBooleanExtra("canSlide", false);
		replyUserId = getIntent().getStringExtra("replyUserId");
		doComment = getIntent().getBooleanExtra("do_comment", false);

		if (TextUtils.isEmpty(currentKey)) {
			finish();
		} else {
			entries = AppConfig.photoListCache.get(currentKey);
			if (entries == null || entries.size() == 0) {
				finish();
			} else {
				initPager();
			}
		}
	}

	/**
	 * Activity回调段
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initStatusBar() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
		}
		statusBar = new StatusBarHelper(this);

		statusBar.setTintEnabled(true);

	}

	public void setStatusBarColor(int color) {
		statusBar.setTintResource(color);
	}

	private void initPager() {

		if (pager == null) {
			pager = (ViewPager) findViewById(R.id.act_photo_pager_vp);
		}

		if (photos == null) {
			photos = new ArrayList<>();
		}

		// Clearing first means a second call rebuilds the pages rather than adding a duplicate
		// set.
		pager.removeAllViewsInLayout();
		photos.clear();
		for (int i = 0; i < entries.size(); i++) {

			Bundle args = new Bundle();
			args.putInt("position", i);
			args.putString("currentKey", currentKey);
			args.putString("replyUserId", replyUserId);
			args.putBoolean("do_comment", doComment);
			FraPhoto fraPhoto = FraPhoto.newInstance(args);
			photos.add(fraPhoto);
		}

		pager.setAdapter(pagerAdapter);
		// Keeps one page on each side of the current one alive.
		pager.setOffscreenPageLimit(1);
		// The jump is made without a scroll animation, and ViewPager clamps an out-of-range index
		// to the valid pages.
		pager.setCurrentItem(currentPosition, false);
	}

	public void removeCurrentPhoto() {
		Intent intent = new Intent();

		if (removedPositions == null) {
			removedPositions = new ArrayList<>();
		}

		// The pager index shifts after removals, so the fragment's own stored position names the
		// photo. Example: remove page 0, and the page now at 0 is the one built with position 1,
		// so the list becomes [0, 1].
		FraPhoto fp = photos.get(getCurrentItem());

		removedPositions.add(fp.getPosition());

		intent.putExtra("position", removedPositions);
		setResult(RESULT_OK, intent);

		// The result is already set before this check, so removing the only page still reports its
		// index.
		if (photos.size() == 1) {
			finish();
		} else {
			photos.remove(getCurrentItem());
			pager.getAdapter().notifyDataSetChanged();
		}
	}

	public int getPhotoCount() {
		return photos.size();
	}

	public int getCurrentItem() {
		return pager.getCurrentItem();
	}

	public boolean getCanSlide() {
		return canSlide;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// The current page's listener sees the event first. If fetching the page or its listener
		// throws, the event is dropped and reported as not handled.
		try {
			photos.get(getCurrentItem()).getTouchListener()
					.onTouchEvent(ev);
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * No call to super, so nothing from this activity or its fragments goes into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (entries != null) {
			entries = null;
		}

		if (photos != null) {
			photos.clear();
			photos = null;
		}

		// The cached list lives no longer than this screen.
		if (AppConfig.photoListCache != null) {
			AppConfig.photoListCache.remove(currentKey);
		}
	}
}
