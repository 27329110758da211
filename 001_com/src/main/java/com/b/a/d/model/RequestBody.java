package com.b.a.d.model;

/** 请求body,目前只用于登陆接口 */
public abstract class RequestBody {
}
