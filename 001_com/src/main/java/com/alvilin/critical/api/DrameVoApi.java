/*
 * Singleton that wraps callback-based HTTP requests for zone label lists, program episode details,
 * zone infos and sub-zones in RxJava Observables, each request built by a static helper and
 * submitted through HttpConnectManager. Label lists live in the in-memory labelCache JSON object
 * and are written back to zoneLabelLists.json, with a bundled asset of the same name as the last
 * fallback. Sub-zone infos are stored in a serialized cache under "sub_zone_info_" plus the zone
 * id, with the zone_list.json asset as fallback. fetchProgramsForZones chains these steps: label
 * list to program ids, ids to VideoInfo objects, and those to stored subscription records.
 */
package com.alvilin.critical.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.dramevo.model.ZoneInfo;
import com.alvilin.dramevo.model.ZoneLabelData;
import com.alvilin.dramevo.model.ZoneProgramRecord;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.parsers.Converter;
import com.alvilin.common.api.impl.parsers.VideoParser;
import com.alvilin.common.api.impl.types.VideoInfo;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.ServerList;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.zonesubscribe.ZoneSubscribeDao;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.internal.operators.OperatorOnErrorResumeNextViaFunction;
import rx.internal.operators.OperatorTimeout;
import rx.schedulers.Schedulers;

public class DrameVoApi {

	private static final String TAG = "DrameVoApi";

	/**
	 * Built eagerly when the class loads, so the constructor reads the application instance at
	 * that moment; it must already exist then.
	 */
	private static final DrameVoApi instance = new DrameVoApi();

	Context context;
	/**
	 * Serialized store named "zone"; getSubZone writes each ZoneInfo here under "sub_zone_info_"
	 * plus its id, and both the getSubZone error fallback and loadSubZone read from it.
	 */
	SerializeUtils zoneCache;
	/**
	 * Label JSON keyed by zone id (the category_id sent in the request); stays null until
	 * loadLabelList succeeds and gains entries as remote label lists arrive.
	 */
	JSONObject labelCache;

	/**
	 * Zone id to ZoneInfo, built once from the zone_list.json asset; it stays null if that asset
	 * parses to an empty list.
	 */
	private Map<String, ZoneInfo> subZoneMap;

	private DrameVoApi() {
		context = AlvilinApplication.getInstance();
		zoneCache = new SerializeUtils("zone");
	}

	public static DrameVoApi getInstance() {
		return instance;
	}

	/**
	 * time is the wait for the remote list in milliseconds before local labels are used; with no
	 * local labels it is forced to 10000. For example, with local labels and time 3000, a server
	 * that has not answered after 3 s yields the local labels; with no local labels, the caller
	 * waits 10 s and then gets an error.
	 */
	public final Observable<ZoneLabelData> getZoneLabels(final String zoneId, int time) {
		JSONObject labels = loadLabelList();
		JSONObject zoneJson = null;
		if (labels != null) {
			zoneJson = labels.optJSONObject(zoneId);
		}

		final ZoneLabelData labelData = ZoneLabelData.parse(zoneJson);

		if (labelData == null) {
			time = 10 * 1000;
		}

		// Fallback stream the timeout switches to; it errors when no local labels could be parsed.
		Observable<ZoneLabelData> localLabels = Observable.create(new Observable.OnSubscribe<ZoneLabelData>() {
			@Override
			public final void call(Subscriber<? super ZoneLabelData> subscriber) {
				if (labelData != null) {
					subscriber.onNext(labelData);
					subscriber.onCompleted();
				} else {
					subscriber.onError(new RuntimeException("Can't get local labels."));
				}
			}
		});

		// the remote labels are used unless the request times out, then the local ones are emitted
		return Observable.create(new Observable.OnSubscribe<ZoneLabelData>() {
			@Override
			public final void call(final Subscriber<? super ZoneLabelData> subscriber) {
				// A false return means the request was never submitted, so the local labels, or an
				// error, are emitted right away.
				if (!requestProgramLabels(zoneId, new OnRequestListener() {
					@Override
					public final void onResponse(Request request, int errorInfo, Response response) {
						if (request != null && response != null && response.getResultData() instanceof String) {
							ZoneLabelData data = ZoneLabelData.parse((String) response.getResultData());

							if (data != null) {
								try {
									// requestProgramLabels adds category_id as the only URI
									// parameter, so index 0 holds the zone id; the cache key
									// therefore matches the lookup at the top of this method.
									String category = ((NameValuePair) request.getUriParam().get(0)).getValue();
									// The cache may still be null if earlier loads failed; this
									// retries the file and then the asset before the new entry is
									// merged in.
									if (labelCache == null) {
										loadLabelList();
									}

									if (data.json != null && labelCache != null) {
										try {
											labelCache.put(category, data.json);
										} catch (Exception e) {
											e.printStackTrace();
										}
										String cache = null;

										cache = labelCache.toString();

										if (StringUtil.isNotEmpty(cache)) {
											// The whole map is written back, not just this zone,
											// so a later loadLabelList in a fresh process sees
											// every label list fetched so far.
											FileUtil.writeCache(context, "zoneLabelLists.json", cache, 0);
										}
									} else {
										Log.e(TAG, "no label list recorded");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Fresh data is emitted even when caching failed, because the
								// enclosing try swallows every cache error.
								subscriber.onNext(data);
								subscriber.onCompleted();
							} else {
								if (labelData != null) {
									subscriber.onNext(labelData);
									subscriber.onCompleted();
								} else {
									subscriber.onError(new RuntimeException("Can't get local labels."));
								}
							}
						} else {
							if (labelData != null) {
								subscriber.onNext(labelData);
								subscriber.onCompleted();
							} else {
								subscriber.onError(new RuntimeException("Can't get local labels."));
							}
						}
					}
				})) {
					if (labelData != null) {
						subscriber.onNext(labelData);
						subscriber.onCompleted();
					} else {
						subscriber.onError(new RuntimeException("Can't get local labels."));
					}
				}
			}
		}).lift(new OperatorTimeout<ZoneLabelData>(time, TimeUnit.MILLISECONDS, localLabels, Schedulers.computation()));
	}

	/**
	 * Returns doGet's result, or false if building or submitting the request threw; the response
	 * arrives later through listener.
	 */
	static boolean requestProgramLabels(String category, OnRequestListener listener) {
		boolean success = false;
		try {
			String url = UrlParamsModel.getHttpUrl("programs_label");
			Request request = new Request();
			request.setUrl(url);
			request.setRequestType(1);
			request.setOnRequestListener(listener);
			request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("programs_label"));
			request.setHasCacheControl(true);
			request.setHttpHead(HttpUtil.getBaseHttpHeader());
			request.addUriParam(new BasicNameValuePair("category_id", category));
			success = HttpConnectManager.getInstance().doGet(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Looks in memory first, then the cached file, then the bundled asset, storing whichever
	 * succeeds in labelCache so later calls skip the disk. Returns null only when all three fail.
	 * It is synchronized, so concurrent first calls do not both parse the file.
	 */
	final synchronized JSONObject loadLabelList() {
		JSONObject reuslt = null;

		if (labelCache != null) {
			reuslt = labelCache;
		} else {
			String cache = StringUtil.getStringFromFile(context, "zoneLabelLists.json");
			if (StringUtil.isNotEmpty(cache)) {
				try {
					// File content that is not valid JSON leaves the result null, so the asset
					// branch below runs.
					labelCache = new JSONObject(cache);
					reuslt = labelCache;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			try {
				if (reuslt == null) {
					Log.d(TAG, "local data is invalid. Get lable list in asset");
					InputStream labelIn = context.getAssets().open("zoneLabelLists.json", 2);
					String content = StringUtil.getStringFromInputStream(labelIn);
					reuslt = new JSONObject(content);
					labelCache = reuslt;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.e(TAG, "Error: Get label list from local file failed!");
			}
		}

		return reuslt;
	}

	/**
	 * Emits one VideoInfo only when parsing yields an object with a non-null episodes list; any
	 * parse exception is passed on as the error.
	 */
	public final Observable<VideoInfo> getProgramInfo(final String programId) {
		return Observable.create(new Observable.OnSubscribe<VideoInfo>() {
			@Override
			public final void call(final Subscriber<? super VideoInfo> subscriber) {
				if (!requestZoneEpisodes(programId, new OnRequestListener() {
					@Override
					public final void onResponse(Request request, int errorInfo, Response response) {
						if (request != null && response != null && response.getResultData() instanceof String) {
							String content = (String) response.getResultData();
							VideoParser videoParser = new VideoParser();

							VideoInfo videoInfo;
							try {
								videoInfo = videoParser.parseVideo(Converter.convert(content));
							} catch (Exception e) {
								subscriber.onError(e);
								e.printStackTrace();
								// Returning here keeps the code from also emitting onNext or a
								// second error after the failure already reported.
								return;
							}

							if (videoInfo != null && videoInfo.episodes != null) {
								subscriber.onNext(videoInfo);
								subscriber.onCompleted();
							} else {
								subscriber.onError(new RuntimeException("parse failed..."));
							}
						} else {
							subscriber.onError(new RuntimeException("wrong response..."));
						}
					}
				})) {
					subscriber.onError(new RuntimeException("request episodes failed"));
				}
			}
		});
	}

	/**
	 * An empty programId skips the request and returns false, which getProgramInfo turns into an
	 * immediate error.
	 */
	static boolean requestZoneEpisodes(String programId, OnRequestListener listener) {
		boolean success = false;

		if (!StringUtil.isEmpty(programId)) {
			try {
				Request request = new Request();
				String url = ServerList.getBaseUrl("vod") + ServerList.stripLeadingSlash(programId);
				LogUtil.d(TAG, "requestZoneEpisodes, url = " + url);
				request.setUrl(url);
				request.setRequestType(2);
				request.setOnRequestListener(listener);
				request.setHasCacheControl(true);
				request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("program_info"));
				request.setHttpHead(HttpUtil.getBaseHttpHeader());
				success = HttpConnectManager.getInstance().doGet(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return success;
	}

	/**
	 * The raw body becomes a List<ZoneInfo> via Gson; an empty body maps to null, and that null is
	 * emitted as the item.
	 */
	public final Observable<List<ZoneInfo>> getZoneInfos(final String programId) {
		return Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public final void call(final Subscriber<? super String> subscriber) {
				if (!requestZoneInfos(programId, new OnRequestListener() {
					@Override
					public final void onResponse(Request request, int errorInfo, Response response) {
						if (request != null && response != null && response.getResultData() instanceof String) {
							String content = (String) response.getResultData();
							subscriber.onNext(content);
							subscriber.onCompleted();
						} else {
							subscriber.onError(new RuntimeException("Wrong response"));
						}
					}
				})) {
					subscriber.onError(new RuntimeException("Request zoneinfos failed."));
				}
			}
		}).map(new Func1<String, List<ZoneInfo>>() {

			@Override
			public final List<ZoneInfo> call(String json) {
				if (StringUtil.isNotEmpty(json)) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<ZoneInfo>>() {
					}.getType();
					return (List<ZoneInfo>) gson.fromJson(json, type);
				}

				return null;
			}
		});
	}

	/**
	 * Builds the same vod URL as requestZoneEpisodes but tags the request with type 3; an empty
	 * programId returns false without a request.
	 */
	static boolean requestZoneInfos(String programId, OnRequestListener listener) {
		boolean success = false;

		if (!StringUtil.isEmpty(programId)) {
			try {
				Request request = new Request();
				String url = ServerList.getBaseUrl("vod") + ServerList.stripLeadingSlash(programId);
				LogUtil.d(TAG, "requestZoneInfos, url = " + url);
				request.setUrl(url);
				request.setRequestType(3);
				request.setOnRequestListener(listener);
				request.setHasCacheControl(true);
				request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("program_info"));
				request.setHttpHead(HttpUtil.getBaseHttpHeader());
				success = HttpConnectManager.getInstance().doGet(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return success;
	}

	/**
	 * Requests the single zoneId, parses the body, and caches every returned ZoneInfo. Any error
	 * up to the caching step is replaced by the cached entries for the requested id. The entries
	 * are indexed by id and the requested one picked, falling back to loadSubZone, so the final
	 * item is never null.
	 */
	public final Observable<ZoneInfo> getSubZone(final String zoneId) {
		final List<String> list = new ArrayList<String>();
		list.add(zoneId);

		return Observable.create(new Observable.OnSubscribe<String>() {

			@Override
			public final void call(final Subscriber<? super String> subscriber) {
				if (!requestSubZones(list, new OnRequestListener() {
					@Override
					public final void onResponse(Request request, int errorInfo, Response response) {
						if (request != null && response != null && response.getResultData() instanceof String) {
							String content = (String) response.getResultData();
							subscriber.onNext(content);
							subscriber.onCompleted();
						} else {
							subscriber.onError(new RuntimeException("Wrong response"));
						}
					}
				})) {
					subscriber.onError(new RuntimeException("Wrong request..."));
				}
			}

		}).map(new Func1<String, List<ZoneInfo>>() {

			@Override
			public final List<ZoneInfo> call(String json) {
				LogUtil.d(TAG, "s = " + json);
				Gson gson = new Gson();
				Type type = new TypeToken<List<ZoneInfo>>() {
				}.getType();
				// Gson yields null for an empty or "null" body; the next step then throws while
				// iterating, and that error is also caught by the cache fallback below.
				return (List<ZoneInfo>) gson.fromJson(json, type);
			}

		}).map(new Func1<List<ZoneInfo>, List<ZoneInfo>>() {
			@Override
			public List<ZoneInfo> call(List<ZoneInfo> list) {
				for (ZoneInfo info : list) {
					// Every zone the server returns is cached, even ones other than zoneId, so
					// later fallbacks can find them.
					zoneCache.write("sub_zone_info_" + info.getZoneId(), info);
				}

				return list;
			}
		}).lift(OperatorOnErrorResumeNextViaFunction.withOther(Observable.create(new Observable.OnSubscribe<List<ZoneInfo>>() {
			@Override
			public final void call(Subscriber<? super List<ZoneInfo>> subscriber) {
				List<ZoneInfo> zoneInfos = new ArrayList<ZoneInfo>();

				for (String zoneId : list) {
					ZoneInfo zoneInfo = zoneCache.read("sub_zone_info_" + zoneId, ZoneInfo.class);
					if (zoneInfo != null) {
						zoneInfos.add(zoneInfo);
					}
				}

				subscriber.onNext(zoneInfos);
				subscriber.onCompleted();
			}
		}))).map(new Func1<List<ZoneInfo>, Map<String, ZoneInfo>>() {
			@Override
			public Map<String, ZoneInfo> call(List<ZoneInfo> infos) {
				Map<String, ZoneInfo> zoneInfoMap = new HashMap<String, ZoneInfo>();

				for (ZoneInfo info : infos) {
					LogUtil.d(TAG, "info = " + info.getZoneId());
					zoneInfoMap.put(info.getZoneId(), info);
				}

				return zoneInfoMap;
			}
		}).map(new Func1<Map<String, ZoneInfo>, ZoneInfo>() {
			@Override
			public ZoneInfo call(Map<String, ZoneInfo> map) {
				// Other ids returned by the server are dropped here; only the requested zone is
				// emitted.
				ZoneInfo zoneInfo = map.get(String.valueOf(zoneId));

				if (zoneInfo == null) {
					zoneInfo = loadSubZone(zoneId);
				}

				return zoneInfo;
			}
		});
	}

	/**
	 * Lookup order is serialized cache, then zone_list.json asset map, then a new empty ZoneInfo,
	 * so callers always get a non-null object. If the asset list is empty, subZoneMap stays null
	 * and the get below throws; the catch absorbs this and the empty ZoneInfo is returned.
	 */
	public final ZoneInfo loadSubZone(String zoneId) {
		ZoneInfo info = zoneCache.read("sub_zone_info_" + zoneId, ZoneInfo.class);
		if (info == null) {
			try {
				if (subZoneMap == null) {
					InputStream listIn = context.getAssets().open("zone_list.json", 2);
					String content = StringUtil.getStringFromInputStream(listIn);
					Gson gson = new Gson();
					Type type = new TypeToken<List<ZoneInfo>>() {
					}.getType();
					List<ZoneInfo> zoneInfos = (List<ZoneInfo>) gson.fromJson(content, type);
					if (CollectionUtil.isNotEmpty(zoneInfos)) {
						subZoneMap = new HashMap<String, ZoneInfo>();
						for (ZoneInfo zoneInfo : zoneInfos) {
							subZoneMap.put(zoneInfo.getZoneId(), zoneInfo);
						}
					}
				}

				info = subZoneMap.get(zoneId);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		if (info == null) {
			info = new ZoneInfo();
		}

		return info;
	}

	/**
	 * Sends a POST with body {"zone_ids":[...]} and cache control off; a null or empty collection
	 * returns false without sending.
	 */
	static boolean requestSubZones(Collection<String> zoneIds, OnRequestListener listener) {
		boolean success = false;
		if (CollectionUtil.isEmpty(zoneIds)) {
			return false;
		}

		try {
			String url = UrlParamsModel.getHttpUrl("check_sub_zone");
			JSONArray array = new JSONArray(zoneIds);
			JSONObject json = new JSONObject();
			json.put("zone_ids", array);
			LogUtil.d(TAG, "requestZoneInfos, body-->" + ((JSONObject) json).toString());

			Request request = new Request();
			LogUtil.d(TAG, "url = " + url);
			request.setUrl(url);
			request.setRequestType(3);
			request.setOnRequestListener(listener);
			request.setHasCacheControl(false);
			request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("check_sub_zone"));
			request.setHttpHead(HttpUtil.getBaseHttpHeader());
			request.setPostEntity(new StringEntity(((JSONObject) json).toString()));
			// Builds a second header list from the base headers plus a JSON Content-Type and adds
			// it to the request after the base headers set above.
			List<NameValuePair> headerList = HttpUtil.getBaseHttpHeader();
			headerList.add(new BasicNameValuePair("Content-Type", "application/json"));
			request.addHttpHead(headerList);
			success = HttpConnectManager.getInstance().doPost(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Each zone runs labels, then program ids, then fetchPrograms, then subscription updates. The
	 * emitted value is always null, so subscribers only see one item per zone and completion.
	 * Records change only when the episode moves forward: a stored curEpisode of 5 becomes 7 if 7
	 * is fetched, is left alone if 5 is fetched, and a program with no record gets a new one whose
	 * last field is 0.
	 */
	public final Observable<String> fetchProgramsForZones(final Collection<String> zoneIds) {
		if (CollectionUtil.isEmpty(zoneIds)) {
			return Observable.empty();
		} else {

			return Observable.from(zoneIds).flatMap(new Func1<String, Observable<String>>() {

				@Override
				public final Observable<String> call(final String zoneId) {
					// flatMap runs all zones at once and merges them; an error in any zone, such
					// as missing labels, ends the whole stream.
					return getZoneLabels(zoneId, 10 * 1000).map(new Func1<ZoneLabelData, List<String>>() {

						@Override
						public List<String> call(ZoneLabelData labelData) {
							List<String> ids = new ArrayList<String>();
							// labelData is never null here because getZoneLabels signals an error
							// instead of emitting null.
							for (ZoneLabelData.LabelItem item : labelData.items) {
								ids.add(item.programId);
							}

							return ids;
						}
					}).flatMap(new Func1<List<String>, Observable<List<VideoInfo>>>() {
						@Override
						public Observable<List<VideoInfo>> call(List<String> list) {
							return fetchPrograms(list);
						}
					}).map(new Func1<List<VideoInfo>, String>() {
						@Override
						public String call(final List<VideoInfo> videoInfos) {
							Map<String, ZoneProgramRecord> subscriptions = ZoneSubscribeDao.getInstance()
									.getSubscriptions(zoneId);
							for (VideoInfo videoInfo : videoInfos) {
								ZoneProgramRecord record = subscriptions.get(videoInfo.id);
								if (record == null) {
									ZoneSubscribeDao.getInstance().saveSubscription(
											new ZoneProgramRecord(zoneId, videoInfo.id, videoInfo.curEpisode, 0));
								} else {
									if (videoInfo.curEpisode > record.getCurEpisode()) {
										record.setCurEpisode(videoInfo.curEpisode);
										ZoneSubscribeDao.getInstance().saveSubscription(record);
									}
								}
							}

							return null;
						}
					});
				}
			});
		}
	}

	/**
	 * The blocking load runs on whatever thread subscribes, since no scheduler is set here; an
	 * IOException is passed on as onError.
	 */
	public final Observable<List<VideoInfo>> fetchPrograms(final List<String> ids) {
		return Observable.create(new Observable.OnSubscribe<List<VideoInfo>>() {
			@Override
			public final void call(final Subscriber<? super List<VideoInfo>> subscriber) {
				try {
					List<VideoInfo> list = VideoHttpApi.loadProgramsByIds(ids);
					subscriber.onNext(list);
					subscriber.onCompleted();
				} catch (IOException e) {
					e.printStackTrace();
					subscriber.onError(e);
				}
			}
		});
	}
}
