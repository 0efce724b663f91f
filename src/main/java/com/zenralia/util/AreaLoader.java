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
				Photo pid = new Photo();
				pid.setObjectId((String) map.get("photo_id"));
				pid.setLiked((boolean) map.get("is_like"));
				boolean ret = (boolean) map.get("is_follow");
				pid.setRelation(ret ? 1 : 0);
				retList.add(pid);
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
		topOverseas.setAdcode(1234568);// 海外
		linkTopRank(rm, topOverseas);
		AppConfig.rankMap.putAll(rm);
		rm.clear();
		parentCodes = new LinkedHashMap<>();
		fillRanks(china, rm);
		Region topChina = new Region();
		topChina.setAdcode(1234567);// 中国
		linkTopRank(rm, topChina);
		AppConfig.rankMap.putAll(rm);
		setNearbyCode(nearbyCode);
	}

	public static void setNearbyCode(int nearbyAdcode) {
		Region nearby = AppConfig.rankMap.get(0);
		if (nearby == null) {
			nearby = new Region();
			nearby.setName("\u9644\u8fd1");
			nearby.setAdcode(0);
		}
		nearbyCode = nearbyAdcode;
		Region parent = AppConfig.rankMap.get(nearbyAdcode);
		nearby.setParentCode(parent == null ? 999999 : parent.getParentCode());
		AppConfig.rankMap.put(0, nearby);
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
		Integer in;
		for (int code : rankMap.keySet()) {
			in = parentCodes.get(code) == null ? null : parentCodes.get(code);
			if (in != null) {
				rankMap.get(code).setParentCode(in);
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
		retList.put("ranks_area_title", title);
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
			retList.put("ranks_area_sub", subList);
			retList.put("ranks_area_parent", parentList);
		}
		return retList;
	}

	private static void addTopRanks(List title) {
		Region n = AppConfig.rankMap.get(0);
		Region c = AppConfig.rankMap.get(999999);
		Region o = AppConfig.rankMap.get(900000);
		if (n == null) {
			n = new Region();
			n.setAdcode(0);
			n.setName("\u9644\u8fd1");
		}
		if (c == null) {
			c = new Region();
			c.setAdcode(999999);
			c.setName("\u4e2d\u56fd\u5927\u9646");
		}
		if (o == null) {
			o = new Region();
			o.setAdcode(900000);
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
