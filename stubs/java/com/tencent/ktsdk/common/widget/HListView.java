// Stands in for the TV SDK's horizontal list (not in the tree): its AbsHListView over the app's
// HorizontalListView.
package com.tencent.ktsdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HListView extends AbsHListView {
    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
