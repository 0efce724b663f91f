package com.zenralia.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.zenralia.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Shares images and text with WeChat, Weibo and QQ through the platform's ACTION_SEND. When the
 * target app is not there, the system's chooser offers the other apps.
 */
public class ShareHelper {

	private static final String WECHAT = "com.tencent.mm";
	private static final String WEIBO = "com.sina.weibo";
	private static final String QQ = "com.tencent.mobileqq";

	private static WeakReference<Activity> current = new WeakReference<Activity>(null);

	/** The activity that starts the share screens from now on. */
	public static void init(Activity activity) {
		current = new WeakReference<Activity>(activity);
	}

	/** The text that goes with a shared photo; gradeText "无" means the photo has no grade yet. */
	public static String getShareText(String gradeText, boolean isOwnPhoto) {
		String app = AppUtils.getAppContext().getString(R.string.app_name);
		// A null grade counts as ungraded, like "无".
		boolean graded = gradeText != null && !"无".equals(gradeText);
		if (isOwnPhoto) {
			return graded ? "我在「" + app + "」的颜值得分是" + gradeText + "分，你也来试试吧！"
					: "我在「" + app + "」等你来给我的颜值打分！";
		}
		return graded ? "这张照片在「" + app + "」的颜值得分是" + gradeText + "分，你给几分？"
				: "快来「" + app + "」给这张照片的颜值打分！";
	}

	/** WeChat Moments. */
	public static void shareToWeixinCircle(Bitmap image, String text) {
		send(WECHAT, image, text);
	}

	/** A WeChat chat. */
	public static void shareToWeixin(Bitmap image) {
		send(WECHAT, image, null);
	}

	public static void shareToWeibo(Context context, Bitmap image, String text) {
		send(WEIBO, image, text);
	}

	/** Qzone, through the QQ app: text only. */
	public static void shareToQzone(String text) {
		send(QQ, null, text);
	}

	public static void shareToQq(Bitmap image) {
		send(QQ, image, null);
	}

	/**
	 * Shares the app, with the QR code for the target, to the target whose share icon (the tag of
	 * the clicked cell) was chosen.
	 */
	public static void onShareClick(Activity activity, View cell) {
		init(activity);
		Object tag = cell.getTag();
		if (!(tag instanceof Integer)) {
			return;
		}
		int id = (Integer) tag;
		// Qzone gets only this text; the other targets get their own QR image, and WeChat chat and
		// QQ get no text.
		String text = "我在用「" + activity.getString(R.string.app_name) + "」测颜值，扫码一起来玩吧！";
		if (id == R.drawable.selector_share_circle) {
			shareToWeixinCircle(qrCode(activity, R.drawable.share_qrc_weitimeline), text);
		} else if (id == R.drawable.selector_share_weixin) {
			shareToWeixin(qrCode(activity, R.drawable.share_qrc_weichat));
		} else if (id == R.drawable.selector_share_weibo) {
			shareToWeibo(activity, qrCode(activity, R.drawable.share_qrc_weibo), text);
		} else if (id == R.drawable.selector_share_zone) {
			shareToQzone(text);
		} else if (id == R.drawable.selector_share_qq) {
			shareToQq(qrCode(activity, R.drawable.share_qrc_qq));
		}
	}

	private static Bitmap qrCode(Context context, int res) {
		// Decoded anew on each click; a null result means no image is attached.
		return BitmapFactory.decodeResource(context.getResources(), res);
	}

	private static void send(String targetPackage, Bitmap image, String text) {
		Activity activity = current.get();
		// A collected or finishing activity is replaced by the application context, which then
		// needs FLAG_ACTIVITY_NEW_TASK below.
		Context context = activity == null || activity.isFinishing() ? AppUtils.getAppContext() : activity;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (image != null) {
			// Each image gets a new file named by the current time, and it stays in the cache
			// directory until CacheUtil.clearCache empties it.
			File file = new File(context.getCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
			// If saving fails, the intent stays text/plain and carries no image.
			if (ImageUtil.saveBitmap(image, file) != null) {
				Uri uri = FileUtils.contentUri(context, file);
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setClipData(ClipData.newRawUri(null, uri));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		intent.setPackage(targetPackage);
		// When the target app cannot handle the intent, the package is cleared and a chooser
		// titled with R.string.share offers every app that can.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent.setPackage(null);
			intent = Intent.createChooser(intent, context.getString(R.string.share));
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
