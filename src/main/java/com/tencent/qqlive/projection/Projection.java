/*
 * Runs the TV side of phone-to-TV projection as a process-wide singleton: it keeps a push
 * connection open, decodes pushed messages, and turns them into binding changes, player launches
 * and player control broadcasts. Pushed bytes flow from MsgListener to processPush2TvMessage and
 * then to controlPlay or the member manager, with each push section raising the shared maxseq.
 * Playback state comes back through StateReceiver, which chains play queries for info, total time,
 * clarity, volume, offset and state, and reports each result to the server through StatusReport
 * with the last bound phone's token. A background thread wakes each minute and, when a video is
 * known, queries its offset so that a heartbeat carrying it can be sent. A connectivity receiver
 * restarts the push connection on a one-thread pool, with a delay that grows when resets come
 * often.
 */
package com.tencent.qqlive.projection;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.taf.jce.JceStruct;
import com.tencent.oma.push.command.CommandConfig;
import com.tencent.oma.push.command.CommandManager;
import com.tencent.oma.push.command.CommandManagerFactory;
import com.tencent.qqlive.projection.http.IPostProtocolListener;
import com.tencent.qqlive.projection.http.PostProtocolManager;
import com.tencent.qqlive.projection.http.ProtocolPackage;
import com.tencent.qqlive.projection.http.StatusReport;
import com.tencent.qqlive.projection.manage.ProjectManager;
import com.tencent.qqlive.projection.videoprojection.BarrageLockData;
import com.tencent.qqlive.projection.videoprojection.BarrageMsgData;
import com.tencent.qqlive.projection.videoprojection.ClarityData;
import com.tencent.qqlive.projection.videoprojection.ClarityMap;
import com.tencent.qqlive.projection.videoprojection.PhoneLoginToken;
import com.tencent.qqlive.projection.videoprojection.ProVideoInfo;
import com.tencent.qqlive.projection.videoprojection.Push2TVData;
import com.tencent.qqlive.projection.videoprojection.Push2TVResponse;
import com.tencent.qqlive.projection.videoprojection.Push2TvNotify;
import com.tencent.qqlive.projection.videoprojection.PushClarityData;
import com.tencent.qqlive.projection.videoprojection.ReportTVClarityRequest;
import com.tencent.qqlive.projection.videoprojection.ReportTVVolumeRequest;
import com.tencent.qqlive.projection.videoprojection.ResponseCommand;
import com.tencent.qqlive.projection.videoprojection.ResponseHead;
import com.tencent.qqlive.projection.videoprojection.TVInfo;
import com.tencent.qqlive.projection.videoprojection.TvBindPhoneInfo;
import com.tencent.qqlive.projection.videoprojection.TvStatusReportRequest;
import com.tencent.qqlive.projection.videoprojection.VolumeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投屏总控制器
 *
 */
public class Projection {
    
    private static final String TAG = "Projection";
    /**
     * Value of the "from" extra on every play query and on each control broadcast built in the
     * non-launch branch of controlPlay and in seek's absence; the launch path does not carry it.
     */
    private static final String PULL_FROM = "101002";
    
    /**
     * Created once in getInstance and read statically by isPlaying, so isPlaying must not run
     * before the first getInstance call.
     */
    private static Projection mInstance = null;
    private Context mContext;
    private ProjectionTVBaseInfoManager mBaseInfoManager;
    private ProjectionMemberManager mProjectionMemberManager;
    /**
     * Bound to the main looper; controlPlay posts its launch work here so that receiver
     * registration and startActivity run on the main thread whatever thread the push arrived on.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Copied into CommandConfig by connect on every connect attempt, just before the command
     * manager is created or started.
     */
    private String PUSH_PLATFORM_BID = "PUSH_BID_PLACEHOLDER";
    private String PUSH_PLATFORM_HOST = "msg.example";
    private int PUSH_PLATFORM_PORT = 80;

    //消息最大序列号
    private long maxseq = 0;
    
    private static int mRetryBarrageCfgTime = 0;
    private static final int RETRY_BARRAGE_TIME_COUNT = 5;
    private static final int RETRY_BARRAGE_SLEEP_TIME = 50;
    
    /**
     * The video the player is known to be showing, shared by the heartbeat thread, StateReceiver
     * and controlPlay. It is rebuilt from the player's start broadcast, filled in by query
     * replies, and set to null when a launch begins or when the same video completes, fails or
     * stops.
     */
    private ProjectionPlayControl lastProjectionPlayControl = null;
    
    // 绑定手机的信息
    private TvBindPhoneInfo mTvBindPhoneInfo = new TvBindPhoneInfo();
    // 投屏用户身份信息
    private ArrayList<PhoneLoginToken> mPhoneLoginTokenList = new ArrayList<PhoneLoginToken>();
    // 弹幕开关状态
    private BarrageLockData mBarrageLockData = new BarrageLockData();
    
    /**
     * The system connectivity broadcast; networkChangeReceiver checks the action again because it
     * only handles this one.
     */
    private static final String NETWORK_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Handled by reportBroadcastReceiver before its package check, so this action reconnects even
     * when the intent names no package.
     */
    private static final String MESSAGE_CENTER_ACTION = "com.tencent.guid";
    
    /**
     * Maximum age of a push message in milliseconds; MsgListener drops anything older than this
     * when it arrives.
     */
    private static final long TIMEOUT_RANGE = 8000L; //8s
    
    /**
     * Static and reused by showToast, so a new message replaces the text of the one already on
     * screen instead of stacking toasts.
     */
    private static Toast mToast;

    /**
     * Stays null until connect finds a non-empty TV guid; isAlreadyConnected and disConnect treat
     * null as not connected.
     */
    private CommandManager commandManager = null;
    
    //播放查询类型
    private final int QUERY_STATE = 1;
    /**
     * Query types sent as the "type" extra by playQuery; the player echoes the type in its reply
     * and StateReceiver switches on it to decide the next query in the chain.
     */
    private final int QUERY_ALLTIME = 2;
    private final int QUERY_OFFSET = 3;
    private final int QUERY_INFO = 4;
    private final int QUERY_VOL = 5;
    private final int QUERY_CLARITY = 6;
    
    //获取进度的类型
    private final int QUERY_OFFSET_SEQ_REPORTOFFSET = 0;
    /**
     * Sent as the "seq" extra of an offset query: 0 means the offset reply continues to a state
     * query, 1 means it ends in a heartbeat.
     */
    private final int QUERY_OFFSET_SEQ_HEARBEAT = 1;

    // 弹幕滚动时间
    private static final int BARRAGE_MOVE_TIME_DEFAULT = 12;
    private static final int BARRAGE_MOVE_TIME_MIN = 8;
    private static final int BARRAGE_MOVE_TIME_MAX = 20;

    /**
     * Row count, scroll time and text size are sent with every barrage lock broadcast in
     * controlBarrageLock; the scroll time starts at the default of 12.
     */
    private static int mBarrageRowCounts = 2;
    private static int mBarrageMoveTime = BARRAGE_MOVE_TIME_DEFAULT;
    private static int mBarrageTextSize = 42;

    // 播放器具体的实现类名
    private static String mPlayerClassName = null;

    /**
     * The first call keeps the given context, registers the broadcast receivers, creates the
     * managers, tries to connect and starts the heartbeat thread, in that order; initConect needs
     * the member manager that init creates. Later calls only retry the connection and ignore their
     * context argument.
     */
    public static synchronized Projection getInstance(Context context){
        if(mInstance == null){
            mInstance = new Projection();
            mInstance.mContext = context;
            ProjectManager.setContext(context);
            mInstance.initReceiveBrocast();
            mInstance.init();
            mInstance.initConect();
            mInstance.heartbeatThread();
        }else{
        	mInstance.initConect();
        }
        return mInstance;
    }
    
    /**
     * Connects only when isHoldConnect allows it; otherwise the long-lived push connection is not
     * opened and only an error line is logged.
     */
    private void initConect(){
        if(isHoldConnect()){
            connect();
        }else{
            ProjectionLog.e(TAG,"initConect,this user no bind,cancel longpoll connect");
        }
    }
    
    /**
     * Combines the number of bound phones from the member manager with the "always_connect" flag
     * read from the server's extra info JSON; a missing key reads as false and malformed JSON is
     * logged and treated as false.
     */
    private boolean isHoldConnect(){
        Map<String,TvBindPhoneInfo> tvBindPhoneInfoMap = mProjectionMemberManager.getBingdingList();
        boolean isAlwaysConnectConfig = false;
        String config = PostProtocolManager.getInstance().getExtraInfo();
        if(!TextUtils.isEmpty(config)){
            ProjectionLog.i(TAG, "isAlwaysConnect config:"+config);
            try{
                JSONObject configJson = new JSONObject(config);
                isAlwaysConnectConfig = configJson.optBoolean("always_connect");
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        ProjectionLog.e(TAG, "isAlwaysConnect,tvBindPhoneInfoMap size:"+tvBindPhoneInfoMap.size()+" isAlwaysConnectConfig:"+isAlwaysConnectConfig);
        //default,always connect
        isAlwaysConnectConfig = true;
        return tvBindPhoneInfoMap.size() > 0 || isAlwaysConnectConfig;
    }
    
    /**
     * Shows the text through a Handler message so the Toast is created on a looper thread: the
     * caller's looper if it has one, otherwise the main looper, which keeps calls from plain
     * background threads such as the push callback from failing.
     */
    private void showToast(final String str){
        Handler handler = new Handler(Looper.myLooper()==null ? Looper.getMainLooper():Looper.myLooper()){
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                // The Toast is built lazily with empty text and then reused for every later
                // message.
                if(mToast == null){
                    mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
                }
                mToast.setText(str);
                mToast.show();
            };
        };
        handler.sendEmptyMessage(0);
    }
    
    /**
     * Must run before initConect, because isHoldConnect reads the binding list from the member
     * manager created here.
     */
    private void init(){
        mBaseInfoManager = ProjectionTVBaseInfoManager.getInstance(mContext);
        mProjectionMemberManager = ProjectionMemberManager.getInstance(mContext);
        ProjectionLog.i(TAG, "longpullUrl:"+PostProtocolManager.getInstance().getLongPullUrl());
        ProjectionLog.i(TAG, "CgiUrl:"+PostProtocolManager.getInstance().getCgiUrl());
    }
    
    /**
     * Starts a thread that never exits. Each minute, if a video is known, it sends an offset query
     * with the heartbeat seq; the player's reply to that query reaches StateReceiver, which then
     * calls hearbeatConnect with the filled-in play state.
     */
    private void heartbeatThread(){
        Thread thread = new Thread(){
            public void run() {
                //保活机制，每分钟一次：有播放信息时先查询进度，再带上进度和状态上报心跳
                while(true){
                    // A video counts as known when the last play record exists and has at least
                    // one of cid, pid or vid set.
                    if(lastProjectionPlayControl != null && 
                            (lastProjectionPlayControl.getCid()!=null || lastProjectionPlayControl.getPid()!=null || lastProjectionPlayControl.getVid()!=null)){
                        playQuery(QUERY_OFFSET, QUERY_OFFSET_SEQ_HEARBEAT);
                    }else{
                        hearbeatConnect(null);
                    }
                    try {
                        // An interrupt only cuts one sleep short; the loop goes on and the next
                        // round starts at once.
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
        };
        thread.start();
    }
    
    /**
     * Builds a status report from the given play record and posts it with the last bound phone's
     * QUA and token list; the listener only logs whether the server returned an error code.
     */
    private void hearbeatConnect(ProjectionPlayControl ppc){
        TvStatusReportRequest jceStruct = new TvStatusReportRequest();
        if(ppc != null){
            // Converts the play record, so the heartbeat carries its play status, ids, offset,
            // total time and clarity value.
            jceStruct.stProVideoInfo = PlayControl2ProVideoInfo(ppc);
            ProjectionLog.e(TAG,"heartbeat connect status:"+jceStruct.stProVideoInfo.playStatus+" vid:"+jceStruct.stProVideoInfo.vid+" pid:"+jceStruct.stProVideoInfo.pid+" offset:"+jceStruct.stProVideoInfo.offset);
            new StatusReport(PostProtocolManager.getInstance().getCgiUrl(), 10000,
                    PostProtocolManager.createRequestId(),jceStruct,mTvBindPhoneInfo.toPhoneQUA(),mPhoneLoginTokenList,new IPostProtocolListener() {

                        @Override
                        public void onPostProtocolRequestFinish(int taskid, int errCode, JceStruct request,
                                JceStruct response) {
                            if(errCode != 0){
                                ProjectionLog.e(TAG, "heartbeat err errCode:"+errCode);
                            }else{
                                ProjectionLog.i(TAG, "heartbeat ok");
                            }
                        }
                    });
        }
    }

    /**
     * 初始化接收广播
     */
    private void initReceiveBrocast(){
        /* 投屏服务 广播*/
        IntentFilter projection_add_member =
                new IntentFilter("projection_add_member");
        // Five of these filters share one receiver, which tells the actions apart by name; the
        // control and connectivity actions each have their own receiver.
        mContext.registerReceiver(reportBroadcastReceiver, projection_add_member);
        /* 获取二维码数据 广播*/
        IntentFilter projection_get_qr_code_data =
                new IntentFilter("com.tencent.projection.get_qrcode_data");
        mContext.registerReceiver(reportBroadcastReceiver, projection_get_qr_code_data);
        /* 获取授权列表数据 广播*/
        IntentFilter projection_get_member_data =
                new IntentFilter("com.tencent.projection.get_member_data");
        mContext.registerReceiver(reportBroadcastReceiver, projection_get_member_data);
        /* 删除账户 广播*/
        IntentFilter request_projection_del_member =
                new IntentFilter("request_projection_del_member");
        // Only this app asks to delete a member, so other apps may not reach this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(reportBroadcastReceiver, request_projection_del_member, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(reportBroadcastReceiver, request_projection_del_member);
        }
        /* guid 广播*/
        IntentFilter messageCenterFilter =
                new IntentFilter(MESSAGE_CENTER_ACTION);
        mContext.registerReceiver(reportBroadcastReceiver, messageCenterFilter);
        /* 控制投屏服务 广播*/
        IntentFilter controlFilter =
                new IntentFilter("android.intent.action.PROJECTION_CONTROL");
        // Connect and disconnect requests from the app arrive here; the receiver ignores intents
        // not addressed to this package.
        mContext.registerReceiver(controlBroadcastReceiver, controlFilter);
        /* 网络状态改变 广播*/
        IntentFilter connectChangeFilter =
                new IntentFilter(NETWORK_CHANGE_ACTION);
        // Restarts the push connection when connectivity comes back; see networkChangeReceiver for
        // the rate limit.
        mContext.registerReceiver(networkChangeReceiver, connectChangeFilter);
    }
    
    /**
     * Callback handed to the command manager in connect; it unpacks each pushed frame, drops
     * stale, failed or empty ones, and passes the decoded push body to processPush2TvMessage.
     */
    public class MsgListener implements CommandManager.CommandMessageCallback{
        @Override
        public void onMessage(byte[] bytes) {
            // The raw frame is logged in hex before any parsing, so frames that later fail to
            // unpack still appear in the debug log.
            String hexString = Hex.encodeHexStr(bytes,false);
            ProjectionLog.d(TAG,"tester debug push message hexString:"+hexString);
            // A null result means the frame could not be unpacked into a response command, and the
            // message is dropped.
            ResponseCommand responseCommand = ProtocolPackage.unpackageResponse(bytes);
            if(responseCommand == null)
            {
                ProjectionLog.d(TAG,"tester debug push message Response null");
                return;
            }
            ResponseHead head = responseCommand.head;
            if(head == null)
            {
                ProjectionLog.d(TAG,"tester debug push message ResponseHead get null");
                return;
            }

            long timeNow = System.currentTimeMillis();
            long timeDispatch = head.timestamp;
            ProjectionLog.d(TAG,"tester debug push message timeNow push platform: " + timeNow + "timeDispatch : " + timeDispatch);
            // head.timestamp is in seconds and is scaled to milliseconds here; with now at
            // 1,000,010,000 ms and a timestamp of 1,000,000 s the age is 10,000 ms, which is over
            // 8,000, so the message is dropped.
            if((timeNow - 1000*timeDispatch)> TIMEOUT_RANGE)
                return;

            // A non-zero error code in the head drops the message before its body is read.
            if (head.errCode != 0)
            {
                ProjectionLog.d(TAG,"tester debug push message head errcode: " + head.errCode);
                return;
            }
            if (responseCommand.body == null || responseCommand.body.length == 0)
            {
                ProjectionLog.d(TAG,"tester debug push message ResponseBody null or empty");
                return;
            }
            ProjectionLog.d(TAG,"tester debug push message head cmdid: " + head.cmdId);
            //读入投屏推送信息
            Push2TVResponse push2tvResponse = ProtocolPackage.readPush2TvResponse(responseCommand.body);
            if (push2tvResponse != null)
                processPush2TvMessage(push2tvResponse);
            else {
                ProjectionLog.d(TAG,"tester debug push2tvResponse null");
            }                
        }

    }
    
    /**
     * Applies one push response section by section: the sending phone, bind and unbind notices,
     * play actions, clarity, volume, barrage lock and barrage messages. Each section raises maxseq
     * to the highest seq it sees, and the barrage message section relies on that value to drop old
     * messages.
     */
    private void processPush2TvMessage(Push2TVResponse push2tvResponse) {
        // An error code of -100 drops the whole response before any section is applied.
        if(push2tvResponse == null || -100 == push2tvResponse.errCode){
            return;
        }
        
        // The sending phone becomes the identity used by every later status report, through
        // saveLastTvBindPhoneInfo.
        if(push2tvResponse.stTvBindPhoneInfo!=null){
            saveLastTvBindPhoneInfo(push2tvResponse.stTvBindPhoneInfo);
            ProjectionLog.d(TAG, "投射的手机信息为: phone guid:"+mTvBindPhoneInfo.phoneGuid+" name:"+mTvBindPhoneInfo.phoneName
                    +" longinflag:"+mTvBindPhoneInfo.longinflag
                    +" openid:"+mTvBindPhoneInfo.openid
                    +" vipFlag:"+mTvBindPhoneInfo.vipFlag
                    +" isVip:"+mTvBindPhoneInfo.isVip
                    +" uin:"+mTvBindPhoneInfo.uin);
        }
        
        // Bind notices: bindflag 1 adds or updates a binding and bindflag 2 removes it; a notice
        // without phone info is only logged.
        if(push2tvResponse.vecPush2TvNotify!=null){
            for(Push2TvNotify n:push2tvResponse.vecPush2TvNotify){
                TvBindPhoneInfo tvBindPhoneInfo = n.stTvBindPhoneInfo;
                if(tvBindPhoneInfo!=null){
                    if(n.seq > maxseq) maxseq = n.seq;
                    ProjectionLog.d(TAG,"dataflag: "+n.bindflag+" tvBindPhoneInfo:"+tvBindPhoneInfo.phoneGuid+" seq:"+n.seq);
                    if(n.bindflag==1){
                        String msg = "手机绑定 longinflag:"+tvBindPhoneInfo.longinflag+" nick:"+tvBindPhoneInfo.qqNick+" pic:"+tvBindPhoneInfo.qPic+" seq:"+n.seq+" phoneGuid:"+tvBindPhoneInfo.phoneGuid+
                                " openId:"+tvBindPhoneInfo.openid;
                        ProjectionLog.d(TAG, msg);
                        ProjectionLog.i(TAG, msg);
                        // Status 0 is a new phone, which is added with a success toast; 1 is a
                        // repeat, which is updated quietly; 2 is a changed account, which is
                        // updated with an "account updated" toast. Each branch then broadcasts the
                        // full member list.
                        int status = mProjectionMemberManager.checkPhoneStatus(tvBindPhoneInfo);
                        String phoneName = "";
                        // An empty phone name is replaced with an empty string so the toast text
                        // never shows "null".
                        if(!TextUtils.isEmpty(tvBindPhoneInfo.phoneName)){
                            phoneName = tvBindPhoneInfo.phoneName;
                        }
                        if(0 == status){
                            mProjectionMemberManager.addBinding(tvBindPhoneInfo);
                            mProjectionMemberManager.sendAllMemberMsg();
                            showToast(phoneName+"["+tvBindPhoneInfo.qqNick+"]"+" 绑定成功");
                        }else if(1 == status){
                            ProjectionLog.i(TAG, phoneName+"["+tvBindPhoneInfo.qqNick+"]"+" 重复的绑定");
                            mProjectionMemberManager.updateBind(tvBindPhoneInfo);
                            mProjectionMemberManager.sendAllMemberMsg();
                        }else if(2 == status){
                            mProjectionMemberManager.updateBind(tvBindPhoneInfo);
                            mProjectionMemberManager.sendAllMemberMsg();
                            showToast(phoneName+"["+tvBindPhoneInfo.qqNick+"]"+"账户已更新");
                        }
                        
                    }
                    
                    if(n.bindflag == 2){
                        String msg = "手机解除绑定 longinflag:"+tvBindPhoneInfo.longinflag+" nick:"+tvBindPhoneInfo.qqNick+" pic:"+tvBindPhoneInfo.qPic+" seq:"+n.seq+" phoneGuid:"+tvBindPhoneInfo.phoneGuid+"openid:"+tvBindPhoneInfo.openid+" seq:"+n.seq;
                        ProjectionLog.i(TAG, msg);
                        // Passes true and the shared listener, which shows the result toast and
                        // refreshes the member list from the network.
                        mProjectionMemberManager.delMember(tvBindPhoneInfo,true,onMemberDelListener);
                    }
                }else{
                    ProjectionLog.e(TAG, "vecPush2TvNotify Can't get PhoneInfo or seq error");
                }
            }
        }
        
        // Each play entry becomes a fresh play record; action 1 plays, 2 pauses and 3 stops, and
        // any other action is only logged.
        if(push2tvResponse.vecPush2TVData!=null){
            for(Push2TVData d:push2tvResponse.vecPush2TVData){
                if(d.seq>maxseq) maxseq=d.seq;
                // Reads stProVideoInfo without a null check, so each entry is expected to carry
                // video info.
                String msg = "播放控制 action:"+d.playAction+" cid:"+d.stProVideoInfo.cid+" pid:"+d.stProVideoInfo.pid+" vid:"+d.stProVideoInfo.vid+" lid:"+d.stProVideoInfo.lid+" offset:"+d.stProVideoInfo.offset+" seq:"+d.seq;
                msg+=" platform:"+d.stProVideoInfo.fromplatform;
                if(d.stProVideoInfo.playright!=null){
                    msg+=" playright:"+d.stProVideoInfo.playright.toString();
                }
                ProjectionLog.i(TAG, msg);
                
                ProjectionPlayControl ppc = new ProjectionPlayControl();
                ppc.setPlayAction(d.playAction);
                ppc.setCid(d.stProVideoInfo.cid);
                ppc.setVid(d.stProVideoInfo.vid);
                ppc.setLid(d.stProVideoInfo.lid);
                ppc.setPid(d.stProVideoInfo.pid);
                ppc.setOffset(d.stProVideoInfo.offset);
                ppc.setVid_title(d.stProVideoInfo.vid_title);
                ppc.setCid_title(d.stProVideoInfo.cid_title);
                ppc.setPlayright(d.stProVideoInfo.playright);
                ppc.setFromplatform(d.stProVideoInfo.fromplatform);
                ppc.setPid_title(d.stProVideoInfo.pid_title);
                ppc.setVideoinfo(d.stProVideoInfo.videoinfo);
                switch(d.playAction){
                    case 1:
                        ReportPhoneInfo reportPhoneInfo = new ReportPhoneInfo();
                        // Only a play action gets the phone info; its guid comes from the
                        // response's sending phone and is null when that phone is absent.
                        reportPhoneInfo.phoneGuid = push2tvResponse.stTvBindPhoneInfo != null ? push2tvResponse.stTvBindPhoneInfo.phoneGuid : null;

                        // Platform 13 sets only the bind source, 5 and 3 also set the phone type,
                        // and any other platform leaves both fields unset.
                        if(push2tvResponse.platform == 13)
                        {
                            reportPhoneInfo.bindFrom = "weixin";
                        }
                        else if(push2tvResponse.platform == 5)
                        {
                            reportPhoneInfo.bindFrom = "qqliveAPP";
                            reportPhoneInfo.phoneType = "iphone";
                        }
                        else if(push2tvResponse.platform == 3)
                        {
                            reportPhoneInfo.bindFrom = "qqliveAPP";
                            reportPhoneInfo.phoneType = "aphone";
                        }
                        // The play action goes through controlPlay, which decides whether this is
                        // a new video to launch or a control for the one already showing.
                        controlPlay(ppc,"control_play",reportPhoneInfo);
                        break;
                    case 2: 
                        controlPlay(ppc,"control_pasuse",null);
                        break;
                    case 3:
                        controlPlay(ppc,"control_stop",null);
                        break;
                    default:
                        ProjectionLog.e(TAG, "error play action "+d.playAction);
                }
            }
        }
        
        // Clarity entries become play action 4; entries without clarity data are logged and
        // skipped.
        if(push2tvResponse.vecPushClarityData!=null){
            for(PushClarityData cd:push2tvResponse.vecPushClarityData){
                if(cd.stClarityData!=null){
                    String msg = "清晰度控制 seq:"+cd.seq;
                    ProjectionLog.i(TAG, msg);
                    if(cd.seq > maxseq) maxseq=cd.seq;
                    ClarityData clarityData = cd.stClarityData;
                    ClarityMap clarityMap = null;
                    ProjectionLog.i(TAG, "cid "+clarityData.cid+" vid:"+clarityData.vid+" alltime:"+clarityData.alltime);
                    if(clarityData.vecclarity!=null && clarityData.vecclarity.size()>0){
                        // Only the first clarity in the list is used; an empty or missing list
                        // leaves the map null and nothing is sent.
                        clarityMap = clarityData.vecclarity.get(0);
                        ProjectionLog.i(TAG, "clarityname:"+clarityMap.clarityname+" clarityvalue:"+clarityMap.clarityvalue);
                    }else{
                        ProjectionLog.e(TAG,"Invalid clarityData");
                    }
                    
                    if(clarityMap!=null){
                        ProjectionPlayControl ppc = new ProjectionPlayControl();
                        // The clarity record carries only cid, lid, vid and the chosen clarity;
                        // controlPlay turns action 4 into a type 7 control broadcast.
                        ppc.setPlayAction(4);
                        ppc.setCid(clarityData.cid);
                        ppc.setLid(clarityData.lid);
                        ppc.setVid(clarityData.vid);
                        ProjectionPlayControlClarity ppcc = new ProjectionPlayControlClarity();
                        ppcc.setClarityName(clarityMap.clarityname);
                        ppcc.setClarityValue(clarityMap.clarityvalue);
                        ppc.setClarity(ppcc);
                        controlPlay(ppc,"control_clarity",null);
                    }
                }else{
                    ProjectionLog.e(TAG, "Can't get vecPushClarityData");
                }
            }
        }
        
        // Each volume entry becomes play action 11 with the pushed value, which controlPlay scales
        // from a percentage to a fraction.
        if(push2tvResponse.vecVolumeData!=null){
            for(VolumeData vd:push2tvResponse.vecVolumeData){
                if(vd.seq > maxseq)maxseq = vd.seq;
                ProjectionLog.d(TAG, "音量控制: "+vd.iVolumeData);
                ProjectionPlayControl ppc = new ProjectionPlayControl();
                ppc.setPlayAction(11);
                ppc.setVol(vd.iVolumeData);
                controlPlay(ppc,"control_vol",null);
            }
        }
        
        // Every lock entry is recorded in turn, so the last entry in the list decides the stored
        // barrage state.
        if(push2tvResponse.vecBarrageLockData != null && push2tvResponse.vecBarrageLockData.size() > 0){
            for(BarrageLockData bd:push2tvResponse.vecBarrageLockData){
                if(bd.seq > maxseq) maxseq = bd.seq;
                String msg = "记录弹幕开关控制 flag:"+bd.iLock;
                ProjectionLog.i(TAG, msg);
                mBarrageLockData = bd;
            }
            
            // The lock is only sent to the player now when a video is playing or paused (action 1
            // or 2) and the lock is non-zero; otherwise it waits for the next play-state change to
            // 2.
            if(lastProjectionPlayControl!=null && mBarrageLockData.iLock != 0){
                if(lastProjectionPlayControl.getPlayAction() == 1 || lastProjectionPlayControl.getPlayAction() == 2){
                    controlBarrageLock(mBarrageLockData.iLock);
                }
            }
            
        }
        
        // Barrage messages are forwarded only while the stored lock is 1, as a type 9 control
        // broadcast carrying the message as JSON.
        if(push2tvResponse.vecBarrageMsgData != null){
            for(BarrageMsgData bmd:push2tvResponse.vecBarrageMsgData){
                // maxseq may already have been raised by earlier sections of this same response,
                // so a message whose seq is not above any seq seen so far is logged and dropped.
                if(bmd.seq > maxseq){
                    if(bmd.seq > maxseq) maxseq = bmd.seq;
                    String msg = "弹幕发送弹幕 seq:"+bmd.seq+" msg:"+bmd.sBarrageMsg;
                    ProjectionLog.i(TAG, msg);
                    if(mBarrageLockData.iLock == 1){
                        Intent i = new Intent("com.tencent.qqlivetv.play_control_req");
                        i.putExtra("type", 9);
                        i.putExtra("barrageMsg", new Gson().toJson(bmd));
                        i.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(i);
                    }
                }else{
                    ProjectionLog.e(TAG,"vecBarrageMsgData seq error,maxseq:"+maxseq+" seq:"+bmd.seq);
                }
            }
        }
    }
    
    /**
     * Handles only connectivity gains. A reset is queued only when the push connection is up and
     * the pool is still running, and a reset delay is recalculated every sixth such event.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(NETWORK_CHANGE_ACTION.equals(intent.getAction())){
                // When the extra is missing the broadcast is read as connected.
                boolean unConnected = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if(unConnected){
                    ProjectionLog.e(TAG, "network no connection now!");
                }else{
                	if( isAlreadyConnected() &&
                       mThreadPool != null && !mThreadPool.isShutdown())
                    {
                		// Marks the start of the first counting round; it is later reset at the
                		// end of each round.
                		if (lastTenResetMillSeconds == 0)
                            lastTenResetMillSeconds =  System.currentTimeMillis();
                		// resetCount climbs 1 to 5 over five events; the sixth finds 5, starts a
                		// new round, and sets the delay from how long the last round took.
                		if (resetCount >= 5)
                        {   resetCount = 0;
                            long currentMillSeconds=System.currentTimeMillis();
                            judgeTheDelay(currentMillSeconds - lastTenResetMillSeconds);
                            lastTenResetMillSeconds = currentMillSeconds;
                        }
                        else
                        {
                            resetCount++;
                        }

                        // The runnable takes the current delaySeconds value, so all queued resets
                        // use the delay in force when they were queued.
                        try
                        {   mThreadPool.execute(new ResetConnectionRunable(delaySeconds));
                        } catch (RejectedExecutionException ree){
                            ProjectionLog.d(TAG,"too much reset to handle, queue full");
                        }
                        catch (Exception e)
                        {	 ProjectionLog.d(TAG,"Thread poll excute unknown exception");
                             ProjectionLog.d(TAG,e.toString());
                        }
                    }
                }
            }
        }
    
    };
    
    /**
     * Restarts the push connection after a delay given in milliseconds; it checks the connection
     * first, so resets queued after a disconnect do nothing.
     */
    private class ResetConnectionRunable implements Runnable{

        private long delayMillSeconds;

        public ResetConnectionRunable(long millSeconds){
            this.delayMillSeconds = millSeconds;
        }
        
        @Override
        public void run() {
            if(isAlreadyConnected()){
                try{
                    // The sleep happens on the pool's only thread, so queued resets wait behind
                    // it; an interrupt skips this restart entirely.
                    Thread.sleep(delayMillSeconds);
                    commandManager.stop();
                    commandManager.start();
                }catch(InterruptedException e){
                    ProjectionLog.e(TAG, e.toString());
                }
            }
        }
    }
    
    /**
     * The guid broadcast always reconnects; every other action here is handled only when the
     * intent names this app's package.
     */
    private BroadcastReceiver reportBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(MESSAGE_CENTER_ACTION.equals(action)){
                connect();
            }else{
                if(TextUtils.isEmpty(intent.getPackage()) || !intent.getPackage().equals(mContext.getPackageName())){
                    return;
                }
                ProjectionLog.i(TAG, "report action:" + action);
                if("com.tencent.projection.get_qrcode_data".equals(action)){
                    mBaseInfoManager.sendQrcodeMsg();
                }else if("com.tencent.projection.get_member_data".equals(action)){
                    // The member list is refreshed from the network and then broadcast, so the
                    // member list sent here may be the one from before the refresh returns.
                    mProjectionMemberManager.updateFromNet();
                    mProjectionMemberManager.sendAllMemberMsg();
                }else if("request_projection_del_member".equals(action)){
                    Gson gson = new Gson();
                    // The member arrives as JSON in the "member" extra; a missing or empty extra
                    // gives null and shows a failure toast.
                    TvBindPhoneInfo tvBindPhoneInfo = gson.fromJson(intent.getStringExtra("member"), TvBindPhoneInfo.class);
                    if(tvBindPhoneInfo!=null){
                        ProjectionLog.i(TAG,"mProjectionMemberManager del qqNick:"+tvBindPhoneInfo.qqNick+" phoneGuid:"+tvBindPhoneInfo.phoneGuid);
                        mProjectionMemberManager.delMember(tvBindPhoneInfo,false,onMemberDelListener);
                    }else{
                        showToast("删除失败，无法获取需删除的帐号信息！");
                    }
                }else if("projection_add_member".equals(action)){
                    //获取成员列表
                    boolean isSucc = intent.getBooleanExtra("isSucc", true);
                    // A missing "isSucc" extra counts as success; a failed member fetch still
                    // reconnects.
                    if(isSucc){
                        Gson gson = new Gson();
                        ArrayList<TvBindPhoneInfo> tvBindPhoneInfos = gson.fromJson(intent.getStringExtra("member"),
                                new TypeToken<ArrayList<TvBindPhoneInfo>>() {}.getType());
                        // On success it connects only when the member list holds at least one
                        // entry.
                        if(tvBindPhoneInfos != null && !tvBindPhoneInfos.isEmpty()){
                            connect();
                        }
                    }else{
                        ProjectionLog.i(TAG,"get member fail,connect");
                        connect();
                    }
                }
            }
        }
    
    };
    
    /**
     * Maps "control_action" to connect, disconnect, or a disconnect that happens only when
     * isHoldConnect returns false; other values are ignored.
     */
    private BroadcastReceiver controlBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without this app's package are ignored before any extra is read.
            if(TextUtils.isEmpty(intent.getPackage()) || !intent.getPackage().equals(mContext.getPackageName())){
                return;
            }
            String controlAction = intent.getStringExtra("control_action");
            if(TextUtils.equals(controlAction, "connect")){
                connect();
            }else if(TextUtils.equals(controlAction, "disconnect_without_alwaysconnect")){
                if(!isHoldConnect()){
                    disConnect();
                }
            }else if(TextUtils.equals(controlAction, "disconnect")){
                disConnect();
            }
        }
    };

    /**
     * resetCount and delaySeconds are written by networkChangeReceiver; delaySeconds holds
     * milliseconds and is what ResetConnectionRunable sleeps.
     */
    private volatile int resetCount=0;
    private volatile long delaySeconds=0;
    /**
     * Zero means no counting round has started yet.
     */
    private long lastTenResetMillSeconds=0;
    /**
     * One worker thread and a queue of two: at most one reset runs while two wait, and the
     * 60-minute keep-alive has no effect because core and maximum sizes are both one.
     */
    private ExecutorService mThreadPool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.MINUTES,
                                                                 new ArrayBlockingQueue<Runnable>(2));
    //距上一轮重置计数开始的时间间隔阈值，间隔越短，选用的重连延时（DELAY_FOR_FREQUENCY）越大
    private long[] RESET_TEN_GAP_TIME = {90*1000,3*60*1000, 10*60*1000};
    /**
     * The gap table holds round lengths of 90 s, 3 min and 10 min; the delay table holds 0, 5 s, 1
     * min and 5 min. judgeTheDelay maps shorter rounds to longer delays.
     */
    private long[] DELAY_FOR_FREQUENCY = {0, 5*1000, 1*60*1000, 5*60*1000};
    /**
     * Finds the first gap the round length is below, then counts from the end. Example: 60,000 ms
     * is below 90,000, so i is 0, becomes 3, and the delay is 5 min; 120,000 ms gives i 1, then 2,
     * a 1 min delay; 300,000 ms gives 5 s; 600,000 ms or more gives i 3, then 0, no delay.
     */
    private void judgeTheDelay(long millSeconds){
    	int i = 0;
    	for(; i < RESET_TEN_GAP_TIME.length; ++i){
    		if(millSeconds < RESET_TEN_GAP_TIME[i]){
    			break;
    		}
    	}
    	// The reversal keeps i between 0 and 3, which is always inside the delay table, so the
    	// range check never skips an update.
    	i = RESET_TEN_GAP_TIME.length - i;
    	if(i >= 0 && i < DELAY_FOR_FREQUENCY.length)
    		delaySeconds = DELAY_FOR_FREQUENCY[i];
    }
    
    /**
     * Only play actions 1, 2, 3, 4, 6, 7 and 8 are reported; others, such as 11 for volume, are
     * dropped here.
     */
    private void reportStatus(ProjectionPlayControl ppc,TvBindPhoneInfo tvBindPhoneInfo){
        if(ppc.getPlayAction() == 1 || ppc.getPlayAction() == 2
                || ppc.getPlayAction() == 4 || ppc.getPlayAction() == 3
                || ppc.getPlayAction() == 6 || ppc.getPlayAction() == 8
                || ppc.getPlayAction() == 7){
            
            String msg = "report receive action:"+ppc.getPlayAction()+" cid:"+ppc.getCid()+" vid:"+ppc.getVid()+" lid:"+ppc.getLid()+" vol:"+ppc.getVol()+" offset:"+ppc.getOffset()+" allTime:"+ppc.getAllTime();
            ProjectionLog.i(TAG, msg);
            // The record is converted to video info and sent with the given phone's QUA; the
            // report's result is ignored.
            ProVideoInfo pri = PlayControl2ProVideoInfo(ppc);
            
            TvStatusReportRequest tvStatusReportRequest = new TvStatusReportRequest();
            tvStatusReportRequest.stProVideoInfo = pri;
            reportStatus(tvStatusReportRequest,tvBindPhoneInfo);
        }
    }
    
    /**
     * Sends a query with seq 0, so an offset reply from it goes on to a state query rather than a
     * heartbeat.
     */
    private void playQuery(int queryType){
        playQuery(queryType, 0);
    }
    private void playQuery(int queryType,int seq){
        ProjectionLog.i(TAG, "playQuery type:"+queryType);
        Intent intent = new Intent("com.tencent.qqlivetv.play_query_req");
        intent.putExtra("from", PULL_FROM);
        intent.putExtra("type", queryType);
        intent.putExtra("seq", seq);
        // Delivered only inside this app's package; the reply comes back as the query response
        // broadcast that StateReceiver handles.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Non-null while playback broadcasts are being watched; it is registered for a new launch and
     * dropped when the known video ends.
     */
    private StateReceiver mStateReceiver = null;
    /**
     * Registers once for player error, start, completion, state change, query reply and system
     * volume changes; further calls do nothing until unRegisterPlayStateReceive clears it.
     */
    private void registerPlayStateReceive(){
        if(mStateReceiver == null){
            mStateReceiver = new StateReceiver();
            IntentFilter playerror = new IntentFilter("com.tencent.videotv.play_error");
            mContext.registerReceiver(mStateReceiver, playerror);
            IntentFilter playstart = new IntentFilter("com.tencent.videotv.play_start");
            mContext.registerReceiver(mStateReceiver, playstart);
            IntentFilter playcomplete = new IntentFilter("com.tencent.videotv.play_complete");
            mContext.registerReceiver(mStateReceiver, playcomplete);
            IntentFilter playchange = new IntentFilter("com.tencent.videotv.play_state_change");
            mContext.registerReceiver(mStateReceiver, playchange);
            IntentFilter playquery = new IntentFilter("com.tencent.qqlivetv.play_query_rsp");
            mContext.registerReceiver(mStateReceiver, playquery);
            IntentFilter volchange = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            mContext.registerReceiver(mStateReceiver, volchange);//监听系统音量改变
        }
    }
    
    /**
     * A single unregister removes every filter registered for this receiver.
     */
    private void unRegisterPlayStateReceive(){
        if(mStateReceiver != null){
            mContext.unregisterReceiver(mStateReceiver);
            mStateReceiver = null;
        }
    }

    /**
     * Start broadcasts begin a query chain: info sets the ids, then total time, then clarity
     * (reported), then volume (reported), then offset, then state (reported). Completion, error
     * and state 5 report the end and clear the record when it is the same video.
     */
    public class StateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without this app's package, including system volume broadcasts that carry
            // none, are ignored here.
            if(TextUtils.isEmpty(intent.getPackage()) || !intent.getPackage().equals(mContext.getPackageName())){
                return;
            }
            String action = intent.getAction();
            ProjectionLog.i(TAG, "playStatusReceiver action:"+action);
            // A fresh record replaces any earlier one; only ids come from the broadcast, and the
            // rest is filled in by the query chain.
            if("com.tencent.videotv.play_start".equals(action)){
                lastProjectionPlayControl = new ProjectionPlayControl();
                lastProjectionPlayControl.setPid(intent.getStringExtra("pid"));
                lastProjectionPlayControl.setCid(intent.getStringExtra("cid"));
                lastProjectionPlayControl.setVid(intent.getStringExtra("vid"));
                lastProjectionPlayControl.setLid(intent.getStringExtra("lid"));
                ProjectionLog.i(TAG, "playStatusReceiver pid:"+lastProjectionPlayControl.getPid()+" cid:"+lastProjectionPlayControl.getCid()+" vid:"+lastProjectionPlayControl.getVid()+" Lid:"+lastProjectionPlayControl.getLid());
                playQuery(QUERY_INFO);
            }else if("com.tencent.videotv.play_complete".equals(action)){
                Gson gson = new Gson();
                ProjectionPlayControl quitPpc = gson.fromJson(intent.getStringExtra("control"), ProjectionPlayControl.class);
                TvBindPhoneInfo tvBindPhoneInfo = gson.fromJson(intent.getStringExtra("token"),TvBindPhoneInfo.class);
                if(quitPpc != null && (quitPpc.getCid()!=null || quitPpc.getVid()!=null || quitPpc.getPid()!=null)){
                    ProjectionLog.i(TAG, "playStatusReceiver play_complete pid:"+quitPpc.getPid()+" cid:"+quitPpc.getCid()+" vid:"+quitPpc.getVid()+" Lid:"+quitPpc.getLid());
                    quitPpc.setPlayAction(3);
                    // This path reports with the phone parsed from the intent's "token" extra,
                    // unlike the error and state 5 paths, which use the stored phone.
                    reportStatus(quitPpc,tvBindPhoneInfo);
                    // The record and receiver are cleared only when the ended video matches the
                    // known one, so the end of an older video does not stop tracking a newer one.
                    if(isSameVideo(quitPpc, lastProjectionPlayControl)){
                        lastProjectionPlayControl = null;
                        unRegisterPlayStateReceive();
                    }
                }
            }else if("com.tencent.videotv.play_error".equals(action)){
                Gson gson = new Gson();
                ProjectionPlayControl quitPpc = gson.fromJson(intent.getStringExtra("control"), ProjectionPlayControl.class);
                if(quitPpc != null && (quitPpc.getCid()!=null || quitPpc.getVid()!=null || quitPpc.getPid()!=null)){
                    // Action 6 marks a play error in the status report.
                    quitPpc.setPlayAction(6);
                    reportStatus(quitPpc,mTvBindPhoneInfo);
                    if(isSameVideo(quitPpc, lastProjectionPlayControl)){
                        lastProjectionPlayControl = null;
                        unRegisterPlayStateReceive();
                    }
                }
            }else if("com.tencent.videotv.play_state_change".equals(action)){
                int state = intent.getIntExtra("state", -1);
                ProjectionLog.i(TAG, "playStatusReceiver state:"+state);
                if(lastProjectionPlayControl!=null){
                    ProjectionLog.i(TAG, "playStatusReceiver pid:"+lastProjectionPlayControl.getPid()+" cid:"+lastProjectionPlayControl.getCid()+" vid:"+lastProjectionPlayControl.getVid()+" Lid:"+lastProjectionPlayControl.getLid());
                    // State 1 asks for video info, 2 marks playing and reapplies the barrage lock,
                    // 3 marks paused, 4 sets action 4, 5 ends playback; states 2 to 4 then query
                    // clarity or offset so the change is reported.
                    switch (state) {
                    case 1:
                        playQuery(QUERY_INFO);
                        break;
                    case 2:
                        lastProjectionPlayControl.setPlayAction(1);
                        // The stored lock is sent again each time playback starts, so the player
                        // picks it up even if it arrived before the video was showing.
                        if(mBarrageLockData.iLock != 0){
                            controlBarrageLock(mBarrageLockData.iLock);
                        }
                        playQuery(QUERY_CLARITY);
                        break;
                    case 3:
                        lastProjectionPlayControl.setPlayAction(2);
                        playQuery(QUERY_OFFSET);
                        break;
                    case 4:
                        lastProjectionPlayControl.setPlayAction(4);
                        playQuery(QUERY_OFFSET);
                        break;
                    case 5:
                        // State 5 carries the ended video in the "control" extra and is handled
                        // like a completion, reported as action 3.
                        Gson gson = new Gson();
                        ProjectionPlayControl quitPpc = gson.fromJson(intent.getStringExtra("control"), ProjectionPlayControl.class);
                        if(quitPpc != null && (quitPpc.getCid()!=null || quitPpc.getVid()!=null || quitPpc.getPid()!=null)){
                            ProjectionLog.i(TAG, "playStatusReceiver play_state_change 5 pid:"+quitPpc.getPid()+" cid:"+quitPpc.getCid()+" vid:"+quitPpc.getVid()+" Lid:"+quitPpc.getLid());
                            quitPpc.setPlayAction(3);
                            reportStatus(quitPpc,mTvBindPhoneInfo);
                            if(isSameVideo(quitPpc, lastProjectionPlayControl)){
                                lastProjectionPlayControl = null;
                                unRegisterPlayStateReceive();
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            }else if("android.media.VOLUME_CHANGED_ACTION".equals(action)){
                // Reads the music stream because the report is a percentage of that stream's
                // maximum volume.
                AudioManager audioMgr = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
                int vol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVol = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);                
                // Converted to a whole percentage and reported only while a video is known.
                int percent = getVolPercent(vol,maxVol);
                ProjectionLog.i(TAG, "playStatusReceiver 系统音量发生改变:"+percent);
                if(lastProjectionPlayControl!=null){
                    lastProjectionPlayControl.setVol(percent);
                    reportVol(lastProjectionPlayControl);
                }
            }else if("com.tencent.qqlivetv.play_query_rsp".equals(action)){
                // Each reply echoes the query type; the result extra holds the answer and is -1
                // when missing.
                int type = intent.getIntExtra("type", -1);
                int ret = intent.getIntExtra("ret", -1);
                int result = intent.getIntExtra("result", -1);
              //进度查询类型，第一次查找进度（0）还是回报进度心跳(1)
                int seq = intent.getIntExtra("seq", 0);
                ProjectionLog.i(TAG, "playStatusReceiver type:"+type+" ret:"+ret+" result:"+result);
                // Replies are ignored when no video is known, which ends the query chain.
                if(lastProjectionPlayControl!=null){
                    switch(type){
                    // Player states map to play actions: 2 to 1, 3 to 2, 4 to 4, 5 to 3; other
                    // values keep the current action, and the record is reported either way.
                    case QUERY_STATE:
                        switch (result) {
                            case 2:
                                lastProjectionPlayControl.setPlayAction(1);
                                break;
                            case 3:
                                lastProjectionPlayControl.setPlayAction(2);
                                break;
                            case 4:
                                lastProjectionPlayControl.setPlayAction(4);
                                break;
                            case 5:
                                lastProjectionPlayControl.setPlayAction(3);
                                break;
                            default:
                                break;
                        }
                        reportStatus(lastProjectionPlayControl,mTvBindPhoneInfo);
                        break;
                    case QUERY_ALLTIME:
                        // The total time is stored and the chain moves on to clarity.
                        lastProjectionPlayControl.setAllTime(result);
                        playQuery(QUERY_CLARITY);
                        break;
                    // The offset is stored and either continues to a state query or, for a
                    // heartbeat, sends the heartbeat with the updated record.
                    case QUERY_OFFSET:
                        lastProjectionPlayControl.setOffset(result);
                        //第一次获取播放进度需要继续查询
                        if(seq == QUERY_OFFSET_SEQ_REPORTOFFSET){
                        	 playQuery(QUERY_STATE);
                        }else if(seq == QUERY_OFFSET_SEQ_HEARBEAT){
                             hearbeatConnect(lastProjectionPlayControl);
                        }
                        break;
                    case QUERY_INFO:
                        // The column id extra is stored as the lid; missing extras become null
                        // ids.
                        String cid = intent.getStringExtra("cid");
                        String vid = intent.getStringExtra("vid");
                        String lid = intent.getStringExtra("columnId");
                        String pid = intent.getStringExtra("pid");
                        ProjectionLog.i(TAG, "QUERY_INFO cid:"+cid+" vid:"+vid+" lid:"+lid+" pid:"+pid);
                        lastProjectionPlayControl.setCid(cid);
                        lastProjectionPlayControl.setVid(vid);
                        lastProjectionPlayControl.setLid(lid);
                        lastProjectionPlayControl.setPid(pid);
                        // The next step is total time, which leads on to clarity, volume, offset
                        // and state.
                        playQuery(QUERY_ALLTIME);
                        break;
                    case QUERY_VOL:
                        int volume = intent.getIntExtra("volume", -1);
                        int max_volume = intent.getIntExtra("max_volume", -1);
                        ProjectionLog.i(TAG, "volume:"+volume+" max_volume:"+max_volume);
                        // Missing volume extras give -1, which getVolPercent keeps as -1 and
                        // reportVol refuses to send.
                        int percent = getVolPercent(volume, max_volume);
                        ProjectionLog.i(TAG, "percent:"+percent);
                        lastProjectionPlayControl.setVol(percent);
                        // The offset query is sent before the volume report, and with seq 0 it
                        // goes on to the state report.
                        playQuery(QUERY_OFFSET);
                        reportVol(lastProjectionPlayControl);
                        break;
                    case QUERY_CLARITY:
                        // The current definition is stored with a display name; each entry in the
                        // optional list gets its own name through getDefinitionName.
                        String currentDefinition = intent.getStringExtra("current_definition");
                        ProjectionLog.i(TAG, "currentDefinition:"+currentDefinition);
                        ProjectionPlayControlClarity ppcc = new ProjectionPlayControlClarity();
                        ppcc.setClarityValue(currentDefinition);
                        ppcc.setClarityName(getDefinitionName(currentDefinition));
                        ArrayList<String> definitionList = intent.getStringArrayListExtra("definition_list");
                        if(definitionList!=null){
                            ArrayList<ProjectionPlayControlClarity> ppccLis = new ArrayList<ProjectionPlayControlClarity>();
                            for(String df:definitionList){
                                ProjectionLog.i(TAG, "df:"+df);
                                ProjectionPlayControlClarity ppccTmp = new ProjectionPlayControlClarity();
                                ppccTmp.setClarityValue(df);
                                ppccTmp.setClarityName(getDefinitionName(df));
                                ppccLis.add(ppccTmp);
                            }
                            lastProjectionPlayControl.setClarityList(ppccLis);
                        }
                        lastProjectionPlayControl.setClarity(ppcc);
                        // The volume query is sent before the clarity report; reportClarity sends
                        // nothing when no definition list came with the reply.
                        playQuery(QUERY_VOL);
                        reportClarity(lastProjectionPlayControl);
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        
    }
    
    /**
     * Integer percent with truncation: 7 of 15 gives 700 / 15 = 46. A -1 in either argument
     * returns -1.
     */
    private int getVolPercent(int vol,int maxVol){
        int percent = -1;
        if(-1 != vol && -1 != maxVol){
            percent = vol*100/maxVol;
            ProjectionLog.i(TAG, "percent:"+percent); 
        }
        return percent;
    }
    
    /**
     * Sends a type 8 control broadcast with the lock flag and the stored row count, scroll time
     * and text size.
     */
    private void controlBarrageLock(int flag){
        String msg = "已播放，弹幕开关控制 flag:"+flag;
        ProjectionLog.i(TAG,""+msg);
        Intent i = new Intent("com.tencent.qqlivetv.play_control_req");
        i.putExtra("type", 8);
        i.putExtra("barrageLockFlag", flag);
        i.putExtra("barrageRowCounts", mBarrageRowCounts);
        i.putExtra("barrageMoveTime", mBarrageMoveTime);
        i.putExtra("barrageTextSize", mBarrageTextSize);
        i.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(i);
    }
    
    /**
     * True as soon as any network the connectivity service lists is connected; false when the
     * service or the list is missing.
     */
    private boolean isNetConnected(){
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm!=null){
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if(infos!= null){
                for(NetworkInfo ni:infos){
                    if(ni.isConnected())
                        return true;
                }
            }
        }
        return false;
    }
    
    /**
     * A volume of -1 means unknown and is only logged; otherwise the percentage is reported with
     * the stored phone's QUA.
     */
    private void reportVol(ProjectionPlayControl ppc){
        if(ppc.getVol()!=-1){
         // create report request
            ReportTVVolumeRequest reportTVVolumeRequest = new ReportTVVolumeRequest();
            reportTVVolumeRequest.iVolumeData = ppc.getVol();
            String msg = "report TVVolumeRequest.iVolumeData:"+reportTVVolumeRequest.iVolumeData;
            ProjectionLog.i(TAG, msg);
            reportStatus(reportTVVolumeRequest,mTvBindPhoneInfo);
        }else{
            ProjectionLog.e(TAG, "Invalid vol data");
        }
    }
    
    /**
     * Reports the full list of definitions the player offers, together with the video ids and
     * total time; it does nothing when the list is null.
     */
    private void reportClarity(ProjectionPlayControl ppc){
        if(ppc.getClarityList()!=null){
            ReportTVClarityRequest reportTVClarityRequest = new ReportTVClarityRequest();
            ClarityData cd = new ClarityData();
            cd.cid = ppc.getCid();
            cd.vid = ppc.getVid();
            cd.lid = ppc.getLid();
            cd.pid = ppc.getPid();
            cd.alltime = ppc.getAllTime();
            cd.vecclarity = new ArrayList<ClarityMap>();
            String msg = "report ";
            for(ProjectionPlayControlClarity ppcc:ppc.getClarityList()){
                ClarityMap cm = new ClarityMap();
                cm.clarityname=ppcc.getClarityName();
                cm.clarityvalue=ppcc.getClarityValue();
                msg+=cm.clarityvalue+":";
                cd.vecclarity.add(cm);
            }
            ProjectionLog.i(TAG, msg);
            reportTVClarityRequest.stClarityData = cd;
            reportStatus(reportTVClarityRequest,mTvBindPhoneInfo);
        }
    }
    
    /**
     * Maps fhd, shd, sd and uhd to their names; any other value, including null, gets the default
     * name.
     */
    private String getDefinitionName(String definitionValue){
        String name = "高清";
        if("fhd".equals(definitionValue)){
            name = "蓝光";
        }else if("shd".equals(definitionValue)){
            name = "超清";
        }else if("sd".equals(definitionValue)){
            name = "标清";
        }else if("uhd".equals(definitionValue)){
            name = "4K";
        }
        return name;
    }
    
    /**
     * Copies play action into playStatus along with ids, offset and total time; clarity is set
     * only when the record has one.
     */
    private ProVideoInfo PlayControl2ProVideoInfo(ProjectionPlayControl ppc){
        ProVideoInfo pvi = new ProVideoInfo();
        pvi.playStatus = ppc.getPlayAction();
        pvi.cid = ppc.getCid();
        pvi.lid = ppc.getLid();
        pvi.vid = ppc.getVid();
        pvi.pid = ppc.getPid();
        pvi.offset = ppc.getOffset();
        pvi.alltime = ppc.getAllTime();
        ProjectionPlayControlClarity ppcc = ppc.getClarity();
        if(ppcc!=null){
            pvi.clarity = ppc.getClarity().getClarityValue();
        }
        return pvi;
    }
    
    /**
     * Does nothing when already connected; otherwise it configures the push platform and starts
     * the command manager, which is created only once with MsgListener as its callback.
     */
    private void connect(){
    	 ProjectionLog.d(TAG,"tester debug enter projection connect()");
    	 if(!isAlreadyConnected()){
             CommandConfig.setBid(PUSH_PLATFORM_BID);
             CommandConfig.setHost(PUSH_PLATFORM_HOST);
             CommandConfig.setPort(PUSH_PLATFORM_PORT);
             String guid = "";
             TVInfo tvInfo = PostProtocolManager.getInstance().getTvInfo();
             if(tvInfo != null){
            	 guid = tvInfo.tvGuid;
             }
             // Without a TV guid the connection is skipped entirely, so commandManager can stay
             // null and later connect calls will try again.
             if( ! TextUtils.isEmpty(guid)){
                 CommandConfig.setDeviceId(guid);
                 if( commandManager == null){
                     commandManager = CommandManagerFactory.getInstance();    
                     commandManager.init(mContext.getApplicationContext(), new MsgListener());
                 }
                 // start is called on every attempt made while not connected, including on a
                 // manager kept from an earlier stop.
                 commandManager.start();
             }             
    	 }
         else
         {
        	 ProjectionLog.d(TAG,"tester debug projection already connected");
         }
    }

    /**
     * Reports the command manager's own connection state; false until connect has created a
     * manager.
     */
    private boolean isAlreadyConnected(){
        if(commandManager != null){
            return commandManager.connected();
        }
        return false;
    }
    
    /**
     * Stops the push connection if it is up; the return value is true in every case.
     */
    public boolean disConnect(){
    	if(isAlreadyConnected()){
            commandManager.stop();
        }
        else 
        {
        	ProjectionLog.d(TAG,"tester debug projection already disconnected");
        }
        return true;
    }
        
    /**
     * Keeps one token only: the list is cleared and refilled from the latest phone, and every
     * status report sends this list.
     */
    private void saveLastTvBindPhoneInfo(TvBindPhoneInfo tbi){
        if(tbi!=null){
            mTvBindPhoneInfo = tbi;
            mPhoneLoginTokenList.clear();
            mPhoneLoginTokenList.add(mTvBindPhoneInfo.toPhoneLoginToken());
        }
    }

    /**
     * Only a play action can be new. When the player activity is not on top, the old record and
     * receiver are dropped and the play counts as new; when it is, the play is new unless it
     * matches the known video.
     */
    private boolean isNewPlaying(ProjectionPlayControl ppc){
        boolean newPlaying = true;
        if(ppc != null && ppc.getPlayAction() == 1){
            if( ! isPlaying(mContext)){
                lastProjectionPlayControl = null;
                unRegisterPlayStateReceive();
            }else{
                newPlaying = !isSameVideo(ppc, lastProjectionPlayControl);
            }
        }else{
            newPlaying = false;
        }
        return newPlaying;
    }
    
    /**
     * Compares the incoming ids with the known video's: no ids at all count as the same; an equal
     * cid decides the result using vid; otherwise an equal vid, or an equal pid with a matching or
     * missing vid, counts as the same. No known video gives false.
     */
    private boolean isSameVideo(ProjectionPlayControl ppc,ProjectionPlayControl lastPpc){
        if(lastProjectionPlayControl != null){
        	ProjectionLog.i(TAG, "isNewPlaying lastPpc.getCid():"+lastPpc.getCid()
    		+" lastPpc.getVid():"+lastPpc.getVid()+" lastPpc.getPid:"+lastPpc.getPid());
    	
    		ProjectionLog.i(TAG, "isNewPlaying ppc.getCid():"+ppc.getCid()
    		+" ppc.getVid():"+ppc.getVid()+" ppc.getPid():"+ppc.getPid());
    	
    		if(ppc.getCid() == null && ppc.getVid() == null && ppc.getPid() == null){
    			return true;
    		}
    		
    		// Once cids match, a vid mismatch returns false at once, so the vid and pid checks
    		// below are not tried.
    		if(lastPpc.getCid() != null && lastPpc.getCid().equals(ppc.getCid())){
    			if((lastPpc.getVid() == null || lastPpc.getVid().equals(ppc.getVid()))){
    				ProjectionLog.i(TAG,"isNewPlaying same cid vid,this is same video");
    				return true;
    			}
    			return false;
    		}	
    		
    		if(lastPpc.getVid() != null && lastPpc.getVid().equals(ppc.getVid()))
    		{
    			ProjectionLog.i(TAG,"isNewPlaying same vid,this is same video");
    			return true;
    		}		
    		
    		if(lastPpc.getPid() != null && lastPpc.getPid().equals(ppc.getPid())){
    			if((lastPpc.getVid() == null || lastPpc.getVid().equals(ppc.getVid()))){
    				ProjectionLog.i(TAG,"isNewPlaying same pid and vid,this is same video");
    				return true;
    			}
    		}
    	}
        return false;
    }
    
    /**
     * Reads "player_class_name" from the server's extra info and caches it in a static field;
     * optString returns an empty string for a missing key, so the lookup repeats on later calls.
     */
    private static String getPlayerClassName() {
        String extraInfo = PostProtocolManager.getInstance().getExtraInfo();
        if (TextUtils.isEmpty(mPlayerClassName) && !TextUtils.isEmpty(extraInfo)) {
            try {
                JSONObject extraJson = new JSONObject(extraInfo);
                mPlayerClassName = extraJson.optString("player_class_name");
                ProjectionLog.i(TAG,"getPlayerClassName " + mPlayerClassName);
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        return mPlayerClassName;
    }

    /**
     * True when the top activity of the top task belongs to this app's package and has the player
     * activity class name, taken from server config or a built-in default.
     */
    public static boolean isPlaying(Context context){
        ActivityManager activityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = mInstance.mContext.getPackageName();
        // A package name with a process suffix such as "a.b:remote" is cut to "a.b" before
        // comparing.
        String[] tmp = packageName.split(":");
        if (tmp != null && tmp.length > 1) {
            packageName = tmp[0];
        }
        String projectionPlayerActivityClassName = getPlayerClassName();
        if (TextUtils.isEmpty(projectionPlayerActivityClassName)) {
            projectionPlayerActivityClassName = "com.ktcp.video.activity.ProjectionPlayerActivity";
        }
        ProjectionLog.i(TAG, "isPlaying " + projectionPlayerActivityClassName);
        // Only the topmost task is checked; an empty result counts as not playing.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if(tasksInfo.size() > 0){
            ComponentName topConponent = tasksInfo.get(0).topActivity;
            ProjectionLog.i(TAG, "topPackage:"+topConponent.getPackageName()+" topActivity:"+topConponent.getClass());
            if(packageName.equals(topConponent.getPackageName())
                    && topConponent.getClassName().equals(projectionPlayerActivityClassName)){
                return true;
            }
        }
        return false;
    }    

    /**
     * A new video is launched on the main thread: the player activity is started, or sent a type
     * 10 control when it is already on top. Anything else becomes a control broadcast: type 1 for
     * play, pause and stop, type 6 for volume, type 7 for clarity.
     */
    private void controlPlay(final ProjectionPlayControl ppc,String action,final ReportPhoneInfo phoneInfo){
        if(isNewPlaying(ppc)){
            mUiHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    ProjectionLog.i(TAG, "controlPlay this is new playing action:"+ppc.getPlayAction());
                    // The playback receiver is registered before the launch so the player's start
                    // broadcast is not missed.
                    registerPlayStateReceive();
                    Intent intent = new Intent("com.tencent.qqlivetv.projection.open");
                        intent.putExtra("is_qqlivetv_current", false);
                        if (mContext != null) {
                            ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
                            if(tasksInfo.size() > 0){
                                // The extras tell the player whether a given launcher class is on
                                // top and which package owns the top activity.
                                if("com.ktcp.video.QQLiveTV".equals(tasksInfo.get(0).topActivity.getClassName())){
                                    intent.putExtra("is_qqlivetv_current", true);
                                }
                                intent.putExtra("running_package_name", tasksInfo.get(0).topActivity.getPackageName());
                            }
                        }
                        // With the player on top the record, phone and phone info travel as JSON
                        // in a broadcast; otherwise the objects themselves go into the activity
                        // intent.
                        if (isPlaying(mContext)) {
                            Gson gson = new Gson();
                            intent.putExtra("control", gson.toJson(ppc));
                            intent.putExtra("token", gson.toJson(mTvBindPhoneInfo));
                            if (phoneInfo != null) {
                                intent.putExtra("control_phone_info", gson.toJson(phoneInfo));
                            }
                            ProjectionLog.i(TAG, "controlPlay isPlaying use one activity");
                            intent.setAction("com.tencent.qqlivetv.play_control_req");
                            intent.putExtra("type", 10);
                            intent.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(intent);
                        } else {
                            intent.putExtra("control", ppc);
                            intent.putExtra("token", mTvBindPhoneInfo);
                            if (phoneInfo != null) {
                                intent.putExtra("control_phone_info", phoneInfo);
                            }
                            boolean isKTCPVideo;
                            // Whether that class exists in this app decides if the intent targets
                            // it explicitly or relies on the action alone.
                            try {
                                Class.forName("com.ktcp.video.QQLiveTV");
                                isKTCPVideo = true;
                            } catch (ClassNotFoundException e) {
                                isKTCPVideo = false;
                            }
                            if (isKTCPVideo) {
                                ProjectionLog.i(TAG, "this is ktcp video app");
                                intent.setClassName(mContext, "com.ktcp.video.QQLiveTV");
                            } else {
                                ProjectionLog.i(TAG, "this is no ktcp video app");
                            }
                            intent.putExtra("action", "100");
                            // Needed because the context may not be an activity; starting an
                            // activity from another context requires a new task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                     // Cleared so the player's start broadcast builds a fresh record, which stops
                     // the heartbeat from reporting the old video in between.
                     lastProjectionPlayControl = null;
                }
            });
        }else{
            Intent intent = new Intent("com.tencent.qqlivetv.play_control_req");
            // Play, pause and stop all use type 1; the sub type is added only when the record has
            // no pid, except for stop.
            if(ppc.getPlayAction()==1||ppc.getPlayAction()==2||ppc.getPlayAction()==3){
                intent.putExtra("type", 1);
                switch(ppc.getPlayAction()){
                case 1:
                    // A play for the same video first seeks to the pushed offset, then resumes
                    // with sub type 1.
                    if(TextUtils.isEmpty(ppc.getPid())){
                        seek(ppc);
                        intent.putExtra("sub_type", 1);
                    }
                    break;
                case 2:
                    if(TextUtils.isEmpty(ppc.getPid()))intent.putExtra("sub_type", 2);
                    break;
                case 3:
                    // A stop for another video returns without sending anything, so it cannot end
                    // what is showing now.
                    if(isSameVideo(ppc, lastProjectionPlayControl)){
                        intent.putExtra("sub_type", 4);
                    }else{
                        return;
                    }
                    break;
                }
            }else if(ppc.getPlayAction() == 11 && ppc.getVol()!=-1){
                intent.putExtra("type", 6);
                // The pushed percentage becomes a fraction: 46 is sent as 0.46.
                float volumePercentage = ppc.getVol()/100f;
                intent.putExtra("volume_percentage", volumePercentage);
            }else if(ppc.getPlayAction() == 4 && ppc.getClarity()!=null && ppc.getClarity().getClarityValue()!=null){
                //带上协议里面转换来的定义
                intent.putExtra("type", 7);
                intent.putExtra("video_definition", ppc.getClarity().getClarityValue());
            }
            // Actions that match no branch are still broadcast without a type; the log then shows
            // -1.
            ProjectionLog.i(TAG, "controlPlay type:"+intent.getIntExtra("type", -1));
                intent.putExtra("from", PULL_FROM);
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
        }
    }

    /**
     * Sends a type 3 seek only for a video that is already showing and only when the offset is not
     * -1.
     */
    private void seek(ProjectionPlayControl ppc){
        if(ppc!=null && !isNewPlaying(ppc)){
            if(ppc.getOffset()!=-1){
                Intent intent = new Intent("com.tencent.qqlivetv.play_control_req");
                intent.putExtra("type", 3);
                ProjectionLog.i(TAG, "seek time:"+ppc.getOffset());
                // The offset is narrowed to int for the "time" extra.
                int time  = (int)ppc.getOffset();
                intent.putExtra("time", time);
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }
        }
    }
    
    /**
     * Posts the request with the given phone's QUA and the stored token list; no listener is
     * passed, so the result is not handled.
     */
    private void reportStatus(JceStruct jceStruct,TvBindPhoneInfo tvBindPhoneInfo){
        new StatusReport(PostProtocolManager.getInstance().getCgiUrl(), 10000,
                PostProtocolManager.createRequestId(),jceStruct,tvBindPhoneInfo.toPhoneQUA(),mPhoneLoginTokenList,null);
    }

    /**
     * Shared by push unbinds and app delete requests: it shows a success or failure toast,
     * re-broadcasts the member list on success, and refreshes the list from the network in every
     * case.
     */
    private ProjectionMemberManager.OnMemberDelListener onMemberDelListener = new ProjectionMemberManager.OnMemberDelListener() {
        
        @Override
        public void onMemberDel(TvBindPhoneInfo tbi, boolean isSucc) {
            if(tbi!=null){
                if(isSucc){
                    showToast(tbi.phoneName + " 成功解除绑定");
                    mProjectionMemberManager.sendAllMemberMsg();
                } else {
                    showToast(tbi.phoneName + " 解除绑定失败");
                }
            }else{
                ProjectionLog.e(TAG, "没有找到解除绑定的账户");
            }
            ProjectionLog.i(TAG, "onMemberDel call back,update member from net");
            mProjectionMemberManager.updateFromNet();
        }
    };

}
