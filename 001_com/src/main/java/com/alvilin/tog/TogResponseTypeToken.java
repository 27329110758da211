package com.alvilin.tog;

import com.alvilin.tog.bean.TogDataBean;
import com.alvilin.tog.model.ApiResponse;

import com.google.gson.reflect.TypeToken;

/**
 * Subclassing TypeToken keeps ApiResponse<TogDataBean> for Gson; owner is not stored.
 */
class TogResponseTypeToken extends TypeToken<ApiResponse<TogDataBean>> {
    TogResponseTypeToken(TogActivity owner) {
    }
}
