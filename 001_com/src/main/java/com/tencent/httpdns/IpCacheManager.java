/*
 * Keeps an in-memory cache of resolved IPs per host and chooses which IP to hand out. getIp and
 * getUnusedIp sort a host's items through sortIplist into speed and failure sections and read them
 * fastest first. update feeds measured results back through UpdateTask on a handler thread,
 * changing the statistics that decide those sections. The cache can be saved as JSON with
 * getIPListContent and restored with loadIPListContent. getIp also asks HttpDNS to renew a host
 * once 75% of its TTL has passed.
 */
package com.tencent.httpdns;


import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpdns.model.IpCachedItem;
import com.tencent.httpdns.utils.LoggerAdapter;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IpCacheManager {

    /**
     * Ten minutes in milliseconds; an item whose last failure is newer than this is pushed to the
     * last section by sortIplist, whatever its speed.
     */
    private static final long GETIP_FAIL_TIME_INTERVAL = 10 * 60 * 1000;
    /**
     * Maps each host to its resolved items; add and loadIPListContent replace lists whole, while
     * UpdateTask changes their items' statistics in place under the list's own lock.
     */
    private static final ConcurrentHashMap<String, List<IpCachedItem>> CACHED_MAP = new ConcurrentHashMap<>();
    /**
     * Upper bounds on mAvgElapse for the fast sections: below 50000 goes to section 0, below
     * 200000 to section 1.
     */
    private static final int[] SPEED_SECTION = {50 * 1000, 200 * 1000};
    /**
     * Per-host section lists reused by sortIplist instead of being rebuilt; they hold items only
     * between sortIplist and the clear loop of its caller.
     */
    private static final ConcurrentHashMap<String, List<List<IpCachedItem>>> SECTION_LIST_MAP = new ConcurrentHashMap<>();

    /**
     * Runs UpdateTask on the SDK's shared handler thread, so statistics updates happen one at a
     * time and off the caller's thread.
     */
    private static Handler sHandler = new Handler(TvTencentSdk.getmInstance().getCommonHandlerThread().getLooper());

    public static void add(String host, List<IpCachedItem> itemList) {
        CACHED_MAP.put(host, itemList);
    }

    /**
     * Only the first item's TTL (seconds, scaled by 1000) and update time are checked. Example:
     * TTL 600 gives a limit of 450000 ms, so a list updated 460000 ms ago needs a refresh. A
     * missing or empty list also returns true.
     */
    public static boolean checkIfNeedRefresh(String host) {
        boolean requestNewIP = true;
        List<IpCachedItem> list = CACHED_MAP.get(host);
        if (list != null && list.size() != 0) {
            IpCachedItem ipCachedItem = list.get(0);
            double diffTime = System.currentTimeMillis() - ipCachedItem.mLastUpdateTime;
            if (diffTime < ipCachedItem.mTTL * 1000 * 0.75) {
                requestNewIP = false;
            }
        }
        return requestNewIP;
    }

    public static ConcurrentHashMap<String, List<IpCachedItem>> getCacehdMap() {
        return CACHED_MAP;
    }

    /**
     * Builds a JSON array of {host, iplist} objects where each iplist entry is an item string
     * without its host; loadIPListContent reads this format back. A host whose entry fails to
     * build is skipped.
     */
    public static String getIPListContent() {
        JSONArray jsonArray = new JSONArray();
        for (Iterator<Map.Entry<String, List<IpCachedItem>>> iterator = CACHED_MAP.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, List<IpCachedItem>> next = iterator.next();
            String host = next.getKey();
            List<IpCachedItem> ipCachedItems = next.getValue();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("host", host);
                JSONArray jsonArray1 = new JSONArray();
                for (IpCachedItem item : ipCachedItems) {
                    jsonArray1.put(item.writeToStringForSave());
                }
                jsonObject.put("iplist", jsonArray1);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    public static String getIp(String domain) {
        String ip = null;
        List<IpCachedItem> list = CACHED_MAP.get(domain);
        if (list == null || list.size() == 0) {
            return null;
        }
        // Renewal is only requested here; the IP returned still comes from the current list.
        if (IpCacheManager.checkIfNeedRefresh(domain)) {
            LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "over TTL's 0.75, request new ip");
            HttpDNS.renewCachedIp(domain);
        }
        // Both readers lock the host's list before sorting, because the section lists for that
        // host are shared scratch space.
        synchronized (list) {
            ip = getRandomIp(domain, list);
        }
        return ip;
    }

    /**
     * Picks uniformly at random within the first non-empty section, so a fast IP with no recent
     * failure is preferred, and recently failed IPs are chosen only when every other section is
     * empty. Returns null when all sections are empty.
     */
    private static String getRandomIp(String host, List<IpCachedItem> list) {
        long start = SystemClock.elapsedRealtime();
        IpCachedItem ipCachedItem = null;
        List<List<IpCachedItem>> sectionList = IpCacheManager.sortIplist(host, list);
        for (List<IpCachedItem> ipCachedItemList : sectionList) {
            int size = ipCachedItemList.size();
            if (size > 0) {
                Random random = new Random();
                int nextInt = random.nextInt(size);
                ipCachedItem = ipCachedItemList.get(nextInt);
                break;
            }
        }
        String ip = null;
        if (ipCachedItem != null) {
            ip = ipCachedItem.mIp;
        }
        // The sections must be emptied after each use; otherwise the next sortIplist call would
        // add the same items again on top of these.
        for (List<IpCachedItem> ipCachedItemList : sectionList) {
            ipCachedItemList.clear();
        }

        return ip;
    }

    /**
     * Returns the first IP, in section order, whose text does not appear anywhere within usedIp;
     * an empty usedIp accepts the first item. Returns an empty string when the host is unknown or
     * every IP counts as used.
     */
    public static String getUnusedIp(String domain, String usedIp) {
        String ip = "";
        List<IpCachedItem> ipCachedItems = CACHED_MAP.get(domain);
        if (ipCachedItems == null) {
            return ip;
        }
        synchronized (ipCachedItems) {
            List<List<IpCachedItem>> lists = IpCacheManager.sortIplist(domain, ipCachedItems);
            for (List<IpCachedItem> ipCachedItemList : lists) {
                for (IpCachedItem ipCachedItem : ipCachedItemList) {
                    if (TextUtils.isEmpty(usedIp) || !usedIp.contains(ipCachedItem.mIp)) {
                        ip = ipCachedItem.mIp;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(ip)) {
                    break;
                }
            }
            for (List<IpCachedItem> ipCachedItemList : lists) {
                ipCachedItemList.clear();
            }
            return ip;
        }
    }

    /**
     * Only hosts absent from the cache are loaded, so entries already in memory win over saved
     * ones. The host is set from the outer object because saved item strings omit it. A
     * JSONException stops the rest of the array from loading.
     */
    public static void loadIPListContent(String content) {
        LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "loadIPListContent: content=" + content);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String host = jsonObject.optString("host");
                    if (TextUtils.isEmpty(host)) {
                        continue;
                    }
                    if (!CACHED_MAP.containsKey(host)) {
                        JSONArray iplist = jsonObject.optJSONArray("iplist");
                        if (iplist.length() > 0) {
                            ArrayList<IpCachedItem> list = new ArrayList<>();
                            for (int n = 0; n < iplist.length(); n++) {
                                String itemAString = iplist.getString(n);
                                IpCachedItem item = new IpCachedItem();
                                item.readFromString(itemAString);
                                item.mHost = host;
                                list.add(item);
                            }
                            CACHED_MAP.put(host, list);
                            LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "loadIPListContent: host=" + host + ",iplist=" + iplist.toString());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Spreads items over four sections: 0 for mAvgElapse below 50000, 1 below 200000, 2 for slower
     * items, and 3 for items that failed in the last ten minutes regardless of speed. Example: avg
     * 120000 with no recent failure lands in section 1. Returns the host's shared section lists,
     * which the caller must clear.
     */
    private static List<List<IpCachedItem>> sortIplist(String host, List<IpCachedItem> list) {
        List<List<IpCachedItem>> sectionList = SECTION_LIST_MAP.get(host);
        if (sectionList == null) {
            sectionList = new ArrayList<>();
            for (int i = 0; i < SPEED_SECTION.length + 2; i++) {
                sectionList.add(new ArrayList<IpCachedItem>());
            }
            SECTION_LIST_MAP.put(host, sectionList);
        }
        for (IpCachedItem item : list) {
            // ip在指定时间内获取失败不在则进入可用列表
            boolean failTooOften = item.mLastFailTime > 0 && (System.currentTimeMillis() - item.mLastFailTime < GETIP_FAIL_TIME_INTERVAL);
            LoggerAdapter.defaultLogger.log(Log.DEBUG, "HttpDNS", "sortIplist.ip=" + item.mIp + ",time=" + item.mAvgElapse);
            boolean find = false;
            for (int n = 0; n < SPEED_SECTION.length; n++) {
                if (item.mAvgElapse < SPEED_SECTION[n] && !failTooOften) {
                    List<IpCachedItem> subList = sectionList.get(n);
                    subList.add(item);
                    find = true;
                    break;
                }
            }
            if (!find) {
                // 放入最后两个分段之一
                int index = failTooOften ? sectionList.size() - 1 : sectionList.size() - 2;
                if (index >= 0) {
                    sectionList.get(index).add(item);
                }
            }
        }

        return sectionList;
    }

    /**
     * Queues the result of using ip (ret 0 for success) so the statistics change on the handler
     * thread rather than the caller's.
     */
    public static void update(int ret, String ip, long elapse) {
        sHandler.post(UpdateTask.acquire(ret, ip, elapse));
    }

    private static class UpdateTask implements Runnable {
        int mRet;
        String mIp;
        long mElapse;

        static UpdateTask acquire(int ret, String ip, long elapse) {
            UpdateTask task = new UpdateTask();
            task.mRet = ret;
            task.mIp = ip;
            task.mElapse = elapse;
            return task;
        }

        @Override
        public void run() {
            LoggerAdapter
                    .defaultLogger
                    .log(Log.DEBUG, "HttpDNS",
                            "update ip elapse.ip: " + mIp
                                    + ", ret: " + mRet
                                    + ",elapse:" + mElapse);
            // Only the first item found with this IP, across all hosts, is updated before
            // returning.
            for (List<IpCachedItem> itemList : IpCacheManager.CACHED_MAP.values()) {
                for (IpCachedItem item : itemList) {
                    if (item.mIp.equals(mIp)) {
                        synchronized (itemList) {
                            // Success clears the failure time; any other ret marks a failure now,
                            // which sends the item to the last section for ten minutes.
                            if (mRet == 0) {
                                item.mLastFailTime = 0;
                            } else {
                                item.mLastFailTime = System.currentTimeMillis();
                            }

                            // A negative count is reset so that the mean's divisor starts from
                            // one.
                            if (item.mHitTime < 0) {
                                item.mHitTime = 0;
                            }
                            item.mHitTime++;
                            // Running mean with integer division, with elapse scaled down by 1000.
                            // Example: avg 40000 after 3 hits and elapse 100000000 gives (40000*3
                            // + 100000)/4 = 55000.
                            item.mAvgElapse = ((item.mAvgElapse) * (item.mHitTime - 1) + mElapse / 1000) / item.mHitTime;
                        }

                        return;
                    }
                }
            }
        }
    }
}
