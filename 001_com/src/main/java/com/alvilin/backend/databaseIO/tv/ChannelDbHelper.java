/*
 * Loads live TV channel lists from a remote channel request, from playlist files on mounted
 * storage and from a bundled raw JSON resource, and reconciles them with the channels kept by
 * TvDbOperator. init creates the singleton, starts the remote request (type 258) and queues a
 * region lookup on a background HandlerThread. Remote replies arrive in onResponse, which parses
 * the JSON with parseChannels, hands the list to dispatchResult to merge with stored rows, and
 * retries failures up to maxErrorCount. Local playlist scanning runs on the handler thread and
 * ends in onLocalChannelsLoaded, which merges by title and numbers new channels after the highest
 * stored number. A DatabaseChangeListener hears about each successful write.
 */
package com.alvilin.backend.databaseIO.tv;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.ApiClient;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.critical.api.ChannelApi;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.ServerList;
import com.alvilin.critical.urlparams.UrlParamsManager;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.livevideo.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负责从内存到磁盘的 增删改查
 */

public final class ChannelDbHelper implements OnRequestListener {

	private static ChannelDbHelper instance;

	public static void init(Context context) {
		// The constant TV_TAG string serves as the lock, so concurrent init calls create one
		// instance; every call, not just the first, restarts the remote fetch and re-queues the
		// region query.
		synchronized (TV_TAG) {
			if (null == instance) {
				instance = new ChannelDbHelper(context.getApplicationContext());
			}
			instance.load(258);
			instance.postLoad(2);
		}
	}

	/**
	 * tag
	 */
	public static final String TV_TAG = "TvChannelUpdater";

	/**
	 * Called only after a database write reports success; may be null, in which case writes still
	 * happen silently.
	 */
	private DatabaseChangeListener listener;

	private Context context;

	public ChannelDbHelper(Context context) {
		super();
		this.context = context;
	}

	public final void setListener(DatabaseChangeListener listener) {
		this.listener = listener;
	}

	// retry parameter
	private static int maxErrorCount;

	static {
		maxErrorCount = HttpFactory.getMaxErrorCountFromOnlinParams();
	}

	/**
	 * Counts consecutive failed remote requests since the last load(258) or success, and is
	 * compared with maxErrorCount in handleRequestOutcome.
	 */
	private int retryCount;

	/**
	 * One thread shared by all instances and started in the static block, so its looper already
	 * exists when the handler field below is initialised.
	 */
	private static HandlerThread handlerThread = new HandlerThread(
			"TvChannelUpdateThread");

	static {
		handlerThread.start();
	}

	private Handler handler = new Handler(handlerThread.getLooper()) {
		// Message what 1 scans storage for playlists and what 2 queries the region; the outer
		// catch of Throwable keeps a failure from ending the shared thread.
		@Override
		public final void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					// load channels from sdcard
					List<String> externalStorages = FileUtil.getMountedStorage();
					List<File> validFiles = new ArrayList<File>();
					for (String path : externalStorages) {
						File file = new File(path);
						if (!file.exists()) {
							continue;
						}
						// Only the top level of each mount is listed, so playlists inside
						// subfolders are not found; directories are excluded even if their names
						// match an extension.
						File[] selectedFiles = file
								.listFiles(new FileFilter() {
									@Override
									public boolean accept(File pathname) {
										try {
											String fileName = pathname
													.getName();
											return (fileName
													.endsWith(FileUtil.EXTENSION_M3U)
													|| fileName
															.endsWith(FileUtil.EXTENSION_TXT) || (fileName
													.endsWith(FileUtil.EXTENSION_M3UT))
													|| (fileName
															.endsWith(FileUtil.EXTENSION_TXTT)) || (fileName
													.endsWith(FileUtil.EXTENSION_M3UL))) && !pathname.isDirectory();
										} catch (Exception e) {
											e.printStackTrace();
											return false;
										}
									}
								});
						// listFiles returns null when the path is not a readable directory, so
						// such mounts contribute nothing.
						if (selectedFiles != null) {
							validFiles.addAll(Arrays.asList(selectedFiles));
						}
					}

					// Keyed by trimmed channel name, so the same name on several lines or in
					// several files becomes one Channel with several URLs, kept in first-seen
					// order.
					LinkedHashMap<String, Channel> tempChannels = new LinkedHashMap<String, Channel>();
					BufferedReader bufferedReader = null;
					for (File tempFile : validFiles) {
						// ensure play list file length not bigger than 3m
						try {
							if (tempFile.isDirectory()) {
								continue;
							}
							long flength = tempFile.length();
							Log.v(TV_TAG, "file length >>>>> " + flength);
							// 3072 * 1024 = 3,145,728 bytes (3 MiB); any larger file is skipped
							// without being opened.
							if (flength > 3072 * 1024) {
								Log.v(TV_TAG,
										"file length bigger than 3m ignore file : "
												+ tempFile);
								continue;
							}
							String charset = null;
							try {
								charset = StringUtil.getCharset(tempFile);
								Log.d(TV_TAG,
										"custom channel encode:" + charset);
							} catch (Exception e) {
								e.printStackTrace();
								Log.e(TV_TAG,
										"custom channel encode error!");
							}
							bufferedReader = new BufferedReader(
									new InputStreamReader(new FileInputStream(
											tempFile), charset));
							String line = null;
							while ((line = bufferedReader.readLine()) != null) {
								try {
									String[] channelItems = line
											.split("\\s{1,}|\\,");
									boolean isAvailable = false;
									if (channelItems != null
											&& channelItems.length == 2) {
										String channelName = channelItems[0];
										String channelAddress = channelItems[1];
										if (channelName == null
												|| ("")
														.equals(channelName
																.trim())
												|| StringUtil
														.isEmpty(channelAddress)) {
											isAvailable = false;
										} else {
											channelAddress = channelAddress
													.trim();
											isAvailable = channelAddress
													.matches("[a-zA-Z]+.*://.+");
										}
									} else {
										isAvailable = false;
									}
									if (isAvailable) {
										// A repeated name adds its address to the existing channel
										// only if that address is not already listed.
										Channel c = tempChannels.get(channelItems[0].trim());
										if (null != c) {
											if (!c.containsUrl(channelItems[1].trim())) {
												c.urls.add(channelItems[1].trim());
											}
										} else {
											// New custom channels get a random id and the
											// local_custom tag; num is left unset here and
											// assigned later in onLocalChannelsLoaded.
											c = new Channel();
											// init channel
											c.id = UUID.randomUUID().toString();
											c.oid = 1;
											c.title = channelItems[0].trim();
											c.favorite = false;
											c.status = true;
											// add label
											c.categories.add("local_custom");
											// init url
											c.urls = new ArrayList<String>();
											c.urls.add(channelItems[1].trim());
											tempChannels.put(c.title, c);
										}
									}
								} catch (Exception e) {
									Log.e(TV_TAG,
											"importCustomChannel error!", e);
									// A bad line only skips that line; an exception outside the
									// line loop abandons the rest of that file.
									continue;
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							FileUtil.closeIO(bufferedReader);
						}
					}
					// Reports result 1 even when the map is empty; onLocalChannelsLoaded ignores
					// an empty map.
					dispatchResult(260, 1, tempChannels, null);
					// end of load from sdcard
					break;
				case 2:
					// query region
					Context context = ChannelDbHelper.this.context;
					try {
						// Expects a JSON reply whose "data" field holds JSON text with province,
						// city and isp; each non-empty value is stored under its own key in the
						// multi_process_list preferences, and the update broadcast is sent
						// whenever data is non-empty.
						String queryRegionUrl = UrlParamsModel
								.getHttpUrl("region");
						Log.v("ConfigApi", "queryRegion queryRegionUrl: "
								+ queryRegionUrl);
						String responseText = ApiClient.getString(queryRegionUrl);
						Log.v("ConfigApi", "queryRegion get str: " + responseText);
						JSONObject jsonObject = new JSONObject(responseText);
						String body = jsonObject.optString("data");
						JSONObject json = new JSONObject(body);
						if (!StringUtil.isEmpty(body)) {
							String province = json.optString("province");
							Log.v("ConfigApi", "province is " + province);
							if (!StringUtil.isEmpty(province)) {
								SystemUtil.setValueToSharedPreferences(context,
										"multi_process_list", "local_region",
										province);
							}
							String city = json.optString("city");
							Log.v("ConfigApi", "city is " + city);
							if (!StringUtil.isEmpty(city)) {
								SystemUtil.setValueToSharedPreferences(context,
										"multi_process_list", "local_city", city);
							}
							String isp = json.optString("isp");
							Log.v("ConfigApi", "isp is " + isp);
							if (!StringUtil.isEmpty(isp)) {
								SystemUtil.setValueToSharedPreferences(context,
										"multi_process_list", "local_isp", isp);
							}
							UrlParamsManager.sendUpdateBroadcast();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	/** 按类型加载频道：258 请求远程频道，260 导入本地自定义频道 */
	public final void load(int type) {

		// reset retry parameters
		if (type == 258) {
			// Only a fresh remote load rereads the error limit and clears the retry count; retries
			// issued from handleRequestOutcome keep counting.
			maxErrorCount = HttpFactory.getMaxErrorCountFromOnlinParams();
			retryCount = 0;
		}

		switch (type) {
		case 258:
			// When the request cannot be started, a failure is reported at once; dispatchResult
			// acts for type 258 only on result 1.
			if (!ChannelApi.requestChannels(context, this)) {
				dispatchResult(type, -1, null, null);
			}
			break;
		case 260:
			postLoad(1);
			break;
		default:
			break;
		}
	}

	private void postLoad(int type) {
		// Removing pending messages of the same what first means repeated calls collapse into one
		// queued run; a delay of 0 still queues behind work already on the looper.
		if (handler != null) {
			handler.removeMessages(type);
			handler.sendEmptyMessageDelayed(type, 0);
		}
	}

	/**
	 * 获得本地频道
	 */
	public static List<Channel> loadDefaultChannels(Context context) {
		List<Channel> localChannels = new ArrayList<Channel>();
		try {
			InputStream is = context.getResources().openRawResource(R.raw.logo);
			String s = StringUtil.getStringFromInputStream(is);
			// Passing false makes status read as a JSON boolean and adds no local_custom tag; the
			// result is empty if reading the resource throws, or null if parsing yields null.
			localChannels = parseChannels(s, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localChannels;
	}

	@Override
	public final void onResponse(Request request, int requestType,
			Response response) {
		LogUtil.v(TV_TAG, "get remote channels type : " + requestType);
		try {
			// Retry, server reporting and the boolean form of status apply only to type 258
			// requests.
			boolean noUploadData = (258 == requestType);
			if (response != null) {
				int responseCode = response.getState();
				Object datas = response.getResultData();
				LogUtil.t(TV_TAG, "onGetChannels ..... type : "
						+ requestType + "   responsecode : " + responseCode);
				LogUtil.t(TV_TAG, "onGetChannels datas : "
						+ datas);
				// 1: 有新数据，4: 数据未变化
				if ((responseCode == 1)
						&& (datas instanceof String)) {
					List<Channel> channels = parseChannels((String) datas,
							!noUploadData);
					String lastModified = (request == null) ? null : request
							.getLastModified();
					dispatchResult(requestType, 1,
							channels, lastModified);
					handleRequestOutcome(true, noUploadData);
				} else if (responseCode == 4) {
					LogUtil.v(TV_TAG,
							"onGetChannels not changed type : " + requestType);
					dispatchResult(requestType, 2,
							null, null);
					handleRequestOutcome(true, noUploadData);
				} else {
					dispatchResult(requestType, -1, null,
							null);
					handleRequestOutcome(false, noUploadData);
				}
			} else {
				dispatchResult(requestType, -1, null,
						null);
				handleRequestOutcome(false, noUploadData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing for types other than 258. Example with maxErrorCount 3: failures raise
	 * retryCount to 1 and 2, each triggering another request, and the third failure stops at 3,
	 * giving three attempts in all.
	 */
	private void handleRequestOutcome(boolean requestSuccess,
			boolean noUploadData) {
		if (noUploadData) {
			if (requestSuccess) {
				retryCount = 0;
				ServerList.reportResult("live", true);
			} else {
				ServerList.reportResult("live", false);
				++retryCount;
				LogUtil.t(TV_TAG, "mRetryTime >>> "
						+ retryCount + " sMaxErrorCount:  " + maxErrorCount);
				if (retryCount < maxErrorCount) {
					if (!ChannelApi.requestChannels(context, this)) {
						dispatchResult(258,
								-1, null, null);
					}
				}
			}
		}
	}

	/**
	 * 
	 * 解析频道 JSON 数据
	 */
	private static List<Channel> parseChannels(String data, boolean isLocal) {
		// Returns null for empty text or text that is not a JSON array; missing fields fall back
		// to the opt defaults, "" for strings and 0 for numbers.
		if (!StringUtil.isNotEmpty(data)) {
			return null;
		}
		try {
			JSONArray jsonArray = new JSONArray(data);
			Channel channel = null;
			ArrayList<Channel> onlines = new ArrayList<Channel>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (json != null) {
					channel = new Channel();
					channel.id = json.optString("_id");
					channel.oid = json.optInt("oid");
					channel.num = json.optInt("num");
					channel.title = json.optString("title");
					channel.icon = json.optString("icon");
					channel.resolution = json.optString("resolution");
					channel.province = json.optString("province");
					// status > 0 为启用
					if (isLocal) {
						channel.status = json.optInt("status") > 0;
					} else {
						channel.status = json.optBoolean("status");
					}

					// set label
					JSONArray labelArray = json.optJSONArray("category");
					// Empty and duplicate labels are dropped; local_custom is added only when a
					// category array is present.
					if (labelArray != null) {
						for (int j = 0; j < labelArray.length(); j++) {
							String label = labelArray.optString(j);

							if (StringUtil.isEmpty(label)) {
								continue;
							}

							if (!channel.containsCategory(label)) {
								channel.categories.add(label);
							}
						}
						// 添加自定义频道标签，该标签不来自于服务器
						if (isLocal
								&& !channel.containsCategory("local_custom")) {
							channel.categories
									.add(String
											.valueOf("local_custom"));
						}
					}

					// set urlsP2P
					JSONArray urlsP2PArray = json.optJSONArray("urls_p2p");
					// P2P addresses are added before plain ones, so they come first in urls;
					// trimmed, empty and duplicate entries are skipped in both loops.
					if (urlsP2PArray != null) {
						for (int j = 0; j < urlsP2PArray.length(); j++) {
							String urlsP2P = urlsP2PArray.optString(j).trim();

							if (StringUtil.isEmpty(urlsP2P)) {
								continue;
							}
							if (!channel.containsUrl(urlsP2P)) {
								channel.urls.add(urlsP2P);
							}
						}
					}

					// set urls
					JSONArray urlArray = json.optJSONArray("urls");
					if (urlArray != null) {
						for (int j = 0; j < urlArray.length(); j++) {
							String url = urlArray.optString(j).trim();

							if (StringUtil.isEmpty(url)) {
								continue;
							}

							if (!channel.containsUrl(url)) {
								channel.urls.add(url);
							}
						}
					}
				}

				onlines.add(channel);
			}

			return onlines;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * result: 1 有数据，2 未变化，-1 失败
	 */
	private void dispatchResult(int type, int result, Object datas,
			String lastModified) {
		// For type 258, results 2 and -1 need no database work, so only a parsed list with result
		// 1 is applied.
		switch (type) {
		case 258:
			try {
				if (((1 == result) && (datas instanceof List<?>))) {
					@SuppressWarnings("unchecked")
					List<Channel> newChannels = (List<Channel>) datas;
					List<Channel> channelsForInsert = new ArrayList<Channel>();
					ArrayList<String> obsoleteUrls = new ArrayList<String>();
					// An empty server list leaves the database untouched, so stored channels are
					// not disabled by an empty reply.
					if (!newChannels.isEmpty()) {
						HashMap<String, Channel> indexedChannels = indexById(TvDbOperator
								.getAllChannels());
						// With no stored channels there is nothing to merge: disabled entries are
						// dropped and the rest inserted, and the listener gets the inserted count.
						if (indexedChannels == null || indexedChannels.isEmpty()) {
							// 数据库中无频道，直接插入有效频道
							removeDisabled(newChannels);
							if (!newChannels.isEmpty()) {
								LogUtil.t(TV_TAG, "onDefaultChannelsLoadSuccess :: " + channelsForInsert);
								if (TvDbOperator.insertChannels(newChannels)) {
									if (listener != null) {
										// 数据库有插入，通知数据更新
										listener.onDataChanged(
												type,
												newChannels.size(),
												lastModified);
									}
								}
							}
						} else {
							// The merge fills channelsForInsert with rows to write and
							// obsoleteUrls with addresses to remove; the URL deletion runs whether
							// or not the write succeeded.
							mergeChannels(newChannels, channelsForInsert,
									obsoleteUrls, indexedChannels);
							// 安全校验，如果服务端下发数据为空，则不更新本地数据库
							if (!channelsForInsert.isEmpty()) {
								boolean hasWritten = TvDbOperator
										.updateChannels(channelsForInsert);
								if (hasWritten) {
									// 数据库有更新，通知数据更新
									if (listener != null) {
										listener.onDataChanged(
												type,
												channelsForInsert
														.size(),
												lastModified);
									}
								}
							}
							if (!obsoleteUrls.isEmpty()) {
								TvDbOperator.deleteUrls(obsoleteUrls);
							}
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		case 260:
			onLocalChannelsLoaded(result, datas);
			break;
		default:
			break;
		}
	}

	/**
	 * 删除输入列表中disable的数据
	 */
	private static void removeDisabled(List<Channel> channels) {
		// Filters in place through the iterator; null elements are kept.
		if (null != channels) {
			Iterator<Channel> iterator = channels.iterator();
			while (iterator.hasNext()) {
				Channel curt = iterator.next();
				if ((null != curt) && (!curt.status)) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * 
	 * 合并来自数据库和服务端的数据
	 */
	private static void mergeChannels(List<Channel> newChannels,
			List<Channel> channelsForInsert, ArrayList<String> obsoleteUrls,
			HashMap<String, Channel> indexedChannels) {
		// Matches by id and removes each match from indexedChannels, so the entries left
		// afterwards are stored channels the server no longer lists. Example: stored {A, B} and
		// server {changed A, new C} give channelsForInsert [A, C, B], with B disabled and all its
		// URLs obsolete.
		if ((null == newChannels) || (null == indexedChannels)) {
			return;
		}
		for (Channel newChannel : newChannels) {
			boolean copyFromOld = indexedChannels.containsKey(newChannel.id);
			if (copyFromOld) {
				Channel oldChannel = indexedChannels.remove(newChannel.id);
				// 新频道在线
				if (newChannel.status && !newChannel.isInvalid()) {
					// 新老都在线，使用新频道数据替换
					boolean channelChanged = false;
					// The enabled flag, icon and resolution are part of this comparison.
					if (null != oldChannel
							&& null != newChannel
							&& StringUtil.isEquals(oldChannel.id,
									newChannel.id)) {
						// TODO 这里如果Channel新增数据字段，需要补充
						channelChanged = !StringUtil
								.isEqualStringList(newChannel.urls,
										oldChannel.urls)
								|| !(oldChannel.oid == newChannel.oid)
								|| !(oldChannel.num == newChannel.num)
								|| !StringUtil.isEquals(oldChannel.title,
										newChannel.title)
								|| !StringUtil.isEqualStringList(
										oldChannel.categories, newChannel.categories)
								|| !StringUtil.isEquals(oldChannel.province,
										newChannel.province)
								|| !(oldChannel.status == newChannel.status)
								|| !StringUtil.isEquals(oldChannel.icon,
										newChannel.icon)
								|| !StringUtil.isEquals(oldChannel.resolution,
										newChannel.resolution);
					}
					// 频道内容变化
					if (channelChanged) {
						// 收集需要更新的url
						for (String url : oldChannel.urls) {
							// Only addresses the new data no longer lists are marked obsolete;
							// shared ones stay in the database.
							if (!newChannel.containsUrl(url)) {
								obsoleteUrls.add(url);
							}
						}
						// 进行数据更新
						oldChannel.urls = newChannel.urls;
						oldChannel.num = newChannel.num;
						oldChannel.title = newChannel.title;
						oldChannel.province = newChannel.province;
						oldChannel.categories = newChannel.categories;
						oldChannel.oid = newChannel.oid;
						oldChannel.status = newChannel.status;
						oldChannel.icon = newChannel.icon;
						oldChannel.resolution = newChannel.resolution;
						channelsForInsert.add(oldChannel);
					}
				} else {
					// 新频道不在线，更新指定频道
					oldChannel.status = false;
					// A stored channel that the server disables or marks invalid is kept but
					// disabled, and all its URLs are queued for deletion.
					channelsForInsert.add(oldChannel);
					// 若老频道有保存url列表，全部添加入需要更新的列表中来
					if (null != oldChannel.urls) {
						obsoleteUrls.addAll(oldChannel.urls);
					}
				}
			} else {
				// 新频道—添加不在线，直接抛出
				if (newChannel.status && !newChannel.isInvalid()) {
					channelsForInsert.add(newChannel);
				}
			}
		}
		if (!indexedChannels.isEmpty()) {
			// 遍历老频道的数据，更新不在线频道的状态信息
			for (Channel oldChannel : indexedChannels.values()) {
				oldChannel.status = false;
				channelsForInsert.add(oldChannel);
				// 若老频道有保存url列表，全部添加入需要更新的列表中来
				if (null != oldChannel.urls) {
					obsoleteUrls.addAll(oldChannel.urls);
				}
			}
		}
	}

	/**
	 * 
	 * 找出下一个自由可用的频道号码
	 */
	private static int nextChannelNumber(List<Channel> channels) {
		// Starting at 999 makes custom numbers at least 1000: stored nums 5 and 1002 give 1003,
		// and a null or empty list gives 1000.
		int highestNumber = 999;
		if (null != channels) {
			for (Channel channel : channels) {
				if (null != channel && channel.num > highestNumber) {
					highestNumber = channel.num;
				}
			}
		}
		return highestNumber + 1;
	}

	/**
	 * 
	 * 解析并更新本地自定义的频道
	 */
	private void onLocalChannelsLoaded(int result, Object datas) {
		LogUtil.v(TV_TAG, "onLocalCustomChannelsLoaded >>>>>>> "
				+ result);
		// 存在需要更新的数据
		if (((1 == result)
				&& (datas instanceof Map<?, ?>))) {
			@SuppressWarnings("unchecked")
			Map<String, Channel> localChannels = (Map<String, Channel>) datas;
			// 待更新的数据是否存在
			if (!localChannels.isEmpty()) {
				// Matching here is by title, not id; localChannels.remove consumes each match, so
				// the entries left are new channels.
				List<Channel> dbChannels = TvDbOperator.getCustomChannels();
				// 需更新频道列表
				ArrayList<Channel> updatedChannels = new ArrayList<Channel>();
				if (!dbChannels.isEmpty()) {
					for (Channel curt : dbChannels) {
						// 存在重复的频道需更新
						if (curt.merge(localChannels.remove(curt.title))) {
							updatedChannels.add(curt);
						}
					}
				}
				// 有新频道，需要更新
				if (!localChannels.isEmpty()) {
					// New channels are numbered consecutively: with stored nums 1000 and 1001, two
					// new channels get 1002 and 1003.
					int nextNumber = nextChannelNumber(dbChannels);
					// 补全Num字段
					for (Channel curt : localChannels.values()) {
						curt.num = nextNumber;
						++nextNumber;
						updatedChannels.add(curt);
					}
				}
				if (updatedChannels.size() > 0) {
					// 待更新频道不为空，执行写库操作
					if (TvDbOperator.updateChannels(updatedChannels)) {
						if (listener != null) {
							// 数据库有更新，通知更新
							listener.onDataChanged(
									260,
									updatedChannels.size(), "");
						}
					}
				}
			}
		}
	}

	private static HashMap<String, Channel> indexById(List<Channel> list) {
		// Returns null for a null list and skips null elements; if two channels share an id, the
		// later one wins.
		HashMap<String, Channel> indexed = null;
		if (null != list) {
			indexed = new HashMap<String, Channel>();
			for (Channel curt : list) {
				if (null != curt) {
					indexed.put(curt.id, curt);
				}
			}
		}
		return indexed;
	}

	/**
	 * type is 258 or 260, number is the count of rows handed to the write, and etag is the
	 * request's last-modified value for remote loads (possibly null) or "" for local ones.
	 */
	public interface DatabaseChangeListener {

		/**
		 * 数据库数据变化
		 */
		void onDataChanged(int type, int number, String etag);

	}

}
