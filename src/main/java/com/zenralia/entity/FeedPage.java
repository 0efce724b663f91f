/*
 * Turns a decoded feed response map into a page of ActivityEvent items plus the cursor values
 * lastHappenedAt and lastMjId. parse reads the cursor fields first, then parseFeeds sends each
 * entry, by its integer type, to a per-type parser, and those parsers share parsePhoto and
 * parseUser. Numbers arrive as either BigDecimal or Integer, and the casts expect exactly those
 * types. In parse and the feed parsers each numeric key must be present, or unboxing throws.
 * parseUsers is a separate entry point that builds ZenraliaUser records from a list of users.
 */
package com.zenralia.entity;

import com.avos.avoscloud.AVGeoPoint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedPage {
	private ArrayList<ActivityEvent> feeds;
	private long lastHappenedAt;
	private int lastMjId;

	public long getLastHappenedAt() {
		return lastHappenedAt;
	}

	public void setLastHappenedAt(long lastHappenedAt) {
		this.lastHappenedAt = lastHappenedAt;
	}

	/**
	 * Creates an empty list on first use, so this getter never returns null, even after
	 * setFeeds(null) or when parse was not used.
	 */
	public ArrayList<ActivityEvent> getFeeds() {
		if (feeds == null) {
			feeds = new ArrayList<ActivityEvent>();
		}
		return feeds;
	}

	public void setFeeds(ArrayList<ActivityEvent> feeds) {
		this.feeds = feeds;
	}

	public static FeedPage parse(Map<String, Object> data) {
		// Returns null for null input rather than an empty page.
		FeedPage feedPage = null;
		if (data != null) {
			feedPage = new FeedPage();
			
			feedPage.setLastMjId((Integer) data.get("last_mj_id"));
			
			Object obj = data.get("last_happened_at");
			long happenedAt = 0;
			// last_happened_at may arrive as BigDecimal or as Integer; both are widened to long,
			// so Integer 1700 becomes 1700L.
			if (obj instanceof BigDecimal) {
				BigDecimal bd = (BigDecimal) obj;
				happenedAt = bd.longValue();
			} else {
				happenedAt = ((Integer) obj).intValue();
			}
			feedPage.setLastHappenedAt(happenedAt);
			
			ArrayList<ActivityEvent> feeds = parseFeeds((List<Map<String, Object>>) data.get("feeds"));
			feedPage.setFeeds(feeds);
		}
		return feedPage;
	}

	/**
	 * Entries whose type matches none of the three ActivityEvent constants are skipped, so the
	 * result can be shorter than the input; a null list throws.
	 */
	private static ArrayList<ActivityEvent> parseFeeds(List<Map<String, Object>> data) {
		ArrayList<ActivityEvent> feeds = new ArrayList<ActivityEvent>();
		for (Map<String, Object> map : data) {
			int type = (Integer) map.get("type");
			if (type == ActivityEvent.TYPE_PHOTO) {
				feeds.add(parseSinglePhotoFeed(map));
			} else if (type == ActivityEvent.TYPE_PHOTO_LIST) {
				feeds.add(parsePhotoListFeed(map));
			} else if (type == ActivityEvent.TYPE_TEXT) {
				feeds.add(parseTextFeed(map));
			}
		}
		return feeds;
	}

	private static ActivityEvent parseTextFeed(Map<String, Object> map) {
		ActivityEvent feed = new ActivityEvent();
		
		BigDecimal bd = (BigDecimal) map.get("happened_at");
		feed.setHappenedAt(bd.longValue());
		
		feed.setType(ActivityEvent.TYPE_TEXT);
		feed.setUser(parseUser((Map<String, Object>) map.get("user")));
		Map<String, Object> data = (Map<String, Object>) map.get("data");
		// Text feeds pass type 2 to parsePhoto, which then reads only photo_id, picture_url and
		// scale, so the data map needs just those keys besides content.
		feed.setPhoto(parsePhoto(data, 2));
		feed.setContent((String) data.get("content"));
		return feed;
	}

	private static ActivityEvent parsePhotoListFeed(Map<String, Object> map) {
		ActivityEvent feed = new ActivityEvent();
		
		BigDecimal bd = (BigDecimal) map.get("happened_at");
		feed.setHappenedAt(bd.longValue());
		
		feed.setType(ActivityEvent.TYPE_PHOTO_LIST);
		feed.setUser(parseUser((Map<String, Object>) map.get("user")));
		Object obj = map.get("data");
		List<Photo> photos = new ArrayList<Photo>();
		// In photo-list feeds data is a list, not the single map the other feed types use; each
		// element is parsed with type 1, so only id, url and scale are read.
		for (Map<String, Object> m : (List<Map<String, Object>>) obj) {
			photos.add(parsePhoto(m, 1));
		}
		feed.setPhotos(photos);
		return feed;
	}

	private static ActivityEvent parseSinglePhotoFeed(Map<String, Object> map) {
		ActivityEvent feed = new ActivityEvent();
		feed.setType(ActivityEvent.TYPE_PHOTO);
		
		BigDecimal bd = (BigDecimal) map.get("happened_at");
		feed.setHappenedAt(bd.longValue());
		
		feed.setUser(parseUser((Map<String, Object>) map.get("user")));
		feed.setPhoto(parsePhoto((Map<String, Object>) map.get("data"), 0));
		return feed;
	}

	/**
	 * The type argument works as a local switch: 0 reads the full detail set (like flag, grade,
	 * location, counts, content), while any other value reads only id, url and scale. For example,
	 * type 1 with scale Integer 1 gives scale 1.0 and leaves grade unset.
	 */
	private static Photo parsePhoto(Map<String, Object> map, int type) {
		Photo photo = new Photo();
		photo.setObjectId((String) map.get("photo_id"));
		photo.setUrl((String) map.get("picture_url"));
		if (type == 0) {
			photo.setLiked((boolean) map.get("is_like"));
			BigDecimal bd = (BigDecimal) map.get("grade");
			
			photo.setGrade(bd.doubleValue());
			
			BigDecimal bd1 = (BigDecimal) map.get("latitude");
			double la = bd1.doubleValue();
			
			BigDecimal bd2 = (BigDecimal) map.get("longitude");
			double lo = bd2.doubleValue();
			
			photo.setLocation(new AVGeoPoint(la, lo));
			photo.setCountComments((Integer) map.get("comments_count"));
			photo.setCountLikes((Integer) map.get("likes_count"));
			photo.setContent((String) map.get("content"));
		}
		
		double sc = 0;
		
		// scale may be BigDecimal or Integer, and an Integer such as 2 becomes 2.0; a missing
		// scale throws.
		Object obj = map.get("scale");
		if (obj instanceof BigDecimal) {
			BigDecimal bd = (BigDecimal) obj;
			sc = bd.doubleValue();
		} else {
			sc = ((Integer) obj).intValue();
		}
		
		photo.setScale(sc);
		return photo;
	}

	private static ZenraliaUser parseUser(Map<String, Object> map) {
		ZenraliaUser user = new ZenraliaUser();
		user.setNickname((String) map.get("nickname"));
		user.setObjectId((String) map.get("user_id"));
		user.setAvatarUrl((String) map.get("avatar"));
		return user;
	}
	
	/**
	 * Unlike the feed parsers, this method sets a missing longitude or latitude to 0, but
	 * fans_count, photo_count and sex must still be present.
	 */
	public static List<ZenraliaUser> parseUsers(List<Map<String, Object>> data) {
		List<ZenraliaUser> users = new ArrayList<ZenraliaUser>();
		for (Map<String, Object> map : data) {
			ZenraliaUser user = new ZenraliaUser();
			user.setObjectId((String) map.get("user_id"));
			user.setFans((Integer) map.get("fans_count"));
			user.setPhotos((Integer) map.get("photo_count"));
			
			BigDecimal bd = (BigDecimal) map.get("longitude");
			
			double lo = 0;
			if (bd == null) {
				lo = 0;
			} else {
				lo = bd.doubleValue();
			}
			
			user.setLongitude(lo);
			
			bd = (BigDecimal) map.get("latitude");
			double la;
			if (bd == null) {
				la = 0;
			} else {
				la = bd.doubleValue();
			}
			user.setLatitude(la);
			
			user.setSex((Integer) map.get("sex"));
			user.setAvatarUrl((String) map.get("avatar"));
			user.setNickname((String) map.get("nickname"));
			
			users.add(user);
		}
		return users;
	}

	public int getLastMjId() {
		return lastMjId;
	}

	public void setLastMjId(int lastMjId) {
		this.lastMjId = lastMjId;
	}

}
