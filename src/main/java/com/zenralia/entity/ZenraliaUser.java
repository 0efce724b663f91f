package com.zenralia.entity;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;

import java.util.Date;

/**
 * 用户表（_User）
 */
public class ZenraliaUser extends AVUser {

	/**
	 * Plain Java fields, not saved: the relation to the current user (-1 self, 0 none, 1 following,
	 * 2 follower, 3 mutual), the likes from get_user_detail, whether the user has a photo, an avatar
	 * URL given without a file, and the position from the recommend list.
	 */
	private int relation;
	private int likes;
	private boolean hasPhoto;
	private String avatarUrl;
	private double latitude;
	private double longitude;

	/**
	 * 昵称
	 */
	public String getNickname() {
		return getString("nickname");
	}

	public void setNickname(String nickname) {
		put("nickname", nickname);
	}

	/**
	 * 头像地址：设置的地址，否则头像文件的地址
	 */
	public String getAvatarUrl() {
		if (avatarUrl != null) {
			return avatarUrl;
		}
		AVFile file = getAvatarFile();
		return file == null ? null : file.getUrl();
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public AVFile getAvatarFile() {
		return getAVFile("avatar");
	}

	public void setAvatar(AVFile avatar) {
		put("avatar", avatar);
	}

	/**
	 * 性别：0 男，其他 女
	 */
	public int getSex() {
		return getInt("sex");
	}

	public void setSex(int sex) {
		put("sex", sex);
	}

	public Date getBirth() {
		return getDate("birth");
	}

	public void setBirth(Date birth) {
		put("birth", birth);
	}

	/**
	 * 签名
	 */
	public String getMind() {
		return getString("mind");
	}

	public void setMind(String mind) {
		put("mind", mind);
	}

	/**
	 * 照片数
	 */
	public int getPhotos() {
		return getInt("photos");
	}

	public void setPhotos(int photos) {
		put("photos", photos);
	}

	public void setPhotoCount(int photos) {
		setPhotos(photos);
	}

	/**
	 * 粉丝数
	 */
	public int getFans() {
		return getInt("fans");
	}

	public void setFans(int fans) {
		put("fans", fans);
	}

	/**
	 * 关注数
	 */
	public int getFollows() {
		return getInt("follows");
	}

	public void setFollows(int follows) {
		put("follows", follows);
	}

	public void setFollowCount(int follows) {
		setFollows(follows);
	}

	/**
	 * 通知开关，CloudApi.NOTIFY_FLAG_* 的位
	 */
	public int getNotifyOff() {
		return getInt("notifyOff");
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public boolean hasAnyPhoto() {
		return hasPhoto;
	}

	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * 复制另一个用户的全部字段
	 */
	public void copyFrom(ZenraliaUser user) {
		setObjectId(user.getObjectId());
		for (String key : user.keySet()) {
			put(key, user.get(key));
		}
		relation = user.relation;
		likes = user.likes;
		hasPhoto = user.hasPhoto;
		avatarUrl = user.avatarUrl;
		latitude = user.latitude;
		longitude = user.longitude;
	}
}
