package com.alvilin.livevideo.controller;

/**
 * Host hooks for the PV collectors. onPreCollect is called on the collector's handler thread, not
 * the UI thread.
 */
public interface PvCollectContract {

  /**
   * PV上报辅助接口
   */
  public interface PvCollectHost {
    
    /**
     * 列表上报前通知
     * @param start 上报范围的起始位置
     * @param count 上报范围的数量
     * @param data 附加数据
     * @return 如果返回false则不上报
     */
    public boolean onPreCollect(int start, int count, Object data);
    
    /**
     * 获取当前分类主题
     * @return 分类主题
     */
    public String getPvSubtitle();
  }
}
