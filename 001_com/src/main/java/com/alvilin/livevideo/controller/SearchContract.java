/*
 * Declares the search callbacks: a listener is told before a search starts, then receives a
 * SearchResult that pairs the parsed actor response with the keyword it answered.
 */
package com.alvilin.livevideo.controller;

import com.alvilin.livevideo.program.data.ActorSearchResponse;

public interface SearchContract {

  /**
   * 搜索辅助接口
   */
  public interface SearchListener {
    
    /**
     * 搜索前通知
     */
    public void onPreSearch();
    
    /**
     * 搜索结果返回
     * @param result 搜索结果
     */
    public void onSearchResult(SearchResult result);
  }
  
  public final class SearchResult {
    /**
     * 搜索结果
     */
    public ActorSearchResponse result;
    /**
     * 结果对应的搜索关键字
     */
    public String keyword;
  }

}
