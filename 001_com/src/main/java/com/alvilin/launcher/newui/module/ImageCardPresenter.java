/*
 * Leanback presenter for image tab items. It inflates the image item layout and hands each
 * TabBean, together with its own ImageLoadManager, to the TabItemView. The manager is built once
 * per presenter around a GlideImageLoader that makes high-priority requests without animation and
 * caches source data on disk, with no placeholder or transform.
 */
package com.alvilin.launcher.newui.module;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.bean.TabBean;
import com.alvilin.launcher.newui.image.GlideImageLoader;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.widiget.TabItemView;

public class ImageCardPresenter extends Presenter {

    private com.alvilin.launcher.newui.image.ImageLoadManager imageLoader;

    public ImageCardPresenter(Context context) {
         // ModulePresenterSelector creates a single instance, so every image item it serves shares
         // this one manager.
         imageLoader = new ImageLoadManager(
                 new GlideImageLoader(context,
                         new RequestOptions()
                                 .priority(Priority.HIGH)
                                 .dontAnimate()
                                 .diskCacheStrategy(DiskCacheStrategy.DATA)));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newui_tab_image_item, parent, false);
        return new ImageCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The layout root must be a TabItemView and the item a TabBean, or the casts throw.
        ImageCardViewHolder holder = (ImageCardViewHolder) viewHolder;
        ((TabItemView) holder.view).setData((TabBean) item, imageLoader);
    }

    /**
     * Nothing is released here, so a load started in setData is not cancelled on unbind.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }


    private class ImageCardViewHolder extends Presenter.ViewHolder {

        public ImageCardViewHolder(View view) {
            super(view);
        }
    }
}
