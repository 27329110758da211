/*
 * A ProgramItem that also shows a duration text and cleans up titles before handing them to the
 * parent. Titles have certain CJK brackets turned into ASCII, double corner brackets removed and
 * fullwidth ASCII forms folded to their plain forms. Focus changes are ignored here, and a
 * separate drawable is used while loading.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.ProgramGroup;
import com.alvilin.livevideo.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SportsItem extends ProgramItem {
    /**
     * Found in onFinishInflate; bindWithPosition needs it set.
     */
    private TextView durationView;

    public SportsItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SportsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SportsItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        durationView = (TextView) findViewById(R.id.program_duration);
    }

    @Override
    protected final void setTitle(String title) {
        super.setTitle(normalizeText(title));
    }

    @Override
    protected final void applyFocusState(ProgramItem v, boolean focused) {
    }

    @Override
    public final void bindWithPosition(ProgramGroup data, int position) {
        super.bindWithPosition(data, position);
        durationView.setText(data.duration);
    }

    @Override
    protected final int getLoadingResId() {
        return R.drawable.episode_loading_bg;
    }

    /**
     * 将全角字符转换为半角，并去掉『』
     */
    private static String normalizeText(String text) {
        // Returned unchanged if the pattern step throws; text must be non-null.
        String dest = text;
        try {
            dest = text.replaceAll("\u3010", "[").replaceAll("\u3011", "]")
                    .replaceAll("\uff01", "!");
            // 去掉『』
            String regEx = "[\u300e\u300f]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(dest);
            // Trim runs before the ideographic-space conversion below, so a leading U+3000
            // survives it and ends up as a plain leading space.
            dest = m.replaceAll("").trim();
            char[] arr = dest.toCharArray();
            for (int i = 0; i < arr.length; i++) {
                // 12288 is U+3000, the ideographic space.
                if (arr[i] == 12288) {
                    arr[i] = ' ';
                } else if (arr[i] > '\uff00' && arr[i] < '\uff5f') {
                    // Fullwidth forms U+FF01 to U+FF5E lie 65248 above ASCII 0x21 to 0x7E; e.g.
                    // U+FF21 (65313) minus 65248 gives 65, 'A'.
                    arr[i] = (char) (arr[i] - 65248);
                }
            }
            dest = new String(arr);
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
        return dest;
    }

}
