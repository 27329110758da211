// Stands in for the Tencent ad SDK's ad view interface, which the host gets in onTadStart: the view
// to show and the keys it takes.
package com.tencent.tads.main;

import android.view.KeyEvent;
import android.view.View;

public interface ITadView {
    View getView();

    boolean onKeyEvent(KeyEvent event);
}
