/*
 * Shows or hides a text tag label. For non-empty text it picks a background drawable by colour
 * name, sets the text, and pads single-character labels more widely than longer ones. For empty
 * text it hides the view. The result is false only when the view is non-null and the text is
 * empty.
 */
package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.livevideo.R;
import com.alvilin.ui.ViewScaler;

public final class TagViewBinder {

    public static boolean bindTag(TextView tagView, final String tagColor, String tagText) {
    	boolean hasTag = true;
    	if(tagView != null) {
            if(!StringUtil.isEmpty(tagText)) {
                tagView.setVisibility(View.VISIBLE);
                // Matching ignores case, so "Green" or "GREEN" choose the green background.
                if("green".equalsIgnoreCase(tagColor)) {
                    tagView.setBackgroundResource(R.drawable.program_tag_green_bg);
                } else if ("red".equalsIgnoreCase(tagColor)) {
                    tagView.setBackgroundResource(R.drawable.program_tag_red_bg);
                } else if ("blue".equalsIgnoreCase(tagColor)) {
                    tagView.setBackgroundResource(R.drawable.program_tag_blue_bg);
                } else if ("orange".equalsIgnoreCase(tagColor)) {
                    // "orange" uses the yellow drawable.
                    tagView.setBackgroundResource(R.drawable.program_tag_yellow_bg);
                } else if ("purple".equalsIgnoreCase(tagColor)) {
                    tagView.setBackgroundResource(R.drawable.program_tag_purple_bg);
                } else {
                    // Any other colour name, including null, falls back to red. The
                    // equalsIgnoreCase calls on literals return false for null.
                    tagView.setBackgroundResource(R.drawable.program_tag_red_bg);
                }
                
                tagView.setText(tagText);

                // A one-character label gets 16 scaled units on each side instead of 7, which
                // widens a short tag.
                if(tagText.length() == 1) {
                    tagView.setPadding(ViewScaler.scaleWidthLinear(16), 0, ViewScaler.scaleWidthLinear(16), 0);
                } else {
                    tagView.setPadding(ViewScaler.scaleWidthLinear(7), 0, ViewScaler.scaleWidthLinear(7), 0);
                }
            } else {
                // GONE hides the label and frees its layout space.
                tagView.setVisibility(View.GONE);
                hasTag = false;
            }
        }
    	return hasTag;
    }
    
}
