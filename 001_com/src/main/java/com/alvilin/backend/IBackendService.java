/*
 * Describes the calls a caller can make on the backend service and carries both ends of each call.
 * Stub.asInterface returns the implementation itself when it lives in the caller's process, and
 * otherwise a Proxy. The Proxy writes the interface token and the arguments into a Parcel and
 * transacts under a fixed code. Stub.onTransact reads that code, checks the token, reads the
 * arguments in the order Proxy wrote them, runs the abstract method, and writes a no-exception
 * marker followed by any result. The default methods either forward to one abstract call under
 * another name or do local work, in whichever process holds the object.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.time.RemoteTime;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each abstract method here is one binder transaction; the default methods are not. Codes 1
 * through 63 are all taken. Adding an abstract method therefore needs an unused code, written in
 * the matching Proxy method and handled in Stub.onTransact, with the arguments in the same order
 * on both sides.
 */
public interface IBackendService extends IInterface, StatisticService
{
  /**
   * Each addListener has a matching removeListener sent under its own code; here add is 12 and
   * remove is 13. Callbacks cross the process boundary as binder objects, not as copies.
   */
  public abstract void addListener(EyeProtectCallback callback)
    throws RemoteException;

  /**
   * Sent as code 47 with the callback's binder. registerNotifyStub and
   * registerNotificationCallback both arrive here.
   */
  public abstract void addListener(NotificationCallback callback)
    throws RemoteException;

  /**
   * Sent as code 36. registerDownloadCallback, addDownloadCallback and registerAppDownloadCallback
   * all forward here, so the service cannot tell which name was used.
   */
  public abstract void addListener(FileDownloadCallback callback)
    throws RemoteException;

  /**
   * Sent as code 1. registerCatchLogcatCallback is its other name.
   */
  public abstract void addListener(CatchLogcatCallback callback)
    throws RemoteException;

  /**
   * Sent as code 29. registerOnBindCallback and registerBindAppCallback both forward here.
   */
  public abstract void addListener(OnBindAppCallback callback)
    throws RemoteException;

  /**
   * Sent as code 3. setCallback is its other name.
   */
  public abstract void addListener(JDCallBack callback)
    throws RemoteException;

  /**
   * Sent as code 2. registerWeixinCallback is its other name.
   */
  public abstract void addListener(WeixinPushCallback callback)
    throws RemoteException;

  /**
   * Sent as code 45. No default method forwards here.
   */
  public abstract void addListener(XGPushMsgCallback callback)
    throws RemoteException;

  /**
   * Sent as code 43 carrying one string. addFavorite forwards its key here, so that key is what
   * the service receives as tag.
   */
  public abstract void openUrl(String tag)
    throws RemoteException;

  /**
   * Sent as code 10 with no arguments and no result. No default method forwards here.
   */
  public abstract void destroy()
    throws RemoteException;

  /**
   * Sent as code 19. reset, refresh and syncDeviceInfo all forward here; syncDeviceInfo drops its
   * device id, so nothing of it crosses the binder.
   */
  public abstract void syncOnlineParams()
    throws RemoteException;

  /**
   * Sent as code 44. The service's boolean comes back as an int, and Proxy reads any nonzero value
   * as true. isFavorite forwards here.
   */
  public abstract boolean contains(String tag)
    throws RemoteException;

  /**
   * Sent as code 33: a presence flag, then the AppItemInfo's fields, and an int comes back.
   * startDownloadApp returns this same int.
   */
  public abstract int getAppIndex(AppItemInfo appInfo)
    throws RemoteException;

  /**
   * Sent as code 32 with one string, returning an int. getCode and the one-argument getCount both
   * forward here.
   */
  public abstract int lastIndexOf(String key)
    throws RemoteException;

  /**
   * Sent as code 39. The map is rebuilt in the caller as a new HashMap, so changing it does not
   * touch the service's data. getBoundApps forwards here.
   */
  public abstract Map getSnapshot()
    throws RemoteException;

  /**
   * Sent as code 18. getWeixinPicCount forwards here. The overload getCount(String) is a different
   * call, sent as code 32.
   */
  public abstract int getCount()
    throws RemoteException;

  /**
   * Sent as code 27. The result is a new HashMap in the caller, or null when the service returned
   * null.
   */
  public abstract Map getParams()
    throws RemoteException;

  /**
   * Sent as code 26. A null list on the service side reaches the caller as null, not as an empty
   * list.
   */
  public abstract List<String> getDownloadList()
    throws RemoteException;

  /**
   * Sent as code 31 with one string, returning an int. getIndexOf and getAppCode both forward
   * here.
   */
  public abstract int indexOf(String key)
    throws RemoteException;

  /**
   * Sent as code 38. The result has the same null handling as getDownloadList.
   */
  public abstract List<String> getNames()
    throws RemoteException;

  /**
   * Sent as code 52: an int goes out and a long comes back. getEyeProtectDuration, getLongConfig
   * and getTimeLimit all pass their state argument as the index.
   */
  public abstract long getLongValue(int index)
    throws RemoteException;

  /**
   * Sent as code 50. getEyeProtectState forwards here.
   */
  public abstract int getPosition()
    throws RemoteException;

  /**
   * Sent as code 25 with one string. The boolean crosses as 1 or 0.
   */
  public abstract boolean hasAppInfo(String tag)
    throws RemoteException;

  /**
   * Sent as code 23 with the presence-flag encoding of AppItemInfo. updateBoundApp forwards here.
   */
  public abstract boolean installApp(AppItemInfo appInfo)
    throws RemoteException;

  /**
   * Sent as code 28. triggerBindApp forwards here.
   */
  public abstract boolean removeApp(AppItemInfo appInfo)
    throws RemoteException;

  /**
   * Sent as code 34. isBlocked and isVisible both forward here, so for the same id they always
   * return the same value.
   */
  public abstract boolean isLoaded(String key)
    throws RemoteException;

  /**
   * Sent as code 51. isEyeProtectEnabled forwards here.
   */
  public abstract boolean isReady()
    throws RemoteException;

  /**
   * Sent as code 53. No default method forwards here.
   */
  public abstract boolean isPlaying()
    throws RemoteException;

  /**
   * Sent as code 21. clearWeixinPics forwards here.
   */
  public abstract void pause()
    throws RemoteException;

  /**
   * Sent as code 40 through Parcel.writeMap. Every key and value must be a type Parcel.writeValue
   * accepts, or the write throws in the caller before anything is sent.
   */
  public abstract void setParams(Map extras)
    throws RemoteException;

  /**
   * Sent as code 17. Nine map-taking default names forward here, from setMap to reportPayResult.
   * The service receives them all identically, so only the map's own content can tell the kinds of
   * event apart.
   */
  public abstract void onSessionEvent(Map map)
    throws RemoteException;

  /**
   * Sent as code 11. stopLoading, onClientUnbind, releaseCallbacks and onReady all forward here.
   */
  public abstract void play()
    throws RemoteException;

  /**
   * Sent as code 15. startCatchLogcat forwards here.
   */
  public abstract void next()
    throws RemoteException;

  /**
   * Sent as code 5. releaseResources and shutdown both forward here.
   */
  public abstract void release()
    throws RemoteException;

  /**
   * Sent as code 13. unregisterEyeProtectCallback forwards here.
   */
  public abstract void removeListener(EyeProtectCallback callback)
    throws RemoteException;

  /**
   * Sent as code 48. Notification callbacks are the one type whose remove method is called
   * unregisterListener. unregisterNotificationCallback forwards here.
   */
  public abstract void unregisterListener(NotificationCallback callback)
    throws RemoteException;

  /**
   * Sent as code 37. unregisterAppDownloadCallback forwards here.
   */
  public abstract void removeListener(FileDownloadCallback callback)
    throws RemoteException;

  /**
   * Sent as code 6. It pairs with code 1, and unregisterCatchLogcatCallback forwards here.
   */
  public abstract void removeListener(CatchLogcatCallback callback)
    throws RemoteException;

  /**
   * Sent as code 30. It pairs with code 29, and unregisterOnBindCallback and
   * unregisterBindAppCallback forward here.
   */
  public abstract void removeListener(OnBindAppCallback callback)
    throws RemoteException;

  /**
   * Sent as code 7. It pairs with code 2, and unregisterWeixinCallback forwards here.
   */
  public abstract void removeListener(WeixinPushCallback callback)
    throws RemoteException;

  /**
   * Sent as code 46. It pairs with code 45.
   */
  public abstract void removeListener(XGPushMsgCallback callback)
    throws RemoteException;

  /**
   * Sent as code 42 with one string. removeFavorite forwards here.
   */
  public abstract void removeName(String tag)
    throws RemoteException;

  /**
   * Sent as code 16. sendLogcat forwards here.
   */
  public abstract void previous()
    throws RemoteException;

  /**
   * Sent as code 41 through Parcel.writeList. reportStats and setList forward their lists here
   * unchanged.
   */
  public abstract void addItems(List list)
    throws RemoteException;

  /**
   * Sent as code 9. The flag crosses as the int 1 or 0.
   */
  public abstract void setWeixinEnabled(boolean enabled)
    throws RemoteException;

  /**
   * Sent as code 20: a presence flag, then the WeixinMediaData's own fields when it is not null.
   */
  public abstract void setMedia(WeixinMediaData mediaData)
    throws RemoteException;

  /**
   * Sent as code 14. removeNotification and notifyAction both pass their tag here, so the service
   * receives the two alike.
   */
  public abstract void setSource(String name)
    throws RemoteException;

  /**
   * Sent as code 54. The RemoteTime crosses as a binder, so the service calls back into the
   * caller's object rather than a copy of it.
   */
  public abstract void setAgentCallback(RemoteTime time)
    throws RemoteException;

  /**
   * Sent as code 8. selectChannel, notifyProgramLoaded and setIntValue forward a programme id
   * here.
   */
  public abstract void loadSource(String token)
    throws RemoteException;

  /**
   * Sent as code 4. notifyAppStart, initGlobal, loadData and prepare all forward here.
   */
  public abstract void close()
    throws RemoteException;

  /**
   * Sent as code 35. refreshOnlineParams and updateUrlParams forward here.
   */
  public abstract void stop()
    throws RemoteException;

  /**
   * Sent as code 22 as an ordinary two-way call. killProcess forwards here.
   */
  public abstract void exitProcess()
    throws RemoteException;

  /**
   * Sent as code 49: the int first, then the string. Five default names forward here, and two of
   * them pass null as value.
   */
  public abstract void notifyStatus(int index, String value)
    throws RemoteException;

  /**
   * Sent as code 24. uninstallApp and isAppRunning both forward here, so they return whatever
   * updateApp returns.
   */
  public abstract boolean updateApp(AppItemInfo appInfo)
    throws RemoteException;

  /**
   * Sent as code 55: the tag, then a presence flag, then the Bundle's contents when the Bundle is
   * not null.
   */
  public abstract void sendAction(String tag, Bundle extras)
    throws RemoteException;

  /** true while one of the app's screens is in front: the push connection is kept open. */
  public abstract void setMuted(boolean muted)
    throws RemoteException;

  /** The play records (history, favourites, followed dramas) the service stores. */
  public abstract List<Bookmark> getBookmarks()
    throws RemoteException;

  /** Drops every push channel a client registered. */
  public abstract void clearAllChannels()
    throws RemoteException;

  /** Closes the push connection; the channels stay registered. */
  public abstract void stopAllChannels()
    throws RemoteException;

  /** Push messages addressed to the channel key go to the callback. */
  public abstract void registerPushCallback(String key, PushMessageCallback callback)
    throws RemoteException;

  /** Deletes the play record stored under the program id. */
  public abstract void deleteRecord(String key)
    throws RemoteException;

  /** The callback hears each change of the network state (NetworkMonitor). */
  public abstract void addListener(IPlayStateCallback callback)
    throws RemoteException;

  /**
   * Sent as code 63; the matching add is code 62. In Proxy both go through transactCallback.
   */
  public abstract void removeListener(IPlayStateCallback callback)
    throws RemoteException;

  /*
   * Other names under which callers ask for the operations above; each is the same call.
   */
  default void registerEyeProtectCallback(EyeProtectCallback cb) throws RemoteException { addListener(cb); }
  default void unregisterEyeProtectCallback(EyeProtectCallback cb) throws RemoteException { removeListener(cb); }
  /**
   * Three of these names reach notifyStatus (code 49) with both values. sendEyeProtectAction and
   * setPlayIndex below have no string to give and pass null, which crosses and arrives as null.
   */
  default void notifyPlayerState(int what, String id) throws RemoteException { notifyStatus(what, id); }
  default void notifyState(int what, String id) throws RemoteException { notifyStatus(what, id); }
  default void sendCommand(int what, String id) throws RemoteException { notifyStatus(what, id); }
  default void sendEyeProtectAction(int what) throws RemoteException { notifyStatus(what, null); }
  default void setPlayIndex(int what) throws RemoteException { notifyStatus(what, null); }
  /**
   * Each read below is one round trip. The three long reads differ only in name: all send code 52
   * with the state as the index, so the service cannot tell them apart.
   */
  default boolean isEyeProtectEnabled() throws RemoteException { return isReady(); }
  default int getEyeProtectState() throws RemoteException { return getPosition(); }
  default long getEyeProtectDuration(int state) throws RemoteException { return getLongValue(state); }
  default long getLongConfig(int state) throws RemoteException { return getLongValue(state); }
  default long getTimeLimit(int state) throws RemoteException { return getLongValue(state); }
  /**
   * The logcat pair registers under code 1 and removes under code 6. The two actions below carry
   * no data; they are codes 15 and 16, sent through next() and previous().
   */
  default void registerCatchLogcatCallback(CatchLogcatCallback cb) throws RemoteException { addListener(cb); }
  default void unregisterCatchLogcatCallback(CatchLogcatCallback cb) throws RemoteException { removeListener(cb); }
  default void startCatchLogcat() throws RemoteException { next(); }
  default void sendLogcat() throws RemoteException { previous(); }
  /**
   * These names register and remove under codes 2 and 7. clearWeixinPics sends code 21 and
   * getWeixinPicCount sends code 18.
   */
  default void registerWeixinCallback(WeixinPushCallback cb) throws RemoteException { addListener(cb); }
  default void unregisterWeixinCallback(WeixinPushCallback cb) throws RemoteException { removeListener(cb); }
  default void clearWeixinPics() throws RemoteException { pause(); }
  default int getWeixinPicCount() throws RemoteException { return getCount(); }
  /**
   * setCallback registers a JDCallBack under code 3, and registerNotifyStub registers under code
   * 47.
   */
  default void setCallback(JDCallBack cb) throws RemoteException { addListener(cb); }
  default void registerNotifyStub(NotificationCallback cb) throws RemoteException { addListener(cb); }
  /**
   * Both names send their tag as setSource, code 14.
   */
  default void removeNotification(String tag) throws RemoteException { setSource(tag); }
  default void notifyAction(String tag) throws RemoteException { setSource(tag); }
  /**
   * killProcess sends code 22. The two programme names below send code 8 with the id.
   */
  default void killProcess() throws RemoteException { exitProcess(); }
  default void selectChannel(String programId) throws RemoteException { loadSource(programId); }
  default void notifyProgramLoaded(String programId) throws RemoteException { loadSource(programId); }
  /**
   * Four names with one code: each of these and prepare sends code 4 and nothing else.
   */
  default void notifyAppStart() throws RemoteException { close(); }
  default void initGlobal() throws RemoteException { close(); }
  default void loadData() throws RemoteException { close(); }
  /**
   * These three names and onReady all send code 11. releaseResources and shutdown send code 5.
   */
  default void stopLoading() throws RemoteException { play(); }
  default void onClientUnbind() throws RemoteException { play(); }
  default void releaseCallbacks() throws RemoteException { play(); }
  default void releaseResources() throws RemoteException { release(); }
  /**
   * The nine map names from here to reportPayResult all become onSessionEvent, code 17, with the
   * map unchanged.
   */
  default void setMap(Map event) throws RemoteException { onSessionEvent(event); }
  default void putMap(Map event) throws RemoteException { onSessionEvent(event); }
  default void reportStat(Map event) throws RemoteException { onSessionEvent(event); }
  default void reportStatistic(Map event) throws RemoteException { onSessionEvent(event); }
  default void reportStatistics(Map event) throws RemoteException { onSessionEvent(event); }
  default void sendStat(Map event) throws RemoteException { onSessionEvent(event); }
  default void dispatchMap(Map event) throws RemoteException { onSessionEvent(event); }
  default void recordEvent(Map event) throws RemoteException { onSessionEvent(event); }
  default void reportPayResult(Map event) throws RemoteException { onSessionEvent(event); }
  /**
   * Both list names become addItems, code 41.
   */
  default void reportStats(List events) throws RemoteException { addItems(events); }
  default void setList(List events) throws RemoteException { addItems(events); }
  /**
   * addFavorite sends code 43, removeFavorite code 42 and isFavorite code 44, each with the key as
   * the only argument.
   */
  default void addFavorite(String key) throws RemoteException { openUrl(key); }
  default void removeFavorite(String key) throws RemoteException { removeName(key); }
  default boolean isFavorite(String key) throws RemoteException { return contains(key); }
  /**
   * Per name, the code sent: updateBoundApp 23 and triggerBindApp 28, while uninstallApp and
   * isAppRunning both send code 24 through updateApp.
   */
  default boolean updateBoundApp(AppItemInfo info) throws RemoteException { return installApp(info); }
  default boolean triggerBindApp(AppItemInfo info) throws RemoteException { return removeApp(info); }
  default boolean uninstallApp(AppItemInfo info) throws RemoteException { return updateApp(info); }
  default boolean isAppRunning(AppItemInfo info) throws RemoteException { return updateApp(info); }
  /**
   * getBoundApps returns getSnapshot's map (code 39). startDownloadApp returns getAppIndex's int
   * (code 33).
   */
  default Map getBoundApps() throws RemoteException { return getSnapshot(); }
  default int startDownloadApp(AppItemInfo info) throws RemoteException { return getAppIndex(info); }
  /**
   * Both names send code 34 through isLoaded.
   */
  default boolean isBlocked(String appId) throws RemoteException { return isLoaded(appId); }
  default boolean isVisible(String appId) throws RemoteException { return isLoaded(appId); }
  /**
   * The two register names send code 29 and the two unregister names send code 30.
   */
  default void registerOnBindCallback(OnBindAppCallback cb) throws RemoteException { addListener(cb); }
  default void registerBindAppCallback(OnBindAppCallback cb) throws RemoteException { addListener(cb); }
  default void unregisterOnBindCallback(OnBindAppCallback cb) throws RemoteException { removeListener(cb); }
  default void unregisterBindAppCallback(OnBindAppCallback cb) throws RemoteException { removeListener(cb); }
  /**
   * The three add names send code 36 and the remove name sends code 37.
   */
  default void registerDownloadCallback(FileDownloadCallback cb) throws RemoteException { addListener(cb); }
  default void addDownloadCallback(FileDownloadCallback cb) throws RemoteException { addListener(cb); }
  default void registerAppDownloadCallback(FileDownloadCallback cb) throws RemoteException { addListener(cb); }
  default void unregisterAppDownloadCallback(FileDownloadCallback cb) throws RemoteException { removeListener(cb); }
  /**
   * Both names send code 31 through indexOf.
   */
  default int getIndexOf(String appId) throws RemoteException { return indexOf(appId); }
  default int getAppCode(String appId) throws RemoteException { return indexOf(appId); }
  /**
   * Both names send code 32 through lastIndexOf. Overload resolution picks by arity: getCount(id)
   * lands here, while getCount() sends code 18.
   */
  default int getCode(String appId) throws RemoteException { return lastIndexOf(appId); }
  default int getCount(String appId) throws RemoteException { return lastIndexOf(appId); }
  /**
   * Both names send code 35 through stop.
   */
  default void refreshOnlineParams() throws RemoteException { stop(); }
  default void updateUrlParams() throws RemoteException { stop(); }
  /* The older settings screens ask the backend to stop its playback and to take a changed setting;
   * this backend plays nothing and reads the settings where it uses them, so neither has work. */
  default void stopPlayback() throws RemoteException { }
  /**
   * The key is ignored and nothing is sent.
   */
  default void notifySettingChanged(String key) throws RemoteException { }
  /**
   * reset, refresh and syncDeviceInfo send code 19. The notification pair sends code 47 to
   * register and 48 to remove, and prepare sends code 4.
   */
  default void reset() throws RemoteException { syncOnlineParams(); }
  default void registerNotificationCallback(NotificationCallback cb) throws RemoteException { addListener(cb); }
  default void unregisterNotificationCallback(NotificationCallback cb) throws RemoteException { unregisterListener(cb); }
  default void prepare() throws RemoteException { close(); }
  default void refresh() throws RemoteException { syncOnlineParams(); }
  default void syncDeviceInfo(String deviceId) throws RemoteException { syncOnlineParams(); }
  /**
   * onReady sends code 11 and shutdown sends code 5.
   */
  default void onReady() throws RemoteException { play(); }
  default void shutdown() throws RemoteException { release(); }

  /*
   * The older home's (MainOldActivity) metro calls. This service keeps no metro page feed (the
   * metro home takes its pages from the push, LauncherManager): there is nothing to switch on,
   * no page callback is kept, and a service callback hears at once that the service is bound.
   */
  default void setMetroEnabled(boolean enabled) throws RemoteException { }
  /**
   * These three ignore their arguments and send nothing, so they accept null without effect.
   */
  default void notifyBitmapState(boolean failed) throws RemoteException { }
  default void removePageCallback(MetroCallback cb) throws RemoteException { }
  /**
   * onServiceBound runs at once on the calling thread, before this returns. Through a Proxy that
   * thread is in the caller's own process. A null cb throws NullPointerException here.
   */
  default void registerServiceCallback(ServiceCallback cb) throws RemoteException { cb.onServiceBound(); }
  default void unregisterServiceCallback(ServiceCallback cb) throws RemoteException { }
  /* The section screens' pages (SectionActivity, SectionMainActivity), keyed by the section id; the
   * decoded images need nothing of this backend. */
  default void registerMetroCallback(MetroCallback cb, String sectionId) throws RemoteException { SectionPages.register(cb, sectionId); }
  /**
   * Only cb is passed to SectionPages.unregister; sectionId is not used. Neither call in this pair
   * crosses the binder.
   */
  default void unregisterMetroCallback(MetroCallback cb, String sectionId) throws RemoteException { SectionPages.unregister(cb); }
  /**
   * Ignores the section id and sends nothing.
   */
  default void notifyBitmapLoaded(String sectionId) throws RemoteException { }

  /** Decoder chosen in the settings: the stored programmes' decode mode follows it. */
  default void setDecoder(int type) throws RemoteException {
    // This runs directly in whichever process calls it. Through a Proxy no transaction is made, so
    // the update is issued from the caller's process.
    com.alvilin.backend.databaseIO.livevideo.VideoDbOperator.updateDecodeMode(type);
  }
  /** The preparatory cache (VideoPlayerCacheManager) is not in the build: the setting is only stored. */
  default void openPreparatoryCaching() throws RemoteException { }

  /*
   * Play-record calls of the video play screen (VideoActivity). The record found or written is the
   * one stored under the Bookmark's key, in the same store getBookmarks reads. The play screen
   * keeps the record's values in other fields than the store (see VideoActivity.saveStatus): they
   * are moved across on the way in and out.
   */
  default Bookmark getBookmark(String key) throws RemoteException {
    // Through a Proxy this fetches the whole stored list with code 57 and searches it locally, so
    // the cost grows with the number of records.
    List<Bookmark> bookmarks = getBookmarks();
    // A null list or a null key gives null, the same result as no match.
    if (bookmarks != null && key != null) {
      for (Bookmark bookmark : bookmarks) {
        // The first record whose key matches wins, so a later record with the same key is never
        // returned. Null entries from the list are skipped.
        if (bookmark != null && key.equals(bookmark.key)) {
          // The match is converted into the play screen's fields. The returned Bookmark is a fresh
          // object, so changing it touches neither the list nor the store.
          return playRecord(bookmark);
        }
      }
    }
    return null;
  }
  /**
   * Writes straight to VideoDbOperator from the calling process, with no transaction, after
   * converting through storeRecord. A null bookmark throws NullPointerException inside
   * storeRecord.
   */
  default void setBookmark(Bookmark bookmark) throws RemoteException {
    com.alvilin.backend.databaseIO.livevideo.VideoDbOperator.addOrUpdateRecord(storeRecord(bookmark));
  }

  /** The play screen's record in the store's fields (title, position, episode, watch time ...). */
  static Bookmark storeRecord(Bookmark play) {
    // A fresh Bookmark is required. progress, sourceType, episodeIndex and playTime are field
    // names on both sides with different meanings, so converting in place would, for example,
    // overwrite progress with playTime before rank had read it. Fields not assigned below keep
    // whatever new Bookmark() gives them.
    Bookmark store = new Bookmark();
    store.key = play.key;
    store.typeCode = play.sourceType;
    store.image = play.pageUrl;
    store.name = play.posterUrl;
    store.progress = play.playTime;
    store.duration = play.updateTime;
    // The cast keeps only what fits an int. If progress were 37.6, the store would keep 37, and
    // playRecord would hand back 37.
    store.rank = (int) play.progress;
    store.sourceType = play.sourceIndex;
    store.sourceUrl = play.episodeName;
    store.episode = play.totalEpisodes;
    store.episodeIndex = play.currentEpisode;
    store.subtitle = play.episodeUrl;
    store.playCount = play.episodeIndex;
    store.commentCount = play.sortIndex;
    store.playTime = play.lastModified;
    store.lastUpdate = play.recordTime;
    store.favorite = play.favorite;
    store.finished = play.finished;
    store.score = play.score;
    return store;
  }

  /** A stored record in the play screen's fields; storeRecord the other way round. */
  static Bookmark playRecord(Bookmark store) {
    // Each assignment below reverses one in storeRecord. playRecord(storeRecord(b)) therefore
    // gives back all 19 copied fields of b, except for anything the int cast on rank dropped.
    Bookmark play = new Bookmark();
    play.key = store.key;
    play.sourceType = store.typeCode;
    play.pageUrl = store.image;
    play.posterUrl = store.name;
    play.playTime = store.progress;
    play.updateTime = store.duration;
    play.progress = store.rank;
    play.sourceIndex = store.sourceType;
    play.episodeName = store.sourceUrl;
    play.totalEpisodes = store.episode;
    play.currentEpisode = store.episodeIndex;
    play.episodeUrl = store.subtitle;
    play.episodeIndex = store.playCount;
    play.sortIndex = store.commentCount;
    play.lastModified = store.playTime;
    play.recordTime = store.lastUpdate;
    play.favorite = store.favorite;
    play.finished = store.finished;
    play.score = store.score;
    return play;
  }
  /** operate is the play operation (0 pause, 1 play, 3 seek); the record is saved as it stands. */
  default void setBookmarkAt(int operate, Bookmark bookmark) throws RemoteException { setBookmark(bookmark); }
  /** The programme now playing; this service keeps no episode index, so only the id is passed on. */
  default void setIntValue(String programId, int episodeIndex) throws RemoteException { loadSource(programId); }

  /**
   * The service-side base class. It is both the Binder handed to clients and the IBackendService
   * whose abstract methods onTransact calls. The default methods are inherited, so a subclass gets
   * every other name without extra code.
   */
  static abstract class Stub extends Binder
    implements IBackendService
  {
    public Stub()
    {
      // Registers this object under the descriptor so queryLocalInterface finds it for callers in
      // the same process. The string must match every writeInterfaceToken and enforceInterface
      // below exactly.
      attachInterface(this, "com.alvilin.backend.IBackendService");
    }

    /**
     * A null binder gives null. A binder whose local interface is an IBackendService is returned
     * as is, so same-process calls run directly with no parceling. Any other binder, including one
     * serving another interface, is wrapped in a Proxy; a wrong binder shows up only when the far
     * side's enforceInterface fails on the first call.
     */
    public static IBackendService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.alvilin.backend.IBackendService");
      if ((iin == null) || (!(iin instanceof IBackendService)))
        return new Proxy(binder);
      return (IBackendService)iin;
    }

    @Override
    public IBinder asBinder()
    {
      // The Stub is its own binder, whereas Proxy returns the remote binder it wraps.
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Each case follows one pattern: check the token, read the arguments in Proxy's write order,
      // call the abstract method, then write the no-exception marker before any result. The marker
      // must come first because Proxy calls readException before reading a result. An exception
      // thrown by the implementation leaves onTransact, and the Binder framework can report it in
      // the reply, where readException rethrows it in the caller.
      switch (code)
      {
      // This code is IBinder.INTERFACE_TRANSACTION, which asks for the descriptor. It is answered
      // without checking a token.
      case 1598968902:
        reply.writeString("com.alvilin.backend.IBackendService");
        return true;
      case 1:
        // Reads the token Proxy wrote first. A different descriptor makes enforceInterface throw
        // SecurityException, and the method is not called.
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // The callback's binder is converted by the callback type's own asInterface before the
        // implementation sees it, so addListener receives the callback interface, never the raw
        // binder.
        addListener(CatchLogcatCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // This callback type's converter lives under another nested name, WeixinPushCallbackStub.
        // FileDownloadCallback, XGPushMsgCallback, RemoteTime and PushMessageCallback below are
        // likewise reached through their own nested Stub classes.
        addListener(WeixinPushCallback.WeixinPushCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 3:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // Stays null when the caller sent a null binder, so addListener then receives null.
        JDCallBack callback = null;
        IBinder callbackBinder = data.readStrongBinder();
        if (callbackBinder != null)
        {
          // The lookup uses the callback's own descriptor, not this service's. A JDCallBack
          // living in this process is used directly. Any other binder is wrapped in
          // JDCallBack.Stub.JDCallBackProxy.
          IInterface iin = callbackBinder.queryLocalInterface("com.alvilin.backend.IJDCallBack");
          if ((iin == null) || (!(iin instanceof JDCallBack)))
            callback = new JDCallBack.Stub.JDCallBackProxy(callbackBinder);
          else
            callback = (JDCallBack)iin;
        }
        addListener(callback);
        reply.writeNoException();
        return true;
      }
      case 4:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // Codes 4, 5, 10, 11, 15, 16, 19, 21, 22, 35, 58 and 59 carry only the token and reply
        // with only the marker.
        close();
        reply.writeNoException();
        return true;
      case 5:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        release();
        reply.writeNoException();
        return true;
      case 6:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        removeListener(CatchLogcatCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 7:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        removeListener(WeixinPushCallback.WeixinPushCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 8:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // readString returns null when Proxy wrote null, so loadSource receives null for a null
        // token.
        loadSource(data.readString());
        reply.writeNoException();
        return true;
      case 9:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // Booleans travel as ints, and any nonzero value counts as true. Proxy.setWeixinEnabled writes 1
        // or 0.
        setWeixinEnabled(data.readInt() != 0);
        reply.writeNoException();
        return true;
      case 10:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        destroy();
        reply.writeNoException();
        return true;
      case 11:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        play();
        reply.writeNoException();
        return true;
      case 12:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        addListener(EyeProtectCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 13:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        removeListener(EyeProtectCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 14:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        setSource(data.readString());
        reply.writeNoException();
        return true;
      case 15:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        next();
        reply.writeNoException();
        return true;
      case 16:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        previous();
        reply.writeNoException();
        return true;
      case 17:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // getClass() is the concrete implementation class, so map values of app types are loaded
        // through its class loader. readHashMap returns a new HashMap, and the implementation may
        // keep or change it without affecting the caller's map.
        Map map = data.readHashMap(getClass().getClassLoader());
        onSessionEvent(map);
        reply.writeNoException();
        return true;
      }
      case 18:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // The result is written after the marker, the order in which Proxy.getCount reads them.
        int count = getCount();
        reply.writeNoException();
        reply.writeInt(count);
        return true;
      }
      case 19:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        syncOnlineParams();
        reply.writeNoException();
        return true;
      case 20:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // Parcelable arguments are preceded by a presence flag. 0 means null and nothing else
        // follows. Nonzero means the object's fields follow and are read by its CREATOR.
        // Proxy.setMedia writes 1 or 0 to match.
        WeixinMediaData mediaData = data.readInt() != 0 ? WeixinMediaData.CREATOR.createFromParcel(data) : null;
        setMedia(mediaData);
        reply.writeNoException();
        return true;
      }
      case 21:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        pause();
        reply.writeNoException();
        return true;
      case 22:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        exitProcess();
        reply.writeNoException();
        return true;
      case 23:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // This uses the same presence-flag scheme as case 20. A flag of 0 hands installApp a null
        // AppItemInfo.
        AppItemInfo appInfo = data.readInt() != 0 ? AppItemInfo.CREATOR.createFromParcel(data) : null;
        boolean result = installApp(appInfo);
        reply.writeNoException();
        // Booleans go back as 1 or 0, and Proxy reads any nonzero value as true.
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 24:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        AppItemInfo appInfo = data.readInt() != 0 ? AppItemInfo.CREATOR.createFromParcel(data) : null;
        // uninstallApp and isAppRunning on a Proxy also arrive here.
        boolean result = updateApp(appInfo);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 25:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        boolean result = hasAppInfo(data.readString());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 26:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        List<String> list = getDownloadList();
        reply.writeNoException();
        // writeStringList writes a null list as length -1, and Proxy's createStringArrayList turns
        // that back into null rather than an empty list.
        reply.writeStringList(list);
        return true;
      }
      case 27:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        Map map = getParams();
        reply.writeNoException();
        // writeMap writes a null map as -1, and readHashMap on the Proxy side returns null for it.
        reply.writeMap(map);
        return true;
      }
      case 28:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        AppItemInfo appInfo = data.readInt() != 0 ? AppItemInfo.CREATOR.createFromParcel(data) : null;
        boolean result = removeApp(appInfo);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 29:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        addListener(OnBindAppCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 30:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        removeListener(OnBindAppCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 31:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        int result = indexOf(data.readString());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 32:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        int result = lastIndexOf(data.readString());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 33:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        AppItemInfo appInfo = data.readInt() != 0 ? AppItemInfo.CREATOR.createFromParcel(data) : null;
        // The AppItemInfo is rebuilt here by its CREATOR, so the implementation gets a copy and
        // not the caller's object.
        int result = getAppIndex(appInfo);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 34:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        boolean result = isLoaded(data.readString());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 35:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        stop();
        reply.writeNoException();
        return true;
      case 36:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        addListener(FileDownloadCallback.FileDownloadCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 37:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        removeListener(FileDownloadCallback.FileDownloadCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 38:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        List<String> list = getNames();
        reply.writeNoException();
        reply.writeStringList(list);
        return true;
      }
      case 39:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // Same reply encoding as case 27: a new HashMap, or null.
        Map map = getSnapshot();
        reply.writeNoException();
        reply.writeMap(map);
        return true;
      }
      case 40:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // Same reading rules as case 17: the implementation's class loader and a new HashMap.
        Map map = data.readHashMap(getClass().getClassLoader());
        setParams(map);
        reply.writeNoException();
        return true;
      }
      case 41:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // Counterpart of writeList in Proxy.addItems. The implementation always receives an
        // ArrayList, whatever List type the caller passed. Element classes must be loadable from
        // this Stub's class loader.
        List list = data.readArrayList(getClass().getClassLoader());
        addItems(list);
        reply.writeNoException();
        return true;
      }
      case 42:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        removeName(data.readString());
        reply.writeNoException();
        return true;
      case 43:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        openUrl(data.readString());
        reply.writeNoException();
        return true;
      case 44:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        boolean result = contains(data.readString());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 45:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        addListener(XGPushMsgCallback.XGPushMsgCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 46:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        removeListener(XGPushMsgCallback.XGPushMsgCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 47:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        addListener(NotificationCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 48:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // Notification removal goes to unregisterListener, the one callback type whose remove
        // method has that name.
        unregisterListener(NotificationCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 49:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // Java evaluates arguments left to right, so the int is read before the string. This
        // matches the order in which Proxy.notifyStatus writes index, then value. Swapping the
        // parameters, or reading them into locals in another order, would misread the parcel.
        notifyStatus(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case 50:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        int state = getPosition();
        reply.writeNoException();
        reply.writeInt(state);
        return true;
      }
      case 51:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        boolean result = isReady();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 52:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // The index is read and the long result written back. The three long-read default names
        // all arrive here.
        long l = getLongValue(data.readInt());
        reply.writeNoException();
        reply.writeLong(l);
        return true;
      }
      case 53:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        boolean result = isPlaying();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 54:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // RemoteTime crosses as a strong binder, so the service holds a reference to the caller's
        // object for as long as it keeps it.
        setAgentCallback(RemoteTime.RemoteTimeStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 55:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        String tag = data.readString();
        // The tag is read before the Bundle's flag, matching the write order in Proxy.sendAction.
        Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        sendAction(tag, extras);
        reply.writeNoException();
        return true;
      }
      case 56:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // Any nonzero int counts as true, as in case 9.
        setMuted(data.readInt() != 0);
        reply.writeNoException();
        return true;
      case 57:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        List<Bookmark> bookmarks = getBookmarks();
        reply.writeNoException();
        // Each Bookmark is written with its own null marker and its writeToParcel. Proxy rebuilds
        // them with Bookmark.CREATOR, so that CREATOR must read the fields in the same order they
        // are written. A null list arrives as null.
        reply.writeTypedList(bookmarks);
        return true;
      }
      case 58:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        clearAllChannels();
        reply.writeNoException();
        return true;
      case 59:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        stopAllChannels();
        reply.writeNoException();
        return true;
      case 60:
      {
        data.enforceInterface("com.alvilin.backend.IBackendService");
        String key = data.readString();
        // The key is read before the binder, matching the write order in
        // Proxy.registerPushCallback.
        registerPushCallback(key, PushMessageCallback.PushMessageCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      case 61:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        deleteRecord(data.readString());
        reply.writeNoException();
        return true;
      case 62:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        // The play-state callback is converted by IPlayStateCallback.Stub.asInterface. Code 62
        // adds and code 63 removes.
        addListener(IPlayStateCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 63:
        data.enforceInterface("com.alvilin.backend.IBackendService");
        removeListener(IPlayStateCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      default:
        // Binder.onTransact handles the framework's own codes and returns false for codes it does
        // not know. No abstract method runs for them.
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static final class Proxy
      implements IBackendService
    {
      /**
       * The remote service's binder. It is set only in the constructor and used for every
       * transact.
       */
      private IBinder binder;

      Proxy(IBinder binder)
      {
        this.binder = binder;
      }

      @Override
      public final IBinder asBinder()
      {
        // Returns the wrapped remote binder, so a caller can watch for the service dying through
        // IBinder.linkToDeath on it.
        return this.binder;
      }

      @Override
      public final void addListener(EyeProtectCallback callback)
        throws RemoteException
      {
        // callbackBinder stays null for a null callback. writeStrongBinder then writes a null
        // binder, and readStrongBinder on the Stub side returns null.
        IBinder callbackBinder = null;
        // Both parcels come from Parcel's pool and go back to it in the finally block, even when
        // transact or readException throws. Neither may be used after recycle.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The token must be the first thing written, because every case on the Stub side begins
          // by reading it with enforceInterface.
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          // Code 12 pairs with case 12 in onTransact. Flags 0 make the call two-way, so this
          // thread blocks until the service has run addListener and replied.
          this.binder.transact(12, data, reply, 0);
          // readException rethrows any exception the service reported. Otherwise it only consumes
          // the marker that onTransact wrote with writeNoException.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void addListener(NotificationCallback callback)
        throws RemoteException
      {
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          // Code 47 pairs with case 47, and code 48 removes the same callback type.
          this.binder.transact(47, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void addListener(FileDownloadCallback callback)
        throws RemoteException
      {
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          // Code 36 registers and code 37 removes.
          this.binder.transact(36, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void addListener(CatchLogcatCallback callback)
        throws RemoteException
      {
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          // Code 1 registers and code 6 removes.
          this.binder.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void addListener(OnBindAppCallback callback)
        throws RemoteException
      {
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          // Code 29 registers and code 30 removes.
          this.binder.transact(29, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void addListener(JDCallBack callback)
        throws RemoteException
      {
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          // Code 3 reaches the case that looks the callback up under the IJDCallBack descriptor.
          this.binder.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void addListener(WeixinPushCallback callback)
        throws RemoteException
      {
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          // Code 2 registers and code 7 removes.
          this.binder.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void addListener(XGPushMsgCallback callback)
        throws RemoteException
      {
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          // Code 45 registers and code 46 removes.
          this.binder.transact(45, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void openUrl(String tag)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          // writeString accepts null, and case 43 reads it back as null.
          data.writeString(tag);
          this.binder.transact(43, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void destroy()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(10, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void syncOnlineParams()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(19, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean contains(String tag)
        throws RemoteException
      {
        // Starts false and turns true on any nonzero int. Case 44 writes only 1 or 0.
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          data.writeString(tag);
          this.binder.transact(44, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getAppIndex(AppItemInfo appInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          // Flag 1 followed by the fields from writeToParcel with flags 0, or flag 0 alone for
          // null. Case 33 reads the flag first and calls the CREATOR only when it is nonzero.
          if (appInfo != null)
          {
            data.writeInt(1);
            appInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.binder.transact(33, data, reply, 0);
          reply.readException();
          // The int is read only after readException, because the marker comes first in the reply.
          int i = reply.readInt();
          return i;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int lastIndexOf(String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          data.writeString(key);
          this.binder.transact(32, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          return i;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final Map getSnapshot()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(39, data, reply, 0);
          reply.readException();
          // App-type values are loaded through the Proxy's class loader. The returned HashMap is
          // new and belongs to the caller, and because the type is a raw Map no key or value types
          // are checked.
          HashMap map = reply.readHashMap(getClass().getClassLoader());
          return map;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getCount()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(18, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          return i;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final Map getParams()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(27, data, reply, 0);
          reply.readException();
          HashMap map = reply.readHashMap(getClass().getClassLoader());
          return map;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final List<String> getDownloadList()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(26, data, reply, 0);
          reply.readException();
          // Returns null when the service wrote a null list.
          List<String> list = reply.createStringArrayList();
          return list;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int indexOf(String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          data.writeString(key);
          this.binder.transact(31, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          return i;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final List<String> getNames()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(38, data, reply, 0);
          reply.readException();
          List<String> list = reply.createStringArrayList();
          return list;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final long getLongValue(int index)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          // Written as an int, which case 52 reads before calling getLongValue.
          data.writeInt(index);
          this.binder.transact(52, data, reply, 0);
          reply.readException();
          // The long follows the marker, mirroring the writeLong order in case 52.
          long l = reply.readLong();
          return l;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getPosition()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(50, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          return i;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean hasAppInfo(String tag)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          data.writeString(tag);
          this.binder.transact(25, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean installApp(AppItemInfo appInfo)
        throws RemoteException
      {
        // Starts true and drops to false only on 0. Because case 23 writes only 1 or 0, this gives
        // the same answer as the false-first style used in contains.
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (appInfo != null)
          {
            data.writeInt(1);
            appInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.binder.transact(23, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i == 0)
            result = false;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean removeApp(AppItemInfo appInfo)
        throws RemoteException
      {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (appInfo != null)
          {
            data.writeInt(1);
            appInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.binder.transact(28, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i == 0)
            result = false;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean isLoaded(String key)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          data.writeString(key);
          this.binder.transact(34, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean isReady()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(51, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean isPlaying()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(53, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void pause()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(21, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setParams(Map extras)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          // A key or value that Parcel.writeValue cannot handle throws here, before transact. The
          // finally block still recycles both parcels.
          data.writeMap(extras);
          this.binder.transact(40, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void onSessionEvent(Map map)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          // The map is sent as code 17, the code every map-taking default name uses.
          data.writeMap(map);
          this.binder.transact(17, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void play()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(11, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void next()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(15, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void release()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void removeListener(EyeProtectCallback callback)
        throws RemoteException
      {
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          this.binder.transact(13, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void unregisterListener(NotificationCallback callback)
        throws RemoteException
      {
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          this.binder.transact(48, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void removeListener(FileDownloadCallback callback)
        throws RemoteException
      {
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          this.binder.transact(37, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void removeListener(CatchLogcatCallback callback)
        throws RemoteException
      {
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          this.binder.transact(6, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void removeListener(OnBindAppCallback callback)
        throws RemoteException
      {
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          this.binder.transact(30, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void removeListener(WeixinPushCallback callback)
        throws RemoteException
      {
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          this.binder.transact(7, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void removeListener(XGPushMsgCallback callback)
        throws RemoteException
      {
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          this.binder.transact(46, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void removeName(String tag)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          data.writeString(tag);
          this.binder.transact(42, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void previous()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(16, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void addItems(List list)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          // writeList writes each element through writeValue, so each element must be of a type it
          // handles. The service reads the list back as an ArrayList.
          data.writeList(list);
          this.binder.transact(41, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setWeixinEnabled(boolean enabled)
        throws RemoteException
      {
        // Stays 0 for false. The booleans go out as 1 or 0, which case 9 reads as nonzero-is-true.
        int i = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (enabled)
            i = 1;
          data.writeInt(i);
          this.binder.transact(9, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setMedia(WeixinMediaData mediaData)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          // The flag lets a null mediaData cross. Case 20 calls WeixinMediaData.CREATOR only when
          // the flag is nonzero.
          if (mediaData != null)
          {
            data.writeInt(1);
            mediaData.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.binder.transact(20, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setSource(String name)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          data.writeString(name);
          this.binder.transact(14, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void sendAction(String tag, Bundle extras)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          // Tag first, then the Bundle's flag and contents. Case 55 reads them in that same order.
          data.writeString(tag);
          if (extras != null)
          {
            data.writeInt(1);
            extras.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.binder.transact(55, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setAgentCallback(RemoteTime time)
        throws RemoteException
      {
        // A null RemoteTime is sent as a null binder.
        IBinder timeBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (time != null)
            timeBinder = time.asBinder();
          data.writeStrongBinder(timeBinder);
          this.binder.transact(54, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void loadSource(String token)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          data.writeString(token);
          this.binder.transact(8, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void close()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(4, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void stop()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(35, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void exitProcess()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(22, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void notifyStatus(int index, String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          data.writeInt(index);
          data.writeString(value);
          this.binder.transact(49, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean updateApp(AppItemInfo appInfo)
        throws RemoteException
      {
        // As in installApp, the result starts true and a reply of 0 turns it false.
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          if (appInfo != null)
          {
            data.writeInt(1);
            appInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.binder.transact(24, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i == 0)
            result = false;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setMuted(boolean muted)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          // The same 1-or-0 encoding as setWeixinEnabled, here written inline. Case 56 reads any
          // nonzero as true.
          data.writeInt(muted ? 1 : 0);
          this.binder.transact(56, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final List<Bookmark> getBookmarks()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          this.binder.transact(57, data, reply, 0);
          reply.readException();
          // The list and each Bookmark are new objects in the caller's process. getBookmark
          // searches this copy and never the service's records.
          return reply.createTypedArrayList(Bookmark.CREATOR);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void clearAllChannels()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          // Code 58 carries only the token.
          this.binder.transact(58, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void stopAllChannels()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          // Code 59 carries only the token.
          this.binder.transact(59, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void registerPushCallback(String key, PushMessageCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          data.writeString(key);
          // The key goes before the binder, and a null callback is sent as a null binder.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.binder.transact(60, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void deleteRecord(String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          data.writeString(key);
          // Code 61 carries the key alone.
          this.binder.transact(61, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void addListener(IPlayStateCallback callback)
        throws RemoteException
      {
        // The add and remove for play-state callbacks share transactCallback and differ only in
        // the code passed: 62 here, 63 for removal.
        transactCallback(62, callback);
      }

      @Override
      public final void removeListener(IPlayStateCallback callback)
        throws RemoteException
      {
        transactCallback(63, callback);
      }

      /**
       * Takes any IInterface, so the type is checked only on the Stub side, where cases 62 and 63
       * convert the binder with IPlayStateCallback.Stub.asInterface. Only the two
       * IPlayStateCallback methods call it.
       */
      private void transactCallback(int code, IInterface callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.alvilin.backend.IBackendService");
          // A null callback is sent as a null binder.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.binder.transact(code, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
