/*
 * Leanback presenter that shows a ModuleBean's title in a TextView row inflated from a layout
 * resource id; for items of other types, a reused view keeps its earlier text.
 */
package com.alvilin.livevideo.presenter;

import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.launcher.newui.bean.ModuleBean;

public class ModuleTitlePresenter extends Presenter {

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        if (item instanceof ModuleBean) {
            ((TextView) viewHolder.view).setText(((ModuleBean) item).getTitle());
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The inflated layout's root must be a TextView, because binding casts viewHolder.view to
        // one.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131492940, parent, false);
        return new Presenter.ViewHolder(view);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
