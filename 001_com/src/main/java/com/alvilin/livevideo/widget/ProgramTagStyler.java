/*
 * Shows or hides a corner tag TextView. With non-empty text, it picks a background drawable from a
 * color name, sets the text, and sets a padding that depends on the text length. With empty text,
 * it hides the view.
 */
package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;

/**
 * 角标样式
 */
public final class ProgramTagStyler {

    /**
     * 设置角标
     */
    public static boolean bindTag(TextView programTag, String color, String text) {
        // Stays true when the view is null, so a false result means only that an existing view was
        // hidden for empty text.
        boolean visible = true;
        if (programTag != null && !StringUtil.isEmpty(text)) {
            programTag.setVisibility(View.VISIBLE);
            // Color names match case-insensitively. Orange uses the yellow background, and any
            // unknown or null color falls back to red.
            if ("green".equalsIgnoreCase(color)) {
                programTag.setBackgroundResource(R.drawable.program_tag_green_bg);
            } else if ("red".equalsIgnoreCase(color)) {
                programTag.setBackgroundResource(R.drawable.program_tag_red_bg);
            } else if ("blue".equalsIgnoreCase(color)) {
                programTag.setBackgroundResource(R.drawable.program_tag_blue_bg);
            } else if ("orange".equalsIgnoreCase(color)) {
                programTag.setBackgroundResource(R.drawable.program_tag_yellow_bg);
            } else if ("purple".equalsIgnoreCase(color)) {
                programTag.setBackgroundResource(R.drawable.program_tag_purple_bg);
            } else {
                programTag.setBackgroundResource(R.drawable.program_tag_red_bg);
            }
            programTag.setText(text);
            // 角标内容为单个字时，左右间距16px，否则左右7px
            if (text.length() == 1) {
                // Both paddings are scaled through ScaleUtil, and top and bottom stay 0.
                programTag.setPadding(ScaleUtil.scaleSize(16), 0, ScaleUtil.scaleSize(16), 0);
            } else {
                programTag.setPadding(ScaleUtil.scaleSize(7), 0, ScaleUtil.scaleSize(7), 0);
            }
        } else if (programTag != null) {
            programTag.setVisibility(View.GONE);
            visible = false;
        }
        return visible;
    }

}
