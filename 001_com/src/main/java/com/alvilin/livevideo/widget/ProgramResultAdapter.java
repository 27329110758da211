/*
 * Binds ProgramInfo results from the inherited dataList into ProgramResultItem rows. Each row gets
 * the preview mode of the hosting ProgramListActivity or SubjectActivity, or 0 otherwise. Besides
 * the adapter methods, it appends and clears pages of results in place and serves slices of them
 * through SubListProvider. The group used for inflation is the one given to setParent, not the
 * getView argument.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Description:ProgramItemList适配器
 */
public class ProgramResultAdapter extends BaseDataAdapter<ProgramInfo> implements SubListProvider {
    protected LayoutInflater inflater;
    protected ImageFetcher imageFetcher;
    protected ViewGroup parent;
    protected Context context;
    /**
     * True from construction and applied to each row when it is first inflated.
     */
    protected boolean showAnimation;

    public ProgramResultAdapter(Context context, ImageFetcher fetcher) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageFetcher = fetcher;
        showAnimation = true;
    }

    protected int getLayoutId() {
        return R.layout.program_result_item;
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
        
        ProgramResultItem resultItem;
        if (v == null) {
            // The layout root must be a ProgramResultItem. Fetcher and animation flag are applied
            // only when a row is first created, and recycled rows keep them.
            v = inflater.inflate(getLayoutId(), this.parent, false);
            resultItem = ((ProgramResultItem) v);
            resultItem.setImageFetcher(this.imageFetcher);
            resultItem.setIsShowAnimation(showAnimation);
        } else {
            resultItem = (ProgramResultItem) v;
        }
        
        ProgramInfo data = null;
        data = (ProgramInfo) getItem(position);
        resultItem.setItemData(data, previewMode);

        return v;
    }

    public final void addItems(final EpisodeList<ProgramInfo> res) {
        if (res != null && res.size() != 0) {
            // Appends into the held list and notifies. With no list yet, the batch goes to the
            // base setItems instead. Null or empty batches are ignored.
            if (dataList != null) {
                dataList.addAll(res);
                notifyDataSetChanged();
            } else {
                super.setItems(res);
            }
        }
    }
    
    @Override
    public final List<ProgramInfo> getSubList(final int start,
            final int count) {
        final ArrayList<ProgramInfo> list = new ArrayList<ProgramInfo>();
        final int size = getCount();
        // Clipped to the list size: start 8 and count 5 on 10 results returns results 8 and 9, and
        // a start at or past the end gives an empty list.
        for (int index = start, end = start + count; index < end && index < size; index++) {
            list.add((ProgramInfo) dataList.get(index));
        }

        return list;
    }
    
    public final void clearItems() {
        // Empties the held list in place, so any other holder of that list sees it empty too. With
        // no list, nothing is notified.
        if (dataList != null) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    public final void setParent(final ViewGroup parent) {
        this.parent = parent;
    }
    
    @Override
    public final void setItems(final EpisodeList<ProgramInfo> items) {
        super.setItems(items);
    }
}
