/*
 * Tile that loads an image from a URL into itself, with a placeholder, and shows an optional text
 * label. After binding, a label with text is visible and selected only while the parent view has
 * focus. A tile without text keeps its label hidden.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.launcher.model.ImageData;
import com.alvilin.livevideo.R;

public class ImageDataView extends LinearLayout {

    private boolean hasText = false;
    
    private TextView label;

    public ImageDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageDataView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        label = (TextView) findViewById(R.id.label);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Without text the focus change is ignored, so an empty label is not made visible here.
        if (hasText) {
            ViewParent p = getParent();
            if (p != null && p instanceof View) {
                boolean focused = ((View) p).isFocused();

                label.setSelected(focused);
                label.setVisibility(focused ? VISIBLE : INVISIBLE);
            }
        }
    }

    public final void bindData(ImageData data) {
        ImageFetcher.getMetroFetcher(getContext()).loadImage(data.url, this, R.drawable.launcher_bg_blue);

        do {
            TextView label = this.label;

            String text = data.label;
            if (text != null && text.length() != 0) {
                hasText = true;

                label.setVisibility(VISIBLE);
                label.setText(text);

            } else {
                hasText = false;

                label.setVisibility(INVISIBLE);
                // Clearing the text keeps a rebound tile from carrying over an older label.
                label.setText("");
            }

        } while (false);
    }
}
