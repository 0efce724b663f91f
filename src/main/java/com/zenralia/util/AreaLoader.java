package com.zenralia.util;

import com.zenralia.common.AppConfig;
import com.zenralia.entity.Photo;
import com.zenralia.entity.Region;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AreaLoader {
	
	private static LinkedHashMap<Integer, Integer> parentCodes;

	private static int nearbyCode;

	/**
	 * 解析其他用户赞的图片
	 */
	public static List<Photo> parsePhotoLikes(List<Map<String, Object>> list) {
		List<Photo> retList = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			if (map != null) {
				Photo photo = new Photo();
				photo.setObjectId((String) map.get("photo_id"));
				photo.setLiked((boolean) map.get("is_like"));
				boolean isFollow = (boolean) map.get("is_follow");
				photo.setRelation(isFollow ? 1 : 0);
				retList.add(photo);
			}
		}
		return retList;
	}

	/**
	 * 加载区域列表信息
	 * 
	 * @param map
	 */
	public static void loadAreaList(Map<String, Object> map) {
		if (AppConfig.rankMap == null) {
			AppConfig.rankMap = new LinkedHashMap<>();
		}
		Map<String, Object> arealist = (Map<String, Object>) map.get("arealist");
		List<Map<String, Object>> overseas = (List<Map<String, Object>>) arealist.get("overseas");
		List<Map<String, Object>> china = (List<Map<String, Object>>) arealist.get("china");
		Map<Integer, Region> rm = new LinkedHashMap<>();
		parentCodes = new LinkedHashMap<>();
		fillRanks(overseas, rm);
		Region topOverseas = new Region();
		topOverseas.setAdcode(Region.CODE_OVERSEAS_ROOT);// 海外
		linkTopRank(rm, topOverseas);
		AppConfig.rankMap.putAll(rm);
		rm.clear();
		parentCodes = new LinkedHashMap<>();
		fillRanks(china, rm);
		Region topChina = new Region();
		topChina.setAdcode(Region.CODE_CHINA_ROOT);// 中国
		linkTopRank(rm, topChina);
		AppConfig.rankMap.putAll(rm);
		setNearbyCode(nearbyCode);
	}

	public static void setNearbyCode(int nearbyAdcode) {
		Region nearby = AppConfig.rankMap.get(Region.CODE_NEARBY);
		if (nearby == null) {
			nearby = new Region();
			nearby.setName("\u9644\u8fd1");
			nearby.setAdcode(Region.CODE_NEARBY);
		}
		nearbyCode = nearbyAdcode;
		Region parent = AppConfig.rankMap.get(nearbyAdcode);
		nearby.setParentCode(parent == null ? Region.CODE_NATIONWIDE : parent.getParentCode());
		AppConfig.rankMap.put(Region.CODE_NEARBY, nearby);
	}

	private static Map<Integer, Region> fillRanks(List<Map<String, Object>> list, Map<Integer, Region> rankMap) {
		Region r;
		Map<String, Object> m;
		for (int i = 0; i < list.size(); i++) {
			m = list.get(i);
			r = buildRank(m, rankMap);
			rankMap.put(r.getAdcode(), r);
		}
		return rankMap;
	}

	private static Map<Integer, Region> linkTopRank(Map<Integer, Region> rankMap, Region topRank) {
		List<Integer> topSub = new ArrayList<>();
		Integer parentCode;
		for (int code : rankMap.keySet()) {
			parentCode = parentCodes.get(code);
			if (parentCode != null) {
				rankMap.get(code).setParentCode(parentCode);
			} else {
				rankMap.get(code).setParentCode(topRank.getAdcode());
				topSub.add(code);
			}
		}
		topRank.setSubIds(topSub);
		rankMap.put(topRank.getAdcode(), topRank);
		return rankMap;
	}

	private static Region buildRank(Map dataMap, Map<Integer, Region> rankMap) {
		if (dataMap == null)
			return null;
		Region rank = new Region();
		rank.setName((String) dataMap.get("name"));
		rank.setCount((int) dataMap.get("count"));
		rank.setAdcode((int) dataMap.get("adcode"));
		List sub = (List) dataMap.get("sub");
		List menu2 = (List) dataMap.get("menu2");
		List menu3 = (List) dataMap.get("menu3");
		rank.setSecondLevel(menu2);
		rank.setThirdLevel(menu3);
		List<Integer> subList = null;
		for (int i = 0; i < sub.size(); i++) {
			if (subList == null) {
				subList = new ArrayList<>();
			}
			int code = (int) ((Map) sub.get(i)).get("adcode");
			if (code != rank.getAdcode()) {
				parentCodes.put(code, rank.getAdcode());
				fillRanks(sub, rankMap);
				subList.add(code);
			}
		}
		rank.setSubIds(subList);
		return rank;
	}

	public static Map<String, List<Region>> getAreaRanks(int code) {
		Map<String, List<Region>> retList = null;
		if (AppConfig.rankMap == null) {
			return null;
		}
		retList = new LinkedHashMap<>();
		List<Region> title = new ArrayList<>();
		addTopRanks(title);
		retList.put(AppConfig.RANKS_AREA_TITLE_KEY, title);
		Region t, parent;
		List<Integer> sub, parentSub;
		int parentCode;
		t = AppConfig.rankMap.get(code);
		if (t != null) {
			sub = t.getSubIds();
			parentCode = t.getParentCode();
			parent = AppConfig.rankMap.get(parentCode);
			parentSub = parent.getSubIds();
			List<Region> subList = getSubRanks(sub);
			List<Region> parentList = getSubRanks(parentSub);
			retList.put(AppConfig.RANKS_AREA_SUB_KEY, subList);
			retList.put(AppConfig.RANKS_AREA_PARENT_KEY, parentList);
		}
		return retList;
	}

	private static void addTopRanks(List title) {
		Region n = AppConfig.rankMap.get(Region.CODE_NEARBY);
		Region c = AppConfig.rankMap.get(Region.CODE_NATIONWIDE);
		Region o = AppConfig.rankMap.get(Region.CODE_OVERSEAS);
		if (n == null) {
			n = new Region();
			n.setAdcode(Region.CODE_NEARBY);
			n.setName("\u9644\u8fd1");
		}
		if (c == null) {
			c = new Region();
			c.setAdcode(Region.CODE_NATIONWIDE);
			c.setName("\u4e2d\u56fd\u5927\u9646");
		}
		if (o == null) {
			o = new Region();
			o.setAdcode(Region.CODE_OVERSEAS);
			o.setName("\u6d77\u5916");
		}
		title.add(n);
		title.add(c);
		title.add(o);
		AppConfig.rankMap.put(n.getAdcode(), n);
		AppConfig.rankMap.put(c.getAdcode(), c);
		AppConfig.rankMap.put(o.getAdcode(), o);
	}

	private static List<Region> getSubRanks(List sub) {
		List<Region> subList = null;
		if (sub != null && sub.size() != 0) {
			subList = new ArrayList<>();
			for (int i = 0; i < sub.size(); i++) {
				Region r = AppConfig.rankMap.get(sub.get(i));
				subList.add(r);
			}
		}
		return subList;
	}
}
