/*
 * Resolves a video page URL into a list of playable addresses, trying a server directive first and
 * then plugin or third-party parsers, and sends start and end events to an optional state
 * callback. parseWithDefinition reads "url" and "definition" from the request and makes up to two
 * directive attempts through Parserman.loadDirective. A code of 0 returns the directive playlist,
 * and a code of 10 passes the "parsers" array to parseAlternateWays, which tries each named parser
 * in order. If neither succeeds and the work was not canceled, the third-party parser is the last
 * fallback. Parsing also stores the latest headers and header/trailer timing in fields, so
 * getPlayHeaders and getVideoHeaderAndTailer reflect the most recent parse.
 */
package com.alvilin.urlparser;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alvilin.common.Launcher;
import com.alvilin.base.util.StringUtils;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlParsePolicy
{
	/**
	 * 正常
	 */
	public static final int RESULT_CODE_NORMAL = 500;
	/**
	 * json格式化错误
	 */
	public static final int RESULT_CODE_JSON_ERROR = 502;
	/**
	 * plugin加载失败 
	 */
	public static final int RESULT_CODE_PLUGIN_LOAD_ERROR = 503;
	public static final int RESULT_CODE_NETWORK_ERROR = 504;
	public static final int RESULT_CODE_TIME_OUT = 505;
	public static final int RESULT_CODE_QQLIVE_VID_BLANK = 506;
	public static final int RESULT_CODE_ERROR = 501;

	/**
	 * Template with six %s slots; the SDK level and Launcher.versionCode are fixed into it once,
	 * when the class is initialized.
	 */
	private static final String queryTemplate = "/?url=%s&hd=%s&token=%s&access_token=%s&u_token=%s&versionName=%s&apk="
			+ Build.VERSION.SDK_INT + "&versionCode=" + Launcher.versionCode;
	
	private Context context;
	/**
	 * Only cancel() sets this and nothing here clears it, so a canceled instance skips all later
	 * parse steps that check it.
	 */
	private boolean canceled;
	/**
	 * Replaced on each directive or plugin response; it is null when that response has no
	 * "headers" object.
	 */
	private JSONObject playHeaders = null;
	/**
	 * Assigned only by parseWithPlugin, from the plugin's "titles" and "trailer" values.
	 */
	private JSONObject headerAndTailer;
	private OnStateChangeCallback stateCallback;
	
	public void cancel()
	{
		canceled = true;
	}
	
	public boolean isCanceled()
	{
		return canceled;
	}
	
	public UrlParsePolicy(Context context)
	{
		this.context = context;
	}
	
	public void setOnStateChangeCallback(OnStateChangeCallback stateCallback)
	{
		this.stateCallback = stateCallback;
	} 
	
	/**
	 * 解析视频播放地址, 会尝试从服务器或本地去解析. 这个方法是个耗时操作
	 * 
	 * @param jsonObject 包含 url 和 definition 的解析参数
	 * @return 返回视频播放地址列表, 地址无效、取消或解析失败时可能为 null
	 */
	public List<String> parseWithDefinition(JSONObject jsonObject)
	{
		String url = jsonObject.optString("url");
		int definition = jsonObject.optInt("definition");
		Log.i("UrlParse", "parsing... " + url);
		
		if(!StringUtils.isEmpty(url))
		{
			// One list is shared by both attempts; an attempt that adds entries returns at once,
			// so the second attempt starts with it empty.
			List<String> realUrls = new ArrayList<String>(1);
			
			// A JSONException breaks straight to the third-party fallback, while any other
			// exception is printed and the next attempt runs.
			for(int index = 0 ; index < 2 && !isCanceled(); index ++)
			{
				try
				{
					reportParseStart("alvilin", "alvilin");
					// A result that is not a JSONObject throws ClassCastException, which the
					// generic catch treats as a failed attempt.
					JSONObject obj = (JSONObject) Parserman.loadDirective(jsonObject).get();
					this.updatePlayHeaders(obj);
					if(obj != null)
					{
						// Playlist entries are kept in order; a missing or empty playlist is
						// reported as RESULT_CODE_ERROR and the loop tries again.
						if (obj.getInt("code") == 0)
						{
							JSONArray playlist = obj.optJSONArray("playlist");
							if(playlist != null)
							{
								int len = playlist.length();
								for (int i = 0; i < len; i++) 
								{
									String playUrl = playlist.getString(i);
									realUrls.add(playUrl);
								}
							}
							if(!realUrls.isEmpty())
							{
								reportParseEnd("alvilin", "alvilin", RESULT_CODE_NORMAL);
								return realUrls;
							}
							else
							{
								reportParseEnd("alvilin", "alvilin", RESULT_CODE_ERROR);
							}
						} 
						else if(obj.getInt("code") == 10)
						{
							// The alternate result is returned as is, even null or empty, so the
							// third-party fallback below is skipped.
							JSONArray alternateWays = obj.optJSONArray("parsers");
							return parseAlternateWays(alternateWays, jsonObject);
							
						} else 
						{
							// Any code other than 0 or 10 is reported as a JSON error and counts
							// as a failed attempt.
							reportParseEnd("alvilin", "alvilin", RESULT_CODE_JSON_ERROR);
						}
					}
				} 
				catch (JSONException e) 
				{
					reportParseEnd("alvilin", "alvilin", RESULT_CODE_JSON_ERROR);
					//json格式化失败, 就尝试第三方, 不做其他 什么操作 
					break;
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
	    	}
			// A cancel returns null without trying the third-party parser.
			if(isCanceled())
			{
				return null;
			}
			//尝试第三方解析
			reportParseStart("third", "third");
			// The list is returned even when null or empty; only the reported result code differs.
			realUrls = parseUrlWithThirdParser(url, definition);
			if(realUrls != null && !realUrls.isEmpty())
			{
				reportParseEnd("third", "third", RESULT_CODE_NORMAL);
				return realUrls;
			}
			else
			{
				reportParseEnd("third", "third", RESULT_CODE_ERROR);
				return realUrls;
			}
		}
		// Reached when "url" is missing or empty, because optString then returns an empty string.
		Log.w("UrlParse", "invalid video url" + url);
		
		return null;
	}
	
	public JSONObject getVideoHeaderAndTailer()
	{
		return headerAndTailer;
	}
	
	/**
	 * 服务器要求客户端换别的解析方法, parsers 中为成对的插件名和版本号
	 */
	private List<String> parseAlternateWays(JSONArray parsers, JSONObject jsonObject) throws JSONException, IllegalArgumentException, 
		MalformedURLException, InstantiationException, IllegalAccessException, 
		InvocationTargetException, NoSuchMethodException, IOException, ClassNotFoundException
	{
		List<String> playlist = null;
		// Entries are name and version pairs, so the index steps by 2. For example, ["third", 0,
		// "Foo", 3] tries the third-party parser first and then plugin Foo at version 3.
		if(parsers != null && !isCanceled())
		{
			Log.i("UrlParse", "use alter parse way: " + parsers.toString());
			int count = parsers.length();
			for(int i=0; i<count; i+=2)
			{
				String pluginName = parsers.optString(i);
				// A "third" entry ignores its paired version and reuses the original request.
				if("third".equalsIgnoreCase(pluginName))
				{//第三方解析都是自带地址
					reportParseStart("third", "third");
					playlist = parseWithThirdParser(jsonObject);
					if(playlist != null && !playlist.isEmpty())
					{
						reportParseEnd("third", "third", RESULT_CODE_NORMAL);
						return playlist;
					}
					else
					{
						reportParseEnd("third", "third", RESULT_CODE_ERROR);
					}
				}
				else
				{
					// getInt throws JSONException when the version is missing or not a number, and
					// the caller treats that as a JSON failure.
					int version = parsers.getInt(i+1);
					if(!isCanceled() && !StringUtils.isEmpty(pluginName))
					{
						playlist = parseWithPlugin(pluginName, version, jsonObject);
						if(playlist != null && !playlist.isEmpty())
						{
							return playlist;
						}
					}
				}
			}
		}
		// Returns the last tried result, which may be null or an empty list.
		return playlist;
	}
	
	private List<String> parseWithThirdParser(JSONObject jsonObject)
	{
		List<String> playlist = null;
		try
		{
			Object obj = UrlParserPluginManager.getVideoThirdParser(this.context).parse(jsonObject);
			if(obj != null)
			{
				// Only a java.util.List value is returned; any other type, including a JSONArray,
				// gives null.
				obj = ((JSONObject)obj).opt("playlist");
				if(obj instanceof List)
				{
					playlist = (List<String>)obj;
				}
				return playlist;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	private List<String> parseUrlWithThirdParser(String url, int definition)
	{
		// Failures from put are printed, and the possibly partial object is still parsed.
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("url", url);
			jsonObject.put("definition", definition);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		return parseWithThirdParser(jsonObject);
	}

	public JSONObject getPlayHeaders()
	{
		return playHeaders;
	}
	
	private void updatePlayHeaders(JSONObject obj)
	{
		playHeaders = obj.optJSONObject("headers");
	}
	
	private List<String> parseWithPlugin(String pluginName, int version, JSONObject jsonObject)
	{
		reportParseStart(pluginName, "plugin");
		// The manager caches parsers by name; null here is reported as
		// RESULT_CODE_PLUGIN_LOAD_ERROR.
		AbstractParser parser = UrlParserPluginManager.getParser(this.context, pluginName, version);
		try
		{
			if(parser != null)
			{
				String url = jsonObject.optString("url");
				JSONObject result = parser.parse(jsonObject);
				this.updatePlayHeaders(result);
				if(result != null)
				{
					// Both times default to -1 when absent, and the header/trailer result is
					// stored before the playlist is checked.
					int startTime = result.optInt("titles", -1);
					int endTime = result.optInt("trailer", -1);
					this.headerAndTailer = AbstracHeaderTailerParser.parseHeaderAndTailer(startTime, endTime, url);
					List<String> playlist = new ArrayList<String>();
					JSONArray playlistJson = result.getJSONArray("playlist");
					if(playlistJson != null)
					{
						int size = playlistJson.length();
						if(size > 0)
						{
							// Success is reported before the entries are copied.
							reportParseEnd(pluginName, "plugin", RESULT_CODE_NORMAL);
							for(int i = 0; i < size; i ++)
							{
								playlist.add(playlistJson.getString(i));
							}
							return playlist;
						}
					}
					reportParseEnd(pluginName, "plugin", RESULT_CODE_ERROR);
					return null;
				}
				else
				{
					reportParseEnd(pluginName, "plugin", RESULT_CODE_ERROR);
					return null;
				}
			}
			reportParseEnd(pluginName, "plugin", RESULT_CODE_PLUGIN_LOAD_ERROR);
			return null;
		} 
		catch (JSONException e) 
		{
			reportParseEnd(pluginName, "plugin", RESULT_CODE_JSON_ERROR);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Sends session_type, event_type, parser_name and parser_mode; without a callback it only
	 * logs.
	 */
	private void reportParseStart(String pluginName, String mode)
	{
		if(stateCallback != null)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("session_type", "video_url_parse");
			map.put("event_type", "parser_start_parse");
			map.put("parser_name", pluginName);
			map.put("parser_mode", mode);
			stateCallback.onStateChange(map);
		}
		else
		{
			Log.i("UrlParse", "state callback is null, do nothing!!");
		}
	}
	
	/**
	 * Uses the same keys as reportParseStart plus parse_result, which holds one of the RESULT_CODE
	 * values.
	 */
	private void reportParseEnd(String pluginName, String mode, int resultCode)
	{
		if(stateCallback != null)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("session_type", "video_url_parse");
			map.put("event_type", "parser_end_parse");
			map.put("parser_name", pluginName);
			map.put("parser_mode", mode);
			map.put("parse_result", resultCode);
			stateCallback.onStateChange(map);
		}
		else
		{
			Log.i("UrlParse", "state callback is null, do nothing!!");
		}
	}
}
