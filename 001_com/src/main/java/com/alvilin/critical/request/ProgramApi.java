/*
 * Builds GET requests for program data: a site link list, program info with episodes, a paged
 * episode fetch, and a program list filtered by one caller-named parameter. Each method sets a URL
 * from UrlParamsModel, a request type of 5, 7 or 6, the listener, cache control on, base headers
 * and URI parameters, then calls HttpConnectManager.doGet. Three methods fill a Request passed in
 * by the caller, while requestProgramInfo creates its own. Each returns whether doGet accepted the
 * request, or false if building it threw.
 */
package com.alvilin.critical.request;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ProgramApi {

    /**
     * 获取影片站点链接列表
     * 
     */
    public static boolean requestProgramLinkList(Request request, OnRequestListener responseListener, int categoryId, String programId) {
        boolean result = false;
        try {

            String url = UrlParamsModel.getHttpUrl("program_link_list");

            request.setUrl(url);
            request.setRequestType(5);
            request.setOnRequestListener(responseListener);
            request.setHasCacheControl(true);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("program_info"));

            List<NameValuePair> httpHead = HttpUtil.getBaseHttpHeader();
            // Among the four methods, only this one adds a JSON Content-Type header.
            httpHead.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(httpHead);

            // categoryId is sent as a decimal string. HttpUtil.transitionParamMaps turns the map
            // into name-value pairs, and a HashMap gives no fixed parameter order.
            Map<String, Object> hashParam = new HashMap<String, Object>();

            hashParam.put("category_id", String.valueOf(categoryId));
            hashParam.put("program_id", programId);

            List<NameValuePair> paramPairs = HttpUtil.transitionParamMaps(hashParam);
            request.setUriParam(paramPairs);

            result = HttpConnectManager.getInstance().doGet(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 影片详情，剧集服务接口
     */
    public static boolean requestProgramInfo(OnRequestListener responseListener, String categoryId,
            String programId) {
        boolean result = false;
        // The Request is created outside the try, so only the later steps can fail into a false
        // result.
        Request request = new Request();
        try {

            String url = UrlParamsModel.getHttpUrl("program_info");

            request.setUrl(url);
            // This uses the same type 7 as the paged method. The paged method tags its page
            // number, while this one sets no tag.
            request.setRequestType(7);
            request.setOnRequestListener(responseListener);
            request.setHasCacheControl(true);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("program_info"));

            List<NameValuePair> httpHead = HttpUtil.getBaseHttpHeader();
            request.setHttpHead(httpHead);

            List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();

            // categoryId arrives here as a String and is passed unchanged. The other methods take
            // an int and convert it.
            paramPairs.add(new BasicNameValuePair("category_id", categoryId));

            paramPairs.add(new BasicNameValuePair("program_id", programId));

            request.setUriParam(paramPairs);

            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 影片详情常规分页获取剧集
     */
    public static boolean requestProgramInfoPage(Request request, OnRequestListener responseListener, int categoryId,
            String programId, int pageSize, int pageNo) {
        boolean result = false;
        try {

            String url = UrlParamsModel.getHttpUrl("program_info");

            request.setUrl(url);
            request.setRequestType(7);
            request.setOnRequestListener(responseListener);
            // pageNo is stored as the tag, boxed as an Integer, so it returns with the response.
            request.setTag(pageNo);
            request.setHasCacheControl(true);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("program_info"));

            List<NameValuePair> httpHead = HttpUtil.getBaseHttpHeader();
            request.setHttpHead(httpHead);

            Map<String, Object> hashParam = new HashMap<String, Object>();
            // This empty list is replaced by the result of transitionParamMaps.
            List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
            // For example, pageSize 20, pageNo 3 and categoryId 2 send episode_page_size=20,
            // episode_page_no=3 and category_id=2, plus program_id.
            hashParam.put("episode_page_size", String.valueOf(pageSize));
            hashParam.put("episode_page_no", String.valueOf(pageNo));
            hashParam.put("category_id", String.valueOf(categoryId));
            hashParam.put("program_id", programId);

            paramPairs = HttpUtil.transitionParamMaps(hashParam);
            request.setUriParam(paramPairs);

            result = HttpConnectManager.getInstance().doGet(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * This method fills the caller's Request and shares the program_info host key with the info
     * methods.
     */
    public static boolean requestPrograms(Request request,OnRequestListener responseListener,int categoryId,String param,String programName) {
        boolean result = false;
        try {
            String url = UrlParamsModel.getHttpUrl("programs");
            
            request.setUrl(url);
            request.setRequestType(6);
            request.setOnRequestListener(responseListener);
            request.setHasCacheControl(true);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("program_info"));
            
            List<NameValuePair> httpHead = HttpUtil.getBaseHttpHeader();
            request.setHttpHead(httpHead);
            
            Map<String, Object> hashParam = new HashMap<String, Object>();
            List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
            // param is a parameter name supplied by the caller, and programName is its value.
            // order_by is fixed to "7". If param is "order_by" or "category_id", the later put
            // overwrites the caller's value.
            hashParam.put(param, programName);
            hashParam.put("order_by", "7");
            hashParam.put("category_id", String.valueOf(categoryId));
            
            paramPairs = HttpUtil.transitionParamMaps(hashParam);
            request.setUriParam(paramPairs);
            
            // The return value only says whether doGet accepted the request. The program list
            // itself arrives through the listener.
            result = HttpConnectManager.getInstance().doGet(request);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
