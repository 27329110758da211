/*
 * Defines a Binder interface for a playback and download service, with a Stub that unpacks
 * incoming Parcels and calls the service's own implementation, and a Proxy that packs a caller's
 * arguments into Parcels and sends them to another process. A caller turns an IBinder into an
 * IPlayManager through Stub.asInterface. That returns the local object when the service runs in
 * the same process, and a Proxy otherwise. Every call carries a transaction code and an interface
 * token, and Proxy writes arguments in exactly the order Stub reads them, so a change to the order
 * or types on one side must be made on the other. Calls that return a value, plus removeTask and
 * report, wait for a reply Parcel; every other void call is sent one-way with no reply.
 */
package com.tencent.httpproxy.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Each method below maps to one transaction code in Stub. Through a Proxy, any of them may throw
 * RemoteException when the remote process has died or the transaction cannot be delivered.
 */
public interface IPlayManager extends IInterface {
    /**
     * Two-way call. The flags travel as ints 1 or 0 and start and end as 64-bit longs, so offsets
     * above the int range survive the trip.
     */
    int addRangeTask(String cgi, String data, boolean flag1, boolean flag2, long start, long end, int timeout) throws RemoteException;

    int addTask(String str, String str2, String str3, int i, String str4) throws RemoteException;

    /**
     * Sent one-way by the Proxy. The call returns once it is queued, and the caller never sees a
     * failure inside the service.
     */
    void cancelAll() throws RemoteException;

    void clearCache(String filePath) throws RemoteException;

    /**
     * One-way, unlike removeTask, which takes the same kind of argument but waits for the service
     * to finish.
     */
    void deleteTask(String filePath) throws RemoteException;

    void flush() throws RemoteException;

    long getBufferedSize(int playIndex) throws RemoteException;

    int getDownloadCount() throws RemoteException;

    int getErrorCode(String id) throws RemoteException;

    long getFileSize(int playIndex) throws RemoteException;

    String getFileName(int playIndex, boolean needTranspose) throws RemoteException;

    int getOffset(int index, int runtimeId) throws RemoteException;

    /**
     * The player crosses processes as a binder reference. On the caller's side it is wrapped again
     * through IPlayer.Stub.asInterface.
     */
    IPlayer getPlayer(int i) throws RemoteException;

    int getPlayedTime(int playIndex) throws RemoteException;

    String getCurrentUrl() throws RemoteException;

    String getPath(int playIndex,boolean needTranspose) throws RemoteException;

    int getState() throws RemoteException;

    String getVersion() throws RemoteException;

    /**
     * Returned as a string array, so a null array stays null on the caller's side instead of
     * becoming empty.
     */
    String[] getUrls(int playIndex) throws RemoteException;

    void init() throws RemoteException;

    boolean isCompleted(int playIndex) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean isReady(int playIndex) throws RemoteException;

    /**
     * Two-way call. headers goes through Parcel.writeMap, so its keys and values must be types
     * that Parcel can write, or the Proxy throws before anything is sent.
     */
    int openTask(int taskId, String url, String path, String cookie, boolean keepHead, boolean skipContent, int headerLen,
			Map headers) throws RemoteException;

    /**
     * Same wire layout as openTask, except that the seventh value is a string instead of an int.
     */
    int openTaskWithPath(int taskId, String type, String url,
			String requestMethod, boolean keepHead, boolean skipContent,
			String contentJson, Map headers) throws RemoteException;

    void pause(int playIndex) throws RemoteException;

    int queryValue(int index, int taskName) throws RemoteException;

    /**
     * One-way. The utilities object travels as a binder, so the service can call back into the
     * caller's process through it.
     */
    void registerUtils(IUtils iUtils, String apiFilePath, Map apiFile) throws RemoteException;

    void release() throws RemoteException;

    /**
     * Void, but synchronous: the caller blocks until the service returns and receives any
     * exception the service reports.
     */
    void removeTask(String filePath) throws RemoteException;

    /**
     * Void and synchronous like removeTask, with four strings written in the order shown.
     */
    void report(String id, String retCode, String spend, String otherInfo) throws RemoteException;

    void reset() throws RemoteException;

    void resume() throws RemoteException;

    String resolveUrl(String key) throws RemoteException;

    void seek(int taskId, int offset) throws RemoteException;

    /**
     * The listener's binder is sent one-way. A null listener arrives at the service as null.
     */
    void setAdvListener(IAdvDownloadListener listener) throws RemoteException;

    /**
     * One-way. The service always receives the map as a HashMap, whatever Map type the caller
     * passed.
     */
    void setConfig(Map map) throws RemoteException;

    void setLogEnabled(boolean enabled) throws RemoteException;

    void setPlayIndex(int index) throws RemoteException;

    void setPlayListener(IPlayListener listener) throws RemoteException;

    void setPrepareListener(IPrepareListener listener) throws RemoteException;

    void setPriority(int level) throws RemoteException;

    void setReferer(String referer) throws RemoteException;

    void setUserAgent(String ua) throws RemoteException;

    void setVolume(int volume) throws RemoteException;

    void skipTo(int skip) throws RemoteException;

    void start() throws RemoteException;

    /**
     * Two-way call with eight values: two ints, two strings, an int, a boolean sent as an int,
     * then two strings.
     */
    int startDownload(int uintParam1, int uintParam2, String strParam2, String strParam3, int uiParam, boolean keepHeader, String jsonParams, String referer) throws RemoteException;

    /**
     * Two-way call with eleven values. Only the seventh is a boolean, and it is sent as an int 1
     * or 0.
     */
    int startPlay(int uiMode, int uiPlayIndex, int uintParam1, String strParam2, String strParam3, int uiParam, boolean bPlay, String strParam6, int uiDownThreadNum, int uiDownLoadSpeed, String jsonMap) throws RemoteException;

    void stop(int playIndex) throws RemoteException;

    long getTotalSize(int playIndex) throws RemoteException;

    boolean verify(String playurl, String ip) throws RemoteException;

    int getTaskId(String url, String filename) throws RemoteException;

    /**
     * Service-side base class. A subclass implements the interface methods, and Binder hands each
     * incoming call to onTransact, which decodes it and invokes them.
     */
    abstract public static class Stub extends Binder implements IPlayManager {
        /**
         * Codes identify each method on the wire and must be identical in both processes. They are
         * not in declaration order; every value from 1 to 53 is used exactly once, so a new method
         * needs 54 or higher.
         */
        static final int TRANSACTION_addRangeTask = 49;
        static final int TRANSACTION_addTask = 22;
        static final int TRANSACTION_cancelAll = 50;
        static final int TRANSACTION_clearCache = 46;
        static final int TRANSACTION_deleteTask = 35;
        static final int TRANSACTION_flush = 53;
        static final int TRANSACTION_getBufferedSize = 13;
        static final int TRANSACTION_getDownloadCount = 36;
        static final int TRANSACTION_getErrorCode = 24;
        static final int TRANSACTION_getFileName = 9;
        static final int TRANSACTION_getFileSize = 12;
        static final int TRANSACTION_getOffset = 31;
        static final int TRANSACTION_getPlayer = 17;
        static final int TRANSACTION_getPlayedTime = 10;
        static final int TRANSACTION_getCurrentUrl = 37;
        static final int TRANSACTION_getPath = 7;
        static final int TRANSACTION_getState = 20;
        static final int TRANSACTION_getTaskId = 43;
        static final int TRANSACTION_getTotalSize = 44;
        static final int TRANSACTION_getUrls = 8;
        static final int TRANSACTION_getVersion = 26;
        static final int TRANSACTION_init = 33;
        static final int TRANSACTION_isCompleted = 45;
        static final int TRANSACTION_isPlaying = 41;
        static final int TRANSACTION_isReady = 11;
        static final int TRANSACTION_openTask = 2;
        static final int TRANSACTION_openTaskWithPath = 3;
        static final int TRANSACTION_pause = 5;
        static final int TRANSACTION_queryValue = 21;
        static final int TRANSACTION_registerUtils = 52;
        static final int TRANSACTION_release = 28;
        static final int TRANSACTION_removeTask = 18;
        static final int TRANSACTION_report = 19;
        static final int TRANSACTION_reset = 39;
        static final int TRANSACTION_resume = 27;
        static final int TRANSACTION_resolveUrl = 4;
        static final int TRANSACTION_seek = 51;
        static final int TRANSACTION_setAdvListener = 14;
        static final int TRANSACTION_setConfig = 32;
        static final int TRANSACTION_setLogEnabled = 34;
        /**
         * Proxy also passes this constant as the transact flags argument. Its value 1 equals
         * IBinder.FLAG_ONEWAY, which is what makes those calls one-way.
         */
        static final int TRANSACTION_setPlayIndex = 1;
        static final int TRANSACTION_setPlayListener = 15;
        static final int TRANSACTION_setPrepareListener = 16;
        static final int TRANSACTION_setPriority = 25;
        static final int TRANSACTION_setReferer = 48;
        static final int TRANSACTION_setUserAgent = 47;
        static final int TRANSACTION_setVolume = 38;
        static final int TRANSACTION_skipTo = 23;
        static final int TRANSACTION_start = 40;
        static final int TRANSACTION_startDownload = 30;
        static final int TRANSACTION_startPlay = 29;
        static final int TRANSACTION_stop = 6;
        static final int TRANSACTION_verify = 42;
        /**
         * Returns null for a null binder, so callers that bind to the service must check the
         * result before use.
         */
        public static IPlayManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds an object only when one was attached under this descriptor
            // in the current process, as the Stub constructor does. That lets same-process callers
            // skip parceling entirely.
            IInterface iIn = obj.queryLocalInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
            // A local object registered under the same descriptor that does not implement this
            // interface is also wrapped in a Proxy, so calls still go through transact.
            if (iIn == null || !(iIn instanceof IPlayManager)) {
                return new Proxy(obj);
            }
            return (IPlayManager) iIn;
        }

        /**
         * Attaching under the descriptor is what lets asInterface in the service's own process
         * return this object directly.
         */
        public Stub() {
            attachInterface(this, "com.tencent.httpproxy.aidl.IPlayManagerAIDL");
        }

        /**
         * The stub is itself the Binder, so it returns itself. Sending it to another process hands
         * over a reference to this object.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on a Binder thread of the service process, possibly several at once for different
         * callers. Each case checks the token, reads arguments in Proxy's write order, and calls
         * the implementation. For two-way codes it then writes an empty exception header and the
         * result. Returning true marks the code as handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared by every case that returns a single string, since only one case runs per
            // call.
            String _result;
            switch (code) {
                case TRANSACTION_setPlayIndex:
                    // enforceInterface throws SecurityException when the token written by the
                    // caller is not this descriptor, so a parcel meant for another interface is
                    // rejected before any argument is read.
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // No reply is written because the Proxy sends this code one-way with a null
                    // reply parcel.
                    setPlayIndex(data.readInt());
                    return true;
                case TRANSACTION_openTask:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // Java evaluates method arguments left to right, which keeps these reads in
                    // the order openTask's Proxy wrote them. Booleans come in as ints, so any
                    // nonzero value means true. The map is read with this class's loader so that
                    // Parcelable values from the app can be rebuilt.
                    int _result2 = openTask(data.readInt(), data.readString(), data.readString(), data.readString(), data.readInt() != 0, data.readInt() != 0, data.readInt(), data.readHashMap(getClass().getClassLoader()));
                    // The zero header written here is what Proxy's readException consumes before
                    // it reads the int result. Leaving it out would make the caller read the
                    // header as the result.
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case TRANSACTION_openTaskWithPath:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // Reads exactly like openTask except the seventh value, which is read as a
                    // string.
                    int _result3 = openTaskWithPath(data.readInt(), data.readString(), data.readString(), data.readString(), data.readInt() != 0, data.readInt() != 0, data.readString(), data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    return true;
                case TRANSACTION_resolveUrl:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // readString returns null when the caller sent null, so resolveUrl must cope
                    // with a null key.
                    _result = resolveUrl(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_pause:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // One-way: the caller has already moved on, so nothing is written to reply.
                    pause(data.readInt());
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    stop(data.readInt());
                    return true;
                case TRANSACTION_getPath:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // The second int becomes the boolean for getPath; for example, 0 means false
                    // and 1 means true.
                    _result = getPath(data.readInt(),data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_getUrls:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    String[] url_result = getUrls(data.readInt());
                    reply.writeNoException();
                    // writeStringArray writes the length and then each element, and a null array
                    // goes out as length -1, which the Proxy's createStringArray turns back into
                    // null.
                    reply.writeStringArray(url_result);
                    return true;
                case TRANSACTION_getFileName:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _result = getFileName(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_getPlayedTime:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    int _result4 = getPlayedTime(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                case TRANSACTION_isReady:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    boolean _result5 = isReady(data.readInt());
                    reply.writeNoException();
                    // Booleans return as 1 or 0, and the Proxy treats any nonzero int as true.
                    reply.writeInt(_result5 ? 1 : 0);
                    return true;
                case TRANSACTION_getFileSize:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    long _result6 = getFileSize(data.readInt());
                    reply.writeNoException();
                    // writeLong keeps the full 64-bit size, so files of 2 GB or more are reported
                    // correctly.
                    reply.writeLong(_result6);
                    return true;
                case TRANSACTION_getBufferedSize:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    long _result7 = getBufferedSize(data.readInt());
                    reply.writeNoException();
                    reply.writeLong(_result7);
                    return true;
                case TRANSACTION_setAdvListener: {
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // A caller that passed a null listener sends a null binder, which is handed on
                    // to setAdvListener as null.
                    IBinder advBinder = data.readStrongBinder();
                    IAdvDownloadListener advListener;
                    if (advBinder == null) {
                        advListener = null;
                    } else {
                        // When the listener object lives in this same process, it is called
                        // directly. Otherwise it is wrapped in its own Proxy so callbacks travel
                        // back across Binder.
                        IInterface advIn = advBinder.queryLocalInterface("com.tencent.httpproxy.aidl.IAdvDownloadListenerAIDL");
                        advListener = advIn != null && advIn instanceof IAdvDownloadListener ? (IAdvDownloadListener) advIn
                                : new IAdvDownloadListener.Stub.Proxy(advBinder);
                    }
                    setAdvListener(advListener);
                    return true;
                }
                case TRANSACTION_setPlayListener: {
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    IBinder playBinder = data.readStrongBinder();
                    IPlayListener playListener;
                    if (playBinder == null) {
                        playListener = null;
                    } else {
                        // Same resolution as the other listener cases, but looked up under the
                        // play listener's own descriptor.
                        IInterface playIn = playBinder.queryLocalInterface("com.tencent.httpproxy.aidl.IPlayListenerAIDL");
                        playListener = playIn != null && playIn instanceof IPlayListener ? (IPlayListener) playIn
                                : new IPlayListener.Stub.Proxy(playBinder);
                    }
                    setPlayListener(playListener);
                    return true;
                }
                case TRANSACTION_setPrepareListener: {
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    IBinder prepareBinder = data.readStrongBinder();
                    IPrepareListener prepareListener;
                    if (prepareBinder == null) {
                        prepareListener = null;
                    } else {
                        // Resolved the same way, using the prepare listener's descriptor.
                        IInterface prepareIn = prepareBinder.queryLocalInterface("com.tencent.httpproxy.aidl.IPrepareListenerAIDL");
                        prepareListener = prepareIn != null && prepareIn instanceof IPrepareListener ? (IPrepareListener) prepareIn
                                : new IPrepareListener.Stub.Proxy(prepareBinder);
                    }
                    setPrepareListener(prepareListener);
                    return true;
                }
                case TRANSACTION_getPlayer:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    IPlayer _result8 = getPlayer(data.readInt());
                    reply.writeNoException();
                    // The player is sent as its binder, and a null player is sent as a null
                    // binder, so the caller receives null rather than a failure.
                    reply.writeStrongBinder(_result8 != null ? _result8.asBinder() : null);
                    return true;
                case TRANSACTION_removeTask:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // Unlike deleteTask and clearCache, this case writes a reply, because the
                    // Proxy waits for it.
                    removeTask(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_report:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // Four strings are read in the order the Proxy wrote them, and an empty reply
                    // header confirms completion.
                    report(data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getState:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    int _result9 = getState();
                    reply.writeNoException();
                    reply.writeInt(_result9);
                    return true;
                case TRANSACTION_queryValue:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // The first int read is the first argument; swapping the two writes in the
                    // Proxy would swap them here.
                    int _result10 = queryValue(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result10);
                    return true;
                case TRANSACTION_addTask:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // Three strings, one int, then one string, matching addTask's Proxy.
                    int _result11 = addTask(data.readString(), data.readString(), data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result11);
                    return true;
                case TRANSACTION_skipTo:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // One-way, with no reply.
                    skipTo(data.readInt());
                    return true;
                case TRANSACTION_getErrorCode:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    int _result12 = getErrorCode(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result12);
                    return true;
                case TRANSACTION_setPriority:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    setPriority(data.readInt());
                    return true;
                case TRANSACTION_getVersion:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _result = getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_resume:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    resume();
                    return true;
                case TRANSACTION_release:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    release();
                    return true;
                case TRANSACTION_startPlay:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // Eleven values are read in one expression, relying on left-to-right
                    // evaluation. The seventh becomes the boolean; the others keep their wire
                    // types.
                    int _result13 = startPlay(data.readInt(), data.readInt(), data.readInt(), data.readString(), data.readString(), data.readInt(), data.readInt() != 0, data.readString(), data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result13);
                    return true;
                case TRANSACTION_startDownload:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // Eight values, with the sixth as the boolean, matching startDownload's Proxy.
                    int _result14 = startDownload(data.readInt(), data.readInt(), data.readString(), data.readString(), data.readInt(), data.readInt() != 0, data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result14);
                    return true;
                case TRANSACTION_getOffset:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // Two ints: the first is the index and the second is runtimeId.
                    int _result15 = getOffset(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result15);
                    return true;
                case TRANSACTION_setConfig:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // The Proxy sends code 32 as a literal, which equals TRANSACTION_setConfig.
                    setConfig(data.readHashMap(getClass().getClassLoader()));
                    return true;
                case TRANSACTION_init:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // The Proxy sends code 33 as a literal, which equals TRANSACTION_init.
                    init();
                    return true;
                case TRANSACTION_setLogEnabled:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // The flag arrives as an int, and nonzero enables logging.
                    setLogEnabled(data.readInt() != 0);
                    return true;
                case TRANSACTION_deleteTask:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // One-way removal; compare removeTask, which writes a reply.
                    deleteTask(data.readString());
                    return true;
                case TRANSACTION_getDownloadCount:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    int _result16 = getDownloadCount();
                    reply.writeNoException();
                    reply.writeInt(_result16);
                    return true;
                case TRANSACTION_getCurrentUrl:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _result = getCurrentUrl();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_setVolume:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    setVolume(data.readInt());
                    return true;
                case TRANSACTION_reset:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    reset();
                    return true;
                case TRANSACTION_start:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    start();
                    return true;
                case TRANSACTION_isPlaying:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    boolean _result17 = isPlaying();
                    reply.writeNoException();
                    reply.writeInt(_result17 ? 1 : 0);
                    return true;
                case TRANSACTION_verify:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // Two strings in, one boolean out as 1 or 0.
                    boolean played = verify(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(played ? 1 : 0);
                    return true;
                case TRANSACTION_getTaskId:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // Both strings are read in the caller's order: url first, then the second
                    // value.
                    int getTaskId_result = getTaskId(data.readString(),data.readString());
                    reply.writeNoException();
                    reply.writeInt(getTaskId_result);
                    return true;
                case TRANSACTION_getTotalSize:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // The total size is returned as a long, the same as getFileSize.
                    long _totalsize_result = getTotalSize(data.readInt());
                    reply.writeNoException();
                    reply.writeLong(_totalsize_result);
                    return true;
                case TRANSACTION_isCompleted:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    boolean _result_iscomplete = isCompleted(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result_iscomplete ? 1 : 0);
                    return true;
                case TRANSACTION_clearCache:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // One-way; the caller cannot tell when clearing has finished.
                    clearCache(data.readString());
                    return true;
                case TRANSACTION_setUserAgent:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    setUserAgent(data.readString());
                    return true;
                case TRANSACTION_setReferer:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    setReferer(data.readString());
                    return true;
                case TRANSACTION_addRangeTask:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // Two flags as ints come before the two longs. Reading a long too early would
                    // consume both flag ints as one value.
                    int _result18 = addRangeTask(data.readString(), data.readString(), data.readInt() != 0, data.readInt() != 0, data.readLong(), data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result18);
                    return true;
                case TRANSACTION_cancelAll:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    cancelAll();
                    return true;
                case TRANSACTION_seek:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    seek(data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_registerUtils: {
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // The utilities object is read first because the Proxy wrote its binder before
                    // the string and the map.
                    IBinder utilsBinder = data.readStrongBinder();
                    IUtils utils;
                    if (utilsBinder == null) {
                        utils = null;
                    } else {
                        IInterface utilsIn = utilsBinder.queryLocalInterface("com.tencent.httpproxy.aidl.IUtilsAIDL");
                        // A local utilities object is used directly, and a remote one is wrapped
                        // so the service's calls on it become transactions.
                        utils = utilsIn != null && utilsIn instanceof IUtils ? (IUtils) utilsIn
                                : new IUtils.Stub.Proxy(utilsBinder);
                    }
                    // The string and map are read only after the binder, again relying on
                    // left-to-right argument evaluation.
                    registerUtils(utils, data.readString(), data.readHashMap(getClass().getClassLoader()));
                    return true;
                }
                case TRANSACTION_flush:
                    data.enforceInterface("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    flush();
                    return true;
                // interface transaction: reply with the descriptor
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    return true;
                default:
                    // Binder's default handling covers codes such as dump and ping. Any other
                    // unknown code returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPlayManager {
            /**
             * The service's binder, set once at construction. Every call goes through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the remote binder, so passing this Proxy on to another process forwards
                // the original service reference instead of a new object.
                return this.mRemote;
            }

            /**
             * One-way call: no reply parcel is obtained, and the method returns before the service
             * runs setPlayIndex.
             */
            public void setPlayIndex(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(index);
                    // The flags argument holds 1, the value of IBinder.FLAG_ONEWAY, and reply is
                    // null. Android delivers one-way calls made to the same binder one at a time,
                    // in the order they were sent.
                    this.mRemote.transact(TRANSACTION_setPlayIndex, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way call. It blocks the calling thread until the service returns, so it should
             * not run where blocking matters.
             */
            public int openTask(int taskId, String url, String param1, String cookie, boolean keepHead, boolean skipContent, int headerLen,
                                Map headers) throws RemoteException {
                // Holds a copy of skipContent before it is written. It ends up equal to
                // skipContent in every case.
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(taskId);
                    _data.writeString(url);
                    _data.writeString(param1);
                    _data.writeString(cookie);
                    _data.writeInt(keepHead ? 1 : 0);
                    // Example: skipContent true sets _result to true, 1 is written, and Stub reads
                    // 1 != 0 as true; false leaves it false and writes 0.
                    if(skipContent)
                        _result = true;
                    _data.writeInt(_result ? 1 : 0);
                    _data.writeInt(headerLen);
                    // A null map goes out as a negative length and comes back from readHashMap as
                    // null. Otherwise the service gets a HashMap with the same entries.
                    _data.writeMap(headers);
                    this.mRemote.transact(TRANSACTION_openTask, _data, _reply, 0);
                    // readException rethrows an exception the service reported in the reply
                    // header, or skips the empty header. It must come before readInt, or the
                    // header would be taken for the result.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // The return value has already been read from the reply before finally runs,
                    // so recycling here does not lose it.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way, with the same structure as openTask. The string contentJson takes the slot
             * where openTask sends an int.
             */
            public int openTaskWithPath(int taskId, String type, String url,
										String requestMethod, boolean keepHead, boolean skipContent,
										String contentJson, Map headers) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(taskId);
                    _data.writeString(type);
                    _data.writeString(url);
                    _data.writeString(requestMethod);
                    _data.writeInt(keepHead ? 1 : 0);
                    // Example: false leaves _result false, so 0 is written and Stub decodes false.
                    if(skipContent)
                        _result = true;
                    _data.writeInt(_result ? 1 : 0);
                    _data.writeString(contentJson);
                    _data.writeMap(headers);
                    this.mRemote.transact(TRANSACTION_openTaskWithPath, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends one string and blocks for the resolved string. A null reply string comes back
             * as null.
             */
            public String resolveUrl(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeString(key);
                    this.mRemote.transact(TRANSACTION_resolveUrl, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One-way with no reply parcel. If the service is gone this may throw RemoteException,
             * but nothing from inside pause ever comes back.
             */
            public void pause(int indexPlay) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(indexPlay);
                    // The flags value 1 is IBinder.FLAG_ONEWAY, the same as in setPlayIndex.
                    this.mRemote.transact(TRANSACTION_pause, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way, with the same layout as pause: the token and then one int.
             */
            public void stop(int indexPlay) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(indexPlay);
                    this.mRemote.transact(TRANSACTION_stop, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way. The boolean is written as 1 or 0 right after the index, where Stub reads
             * it.
             */
            public String getPath(int indexPlay,boolean needtranspose) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(indexPlay);
                    _data.writeInt(needtranspose ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_getPath, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way, returning an array rebuilt by createStringArray.
             */
            public String[] getUrls(int player_index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(player_index);
                    this.mRemote.transact(TRANSACTION_getUrls, _data, _reply, 0);
                    _reply.readException();
                    // A negative length in the reply yields null, so callers must check for null
                    // before iterating.
                    return _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same layout as getPath, but routed to the file-name code.
             */
            public String getFileName(int indexPlay,boolean needtranspose) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(indexPlay);
                    _data.writeInt(needtranspose ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_getFileName, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way, returning one int read after the exception header.
             */
            public int getPlayedTime(int indexPlay) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(indexPlay);
                    this.mRemote.transact(TRANSACTION_getPlayedTime, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Starts false, so only a nonzero reply int makes it true.
             */
            public boolean isReady(int indexPlay) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(indexPlay);
                    this.mRemote.transact(TRANSACTION_isReady, _data, _reply, 0);
                    _reply.readException();
                    // Example: Stub writes 1 for ready, which is nonzero, so the result is true; 0
                    // leaves it false.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way, returning a 64-bit size.
             */
            public long getFileSize(int indexPlay) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(indexPlay);
                    this.mRemote.transact(TRANSACTION_getFileSize, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same pattern as getFileSize under a different code.
             */
            public long getBufferedSize(int uiPlayIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(uiPlayIndex);
                    this.mRemote.transact(TRANSACTION_getBufferedSize, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One-way. It sends the listener's binder so the service can call back; a Stub
             * listener in this process receives those calls on its Binder threads.
             */
            public void setAdvListener(IAdvDownloadListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // A null listener is sent as a null binder, which Stub passes to the service
                    // as null.
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    // Flags 1 makes this one-way, so the listener may not be registered yet when
                    // this method returns.
                    this.mRemote.transact(TRANSACTION_setAdvListener, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same encoding as setAdvListener, under the play listener's code.
             */
            public void setPlayListener(IPlayListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(TRANSACTION_setPlayListener, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same encoding again, under the prepare listener's code.
             */
            public void setPrepareListener(IPrepareListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(TRANSACTION_setPrepareListener, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way. The reply carries a binder, which IPlayer.Stub.asInterface turns back into
             * an IPlayer.
             */
            public IPlayer getPlayer(int cacheFile) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(cacheFile);
                    this.mRemote.transact(TRANSACTION_getPlayer, _data, _reply, 0);
                    _reply.readException();
                    IPlayer _result = com.tencent.httpproxy.aidl.IPlayer.Stub.asInterface(_reply.readStrongBinder());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Although void, this obtains a reply parcel and waits, so service-side exceptions
             * reach the caller through readException.
             */
            public void removeTask(String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeString(filePath);
                    this.mRemote.transact(TRANSACTION_removeTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Synchronous void call with four strings. A null string is carried as null.
             */
            public void report(String id, String retCode, String spend, String otherInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeString(id);
                    _data.writeString(retCode);
                    _data.writeString(spend);
                    _data.writeString(otherInfo);
                    this.mRemote.transact(TRANSACTION_report, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Only the token is written; the reply holds one int.
             */
            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    this.mRemote.transact(TRANSACTION_getState, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The two ints are written in argument order, and Stub passes them back in that order.
             */
            public int queryValue(int taskid, int operation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(taskid);
                    _data.writeInt(operation);
                    this.mRemote.transact(TRANSACTION_queryValue, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way. Five values go in the order the interface declares, and one int comes back.
             */
            public int addTask(String url, String charset, String requestMethod, int cacheFile, String param2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeString(url);
                    _data.writeString(charset);
                    _data.writeString(requestMethod);
                    _data.writeInt(cacheFile);
                    _data.writeString(param2);
                    this.mRemote.transact(TRANSACTION_addTask, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One-way with one int.
             */
            public void skipTo(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(index);
                    this.mRemote.transact(TRANSACTION_skipTo, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way: one string in, one int out.
             */
            public int getErrorCode(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeString(id);
                    this.mRemote.transact(TRANSACTION_getErrorCode, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One-way with one int.
             */
            public void setPriority(int level) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(level);
                    this.mRemote.transact(TRANSACTION_setPriority, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way with no arguments beyond the token.
             */
            public String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    this.mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One-way with no arguments, so only the token is sent.
             */
            public void resume() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    this.mRemote.transact(TRANSACTION_resume, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way. The call returns before the service releases anything, so later calls may
             * still reach the service before release runs.
             */
            public void release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    this.mRemote.transact(TRANSACTION_release, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way with eleven values. The seventh, seekable, is sent as 1 or 0, and the order
             * must match the single read expression in Stub.
             */
            public int startPlay(int mode, int fileIndex, int offset, String remoteUrl, String filePath, int cacheMode,
                                 boolean seekable, String userAgent, int threadCount, int timeout, String param1) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(mode);
                    _data.writeInt(fileIndex);
                    _data.writeInt(offset);
                    _data.writeString(remoteUrl);
                    _data.writeString(filePath);
                    _data.writeInt(cacheMode);
                    // Example: seekable true writes 1 and Stub reads true; false writes 0.
                    _data.writeInt(seekable ? 1 : 0);
                    _data.writeString(userAgent);
                    _data.writeInt(threadCount);
                    _data.writeInt(timeout);
                    _data.writeString(param1);
                    this.mRemote.transact(TRANSACTION_startPlay, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way with eight values. The sixth, seekable, is sent as an int 1 or 0.
             */
            public int startDownload(int mode, int fileIndex, String remoteUrl, String filePath, int cacheMode, boolean seekable,
                                     String userAgent, String referer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(mode);
                    _data.writeInt(fileIndex);
                    _data.writeString(remoteUrl);
                    _data.writeString(filePath);
                    _data.writeInt(cacheMode);
                    _data.writeInt(seekable ? 1 : 0);
                    _data.writeString(userAgent);
                    _data.writeString(referer);
                    this.mRemote.transact(TRANSACTION_startDownload, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way with two ints and an int result.
             */
            public int getOffset(int index, int runtimeId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(index);
                    _data.writeInt(runtimeId);
                    this.mRemote.transact(TRANSACTION_getOffset, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One-way. The map is written with writeMap, so an entry Parcel cannot write throws
             * here, before anything is sent.
             */
            public void setConfig(Map valMaps) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeMap(valMaps);
                    // 32 is the value of TRANSACTION_setConfig, and the flags value 1 makes the
                    // call one-way.
                    this.mRemote.transact(32, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way with only the token.
             */
            public void init() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // 33 is the value of TRANSACTION_init.
                    this.mRemote.transact(33, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            public void setLogEnabled(boolean enable) throws RemoteException {
                // Starts at 0 so that false is sent as 0; true changes it to 1.
                int i = 0;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    if (enable) {
                        i = 1;
                    }
                    _data.writeInt(i);
                    this.mRemote.transact(TRANSACTION_setLogEnabled, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way, unlike removeTask: the caller neither waits nor learns of failures.
             */
            public void deleteTask(String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeString(filePath);
                    this.mRemote.transact(TRANSACTION_deleteTask, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way with no arguments; returns one int.
             */
            public int getDownloadCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    this.mRemote.transact(TRANSACTION_getDownloadCount, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way; the reply string may be null.
             */
            public String getCurrentUrl() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    this.mRemote.transact(TRANSACTION_getCurrentUrl, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One-way with one int.
             */
            public void setVolume(int volume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(volume);
                    this.mRemote.transact(TRANSACTION_setVolume, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way with only the token.
             */
            public void reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    this.mRemote.transact(TRANSACTION_reset, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way with only the token, under the start code.
             */
            public void start() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    this.mRemote.transact(TRANSACTION_start, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Starts false and becomes true only on a nonzero reply int.
             */
            public boolean isPlaying() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    this.mRemote.transact(TRANSACTION_isPlaying, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way. Two strings are written in argument order, and any nonzero reply int means
             * true.
             */
            public boolean verify(String playurl, String param1) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeString(playurl);
                    _data.writeString(param1);
                    this.mRemote.transact(TRANSACTION_verify, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way. url goes first and the second string after it, matching Stub's two reads.
             */
            public int getTaskId(String url,String protocol) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeString(url);
                    _data.writeString(protocol);
                    this.mRemote.transact(TRANSACTION_getTaskId, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way, returning a 64-bit total.
             */
            @Override
            public long getTotalSize(int uiPlayIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(uiPlayIndex);
                    this.mRemote.transact(TRANSACTION_getTotalSize, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same decoding as isReady: nonzero means true.
             */
            @Override
            public boolean isCompleted(int uiPlayIndex) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(uiPlayIndex);
                    this.mRemote.transact(TRANSACTION_isCompleted, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One-way with one string.
             */
            @Override
            public void clearCache(String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeString(filePath);
                    this.mRemote.transact(TRANSACTION_clearCache, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way. A null user agent arrives at the service as null.
             */
            @Override
            public void setUserAgent(String ua) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeString(ua);
                    this.mRemote.transact(TRANSACTION_setUserAgent, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way with one string.
             */
            @Override
            public void setReferer(String referer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeString(referer);
                    this.mRemote.transact(TRANSACTION_setReferer, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way. The write order is two strings, two ints for the flags, two longs, then one
             * int, and Stub reads in that order.
             */
            @Override
            public int addRangeTask(String cgi, String data, boolean flag1, boolean flag2,
                                     long start, long end, int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeString(cgi);
                    _data.writeString(data);
                    _data.writeInt(flag1 ? 1 : 0);
                    _data.writeInt(flag2 ? 1 : 0);
                    _data.writeLong(start);
                    _data.writeLong(end);
                    _data.writeInt(timeout);
                    this.mRemote.transact(TRANSACTION_addRangeTask, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One-way with only the token.
             */
            @Override
            public void cancelAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    this.mRemote.transact(TRANSACTION_cancelAll, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way. taskId is written before offset, and Stub passes them back in that order.
             */
            @Override
            public void seek(int taskId, int offset) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    _data.writeInt(taskId);
                    _data.writeInt(offset);
                    this.mRemote.transact(TRANSACTION_seek, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way. The utilities binder goes first, then the string, then the map.
             */
            @Override
            public void registerUtils(IUtils utils, String className, Map sMaps) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    // A null utilities object is sent as a null binder, which Stub passes on as
                    // null.
                    _data.writeStrongBinder(utils != null ? utils.asBinder() : null);
                    _data.writeString(className);
                    _data.writeMap(sMaps);
                    this.mRemote.transact(TRANSACTION_registerUtils, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way with only the token. The call returns before the service has flushed
             * anything.
             */
            @Override
            public void flush() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.httpproxy.aidl.IPlayManagerAIDL");
                    this.mRemote.transact(TRANSACTION_flush, _data, null, TRANSACTION_setPlayIndex);
                } finally {
                    _data.recycle();
                }
            }
        }

    }
}
