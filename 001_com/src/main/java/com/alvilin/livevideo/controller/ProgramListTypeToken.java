/*
 * Carries the generic type List<LiveVideoSection> for Gson; the constructor ignores its controller
 * argument.
 */
package com.alvilin.livevideo.controller;

import com.google.gson.reflect.TypeToken;
import com.alvilin.common.entity.livevideo.LiveVideoSection;

import java.util.List;

/**
 * Gson解析直播节目列表所用的类型
 */
class ProgramListTypeToken extends TypeToken<List<LiveVideoSection>> {
	
    ProgramListTypeToken(VideoInfoController controller) {
    }
}
