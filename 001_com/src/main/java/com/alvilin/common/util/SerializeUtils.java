/*
 * Stores primitive values and Gson-encoded objects in a named SharedPreferences file, which each
 * call resolves from the application context. Every failure is printed and swallowed. A failed
 * write leaves the file unchanged, and a failed read falls back to the caller's default or to
 * null. An object is saved as a JSON string under a key and is read back with the same key plus
 * either a class or a full generic Type. write stores it on a new thread, while writeSync stores
 * it on the caller's thread.
 */
package com.alvilin.common.util;

import com.alvilin.base.util.StringUtil;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.alvilin.base.setting.ApplicationInfo;

import java.lang.reflect.Type;

/**
 * 对象序列化工具，主要用来进行sharedpreference中对象的读和写操作。
 * 底层用的是gson。
 */
public class SerializeUtils{
    /**
     * Shared instance bound to the default file name; it is created on the first
     * getDefaultInstance call and reused after that.
     */
    private static SerializeUtils sInstance;
    
    private static final String DEFAULT_SP_NAME = "objects";
    /**
     * Name of the preferences file that every read and write of this instance opens.
     */
    private String mSpName;
    
    public static SerializeUtils getDefaultInstance() {
        if (sInstance == null ) {
            sInstance = new SerializeUtils(DEFAULT_SP_NAME);
        }
        return sInstance;
    }

    /**
     * 构造方法
     * @param spName SharedPreference的名字
     */
    public SerializeUtils(String spName) {
        this.mSpName = spName;
    }
    
    /**
     * Looked up again on every call rather than cached. It returns null if the context lookup
     * throws, for example when ApplicationInfo.sContext is not yet set; callers' chained calls
     * then throw and their own catch blocks absorb it.
     */
    private SharedPreferences getSharedPreferences() {
        SharedPreferences sp = null;
        try {
            // MODE_MULTI_PROCESS asks the platform to reload the file when it is opened from more
            // than one process.
            sp = ApplicationInfo.sContext
				.getSharedPreferences(mSpName, Context.MODE_MULTI_PROCESS);
            
        }catch(Throwable e) {
            e.printStackTrace();
        }
        return sp;
    }
    
    
    /**
     * 写入boolean型数据
     */
    public void writeBoolean(String key, boolean value) {
        try {
            // commit() writes to disk synchronously on the calling thread, so the value is
            // persisted before this method returns.
            getSharedPreferences().edit().putBoolean(key, value).commit();
        }catch(Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 写入int型数据
     */
    public void writeInt(String key, int value) {
        try {
            getSharedPreferences().edit().putInt(key, value).commit();
        }catch(Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 写入long型数据
     */
    public void writeLong(String key, long value) {
        try {
            getSharedPreferences().edit().putLong(key, value).commit();
        }catch(Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 写入float型数据
     */
    public void writeFloat(String key, float value) {
        try {
            getSharedPreferences().edit().putFloat(key, value).commit();
        }catch(Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 把对象序列化到SharedPreference文件中，如果前面对象已存在相同的name,则覆盖掉。
     */
    public void write(String name, final Object obj) {
    	// Copied into a final local so the anonymous thread below can capture it.
    	final String tempName = name;
    	// The store happens on a separate thread, so this method returns before the value is
    	// saved. A read issued right after may still see the previous value, or nothing; use
    	// writeSync when the order matters.
    	new Thread(){
			public void run() {
		        try {
		            if(obj != null) {
		                String jsonString = null;
		                try {
		                    jsonString = new Gson().toJson(obj);
		                }catch(Exception e) {
		                    e.printStackTrace();
		                }
		                // If Gson threw, jsonString is still null and nothing is written, so an
		                // older value under the same key stays in place.
		                if(!StringUtil.isBlank(jsonString)) {
		                    getSharedPreferences().edit().putString(tempName, jsonString).commit();
		                }
		            }
		        }catch(Throwable e) {
		            e.printStackTrace();
		        }
			}
    		
    	}.start();
    }
    
    /**
     * 采用同步方式写入文件
     */
    public void writeSync(String key, Object obj) {
        // Same steps as write, but on the caller's thread. A null obj is ignored and does not
        // clear the key; use remove for that.
        try {
            if(obj != null) {
                String jsonString = null;
                try {
                    jsonString = new Gson().toJson(obj);
                }catch(Exception e) {
                    e.printStackTrace();
                }
                if(!StringUtil.isBlank(jsonString)) {
                    getSharedPreferences().edit().putString(key, jsonString).commit();
                }
            }
        }catch(Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 读取boolean型数据
     * 
     * @param defValue 默认值
     */
    public boolean readBoolean(String key, Boolean defValue) {
        // The default is assigned first so the caller gets it back if the preferences lookup or
        // read throws.
        boolean value = defValue;
        try {
            value = getSharedPreferences().getBoolean(key, defValue);
        }catch(Throwable e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * 读取int型数据
     * 
     * @param defValue 默认值
     */
    public int readInt(String key, int defValue) {
        int value = defValue;
        try {
            value = getSharedPreferences().getInt(key, defValue);
        }catch(Throwable e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * 读取long型数据
     * 
     * @param defValue 默认值
     */
    public long readLong(String key, long defValue) {
        long value = defValue;
        try {
            value = getSharedPreferences().getLong(key, defValue);
        }catch(Throwable e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * 读取float型数据
     * 
     * @param defValue 默认值
     */
    public float readFloat(String key, float defValue) {
        float value = defValue;
        try {
            value = getSharedPreferences().getFloat(key, defValue);
        }catch(Throwable e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * 根据名称，反序列化出对象，所以在序列化的时候需要采用同一种方式。
     * @return 序列化的对象，如果不存在，或者反序列化失败，则返回null
     */
    @SuppressWarnings("unchecked")
	public <T> T read(String name, Class<T> ojClass) {
        T ojInstance = null;
        try{
            String jsonString = null;
            try {
                // A missing key yields null here. The blank check below then skips parsing and the
                // method returns null.
                jsonString = getSharedPreferences().getString(name, null);
            }catch(Exception e) {
                e.printStackTrace();
            }
            if(StringUtil.isNotBlank(jsonString)) {
                // The stored JSON must match ojClass. If Gson fails to parse it, the outer catch
                // absorbs the exception and null is returned.
                ojInstance = new Gson().fromJson(jsonString, ojClass);
            }
        }catch(Throwable e) {
            e.printStackTrace();
        }
        return ojInstance;
    }
    
    /**
     * 根据名称，反序列化出对象，所以在序列化的时候需要采用同一种方式。
     * 
     * e.g:
     * List<SettingActivityInfo> listInfo = read("key", new TypeToken<ArrayList<SettingActivityInfo>>(){}.getType());
     * 
     * @return 序列化的对象，如果不存在，或者反序列化失败，则返回null
     */
    @SuppressWarnings("unchecked")
	public <T> T read(String name, Type ojType) {
        T ojInstance = null;
        try{
            String jsonString = null;
            try {
                jsonString = getSharedPreferences().getString(name, null);
            }catch(Exception e) {
                e.printStackTrace();
            }
            if(StringUtil.isNotBlank(jsonString)) {
                // Takes a full Type, such as one built from a TypeToken, so that generic
                // collections keep their element type when parsed.
                ojInstance = new Gson().fromJson(jsonString, ojType);
            }
        }catch(Throwable e) {
            e.printStackTrace();
        }
        return ojInstance;
    }
    
    /**
     * 根据名称key，来删除SharedPreference文件中的对象。
     */
    public void remove(String key) {
        // A null key is ignored without touching the file.
        if(key != null) {
            try {
                getSharedPreferences().edit().remove(key).commit();
            }catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Shared key constants for values stored through this class.
     */
    public static class SerializeNames {
    	public static final String SPLASH = "splash";
        public static final String SPLASH_LAST_MODIFY = "splash_last_modify";
    }
}
