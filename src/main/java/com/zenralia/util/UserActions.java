/*
 * Static helpers for user actions: filing a complaint about content as the current user, and
 * opening a user's profile screen through an Intent action.
 */
package com.zenralia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.Complaint;
import com.zenralia.entity.ZenraliaUser;

public class UserActions {

	public static void reportContent(String objectId, int type, int cause) {
		Complaint c = new Complaint();
		c.setUser(ZenraliaUser.getCurrentUser(ZenraliaUser.class));
		c.setCauseType(cause);
		c.setType(type);
		c.setTargetId(objectId);
		// The null callback means the submission result is not handled here.
		CloudApi.submitComplaint(c, null);
	}

	public static void openUserInfo(Context act, ZenraliaUser user) {
		// Only the object id travels in the Intent; the full user is left in the shared cache
		// under that same id.
		AppConfig.userEntityCache.put(user.getObjectId(), user);
		final Intent i = new Intent("com.zenralia.user_info");
		i.putExtra("userId", user.getObjectId());
		act.startActivity(i);
	}

	public static void openUserInfoForResult(Activity act, ZenraliaUser user, int requestCode) {
		AppConfig.userEntityCache.put(user.getObjectId(), user);
		final Intent i = new Intent("com.zenralia.user_info");
		i.putExtra("userId", user.getObjectId());
		act.startActivityForResult(i, requestCode);
	}
}
