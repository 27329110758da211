/*
 * Binds ProgramInfo items from the inherited list into ProgramItem rows. Each row gets its item
 * with the preview mode of the hosting ProgramListActivity or SubjectActivity, or 0 for any other
 * context. Subclasses can swap the row layout through getLayoutId, and addItems appends further
 * pages to the held list.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.ProgramListActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.SubjectActivity;

/**
 * Description:ProgramItemList适配器
 */
public class ProgramItemAdapter extends BaseDataAdapter<ProgramInfo> {
    protected LayoutInflater inflater;
    protected ImageFetcher imageFetcher;
    protected ViewGroup parent;
    protected Context context;
    /**
     * Set to true in the constructor and handed to each newly inflated row.
     */
    protected boolean showAnimation;

    public ProgramItemAdapter(Context context, ImageFetcher fetcher) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageFetcher = fetcher;
        showAnimation = true;
    }

    protected int getLayoutId() {
        return R.layout.program_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        int previewMode = 0;
        if (context instanceof ProgramListActivity) {
            previewMode = ((ProgramListActivity) context).getPreviewMode();
        } else if (context instanceof SubjectActivity) {
            previewMode = ((SubjectActivity) context).getPreviewMode();
        }

        if (v == null) {
            // Inflates against the parent field, not the parent argument. Fetcher and animation
            // flag are set only on new rows, so recycled rows keep the values they first got.
            v = inflater.inflate(getLayoutId(), this.parent, false);
            ((ProgramItem) v).setImageFetcher(this.imageFetcher);
            ((ProgramItem) v).setIsShowAnimation(showAnimation);
        }

        ProgramInfo data = null;
        data = getItem(position);
        ((ProgramItem) v).setItemData(data, previewMode);

        return v;
    }

    public final void addItems(final EpisodeList<ProgramInfo> res) {
        if (res != null && res.size() != 0) {
            // Appends into the held list and notifies. With no list yet, the batch goes to the
            // base setItems instead. Null or empty batches are ignored.
            if (items != null) {
                items.addAll(res);
                notifyDataSetChanged();
            } else {
                super.setItems(res);
            }
        }
    }

    public final void setItems(final EpisodeList<ProgramInfo> items) {
        super.setItems(items);
    }
}
