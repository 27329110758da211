/*
 * Records the chain of screens a user passes through before playback and reports that chain, with
 * its events, as session records to the backend. Screens push named entrances onto a stack that is
 * written to a file after most changes. transEntrance joins the stack's non-empty names with
 * underscores, and choosePath picks the first configured path name that this string ends with.
 * Click, list, info and play callbacks find the current path's event whose name ends with the
 * matching suffix. An event at index 0 starts a fresh record, a matched event is appended to its
 * path_info list, and play closes the session.
 */
package com.alvilin.datacenter.statistic.custom;

import app.time.TimeService;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.datacenter.statistic.StatisticUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class PathStatistics {

    /**
     * Null until getEntranceStack loads it from the file; getInstance hands it to a re-created
     * instance so navigation history survives a retried init.
     */
    private Stack<Entrance> mEntranceStack;

    /**
     * The open session record built by initRecord; null between sessions, which makes handleEvent,
     * uploadRecord and onSessionEnd do nothing.
     */
    private HashMap<String, Object> mRecord;

    /**
     * Path name picked by choosePath; set to INVALID_PATH by resetAll, and it stays empty when no
     * configured name matches, so onSessionEnd will not upload.
     */
    private String mCurrPath;

    /**
     * Path of the previous session, saved by onLastPathSessionEnd before the current one is
     * cleared and sent as last_path.
     */
    private String mLastPath;

    private static final int FIRST_STEP = 0;

    private static final int EVENT_TYPE_CLICK = 1;
    private static final int EVENT_TYPE_LIST = 2;
    private static final int EVENT_TYPE_INFO = 3;
    private static final int EVENT_TYPE_PLAY = 4;
    private static final String EVENT_CLICK = "点击";
    private static final String EVENT_LIST = "列表";
    private static final String EVENT_INFO = "详情";
    private static final String EVENT_PLAY = "播放";
    /**
     * Suffixes that findEvent matches against the configured event names, keyed by event type
     * code.
     */
    private static HashMap<Integer, String> EVENT_TYPE_MAP = new HashMap<Integer, String>(){
        {
            put(EVENT_TYPE_CLICK, EVENT_CLICK);
            put(EVENT_TYPE_LIST, EVENT_LIST);
            put(EVENT_TYPE_INFO, EVENT_INFO);
            put(EVENT_TYPE_PLAY, EVENT_PLAY);
        }
    };

    /**
     * Empty value used both to clear the current path and to blank out duplicate entrances, which
     * transEntrance then skips.
     */
    private static final String INVALID_PATH = "";

    private static final String ENTRANCE_STACK = "entrance_stack";

    public static final String ENTRANCE_TYPE_HOME_PAGE = "主页";
    public static final String ENTRANCE_TYPE_HOME_PAGE_VIP = "主页会员账号";
    public static final String ENTRANCE_TYPE_SEARCH = "搜索";
    public static final String ENTRANCE_TYPE_PROGRAM = "单片推荐";

    public static final int INVALID_PROGRAM_POSITION = -1;

    /**
     * event_type of a record while its session is open; SESSION_END replaces it when the session
     * closes.
     */
    private static final String SESSION_TEMP = "event_session_temp";

    private static final String SESSION_END = "event_session_end";

    /**
     * One level of the entrance stack. name feeds the path string; needPop marks a level that
     * popEntranceWhenBackPressed removes together with the level popped above it.
     */
    public class Entrance{
        String name;
        boolean needPop;

        Entrance(){
            name = "";
            needPop = false;
        }

        Entrance(String name){
            this.name =name;
            needPop = false;
        }

        Entrance(String name, boolean needPop){
            this.name =name;
            this.needPop = needPop;
        }

        /**
         * Equality is by name only, so Stack.search in removeDuplicateEntrance finds an earlier
         * level with the same name whatever its needPop flag is.
         */
        @Override
        public boolean equals(Object o) {
            // 如果是同一对象，那么返回true
            if(super.equals(o)){
                return true;
            }

            if(o instanceof Entrance){
                return StringUtil.isEquals(this.name, ((Entrance)o).name);
            }

            return false;
        }

        /**
         * Placeholder levels (from pushEmptyEntrance or blanked duplicates) count as empty and add
         * nothing to transEntrance.
         */
        boolean isEmpty(){

            return StringUtil.isEmpty(name);
        }

        @Override
        public String toString() {
            return "name=" + name + ", needPop=" + needPop;
        }
    }
    /**
     * Result of findEvent. When no event matches, name stays null and index stays 0, which
     * judgeFirstStep still treats as the first step.
     */
    class EventInfo{

        int index;
        String name;
    }
    private static final String TAG = "PathStatistics";

    /**
     * Path name mapped to its MD5 id, filled in initData.
     */
    private HashMap<String, String> mPathStatIdMap = new HashMap<String, String>();

    /**
     * Static, so every new instance replaces it with the list it loaded.
     */
    private static List<String> sPathNameList;

    /**
     * True only when both the name list and the events map loaded; getInstance keeps building new
     * instances until it is.
     */
    private boolean mInitSuccess = false;

    /**
     * 事件名称，编号
     */
    private static Map<String, List<String>> sEventsMap;

    private static SerializeUtils sFile;

    private static final String PATH_STATISTICS_FILE = "path_statistics_file";

    private static PathStatistics sInstance;


    private SerializeUtils getFile(){
        if(sFile == null){
            sFile = new SerializeUtils(PATH_STATISTICS_FILE);
        }

        return sFile;
    }

    /**
     * While init has failed, each call builds a new instance and so retries loading from the
     * backend, keeping only the old entrance stack.
     */
    public static PathStatistics getInstance() {
        if(sInstance == null || !sInstance.mInitSuccess){
            PathStatistics old = sInstance;
            sInstance = new PathStatistics();
            if(old != null){
                sInstance.mEntranceStack = old.mEntranceStack;
            }
        }

        return sInstance;
    }

    private PathStatistics() {
        initData();
    }

    /**
     * 不初始化则无意义
     */
    private void initData() {

        sPathNameList = getPathNameList();

        if(sPathNameList != null ){
            for(String pathName: sPathNameList){
                mPathStatIdMap.put(pathName, createPathStatId(pathName));
            }

            sEventsMap = getPathEventsMap();

            if(sEventsMap != null){
                mInitSuccess = true;
            }
        }else {
            LogUtil.d(TAG, "initData : path names is null.");
        }

        if(! mInitSuccess){
            LogUtil.d(TAG, "PathStatistics init failed.");
        }
    }

    /**
     * Returns null when there is no backend or the call throws.
     */
    private Map<String, List<String>> getPathEventsMap(){
        try {
            if (AlvilinApplication.getBackend() != null) {
                return AlvilinApplication.getBackend().getParams();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<String> getPathNameList(){
        try {
            if (AlvilinApplication.getBackend() != null) {
                return AlvilinApplication.getBackend().getNames();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * The MD5 of the path name is what is sent as path_stat_id.
     */
    private String createPathStatId(String pathKey){

        String pathStatId = Md5Util.getMD5ofStr(pathKey);

        LogUtil.d(TAG, "createPathStatId: " + pathKey + " --> " + pathStatId);

        return pathStatId;
    }

    /**
     * Null when no path is chosen or the path has no id in the map.
     */
    public String getCurrPathStatId(){
        if(mPathStatIdMap != null && StringUtil.isNotEmpty(mCurrPath)){
            return mPathStatIdMap.get(mCurrPath);
        }

        return null;
    }

    /**
     * 选择路径
     */
    public boolean choosePath(){

        if(sPathNameList == null){
            LogUtil.d(TAG, "choosePath : path names is null");
            return false;
        }

        onLastPathSessionEnd();

        String entrance = transEntrance();
        for(String pathName: sPathNameList){
            LogUtil.d(TAG, "entrance-path: " + entrance + "," + pathName);
            if(entrance.endsWith(pathName)){
                mCurrPath = pathName;
                break;
            }
        }

        LogUtil.d(TAG, "choosePath : " + mCurrPath);
        return true;
    }

    private List<String> getCurrPathEvents(){

        if(sEventsMap != null && StringUtil.isNotEmpty(mCurrPath)){
            return sEventsMap.get(mCurrPath);
        }

        return null;
    }

    /**
     * Takes the first event name ending with the type's suffix; indexOf gives its position in the
     * path's ordered event list.
     */
    private EventInfo findEvent(int type){

        EventInfo eventInfo = new EventInfo();

        if(getCurrPathEvents()!=null){
            for(String name: getCurrPathEvents()){
                if(name.endsWith(EVENT_TYPE_MAP.get(type))){
                    eventInfo.name = name;
                    eventInfo.index = getCurrPathEvents().indexOf(name);
                    break;
                }
            }
        }

        return eventInfo;
    }

    /**
     * Only the path's first event starts a new record, after closing and uploading any open one.
     */
    private void judgeFirstStep(EventInfo info){
        if(getCurrPathEvents()!= null && info.index == FIRST_STEP){
            onLastSessionEnd();
            initRecord();
        }
    }
    /**
     * Returns true only when an event matched and an open record exists, so events that arrive
     * before the path's first step are dropped.
     */
    private boolean handleEvent(int type, HashMap<String, Object> eventInfo){

        EventInfo info = findEvent(type);

        judgeFirstStep(info);

        HashMap<String, Object> tempRecord = new HashMap<String, Object>();
        if(StringUtil.isNotEmpty(info.name)){
            tempRecord.put("event_name", info.name);
            tempRecord.put("event_index", info.index);
            tempRecord.put("event_info", eventInfo);

            // The same list that initRecord created, so adding to it updates the record in place.
            List<Object> pathInfo = (List)(mRecord != null?mRecord.get("path_info"):null);
            if(pathInfo != null){
                pathInfo.add(tempRecord);
                if(mRecord != null){
                    mRecord.put("path_info", pathInfo);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Each recorded click uploads the whole record, with event_type still SESSION_TEMP.
     */
    public void onClick(HashMap<String, Object> click){

        if(handleEvent(EVENT_TYPE_CLICK, click)){
            uploadRecord();
        }
    }

    public void onListActivity(HashMap<String, Object> list){

        if(handleEvent(EVENT_TYPE_LIST, list)){
            uploadRecord();
        }

    }

    /**
     * Only Video objects are recorded; any other argument is ignored.
     */
    public void onInfoActivity(Object info){


        if(info instanceof Video){
            if(handleEvent(EVENT_TYPE_INFO, createInfoBasicParams((Video)info))){
                uploadRecord();
            }
        }

    }

    /**
     * Play closes the session: the record is uploaded as SESSION_END and then dropped.
     */
    public void onPlay(HashMap<String, Object> play){

        if(handleEvent(EVENT_TYPE_PLAY, play)){
            onSessionEnd();
        }
    }

    /**
     * Leaves mRecord as it is when the current path has no stat id.
     */
    public void initRecord(){
        String statId = getCurrPathStatId();
        //路径key可能为空
        if(StringUtil.isNotEmpty(statId)){
            mRecord = new HashMap<String, Object>();
            mRecord.put("stat_id", "566f92e0a310aede620af2e9");
            mRecord.put("path_stat_id", statId);
            mRecord.put("session_id", TAG + TimeService.getTime());
            mRecord.put("event_type", SESSION_TEMP);
            mRecord.put("last_path", mLastPath);
            mRecord.put("label", HomePageStatistics.getInstance().getCurrItemLabel());
            mRecord.put("time_stamp", TimeService.getTime());
            mRecord.put("path_info", new ArrayList<Object>());
            // The entrance string at the moment the session starts.
            mRecord.put("entrance", transEntrance());

            // Adds the common fields that StatisticUtils attaches to records.
            StatisticUtils.appendBasicInfo(mRecord);
        }
    }

    /**
     * Exceptions from the backend call are caught and printed, so callers continue.
     */
    protected void uploadRecord(){
        try {
            if(mRecord != null && AlvilinApplication.getBackend() != null)
            {
                AlvilinApplication.getBackend().onSessionEvent(mRecord);
                // Gson HTML escaping is off so characters such as < and & appear as they are in
                // the log.
                LogUtil.d(TAG, "mRecord is " + new GsonBuilder().disableHtmlEscaping().create().toJson(mRecord));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetRecord(){
        mRecord = null;
    }

    public void resetAll(){
        mCurrPath = INVALID_PATH;
        resetRecord();
    }

    public void onSessionEnd(){
        if(StringUtil.isNotEmpty(mCurrPath) && mRecord != null){
            mRecord.put("event_type", SESSION_END);
            uploadRecord();
            resetRecord();
        }
    }

    public void onLastSessionEnd(){
        onSessionEnd();
    }

    /**
     * Order matters: mCurrPath is saved before resetAll clears it, and onSessionEnd must run
     * before resetAll because it needs a non-empty path.
     */
    public void onLastPathSessionEnd(){

        mLastPath = mCurrPath;
        onSessionEnd();
        resetAll();

    }

    /**
     * On the first load the top level stored in the file is popped and the file rewritten. The
     * nested writeEntranceStack call sees mEntranceStack already set and does not reload. If
     * nothing is stored, an empty stack is used.
     */
    private Stack<Entrance> getEntranceStack(){

        if(mEntranceStack == null){
            if(readEntranceStack() != null){

                mEntranceStack = readEntranceStack();
                if(! mEntranceStack.isEmpty()){
                    try {
                        LogUtil.d(TAG, "getEntranceStack : pop " + mEntranceStack.pop().toString());
                        writeEntranceStack();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if(mEntranceStack == null){
            mEntranceStack = new Stack<Entrance>();
        }

        return mEntranceStack;
    }

    private Stack<Entrance> readEntranceStack(){

        // TypeToken carries the generic Stack<Entrance> type to the deserializer.
        Type type = new TypeToken<Stack<Entrance>>(){}.getType();
        return (Stack<Entrance>) getFile().read(ENTRANCE_STACK, type);
    }

    private void writeEntranceStack(Stack<Entrance> entranceStack){

        getFile().write(ENTRANCE_STACK ,entranceStack);
    }

    private void writeEntranceStack(){

        writeEntranceStack(getEntranceStack());
    }

    /**
     * Stack.search gives a 1-based distance from the top, or -1 if absent. Example: stack A, B, C
     * with C on top, search B gives 2 and size 3, so get(3 - 2) is B. The level is blanked, not
     * removed, so the stack keeps its depth for back navigation.
     */
    private void removeDuplicateEntrance(Entrance entrance){

        int index = getEntranceStack().search(entrance);
        LogUtil.d(TAG, "removeDuplicateEntrance : " + entrance.name + " index is "+ index);
        int size = getEntranceStack().size();
        if( index > 0 && index<= size){
            Entrance removedEntrance = getEntranceStack().get(size - index);
            removedEntrance.name = INVALID_PATH;
        }
    }

    /**
     * Empty names are ignored. Returns the singleton so calls can be chained.
     */
    public PathStatistics pushEntrance(Entrance entrance){
        if(StringUtil.isNotEmpty(entrance.name)){

            removeDuplicateEntrance(entrance);

            getEntranceStack().push(entrance);

            writeEntranceStack();

            LogUtil.d(TAG, "pushEntrance : " + entrance.toString()
                    + ", mEntranceStack.size = " + getEntranceStack().size());
        }

        return sInstance;
    }

    public PathStatistics pushEntrance(String name){
        return pushEntrance(new Entrance(name));
    }

    /**
     * Persists an empty stack and nulls the field so the next access reloads from the file.
     */
    public void clearEntrance(){
        getEntranceStack().clear();
        Stack<Entrance> stack = new Stack<Entrance>();

        getFile().write(ENTRANCE_STACK, stack);
        mEntranceStack = null;
    }

    /**
     * Pops one level, then keeps popping while the top level has needPop set, and returns the last
     * level popped, or null when the stack was empty. The result is persisted.
     */
    public Entrance popEntranceWhenBackPressed(){
        Entrance entrance = popOneEntrance();
        if (entrance != null) {
            LogUtil.d(TAG, "popEntranceWhenBackPressed : " + entrance.toString());
        }
        while(!getEntranceStack().isEmpty() && getEntranceStack().peek().needPop){
            entrance = popOneEntrance();
            LogUtil.d(TAG, "popEntranceWhenBackPressed : " + entrance.toString());
        }

        writeEntranceStack();

        return entrance;
    }

    /**
     * Does not write the file; callers that need persistence write afterwards.
     */
    public Entrance popOneEntrance(){
        Entrance entrance = null;
        if(!getEntranceStack().isEmpty()){
            entrance = getEntranceStack().pop();

            LogUtil.d(TAG, "popOneEntrance : " + entrance.toString());
        }
        return entrance;
    }

    /**
     * Adds a level that takes part in back navigation but contributes no name to the path string.
     */
    public PathStatistics pushEmptyEntrance(){
        Entrance entrance = getEntranceStack().push(new Entrance());
        LogUtil.d(TAG, "pushEmptyEntrance : " + entrance.toString());

        writeEntranceStack();

        return sInstance;
    }

    public void setEntranceNeedPop(boolean need){
        if(! getEntranceStack().isEmpty()){
            Entrance entrance = getEntranceStack().peek();
            entrance.needPop = need;
            LogUtil.d(TAG, "setEntranceNeedPop : " + entrance.toString());

            writeEntranceStack();
        }
    }

    /**
     * A Stack iterates from bottom to top, so names come out in push order. Example: "", 主页, "",
     * 搜索 gives i = 1, then "主页", then "_搜索", which makes "主页_搜索".
     */
    public String transEntrance(){

        List<Entrance> entranceList = new ArrayList<Entrance>();

        entranceList.addAll(getEntranceStack());

        StringBuilder sb = new StringBuilder();

        int i = 0;
        while(i<entranceList.size() && entranceList.get(i).isEmpty()){
            i++;
        }
        for(int j=i; j< entranceList.size(); j++){
            if(! entranceList.get(j).isEmpty()){
                if(j != i){
                    sb.append("_");
                }
                sb.append(entranceList.get(j).name);
            }
        }

        LogUtil.d(TAG,"transEntrance : " + sb.toString());
        return sb.toString();
    }

    private void addField(String filed, Object value){
        if(mRecord != null){
            mRecord.put(filed, value);
        }
    }

    private Object getField(String filed){
        if(mRecord != null){
            return mRecord.get(filed);
        }
        return null;
    }

    private HashMap<String, Object> createInfoBasicParams(Video video){

        HashMap<String, Object> recordPart = new HashMap<String, Object>();
        recordPart.put("program_id", video.id);
        recordPart.put("program_title", video.title);
        recordPart.put("program_category_id", video.categoryId);
        // An empty string stands in for a missing or empty VIP type list.
        if(video.vipTypes == null || video.vipTypes.isEmpty()){
            recordPart.put("program_vip_type", "");
        }else {
            recordPart.put("program_vip_type", video.vipTypes);
        }

        return recordPart;
    }

    public HashMap<String, Object> createClickBasicParams(int position){

        HashMap<String, Object> recordPart = new HashMap<String, Object>();
        recordPart.put("path_click_position", position);

        return recordPart;
    }

    public HashMap<String, Object> createListBasicParams(String tagName, int listPosition, Video v){

        HashMap<String, Object> recordPart = new HashMap<String, Object>();
        recordPart.put("tag", tagName);
        recordPart.put("program_list_position", listPosition);
        // The tag text is added only when a video is given.
        if(v != null){
            recordPart.put("program_tag_text", v.cornerTagText);
        }

        return recordPart;
    }

    /**
     * Order matters: the entrance must be pushed before choosePath reads the stack, and the click
     * is recorded against the path that choosePath picked.
     */
    public void handleForInfoActivity(String entrance, int itemPosition){

        pushEntrance(entrance);
        choosePath();
        onClick(createClickBasicParams(itemPosition));

    }
}
