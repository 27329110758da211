/*
 * Decides whether the favourites entry reached from WeChat is shown, using the online
 * "weixin_config" param. Parsed values live in the static config shared by all calls. getFavStatus
 * requests the param only while config is null, then returns whatever config holds at that moment.
 */
package com.alvilin.livevideo.core;

import android.content.Context;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.weixin.data.PosterData;

import org.json.JSONObject;

public final class WeixinHelper {

    static PosterData config;

    /**
     * 获取从微信进入到收藏列表的入口显示状态，1时显示入口；
     * context为空或受限时返回-1
     */
    public static int getFavStatus(final Context context) {
        if (context == null || context.isRestricted()) {
            return -1;
        }
        if (config == null) {
            OnlineParamsLoader.readParamConfig(
                    new ParamParser("weixin_config") {

                        @Override
                        public final void parse(String content) {
                            try {
                                // Empty content leaves config null, so the next call requests the
                                // param again.
                                if (!StringUtil.isEmpty(content)) {
                                    config = new PosterData();
                                    JSONObject jo = new JSONObject(content);
                                    // optInt gives 0 and optString gives "" for missing keys, so a
                                    // missing status hides the entry.
                                    config.showInMyfavStatus = jo.optInt("show_in_myfav_status");
                                    // The entry is marked to show only for status 1.
                                    config.showInMyfav = (config.showInMyfavStatus == 1);
                                    config.showInMyfavImg = jo.optString("show_in_myfav_img");
                                    config.weixinDetailImg = jo.optString("weixin_detail_img");
                                    // Images are preloaded only when the entry will show.
                                    if (config.showInMyfav) {
                                        if (!StringUtil.isEmpty(config.showInMyfavImg)) {
                                            ImageFetcher.getMetroFetcher(context).preloadImage(config.showInMyfavImg);
                                        }
                                        if (!StringUtil.isEmpty(config.weixinDetailImg)) {
                                            ImageFetcher.getMetroFetcher(context).preloadImage(config.weixinDetailImg);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
        // The static field is read once, so the null check and the status read see the same
        // object. The result is 0 while nothing has been parsed.
        final PosterData current = config;
        return current == null ? 0 : current.showInMyfavStatus;
    }

}
