/*
 * Declares the Gson TypeToken that names ServerResponse&lt;WeixinMediaData&gt; as the target type
 * for parsing media pushes.
 */
package com.alvilin.weixin.weixinphoto.controller;

import com.google.gson.reflect.TypeToken;
import com.alvilin.common.GTPush.response.ServerResponse;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

class WeixinMediaTypeToken extends TypeToken<ServerResponse<WeixinMediaData>> {

}
