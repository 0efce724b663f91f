/*
 * Feeds AreaLoader.loadAreaList a hand-built nested map shaped like the city_list result: arealist
 * holding overseas and china lists of region maps. It then checks the Region stored in
 * AppConfig.rankMap for the province and the parent list that getAreaRanks returns for the city.
 */
package com.zenralia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zenralia.common.AppConfig;
import com.zenralia.entity.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AreaLoaderTest {

    /**
     * Builds one region entry with every key the loader reads. sub holds the child regions and
     * menu3 the third-level menu, while count is always 1 and menu2 always a new empty list.
     */
    private static Map<String, Object> region(String name, int adcode, List<Object> sub, List<Object> menu3) {
        Map<String, Object> m = new HashMap<>();
        m.put("name", name);
        m.put("adcode", adcode);
        m.put("count", 1);
        m.put("sub", sub);
        m.put("menu2", new ArrayList<>());
        m.put("menu3", menu3);
        return m;
    }

    /** city_list → rankMap: a city lists its province's cities, the province keeps its menus. */
    @Test
    public void cityListFillsRankMapWithSubIdsAndMenus() {
        List<Object> time = new ArrayList<>();
        Map<String, Object> city = region("广州", 440100, new ArrayList<>(), new ArrayList<>());
        // Province 440000 has city 440100 as its only sub entry and takes the time list as its
        // menu3.
        Map<String, Object> province = region("广东", 440000, new ArrayList<Object>(Arrays.asList(city)), time);
        Map<String, Object> areas = new HashMap<>();
        areas.put("overseas", new ArrayList<>());
        areas.put("china", new ArrayList<Object>(Arrays.asList(province)));
        Map<String, Object> info = new HashMap<>();
        info.put("arealist", areas);

        AreaLoader.loadAreaList(info);

        Region gd = AppConfig.rankMap.get(440000);
        assertEquals(Arrays.asList(440100), gd.getSubIds());
        // assertSame rather than assertEquals: the province's third level must be the very menu3
        // list that was passed in.
        assertSame(time, gd.getThirdLevel());
        // The lookup uses the city's adcode 440100; its parent list holds the only city of 广东, so
        // entry 0 is 广州.
        List<Region> parent = AreaLoader.getAreaRanks(440100).get("ranks_area_parent");
        assertEquals("广州", parent.get(0).getName());
    }
}
