/*
 * Fetches channel data from remote servers, compares it with the local channel database through
 * ChannelManager, and reads per-channel program guides. Each fetch downloads to a cache file named
 * after the URL-encoded request URL, reads it as JSON or text, parses it into model objects, then
 * stores them or diffs them against what ChannelManager holds. Methods that touch the database or
 * shared cache files are synchronized on the instance, so region, category and channel-list
 * updates from one instance run one at a time. Channel lists use type 0 for the default list and
 * type 5 for custom channels; type 5 is also the category id given to custom channels.
 */
package com.alvilin.tv.channel.datasource.remote;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.alvilin.launcher.statistics.Statistics;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.ServerUrls;
import com.alvilin.remote.util.RemoteUtils;
import com.alvilin.tv.channel.db.ChannelManager;
import com.alvilin.tv.channel.model.ChannelCategory;
import com.alvilin.tv.channel.model.ChannelInfo;
import com.alvilin.tv.channel.model.Program;
import com.alvilin.tv.channel.util.ChannelList2;
import com.alvilin.tv.channel.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteChannelData {

    private static final String TAG = "RemoteChannelData";

    /**
     * Asset holding bundled categories, read only when nothing could be parsed from the network
     * and the local category table is empty.
     */
    private static final String FILE_CHANNEL_CATEGORIES = "channel_categories.json";

    /**
     * A regex, so the pipe is escaped; each program guide line is split on it into start time and
     * title.
     */
    private static final String SPLIT = "\\|";

    private static final String ID = "_id";

    private Context mContext;

    /**
     * Format arguments are the yy_MM_dd date string and then the channel id, appended to the EPG
     * base URL.
     */
    private static String PROGRAM_LIST_URL = "/program/%s/%d";

    private ChannelManager mChannelManager;

    public RemoteChannelData(Context context) {
        mContext = context;
        mChannelManager = ChannelManager.getInstance(mContext);
    }

    /**
     * Returns the server-reported province, or an empty string if the download, parsing or
     * anything else throws. A non-empty province is also saved under "local_region", so an empty
     * answer leaves the saved value untouched.
     */
    public synchronized String queryRegion() {
        String region = "";
        try {
            String sUrl = ServerUrls.REGION_URL;
            File sTmp = new File(FileUtils.getCacheDir(mContext), URLEncoder.encode(sUrl));
            FileUtils.download(sTmp, sUrl, null);
            if (sTmp.exists()) {
                FileInputStream fs = new FileInputStream(sTmp);
                final String json = FileUtils.readString(fs);
                Log.v(TAG, "queryRegion get str: " + json);

                JSONObject jsonObject = new JSONObject(json);
                region = jsonObject.optString("province");
                if (!FileUtils.isEmpty(region)) {
                    FileUtils.putString(mContext, "local_region", region);
                }
                // The temp file is removed only after a successful parse; on an exception it stays
                // in the cache directory.
                sTmp.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            region = "";
        }
        return region;
    }

    /**
     * Yields an empty string, not "[]", for a null or empty list; otherwise a JSON array of each
     * channel's toJson() in list order.
     */
    public String getJsonStringFromChannelList(ChannelList2<ChannelInfo> channels) {
        String json = "";
        if (channels!=null && channels.size()>0) {
            int size = channels.size();
            JSONArray jsonArray = new JSONArray();
            for (int i=0; i<size; i++) {
                jsonArray.put(channels.get(i).toJson());
            }
            json = jsonArray.toString();
        }
        return json;
    }

    /**
     * Returns the number of categories stored, or 0 when nothing was stored or an exception
     * occurred. The existing table is cleared and replaced only when at least one category was
     * obtained, so a failed fetch keeps the current categories.
     */
    public synchronized int updateChannelCategories() {
        int size = 0;
        List<ChannelCategory> categories = new ArrayList<ChannelCategory>();

        // Checked before the download so the bundled asset is used only when the database had no
        // categories to begin with.
        boolean localChannelCategoryEmpty = mChannelManager.isChannelCategoryEmpty();
        try{
            Context ctx = mContext;
            String sUrl = ServerUrls.CHANNEL_CATEGORY_URL;
            File sTmp = new File(FileUtils.getCacheDir(ctx),URLEncoder.encode(sUrl));
            String formatDate = null;
            // When a cached copy exists, its modification date is passed to the download; with no
            // cached copy, null is passed instead.
            if(sTmp.exists()){
                formatDate = DateTimeUtil.formatFileModifyDate(sTmp.lastModified());
            }
            if(FileUtils.isEmpty(formatDate)){
                sTmp = FileUtils.download(sTmp, sUrl, null);
            }else{
                sTmp = FileUtils.download(sTmp, sUrl, formatDate);
            }

            if(sTmp!=null && sTmp.exists()){
                Log.v(TAG,"get remote channel categories from network success");
                FileInputStream fs = new FileInputStream(sTmp);
                final String json = FileUtils.readString(fs);
                Log.v(TAG,json);
                // A parse failure is caught here so the asset fallback below can still run with an
                // empty list.
                try {
                    categories = parseChannelCategoryFromJson(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (categories.size()<=0 && localChannelCategoryEmpty) {
                Log.w(TAG, "get remote channel categories failed, load channel categories from local list!");
                final String json = FileUtils.readString(mContext.getAssets().open(FILE_CHANNEL_CATEGORIES));
                categories = parseChannelCategoryFromJson(json);
            }
            size = categories.size();
            if (size > 0) {
                mChannelManager.clearChannelCategories();
                mChannelManager.saveChannelCategories(categories);
            }
        } catch (Exception e) {
            e.printStackTrace();
            size = 0;
        }
        return size;
    }

    /**
     * Returns parsed custom channels, or a one-element list whose only entry carries a status code
     * in num: -100 when download returns null (logged as unchanged), -101 when the file is
     * missing. An empty list means custom channels are disabled or an exception occurred.
     */
    public synchronized List<ChannelInfo> getRemoteCustomChannelList() {
        List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        if(!RemoteUtils.isCustomChannelEnabled(mContext)){
            return channels;
        }
        File sTmp = null;
        try {
            String sUrl = RemoteUtils.getCustomChannelUrl(mContext);
            int type = 5;
            sTmp = FileUtils.downloadChannelList(mContext, sUrl, FileUtils.getCacheDir(mContext), type);
            if(sTmp==null){
                Log.w(TAG,"remote custom channel not changed!");
                // With no custom channels stored locally, the saved custom channel order is
                // cleared.
                if(!mChannelManager.hasCustomChannels()){
                    FileUtils.putString(mContext,"custom_channel_sequence","");
                }
                ChannelInfo info = new ChannelInfo();
                info.num = -100;
                channels.add(info);
            } else if(!sTmp.exists()){
                Log.w(TAG,"get remote custom channel list failed!");
                ChannelInfo info = new ChannelInfo();
                info.num = -101;
                channels.add(info);
            } else {
                Log.v(TAG,"get remote channel list from network success");
                FileInputStream fs = new FileInputStream(sTmp);
                final String json = FileUtils.readString(fs);
                Log.v(TAG,json);
                channels = parseCustomChannelFromJson(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The downloaded file is deleted in every case, so the next call downloads again.
            if(sTmp!=null && sTmp.exists()){
                sTmp.delete();
            }
        }
        return channels;
    }

    /**
     * Returns 0 when custom channels are disabled; otherwise the result of updateChannelList for
     * type 5.
     */
    public synchronized int loadRemoteCustomChannelList() {
        int ret = 0;
        if(RemoteUtils.isCustomChannelEnabled(mContext)){
            String sUrl = RemoteUtils.getCustomChannelUrl(mContext);
            int type = 5;
            ret = updateChannelList(sUrl,type);
        }
        return ret;
    }

    /**
     * If the remote update gives 0 or a negative code and the channel table is empty, channels are
     * loaded from the bundled raw resource instead, and their count is returned. A non-positive
     * result with a non-empty table is returned unchanged.
     */
    public synchronized int loadRemoteDefaultChannelList() {
        int ret = updateChannelList(ServerUrls.DEFAULT_CHANNEL_LIST_URL, 0);
        if (ret <= 0 && mChannelManager.isChannelListEmpty()) {
            try {
                List<ChannelInfo> channels = parseDefaultChannelFromJson(FileUtils.readString(
                        mContext.getResources().openRawResource(R.raw.logo)));
                int size = channels.size();
                if (size > 0) {
                    mChannelManager.insertChannels(channels);
                    ret = size;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Downloads the list for the given type, parses it, and either inserts everything (empty local
     * data) or diffs it against local channels. Returns the inserted count, the number of changed
     * channels, remoteSize when the server deleted all custom channels, -100 or -101 for
     * custom-list download states, and 0 on failure or when the parsed list is empty.
     */
    public synchronized int updateChannelList(String url, int type) {
        int result = 0;
        List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        List<ChannelInfo> updateChannel = new ArrayList<ChannelInfo>();
        File sTmp = null;
        try {
            sTmp = FileUtils.downloadChannelList(mContext, url, FileUtils.getCacheDir(mContext), type);
            // Only custom lists report download state as negative codes; for type 0 a null or
            // missing file falls through to the plain failure path below and returns 0.
            if(type==5){
                if(sTmp==null){
                    Log.w(TAG,"remote custom channel not changed!");
                    if(!mChannelManager.hasCustomChannels()){
                        FileUtils.putString(mContext,"custom_channel_sequence","");
                    }
                    return -100;
                } else if(!sTmp.exists()){
                    Log.w(TAG,"get remote custom channel list failed!");
                    return -101;
                }
            }
            if(sTmp!=null && sTmp.exists()){
                Log.v(TAG,"load remote channel list from network success");
                FileInputStream fs = new FileInputStream(sTmp);
                final String json = FileUtils.readString(fs);
                Log.v(TAG,json);
                // Any type other than 0 or 5 leaves channels empty, so the method returns 0
                // without changing anything.
                if(type==0){
                    channels = parseDefaultChannelFromJson(json);
                } else if(type==5){
                    channels = parseCustomChannelFromJson(json);
                }
            }else{
                Log.w(TAG,"get remote channel list failed!");
                return 0;
            }

            int remoteSize = channels.size();
            if (remoteSize > 0){
                List<ChannelInfo> localChannelList = null;
                if(type==0){
                    localChannelList = mChannelManager.getDefaultChannels();
                } else if(type==5){
                    // A custom list whose first entry has num -1 is treated as the server's signal
                    // that every custom channel was deleted: local custom channels, the channel
                    // cache and the custom channel state are all reset.
                    if (channels.get(0).num == -1) {
                        Log.v(TAG,"all custom channels deleted on server side");
                        mChannelManager.removeCustomChannels();
                        mChannelManager.resetChannelCache();
                        sTmp.delete();
                        RemoteUtils.resetCustomChannelState(mContext);

                        return remoteSize;
                    }
                    localChannelList = mChannelManager.getChannelsByCategory(String.valueOf(type));
                } else {
                    localChannelList = new ArrayList<ChannelInfo>();
                }

                int localSize = localChannelList.size();

                //原来为空，直接更新进数据库
                if (mChannelManager.isChannelListEmpty() || localSize<=0) {
                    mChannelManager.insertChannels(channels);
                    if(type==5){
                        //更新自定义频道顺序
                        for (int i=0; i<remoteSize; i++) {
                            ChannelInfo info = channels.get(i);
                            mChannelManager.appendCustomChannel(mChannelManager.getChannelKey(info));
                        }
                    }
                    result = remoteSize;
                } else if (localSize > 0){

                    for(int i=0;i<remoteSize;i++){
                        ChannelInfo info = channels.get(i);
                        // isRemoteChannelUpdated removes each matched local channel from
                        // localChannelList, so after this loop the list holds only local channels
                        // the server no longer sends.
                        if (isRemoteChannelUpdated(localChannelList, info)) {
                            //have updated|deleted|invisible
                            updateChannel.add(info);
                        }
                    }

                    // Re-read because the matching above shrank the list; e.g. 10 local and 8 of
                    // them matched leaves 2 to delete.
                    localSize = localChannelList.size();
                    //local delete
                    if(localSize>0){
                        for(int i=0;i<localSize;i++){
                            Log.v(TAG,"local channel: "+localChannelList.get(i).title+" is deleted");
                            ChannelInfo deleteInfo = localChannelList.get(i);
                            // Marking these as status false makes the loop below and
                            // saveUpdatedChannels treat them as deletions rather than updates.
                            deleteInfo.status = false;
                            mChannelManager.removeChannel(mChannelManager.getChannelKey(deleteInfo));
                        }
                        updateChannel.addAll(localChannelList);
                    }

                    int num = updateChannel.size();

                    // Each changed channel is removed or updated by key according to its status
                    // before the whole set is handed to saveUpdatedChannels.
                    if(num>0){
                        for(int i=0;i<num;i++){
                            ChannelInfo channel = updateChannel.get(i);
                            if(!channel.status){
                                //delete
                                mChannelManager.removeChannel(mChannelManager.getChannelKey(channel));
                            }else{
                                //update
                                mChannelManager.updateChannel(mChannelManager.getChannelKey(channel));
                            }
                        }

                        boolean rs = mChannelManager.saveUpdatedChannels(updateChannel);
                        if(rs){
                            Log.v(TAG,"find "+updateChannel.size()+" remote channels updated");
                        }else{
                            Log.w(TAG,"update channels failed! category: "+type);
                            // When saving fails, the stored order for this list type is cleared.
                            if(type==0){
                                FileUtils.putString(mContext,"default_channel_sequence","");
                            }else if(type==5){
                                FileUtils.putString(mContext,"custom_channel_sequence","");
                            }
                        }

                    }else{
                        Log.v(TAG,"no remote channels updated");
                    }
                    // report the number of changed channels
                    result = num;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            // Deleting the temp file means the next call always downloads a fresh copy.
            if(sTmp!=null && sTmp.exists()){
                sTmp.delete();
            }
        }
        return result;
    }

    /**
     * Disables every non-empty URL in orig that has no equal entry in dest. Example: orig [a, b]
     * and dest [b, c] disables a only. Null lists are ignored.
     */
    private void deleteDisableChannelUrls(List<String> orig, List<String> dest){
        if(orig==null || dest==null){
            return;
        }
        int origLen = orig.size();
        for(int i=0;i<origLen;i++){
            // Reset for each URL; the inner loop leaves index equal to desLen only when no match
            // was found.
            int index=0;
            int desLen = dest.size();
            String url = orig.get(i);
            if(url==null || url.equals("")){
                continue;
            }
            for(;index<desLen;index++){
                String destUrl = dest.get(index);
                if(url.equals(destUrl)){
                    break;
                }
            }
            if(index>=desLen){
                mChannelManager.disableChannelUrl(url);
            }
        }
    }

    /**
     * Returns true when remoteChannel is new and visible, or when it matches a local channel by id
     * but any compared field differs or its status is false. A matched local channel is removed
     * from localChannels, which the caller relies on to find locally-held channels missing from
     * the server list.
     */
    private boolean isRemoteChannelUpdated(List<ChannelInfo> localChannels,
            ChannelInfo remoteChannel) {
        boolean updated = false;
        if (localChannels != null && remoteChannel != null) {

            int listSize = localChannels.size();
            ChannelInfo channel;
            int i = 0;
            // new update
            updated = true;
            for (; i < listSize; i++) {
                channel = localChannels.get(i);
                if (channel.id.equals(remoteChannel.id)) {
                    // Runs on every id match, even when nothing else changed, so URLs dropped on
                    // the server side are disabled locally.
                    deleteDisableChannelUrls(channel.urls,remoteChannel.urls);
                    // update & delete
                    updated = channel.oid != remoteChannel.oid
                            || channel.num != remoteChannel.num
                            || !is2StringSame(channel.title, remoteChannel.title)
                            || !is2StringSame(channel.icon, remoteChannel.icon)
                            || !is2StringSame(channel.resolution, remoteChannel.resolution)
                            || !is2ListSame(channel.categories, remoteChannel.categories)
                            || !is2ListSame(channel.urls, remoteChannel.urls)
                            || !is2StringSame(channel.province, remoteChannel.province)
                            || !remoteChannel.status;
                    // Safe to remove at i here because the loop breaks immediately afterwards.
                    localChannels.remove(i);
                    break;
                }
            }
            //a new remote channel only counts while it is visible
            if(i>=listSize && !remoteChannel.status){
                updated = false;
            }
            if(updated){
                if(remoteChannel.title!=null){
                    Log.v(TAG,"channel: "+remoteChannel.title+" updated");
                }
            }
        }
        return updated;
    }

    /**
     * Returns false if either side is null, so a null field on either channel always counts as a
     * change, even when both are null.
     */
    private boolean is2StringSame(String l, String r) {
        if(l==null || r==null){
            return false;
        }
        return l.equals(r);
    }

    /**
     * Order-sensitive, element by element: [a, b] and [b, a] differ. A null list or any null
     * element counts as different.
     */
    private boolean is2ListSame(List<String> l, List<String> r) {
        if(l==null || r==null){
            return false;
        }
        int size = l.size();
        int i=0;
        if(size==r.size()){
            for(; i<size; i++){
                if (!is2StringSame(l.get(i),r.get(i))) break;
            }
            if(i==size){
                return true;
            }
        }
        return false;
    }

    /**
     * Skips entries whose model ChannelCategory does not support; missing order or category read
     * as 0 and a missing title as an empty string.
     */
    private List<ChannelCategory> parseChannelCategoryFromJson(String json) throws JSONException {
        List<ChannelCategory> list = new ArrayList<ChannelCategory>();
        JSONArray array = new JSONArray(json);
        for (int i=0, len=array.length(); i<len; i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            String model = jsonObject.optString("model");
            if (!ChannelCategory.isModelSupported(model)) {
                Log.v(TAG, "channel category model: model is not support");
                continue;
            }
            list.add(new ChannelCategory(
                    jsonObject.optInt("order"),
                    jsonObject.optInt("category"),
                    jsonObject.optString("title"), model));
        }
        return list;
    }

    /**
     * Builds one ChannelInfo per array element. A missing or null category or urls key gives an
     * empty list; a missing status reads as false, which the diff treats as a hidden or deleted
     * channel.
     */
    private List<ChannelInfo> parseDefaultChannelFromJson(String json) throws JSONException {
        List<ChannelInfo> list = new ArrayList<ChannelInfo>();
        JSONArray array = new JSONArray(json);
        JSONObject jsonObject;
        for (int i=0, len=array.length(); i<len; i++) {
            jsonObject = array.getJSONObject(i);
            List<String> categoryArray = new ArrayList<String>();
            List<String> urlArray = new ArrayList<String>();
            if (!jsonObject.isNull("category")) {
                JSONArray array2 = jsonObject.getJSONArray("category");
                for (int j=0, len2=array2.length(); j<len2; j++) {
                    categoryArray.add(array2.optString(j));
                }
            }
            if (!jsonObject.isNull("urls")) {
                JSONArray array2 = jsonObject.getJSONArray("urls");
                // URLs are trimmed before the duplicate check, so " x " and "x" collapse to one
                // entry, keeping the first position.
                for (int j=0, len2=array2.length(); j<len2; j++) {
                    // trim url spaces
                    String url = array2.optString(j).trim();
                    // skip duplicate urls
                    if (!urlArray.contains(url)) {
                        urlArray.add(url);
                    }
                }
            }
            ChannelInfo info = new ChannelInfo(
                    jsonObject.optString("_id"),
                    jsonObject.optInt("oid"),
                    jsonObject.optInt("num"),
                    jsonObject.optString("title"),
                    jsonObject.optString("icon"),
                    jsonObject.optString("resolution"),
                    categoryArray, urlArray,
                    jsonObject.optString("province"),
                    jsonObject.optBoolean("status"));
            list.add(info);
        }
        return list;
    }

    /**
     * Custom channels carry only id, num, title and urls; every entry is put in category "5",
     * given oid 0, empty icon, resolution and province, and status true.
     */
    private List<ChannelInfo> parseCustomChannelFromJson(String json) throws JSONException {
        List<ChannelInfo> list = new ArrayList<ChannelInfo>();
        JSONArray array = new JSONArray(json);
        JSONObject jsonObject;
        for (int i=0, len=array.length(); i<len; i++) {
            jsonObject = array.getJSONObject(i);
            List<String> categoryArray = new ArrayList<String>();
            List<String> urlArray = new ArrayList<String>();
            categoryArray.add(String.valueOf(5));

            if (!jsonObject.isNull("urls")) {
                JSONArray array2 = jsonObject.getJSONArray("urls");
                for (int j=0, len2=array2.length(); j<len2; j++) {
                    // trim url spaces
                    String url = array2.optString(j).trim();
                    // skip duplicate urls
                    if (!urlArray.contains(url)) {
                        urlArray.add(url);
                    }
                }
            }
            ChannelInfo info = new ChannelInfo(
                    jsonObject.optString("_id"),
                    0,
                    jsonObject.optInt("num"),
                    jsonObject.optString("title"),
                    "",
                    "",
                    categoryArray, urlArray,
                    "",
                    true);
            // The primary URL is the first unique trimmed URL; with no URLs info.url is left as
            // ChannelInfo sets it.
            if(urlArray.size()>0){
                info.url = urlArray.get(0);
            }
            list.add(info);
        }
        return list;
    }


    /**
     * channel epg
     * @param to end date
     * @return program list
     */
    public List<Program> getProgramList(int id, Date to, File path) {
        // Requests the guide for the date four hours before 'to', e.g. 'to' at 02:00 gives 22:00
        // on the previous day, so that day's listing is fetched. A cached file younger than one
        // day (86,400,000 ms) is reused without downloading. Returns an empty list when no file
        // exists, and the lines parsed so far if reading or splitting throws.
        List<Program> list = new ArrayList<Program>();
        BufferedReader reader = null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(to);
        calendar.add(Calendar.HOUR, -4);
        Date from = calendar.getTime();

        String date = DateFormat.format(DATE_FORMAT, from).toString();
        try {
            String sUrl = String.format(ServerUrls.EPG_BASE_URL+PROGRAM_LIST_URL, date, id);
            File sTmp = new File(path, URLEncoder.encode(sUrl));

            boolean useCache = false;
            if (sTmp.exists()) {
                long diff = System.currentTimeMillis() - sTmp.lastModified();
                if (diff < 24 * 3600 * 1000L) { // one day
                    Log.v("Utils", "return cache epg file");
                    useCache = true;
                }
            }
            if (!useCache) {
                // The download result is recorded as a success or failure statistic; only
                // non-cached fetches are recorded.
                if(FileUtils.download(sTmp, sUrl,null)==null){
                    Statistics.recordResult("list_tv_epg",false);
                }else{
                    Statistics.recordResult("list_tv_epg",true);
                }
            }
            if (!sTmp.exists()) {
                Log.w(TAG, "get channel epg failed!");
                return Collections.emptyList();
            }

            reader = new BufferedReader(new FileReader(sTmp));
            for (String text = reader.readLine(); text != null; text = reader.readLine()) {
                Program program = new Program();
                // Split limit 2 keeps any further pipes inside the title; a line without a pipe
                // throws on array[1], which ends parsing at that line.
                String[] array = text.split(SPLIT, 2);
                program.startTime = array[0];
                program.title = array[1];
                list.add(program);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeReader(reader);
        }
        return list;
    }

    /**
     * Returns the index of the last program whose start is at or before cur, or -1 if the list is
     * empty or the first program has not started. The list must be in start-time order, since the
     * loop stops at the first future program. Times are placed on a broadcast day running 04:00 to
     * 04:00.
     */
    public int getCurrentProgramIndex(List<Program> programs, Date cur)
            throws NumberFormatException {
        Calendar calendar = Calendar.getInstance();
        int len = programs.size();
        int index = -1;
        for (int i=0; i<len; i++) {
            Program program = programs.get(i);
            // format of start is assumed as "HH:MM"
            String[] array = program.startTime.split(":");

            int h = Integer.valueOf(array[0]);
            int m = Integer.valueOf(array[1]);

            // Each program starts again from cur. Example: cur 01:30 shifts back a day; a 23:00
            // program lands on that day and has started; a 02:00 program shifts forward to cur's
            // own day and has not, so the loop stops there.
            calendar.setTime(cur);
            if(calendar.get(Calendar.HOUR_OF_DAY) < 4){
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
            if(h<4){
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, h);
            calendar.set(Calendar.MINUTE, m);

            if (cur.before(calendar.getTime())) {
                break;
            }
            index = i;
        }
        return index;
    }

    /**
     * Close failures are only printed, so they never replace the method's return value.
     */
    private void closeReader(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two-digit year, month and day joined by underscores, used in the program list URL.
     */
    private static final String DATE_FORMAT = "yy_MM_dd";
}
