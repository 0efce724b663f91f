/*
 * Cloud object of class Photo that combines stored fields (counts, score, grade, crop rectangle,
 * location, picture file, owner) with plain Java fields held only in memory, such as url and
 * liked, which FeedPage fills. Several getters derive display values: getScale defaults and clamps
 * the stored scale, getGradeText hides the grade until there is a like, getTotalVisits chooses a
 * visit total, and getPictureUrl prefers the plain url over the stored file. Equality depends on
 * objectId alone.
 */
package com.zenralia.entity;

import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.zenralia.util.GradeFormatter;

/**
 * 照片表
 */
@AVClassName("Photo")
public class Photo extends BaseObject {

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_FEATURED = 1;
	public static final int TYPE_HOT = 2;

	/**
	 * The fields from here on live only on this instance and are never put into the object's key
	 * map, unlike the values handled by put and getInt below.
	 */
	private int days;
	private boolean liked;
	private String url;
	private int type;
	private int defaultPhoto;
	private int followStatus;
	private int relation;
	private int rankNo;
	private double rankScore;
	private String rankInfo;
	private int rankTime;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public int getDefaultPhoto() {
		return defaultPhoto;
	}

	public void setDefaultPhoto(int defaultPhoto) {
		this.defaultPhoto = defaultPhoto;
	}

	/**
	 * 喜欢的次数
	 */
	public int getCountLikes() {
		return getInt("countLikes");
	}

	public void setCountLikes(int countLikes) {
		put("countLikes", countLikes);
	}

	/**
	 * 不喜欢的次数
	 */
	public int getCountNotLikes() {
		return getInt("countNotLikes");
	}

	public void setCountNotLikes(int countNotLikes) {
		put("countNotLikes", countNotLikes);
	}

	/**
	 * 评论次数
	 */
	public int getCountComments() {
		return getInt("countComments");
	}

	public void setCountComments(int countComments) {
		put("countComments", countComments);
	}

	/**
	 * 查看次数
	 */
	public int getCountViews() {
		return getInt("countViews");
	}

	public void setCountViews(int countViews) {
		put("countViews", countViews);
	}

	/**
	 * 分享次数
	 */
	public int getCountShares() {
		return getInt("countShares");
	}

	public void setCountShares(int countShares) {
		put("countShares", countShares);
	}

	/**
	 * 投诉次数
	 */
	public int getCountComplains() {
		return getInt("countComplains");
	}

	public void setCountComplains(int countComplains) {
		put("countComplains", countComplains);
	}

	/**
	 * 状态
	 */
	public int getStat() {
		return getInt("stat");
	}

	public void setStat(int stat) {
		this.put("stat", stat);
	}

	/**
	 * 内容
	 * 
	 * @return String
	 */
	public String getContent() {
		return getString("content");
	}

	public void setContent(String content) {
		this.put("content", content);
	}

	/**
	 * 照片文件
	 */
	public void setPicture(AVFile picture) {
		this.put("picture", picture);
	}

	/**
	 * 照片所属用户
	 * 
	 * @return ZenraliaUser
	 */
	public ZenraliaUser getUser() {
		return getAVUser("user", ZenraliaUser.class);
	}

	public void setUser(ZenraliaUser u) {
		put("user", u);
	}

	/**
	 * 框体两点坐标x1
	 */
	public double getRectScaleX1() {
		return getDouble("rectScaleX1");
	}

	public void setRectScaleX1(double rectScaleX1) {
		this.put("rectScaleX1", rectScaleX1);
	}

	/**
	 * 框体两点坐标y1
	 */
	public double getRectScaleY1() {
		return getDouble("rectScaleY1");
	}

	public void setRectScaleY1(double rectScaleY1) {
		this.put("rectScaleY1", rectScaleY1);
	}

	/**
	 * 框体两点坐标x2
	 */
	public double getRectScaleX2() {
		return getDouble("rectScaleX2");
	}

	public void setRectScaleX2(double rectScaleX2) {
		this.put("rectScaleX2", rectScaleX2);
	}

	/**
	 * 框体两点坐标y2
	 */
	public double getRectScaleY2() {
		return getDouble("rectScaleY2");
	}

	public void setRectScaleY2(double rectScaleY2) {
		this.put("rectScaleY2", rectScaleY2);
	}

	/**
	 * 缩放比例，未设置时为1，最小0.8
	 * 
	 * @return double
	 */
	public double getScale() {
		// A stored 0 becomes 1, and any value under 0.8 is then raised to 0.8: 0 gives 1.0, 0.5
		// gives 0.8, and 1.3 stays 1.3. Negative values also end at 0.8.
		double scale = getDouble("scale");
		if (scale == 0) {
			scale = 1;
		}
		if (scale < 0.8) scale = 0.8;
		return scale;
	}

	public void setScale(double scale) {
		this.put("scale", scale);
	}

	/**
	 * 得分
	 * 
	 * @return double
	 */
	public double getScore() {
		return getDouble("score");
	}

	public void setScore(double score) {
		this.put("score", score);
	}

	/**
	 * 评分次数
	 * 
	 * @return int
	 */
	public int getCountGrades() {
		return getInt("countGrades");
	}

	public void setCountGrades(int countGrades) {
		this.put("countGrades", countGrades);
	}

	public void setGrade(double grade) {
		this.put("grade", grade);
	}
	
	public double getGrade() {
		// Reads go through GradeFormatter.adjustGrade, while getGradeText uses the raw stored
		// grade, so the two can differ for the same photo.
		return GradeFormatter.adjustGrade(getDouble("grade"));
	}
	
	public String getGradeText() {
		String str = "无";
		// With no likes the text is 无 whatever the grade; otherwise the raw grade is capped at 9.9
		// before formatting, so 10.2 is formatted as 9.9.
		if (getCountLikes() >= 1) {
			double grade = getDouble("grade");
			if (grade>9.9) {
				grade = 9.9;
			}
			str = GradeFormatter.formatGrade(grade);
		}
		return str;
	}

	/**
	 * 照片位置坐标
	 */
	public AVGeoPoint getLocation() {
		return getAVGeoPoint("location");
	}

	public void setLocation(AVGeoPoint point) {
		this.put("location", point);
	}

	public int getRangeFrom() {
		return getInt("rangeFrom");
	}

	public void setRangeFrom(int from) {
		this.put("rangeFrom", from);
	}

	public int getRangeTo() {
		return getInt("rangeTo");
	}

	public void setRangeTo(int to) {
		this.put("rangeTo", to);
	}

	public void setArea(String area) {
		this.put("area", area);
	}

	public String getArea() {
		return getString("area");
	}

	@Override
	public boolean equals(Object o) {
		// Matches on objectId alone through TextUtils.equals, so local fields such as url or
		// rankNo play no part, and two photos whose ids are both null are equal.
		if (!(o instanceof Photo)) return false;
		Photo p = (Photo) o;
		return TextUtils.equals(getObjectId(), p.getObjectId());
	}
	
	public int getTotalVisits() {
		// When the stored countVisits is below countLikes, the total is rebuilt as visits plus
		// likes plus not-likes: visits 3, likes 5 and not-likes 2 give 10, while visits 8 and
		// likes 5 return 8 unchanged.
		int countAll = getCountVisits();
		if (countAll < getCountLikes()) {
			countAll = getCountVisits() + getCountLikes() + getCountNotLikes();
		}
		return countAll;
	}
	
	public int getCountVisits() {
		return getInt("countVisits");
	}
	
	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getPictureUrl() {
		// The in-memory url set by feed parsing takes priority; the stored picture file supplies
		// the URL only when that url is null or empty, and the result stays null or empty if
		// neither exists.
		String url = getUrl();
		if (TextUtils.isEmpty(url)) {
			AVFile file = this.getAVFile("picture");
			if (file != null) {
				url = file.getUrl();
			}
		}
		return url;
	}

	public int getFollowStatus() {
		return followStatus;
	}

	public void setFollowStatus(int followStatus) {
		this.followStatus = followStatus;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	/**
	 * Rank fields of a rank_list entry, plain fields like the ones above.
	 */
	public int getRankNo() {
		return rankNo;
	}

	public void setRankNo(int rankNo) {
		this.rankNo = rankNo;
	}

	public double getRankScore() {
		return rankScore;
	}

	public void setRankScore(double rankScore) {
		this.rankScore = rankScore;
	}

	public String getRankInfo() {
		return rankInfo;
	}

	public void setRankInfo(String rankInfo) {
		this.rankInfo = rankInfo;
	}

	public int getRankTime() {
		return rankTime;
	}

	public void setRankTime(int rankTime) {
		this.rankTime = rankTime;
	}
}
