// Stands in for the Tencent ad SDK's landing-page title bar, a View the host may supply through
// TadServiceHandler.customTitleBar.
package com.tencent.tads.view;

import android.content.Context;
import android.widget.LinearLayout;

public class CommonLPTitleBar extends LinearLayout {
    public CommonLPTitleBar(Context context) {
        super(context);
    }
}
