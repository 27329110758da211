package com.alvilin.launcher.newui.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.task.MetroTaskManager;
import com.alvilin.launcher.newui.template.TemplateChildHost;

import java.util.List;

/**
 * Draws one module (row) of a tab with its template's layout. The sizes of the cells' images are
 * taken from the first row laid out, for preloading.
 */
public class TemplatePresenter extends Presenter implements ImageSizePresenter {
    private final int layout;
    private int[][] sizes;

    public TemplatePresenter(int layout) {
        this.layout = layout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (viewHolder.view instanceof TemplateChildHost) {
            TemplateChildHost host = (TemplateChildHost) viewHolder.view;
            host.refreshChildData((ModuleBean) item, MetroTaskManager.getInstance().getImageLoader());
            if (sizes == null) {
                readSizes(host.getPreLoadViews());
            }
        }
    }

    private void readSizes(List<View> views) {
        int[][] s = new int[views.size()][];
        for (int i = 0; i < s.length; i++) {
            View v = views.get(i);
            if (v == null || v.getWidth() <= 0 || v.getHeight() <= 0) {
                return;
            }
            s[i] = new int[]{v.getWidth(), v.getHeight()};
        }
        sizes = s;
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        if (viewHolder.view instanceof TemplateChildHost) {
            ((TemplateChildHost) viewHolder.view).viewRecycler();
        }
    }

    @Override
    public int[] getSize(int position) {
        return sizes == null || position >= sizes.length ? null : sizes[position];
    }
}
