package com.alvilin.livevideo.config;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.StringUtil;
import com.alvilin.weixin.data.WeixinEntry;

/**
 * The WeChat entry from the online parameters ("weixin_bind_background": the bind screen's image);
 * null while they name none.
 */
public final class WeixinEntryHolder {
    private WeixinEntryHolder() {
    }

    public static WeixinEntry getWeixinEntry() {
        String image = OnlineParamsLoader.getString("weixin_bind_background", null);
        if (StringUtil.isEmpty(image)) {
            return null;
        }
        WeixinEntry entry = new WeixinEntry();
        entry.adImageUrl = image;
        return entry;
    }
}
