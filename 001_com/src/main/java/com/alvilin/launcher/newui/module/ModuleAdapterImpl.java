/*
 * Module-row adapter whose rows are ModuleBean objects holding lists of ModuleDetailBean. It acts
 * as its own size provider: an item is preloaded only when its row's presenter is an
 * ImageSizePresenter, which gives the size. After release drops the row data and the size
 * provider, loadItems returns null for every row.
 */
package com.alvilin.launcher.newui.module;

import android.support.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.presenter.ImageSizePresenter;

import java.util.List;

public class ModuleAdapterImpl extends ModuleAdapter
        implements com.alvilin.livevideo.newprogramlist.PreloadScrollListener.PreloadSizeProvider {

    private ArrayObjectAdapter adapter;

    public ModuleAdapterImpl(ImageLoadManager loader, ArrayObjectAdapter adapter) {
        super(loader, adapter);
        this.adapter = adapter;
        // Replaces the holder taken from the loader, so sizes come from getPreloadSize below.
        this.dataProvider = this;
    }

    @Override
    @Nullable
    public int[] getPreloadSize(Object item, int adapterPosition, int position) {
        // ItemBridgeAdapter's view type is an index into its presenter list, so this finds the
        // presenter of the row at adapterPosition; position is the item's index inside that row.
        Presenter presenter = getPresenterMapper().get(getItemViewType(adapterPosition));
        if (presenter instanceof ImageSizePresenter) {
            return ((ImageSizePresenter) presenter).getSize(position);
        }
        // No size means preloadItem skips the item.
        return null;
    }

    @Override
    protected String getImageUrl(Object item) {
        return ((ModuleDetailBean) item).getImage();
    }

    @Override
    protected List<ModuleDetailBean> loadItems(int row) {
        // Rows past the end, and every row after release, give null so the preload loop moves on;
        // each row item must be a ModuleBean.
        if (adapter != null && adapter.size() > row) {
            ModuleBean moduleBean = (ModuleBean) adapter.get(row);
            return moduleBean.getList();
        }
        return null;
    }

    public void release() {
        adapter = null;
        dataProvider = null;
    }
}
