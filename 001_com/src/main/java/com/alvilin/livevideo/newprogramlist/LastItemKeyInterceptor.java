/*
 * Stops the controller's grid view from acting on DPAD_DOWN while focus is on the adapter's last
 * item.
 */
package com.alvilin.livevideo.newprogramlist;

import androidx.leanback.widget.BaseGridView;
import android.view.KeyEvent;

class LastItemKeyInterceptor implements BaseGridView.OnKeyInterceptListener {
    LastItemKeyInterceptor(ProgramCategoryController programCategoryController) {
        this.owner = programCategoryController;
    }

    /**
     * Returns true only for a key-down when a focused view exists, the adapter is set and that
     * view's position is itemCount - 1; every other key passes through.
     */
    @Override
    public boolean onInterceptKeyEvent(KeyEvent event) {
        // swallow DPAD_DOWN while the last item has focus
        return event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
            && this.owner.gridView.findFocus() != null && this.owner.adapter != null
            && this.owner.gridView.getChildAdapterPosition(this.owner.gridView.findFocus())
                == this.owner.adapter.getItemCount() - 1;
    }

    final ProgramCategoryController owner;
}
