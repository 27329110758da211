/*
 * Leanback presenter for text tab items: it inflates the text item layout, passes each TabBean to
 * its TabItemView with no image loader, and releases nothing on unbind.
 */
package com.alvilin.launcher.newui.module;

import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.bean.TabBean;
import com.alvilin.launcher.newui.widiget.TabItemView;

public class SimpleCardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newui_tab_text_item, parent, false);
        return new SimpleCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The root view must be a TabItemView and the item a TabBean; null goes where
        // ImageCardPresenter passes its loader.
        SimpleCardViewHolder holder = (SimpleCardViewHolder) viewHolder;
        ((TabItemView) holder.view).setData((TabBean) item, null);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }


    private class SimpleCardViewHolder extends Presenter.ViewHolder {

        public SimpleCardViewHolder(View view) {
            super(view);
        }
    }
}
