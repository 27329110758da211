/*
 * Gson model holding the value of the last_modify JSON field.
 */
package com.alvilin.common.GTPush.model;

import com.google.gson.annotations.SerializedName;

/**
 * 以最后修改时间标识的版本号。
 *
 */
public final class ConfigVersion {
    @SerializedName("last_modify")
    public String lastModify;
}
