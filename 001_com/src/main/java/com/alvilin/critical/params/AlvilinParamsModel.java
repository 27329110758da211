/*
 * Keeps an in-memory table of string parameters, filled from an online JSON response, a cached
 * copy of that response in the app's files directory, or the bundled asset file. A fetch starts in
 * updateParamters; sRequestListener routes the reply to onGetOnlineParams, which retries on DNS
 * failure, stores and caches on success, and otherwise falls back to the cached file. Getters read
 * sParameters first, then sDefaultParameters (filled by initLocalDefaultParams) or the asset file,
 * then the caller's default. All state is static, so every caller shares one parameter table and
 * one listener.
 */
package com.alvilin.critical.params;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.params.verify.BaseVerify;
import com.alvilin.critical.params.verify.IntegerVerify;
import com.alvilin.critical.params.verify.LongVerify;
import com.alvilin.critical.params.verify.Verify;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Map;

/**
 * 
 * <p>Title
 * alvilin online 参数model
 * </p>
 *
 */
public class AlvilinParamsModel {
	/**
	 * Request type passed to OnlineParamsApi and matched in sRequestListener; replies carrying any
	 * other type are ignored.
	 */
	private static final int TYPE_GETONLINEPARAMS = 1537;
	private static final String KEY_PARAMS = "alvilin_params";
	public static final String TAG = "AlvilinParams";
	/**
	 * Live parameter table read by every getter; null until a load succeeds. Online and cached
	 * loads replace it whole, while syncParamters merges into it.
	 */
	private static Hashtable<String, String> sParameters = null;
	/**
	 * Parameters parsed from the bundled asset, read only by getStringParams, getIntParams and
	 * getLongParams as their second tier.
	 */
	private static Hashtable<String, String> sDefaultParameters = null; 
	
	/**
	 * Notified after sParameters is replaced from an online reply or the cached file, but not
	 * after readLocalParams or syncParamters.
	 */
	private static AlvilinOnlineConfigureListener mConfigureListener = null;
	/**
	 * 获取在线参数noti
	 */
	public interface AlvilinOnlineConfigureListener {
		
		/**
		 * 当本地有参数文件或者加载到online参数时
		 */
		void onDataUpdate();
	}
	
	private static OnRequestListener sRequestListener = new OnRequestListener() {

		@Override
		public void onResponse(Request reqest, int restype, Response response) {
			// Only the online-parameters request type is handled; unmatched types fall through
			// with no action.
			switch (restype) {
			case TYPE_GETONLINEPARAMS:
				onGetOnlineParams(reqest, response);
				break;
			}
		}
	};

	private static final String PARAMETERS_ASSET_PATH = "paramters.json";
	/**
	 * Three outcomes: a DNS failure retries against the other host and skips the cache fallback;
	 * success parses and stores the reply; any other state falls back to the cached file, but only
	 * when the request tag is a Context.
	 */
	private static void onGetOnlineParams(Request request, Response response) {
		if (request == null || response == null) {
			return;
		}		
		int resCode = response.getState();
		Log.v(TAG, "onGetOnlineParams >>> stateCode :"+resCode);
		switch (resCode) {
		case Response.STATE_UNKNOWN_HOST:
			/* 域名解析失败 */
			onUnknownHost(request);
			return;
		case Response.STATE_SUCCESS:
			/* 请求成功 */
			onGetOnlineParamsSuccess(request,response);
			break;
		default:
			if (request.getTag() instanceof Context) {
				checkParamsValid((Context)request.getTag());
			}
			break;
		}
	}
	
	/**
	 * 域名解析失败
	 * <p>
	 * 在域名和IP之间切换后重试
	 * </p>
	 * @param request
	 */
	private static void onUnknownHost(Request request){
		try {
			String url = request.getUrl();
			Log.d(TAG, "onUnknownHost: "+url);
			String host = url.split("/")[2];
			if (!"config.video.example".equals(host)) {
				url = url.replace(host, "config.video.example");
			} else {
				if (!"203.0.113.10".equals(host)) {
					url = url.replace(host, "203.0.113.10");
				}
			}
			updateParamters(ApplicationInfo.sContext,url);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * The body must be a String holding the JSON array; any other result type leaves content null,
	 * and only the cache check at the end runs.
	 */
	private static void onGetOnlineParamsSuccess(Request request, Response response) {
		if (request == null || response == null) {
			return;
		}
		String content = null;
		Hashtable<String, String> parameters = null;
		if (response.getResultData() instanceof String) {
			content = (String)response.getResultData();
		}
		if (!StringUtil.isEmpty(content)) {
			/* 解析online参数代码 . */
			parameters = parserParams(content);
			/* 把online参数更新到内存 . */
			if (parameters != null && parameters.size() > 0) {
				// Memory is replaced and the listener fired before the file write, so listeners
				// see new values even if caching fails.
				sParameters = parameters;
				if (mConfigureListener != null) {
					Log.d(TAG, "readParamsFile success~~~~~~~~~~~~~~~~");
					mConfigureListener.onDataUpdate();
				}
				/* 更新online参数到参数文件. */
				File saveFile = new File(ApplicationInfo.sContext.getFilesDir(),
						"paramters.xml");
				// The cache file stores the raw JSON text despite its .xml name; checkParamsValid,
				// readLocalParams and readLocalParam all parse it as JSON.
				FileUtil.writeStringToFile(content, saveFile);
				/* 把最后更新修改时间保存到SharedPreferences . */
				SystemUtil.setValueToSharedPreferences(ApplicationInfo.sContext, "multi_process_list",
						KEY_PARAMS, request.getLastModified());
			}
		}
		
		// Runs after every success; it only loads the cache when the reply was empty or unparsable
		// and sParameters is still null or empty.
		checkParamsValid(ApplicationInfo.sContext);
	}
	
	private static void checkParamsValid(Context context){
		/*如果内存中没有参数，尝试读取本地的参数文件. */
		try {
			// Only fills an empty table, so a loaded online set is never overwritten by the older
			// cached copy. readParamsFile returns null for a missing file, which skips parsing.
			if (sParameters == null || sParameters.isEmpty()) {
				String path = context.getFilesDir() + "/paramters.xml";
				File paramFile = new File(path);
				String content = readParamsFile(paramFile);
				if (!StringUtil.isEmpty(content)) {
					Hashtable<String, String> parameters = parserParams(content);
					if (parameters != null && parameters.size() > 0) {
						sParameters = parameters;
						if (mConfigureListener != null) {
							Log.d(TAG, "readParamsFile success~~~~~~~~~~~~~~~~");
							mConfigureListener.onDataUpdate();
						}
					}
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 设置在线参数更新监听
	 * <p>
	 * 在线参数成功更新到内存后回调
	 * </p>
	 * @param l
	 */
	public static void setConfigureListener(AlvilinOnlineConfigureListener l) {
		mConfigureListener = l;
	}
	
	/**
	 * 初始化帮助init apk默认参数 . 
	 */
	public static void initLocalDefaultParams(Context context) {
		// Loads the asset only once; later calls do nothing while a non-empty table is held. A
		// failed read or parse leaves it null, so the next call tries again.
		if(sDefaultParameters == null || sDefaultParameters.size() == 0) {
			try {
				String content = StringUtil.getStringFromInputStream(context.getAssets().open(PARAMETERS_ASSET_PATH, AssetManager.ACCESS_STREAMING));
				if(!StringUtil.isEmpty(content)) {
					Hashtable<String, String> parameters = parserParams(content);
					if(parameters != null && parameters.size() > 0) {
						sDefaultParameters = parameters;
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取本地参数
	 * <p>
	 * 首先尝试读取最新的paramters.xml中的参数
	 * </p>
	 * <p>
	 * 否则使用assets/paramters.json中的参数
	 * </p>
	 * @param context
	 * @return
	 */
	public static boolean readLocalParams(Context context) {
		String path = context.getFilesDir() + "/paramters.xml";
		String content = null;
		try {
			File paramFile = new File(path);
			// An existing but empty cache file falls back to the asset. A read error makes
			// readParamsFile return null, which also takes the asset path, since it does not
			// throw.
			if (paramFile.exists()) {
				content = readParamsFile(paramFile);
				if (StringUtil.isEmpty(content)) {
					content = StringUtil.getStringFromInputStream(context
							.getAssets().open(PARAMETERS_ASSET_PATH,
									AssetManager.ACCESS_STREAMING));
				}
			} else {
				content = StringUtil.getStringFromInputStream(context.getAssets().open(PARAMETERS_ASSET_PATH, AssetManager.ACCESS_STREAMING));
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		}
		if (!StringUtil.isEmpty(content)) {
			Hashtable<String, String> parameters = parserParams(content);
			// Returns true only when a non-empty table was parsed; on false, sParameters keeps its
			// previous value.
			if (parameters != null && parameters.size() > 0) {
				sParameters = parameters;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 同步参数
	 * <p>
	 * 接收init apk广播的参数，并更新到内存
	 * </p>
	 * @param parameters
	 */
	public static void syncParamters(Map<String, String> parameters) {
		if (sParameters == null) {
			sParameters = new Hashtable<String, String>();
		}
		// Existing keys are overwritten by the incoming map. Hashtable.putAll throws on a null map
		// or on any null key or value.
		sParameters.putAll(parameters);
	}
	
	
	/**
	 * 更新在线参数
	 * @param context
	 */
	public static void updateParamters(Context context){
		updateParamters(context, OnlineParamsManager.ONLINE_PARAMETERS_URL);
	}
	
	private static void updateParamters(Context context,String url){
		try {
			String lastModify = null;
			File paramFile = new File(context.getFilesDir(), "paramters.xml");
			lastModify = SystemUtil.getValueFromSharedPreferences(context,
					"multi_process_list", KEY_PARAMS);
			// With no cached content, the stored modification stamp is cleared before it is sent,
			// so the request never carries a stamp for content that no longer exists.
			if (!paramFile.exists() || paramFile.length() == 0) {
				lastModify = "";
				SystemUtil.setValueToSharedPreferences(context,
						"multi_process_list",
						KEY_PARAMS, lastModify);
			}
			// The reply arrives later through sRequestListener, tagged with TYPE_GETONLINEPARAMS.
			OnlineParamsApi.getOnlineParams(url, sRequestListener,
					lastModify, TYPE_GETONLINEPARAMS);
		} catch (final Throwable t) {
			t.printStackTrace();
		}	
	}
	
	/***从sparaments 获取参数 ****/
    public static String getAlvilinConfigParams(Context context, String key, String defaultValue, BaseVerify verify) {
        String reVal = null;
        /* online cfg有设置，不使用缺省参数 . */
        if (sParameters != null) {
            String value = sParameters.get(key);
            if (verify != null) {
                if (verify.verifyCorrect(value)) {
                    return value;
                }
            } else {
                if (value != null) {
                    return value;
                }
            }
        }
        // The asset file is consulted only when the caller's default is empty; a non-empty default
        // wins over the asset value.
        if (StringUtil.isEmpty(defaultValue)) {
        	 reVal = readLocalAssetStringParam(context, key, defaultValue, verify);
        } else {
            reVal = defaultValue;
        }
        return reVal;
    }
    
    /**
     * Never throws on bad data: a value such as "12x" fails Integer.parseInt, the exception is
     * caught, and defaultValue is returned. No second tier is tried.
     */
    public static int getAlvilinConfigParams(String key, int defaultValue,IntegerVerify verify) {
		int value = defaultValue;
		if (sParameters != null) {
			String tmp = sParameters.get(key);
			if(verify != null) {
				if(verify.verifyCorrect(tmp)) {
					try {
						value = Integer.parseInt(tmp);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} else {
				if(tmp != null) {
					try {
						value = Integer.parseInt(tmp);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
		return value;
	}
    
	/**
	 * Same flow as the int overload, using Long.parseLong, so values past the int range such as
	 * "3000000000" parse here.
	 */
	public static long getAlvilinConfigParams(String key, long defaultValue,LongVerify verify) {
		long value = defaultValue;
		if (sParameters != null) {
			String tmp = sParameters.get(key);
			if(verify != null) {
				if(verify.verifyCorrect(tmp)) {
					try {
						value = Long.parseLong(tmp);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} else {
				if(tmp != null) {
					try {
						value = Long.parseLong(tmp);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
		return value;
	}
	
	/**
	 * 读取参数文件的全部内容，失败时返回null
	 * @param file
	 * @return
	 */
	public static String readParamsFile(File file) {
		String result = null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			// Set to "" before reading, so an empty file yields "" and a failure anywhere yields
			// null. Line breaks are dropped, since readLine strips them and the lines are joined
			// directly.
			result = "";
			InputStreamReader inputStreamReader = new InputStreamReader(fin);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			String tmp;
			while ((tmp = bufferedReader.readLine()) != null) {
				result += tmp;
			}
		} catch (final Throwable t) {
			t.printStackTrace();
			result = null;
		} finally {
			// The stream is closed in every case, including when the read throws.
			FileUtil.closeIO(fin);
		}
		return result;

	}
	
	/**
	 * 解析json数组格式（name/value）的参数。
	 * 
	 * @param content
	 */
	public static Hashtable<String, String> parserParams(String content) {
		Hashtable<String, String> parameterMap = null;
		if (StringUtil.isEmpty(content)) {
			return parameterMap;
		} else {
			try {
				JsonParser parser = new JsonParser();
				// The top level must be a JSON array; an object or malformed text throws and is
				// caught, so the method returns null rather than an empty map.
				JsonArray array = parser.parse(content)
						.getAsJsonArray();

				Hashtable<String, String> map = new Hashtable<String, String>();
				for (int i = 0; i < array.size(); i++) {

					JsonElement element = array.get(i);

					JsonObject paramJsonObject = element.getAsJsonObject();
					String name = null;
					String value = null;
					// An entry missing "name" or "value" is skipped alone. For
					// [{"name":"a","value":"1"},{"name":"b"}] the result is {a=1}, and a repeated
					// name keeps its last value.
					try {
						name = paramJsonObject.get("name").getAsString();
						value = paramJsonObject.get("value").getAsString();
						
						map.put(name, value);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				parameterMap = map;
			} catch (final Throwable t) {
				t.printStackTrace();
			}

		}
		return parameterMap;
	}
	
	  /**
     * 读本地化参数
     *
     * @param context
     * @param key
     * @return
     */
    public static String readLocalParam(Context context, String key, String defaultValue) {
		String result = defaultValue;
        if (context == null || StringUtil.isEmpty(key)) {
            return result;
        }
        
        // Reads only the files on disk and never touches sParameters, so it works before any load.
        // The value is kept only if BaseVerify accepts it.
        Verify verify = new BaseVerify();
        
        String mvConfigPath = context.getFilesDir() + "/paramters.xml";
        try {
            File file = new File(mvConfigPath);
            String content = null;
            /* 读文件 */
            if (file.exists()) {
            	content = readParamsFile(file);
            }
            /* 文件不存在或为空时读assets中的参数 */
            if (StringUtil.isEmpty(content)) {
            	content = StringUtil.getStringFromInputStream(context.getAssets().open(PARAMETERS_ASSET_PATH, AssetManager.ACCESS_STREAMING));
            }
            if(!StringUtil.isEmpty(content)) {
            	Hashtable<String, String> parameters = parserParams(content);
            	if(parameters != null) {
            		String value = parameters.get(key);
            		if (verify.verifyCorrect(value)) {
                        result = value;
            		}
            	}
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }
    
    public static int readLocalParam(Context context, String key, int defaultValue) {
		int result = defaultValue;
        if (context == null || StringUtil.isEmpty(key)) {
            return result;
        }
        
        // The value must pass IntegerVerify, and a parse failure still returns defaultValue.
        Verify verify = new IntegerVerify();
        
        String mvConfigPath = context.getFilesDir() + "/paramters.xml";
        try {
            File file = new File(mvConfigPath);
            String content = null;
            /* 读文件 */
            if (file.exists()) {
            	content = readParamsFile(file);
            }
            /* 文件不存在或为空时读assets中的参数 */
            if (StringUtil.isEmpty(content)) {
            	content = StringUtil.getStringFromInputStream(context.getAssets().open(PARAMETERS_ASSET_PATH, AssetManager.ACCESS_STREAMING));
            }
            if(!StringUtil.isEmpty(content)) {
            	Hashtable<String, String> parameters = parserParams(content);
            	if(parameters != null) {
            		String value = parameters.get(key);
            		if (verify.verifyCorrect(value)) {
            			try {
	                        result = Integer.parseInt(value);
            			} catch (Throwable e) {
            				e.printStackTrace();
            			}
            		}
            	}
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }
    
    /***从assets/paramters.json 获取参数***/
	public static String readLocalAssetStringParam(Context context, String key, String defaultValue, BaseVerify verify) {
		String reVal = null;
		try {
            InputStream fins = null;
            // Reads only the bundled asset and never the cached file, whatever the online state.
            fins = context.getAssets().open(PARAMETERS_ASSET_PATH, AssetManager.ACCESS_STREAMING);
            String string = StringUtil.getStringFromInputStream(fins);
        	Hashtable<String, String> parameters = parserParams(string);
        	if (parameters != null) {
        		String value = parameters.get(key);
        		if(verify != null) {
        			if(verify.verifyCorrect(value)) {
        				reVal = value;
        			}
        		} else {
        			if(value != null) {
        				reVal = value;
        			}
        		}
        		
        	}

        } catch (final Throwable t) {
            t.printStackTrace();
        }

        // A missing or rejected key, or any read or parse error, leaves reVal null and yields
        // defaultValue.
        if (reVal == null) {
            reVal = defaultValue;
        }
        
        return reVal;
	}
	
    public static String getStringParams(String key, String defaultValue, BaseVerify verify) {
		String value = defaultValue;
		if(sParameters != null) {
			String tmp = sParameters.get(key);
			if(verify != null) {
				if(verify.verifyCorrect(tmp)) {
					return tmp;
				}
			} else {
				if(tmp != null) {
					return tmp;
				}
			}
		}
		
		// The second tier takes any non-empty asset value and runs no verifier, so a value
		// rejected online can still be served here unchecked.
		if(sDefaultParameters != null) {
			String tmp = sDefaultParameters.get(key);
			if(!StringUtil.isEmpty(tmp)) {
				return tmp;
			} else {
				Log.d("test", "empty    key = " + key);
			}
		} 
		return value;
	}
	
	public static int getIntParams(String key, int defaultValue,IntegerVerify verify) {
		int value = defaultValue;
		if (sParameters != null) {
			String tmp = sParameters.get(key);
			if(verify != null) {
				if(verify.verifyCorrect(tmp)) {
					try {
						value = Integer.parseInt(tmp);
						return value;
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} else {
				if(tmp != null) {
					try {
						value = Integer.parseInt(tmp);
						return value;
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Reached when the online value is absent, rejected or unparsable. If the asset value is
		// also unparsable, defaultValue is kept, since value is assigned only after parseInt
		// succeeds.
		if (sDefaultParameters != null) {
			try {
				if (sDefaultParameters.get(key) != null) {
					value = Integer.parseInt(sDefaultParameters.get(key));
				} else {
					Log.d("test", "Empty  key = " + key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	public static long getLongParams(String key, long defaultValue,LongVerify verify) {
		long value = defaultValue;
		if (sParameters != null) {
			String tmp = sParameters.get(key);
			if(verify != null) {
				if(verify.verifyCorrect(tmp)) {
					try {
						value = Long.parseLong(tmp);
						return value;
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} else {
				if(tmp != null) {
					try {
						value = Long.parseLong(tmp);
						return value;
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Same fallback as getIntParams with Long.parseLong. If initLocalDefaultParams was never
		// called, this tier is skipped and defaultValue is returned.
		if (sDefaultParameters != null) {
			try {
				if (sDefaultParameters.get(key) != null) {
					value = Long.parseLong(sDefaultParameters.get(key));
				} else {
					Log.d("test", "empty   key = " + key);
				}
			} catch (final Throwable t) {
				t.printStackTrace();
			}
		}
		return value;
	}

}
