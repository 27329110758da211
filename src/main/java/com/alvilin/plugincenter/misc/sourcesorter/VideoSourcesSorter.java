/*
 * Reorders a list of video sources in place: each gets a sortNumber from a site ranking, then the
 * list is sorted by its natural order. The server's site order is split into groups at given
 * 1-based start positions and shuffled within each group. When there are enough local play logs,
 * the locally ranked sites come first and the remaining server sites follow in their shuffled
 * order.
 */
package com.alvilin.plugincenter.misc.sourcesorter;

import android.content.Context;

import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.plugincenter.livevideo.AbstractSourcesSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoSourcesSorter extends AbstractSourcesSorter {

    public VideoSourcesSorter(Context c){
        mContext = c;
    }

    public void sort(List<Sources> sources, List<String> orderedSites, String randomNumGroup){

        // With no server order, the sources are left untouched.
        if(orderedSites == null || orderedSites.isEmpty()){
            return;
        }

        Map<String, Integer> serverItemsMap = sortItemsByRandomGroup(orderedSites, randomNumGroup);
        Map<String, Integer> localItemsMap = queryVideoPlayLogsByFrequency();
        int totalNumber = queryVideoPlayLogsTotalNumber();
        Map<String, Integer> itemsMap;

        // The local ranking is used only when the log total reaches the threshold and the
        // frequency map has entries.
        if(totalNumber >= MIN_PLAY_LOG_NUMBER
                && localItemsMap != null && !localItemsMap.isEmpty()){
            itemsMap = mergeItems(localItemsMap, serverItemsMap);
        }else{
            itemsMap = serverItemsMap;
        }

        if(itemsMap != null && !itemsMap.isEmpty()){
            for(Sources v : sources){
                v.sortNumber = itemsMap.get(v.site);
            }
            Collections.sort(sources);
        }
    }

    /**
     * 合并服务器与本地里的站点，并把顺序排好
     */
    private Map<String, Integer> mergeItems(Map<String, Integer> localItemsMap, Map<String, Integer> serverItemsMap){

        // A null result makes sort skip reordering.
        if(serverItemsMap == null || serverItemsMap.isEmpty()){
            return null;
        }

        // The array is sized before local sites are removed, so each server rank indexes it
        // directly. Slots of removed sites stay null and are skipped below.
        String[] orderArray = new String[serverItemsMap.size()];
        for(String server : localItemsMap.keySet()){
            serverItemsMap.remove(server);
        }
        for(String server : serverItemsMap.keySet()){
            orderArray[serverItemsMap.get(server)-1] = server;
        }

        Map<String, Integer> map = new HashMap<>();
        map.putAll(localItemsMap);

        for (int i = 0; i < orderArray.length; i++) {
            if(orderArray[i] != null){
                // Numbers each appended site one past the current map size, so server sites
                // continue after the local entries.
                map.put(orderArray[i], map.size()+1);
            }
        }

        return map;
    }

    /**
     * 根据分组序号，给站点排序（比如14个视频源，按3,4,7分组）。
     */
    private Map<String, Integer> sortItemsByRandomGroup(List<String> sites, String randomNumber){

        // For example, "1:4:8" with 14 sites gives groups at positions 1–3, 4–7 and 8–14, of sizes
        // 3, 4 and 7.
        int[] number_group = getIntArrayFromString(randomNumber);
        if(number_group == null){
            return null;
        }

        List<String> resultList = new ArrayList<>();

        for(int i = 1; i <= number_group.length; i++){
            int start = number_group[i - 1];
            // The last group runs to the end of the site list.
            int end = (i != number_group.length) ? number_group[i] : (sites.size() + 1);
            List<String> groupList = new ArrayList<>();
            for(int j = start; j < end; j++){
                groupList.add(sites.get(j - 1));
            }
            // 随机排序
            Collections.shuffle(groupList);
            resultList.addAll(groupList);
        }

        Map<String, Integer> map = new HashMap<>();
        for(int i = 0; i < resultList.size(); i++){
            map.put(resultList.get(i), i+1);
        }

        return map;
    }

    private int[] getIntArrayFromString(String randomNumber){

        int[] number_group = null;
        // Null or one-character strings yield null. Non-numeric parts make parseInt throw
        // NumberFormatException.
        if(randomNumber != null && randomNumber.length() > 1){
            String[] sNumber_group = randomNumber.split(":");
            number_group = new int[sNumber_group.length];

            for(int i = 0; i < sNumber_group.length; i++){
                number_group[i] = Integer.parseInt(sNumber_group[i]);
            }

        }
        return number_group;
    }

}
