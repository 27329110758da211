/*
 * Shared base for the video item models, holding the fields common to albums, live items and
 * episodes; each subclass's getId picks which field identifies the item. The ctype field tags the
 * concrete kind, and each subclass constructor overwrites the -1 set here. For example, a
 * ColumnDetail runs the constructors of this class, Album, Variety and itself, so ctype goes -1,
 * 0, 4, 6 and ends as 6.
 */
package com.tencent.ktsdk.common.model;

import java.util.HashMap;
import java.util.List;

public abstract class BaseVideoItem {
    public int ctype;
    /**
     * Stays -1 until a caller sets it through setVideoType.
     */
    public int videoType = -1;
    public String cover_id;
    protected String vStitle;
    public String vid;
    public String title;
    public String secondTitle;
    public String horizImgUrl;
    public String verticalImgUrl;
    public int opento;
    public String templateId;
    public int picType;
    public List<ImageTag> imageTags;
    public boolean isTrailer;
    public int columnIndex = 0;
    public int rowIndex = 0;
    public int viewed;

    public HashMap<String, String> templateMap;

    public BaseVideoItem() {
        ctype = -1;
    }

    public BaseVideoItem(int ctype) {
        this.ctype = ctype;
    }

    public void setCType(int ctype) {
        this.ctype = ctype;
    }

    public int getCType() {
        return ctype;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getVideoType() {
        return videoType;
    }

    public String getHorizontalImageUrl() {
        return horizImgUrl;
    }

    public abstract String getId();

    public String getVerticalImageUrl() {
        return verticalImgUrl;
    }

    public void setOpento(int opento) {
        this.opento = opento;
    }

    public int getOpento() {
        return opento;
    }

    public int getPicType() {
        return picType;
    }

    public void setPicType(int picTyoe) {
        this.picType = picTyoe;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * The map is created on first use, so templateMap stays null until a value is put. A repeated
     * key replaces the earlier value.
     */
    public void putDisplayTemplateValue(String key, String value) {
        if (templateMap == null) {
            templateMap = new HashMap<String, String>();
        }
        templateMap.put(key, value);
    }

    public String getVStitle() {
        return this.vStitle;
    }

    public void setVStitle(String vStitle) {
        this.vStitle = vStitle;
    }
}
