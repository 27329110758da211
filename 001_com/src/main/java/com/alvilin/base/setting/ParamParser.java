/*
 * Base for parsers of one online parameter keyed by a string; when the update flag is set,
 * notifyUpdate re-reads that key from OnlineParamsLoader and passes the string to the subclass's
 * parse.
 */
package com.alvilin.base.setting;

/**
 * 线上在线参数的parser
 */
public abstract class ParamParser {
    
    
    /** 线上参数的键值 */
    private String mKey;
    /** 更新接收标志  */
    private boolean mIsReceiveUpdate = false;
    
    public ParamParser(String key) {
        mKey = key;
    }
    
    /**
     * 
     * @param key 线上参数的key值
     * @param receiveUpdate 是否更新
     */
    public ParamParser(String key, boolean receiveUpdate) {
        mKey = key;
        mIsReceiveUpdate = receiveUpdate;
    }
    
    public String getKey() {
        return mKey;
    }
    
    public boolean isReceiveUpdate() {
        return mIsReceiveUpdate;
    }
    
    /**
     * 通知参数更新
     * OnlineParamsLoader在updateParams的时候会通知
     * 如有特殊需求子类可覆写该方法
     */
    public void notifyUpdate() {
        // The one-argument constructor leaves the flag false, so such parsers ignore every update
        // notice.
        if (mIsReceiveUpdate) {
            parse(OnlineParamsLoader.getString(mKey));
        }
    }
    
    /**
     * 根据传入的值，填充实际的对象
     * @param result
     */
    public abstract void parse(String result);

}
