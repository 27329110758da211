/*
 * Binds a list of VideoDetail items to ProgramItem views inflated from a subclass-overridable
 * layout. Each getView call reads the preview mode from the hosting activity and passes it with
 * the item to the view. appendData and clearData change the shared mItems list in place and notify
 * the list, while setData is final so subclasses cannot change how whole lists are replaced.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.video.model.ItemList;
import com.alvilin.common.video.model.VideoDetail;
import com.alvilin.livevideo.ProgramListActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.SubjectActivity;

public class ProgramAdapter extends BaseItemAdapter<VideoDetail> {
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected ImageFetcher mImageFetcher;
    protected boolean mShowAnimation;

    public ProgramAdapter(Context context, ImageFetcher imageFetcher) {
        this(context, imageFetcher, false);
    }

    public ProgramAdapter(Context context, ImageFetcher imageFetcher, boolean isAnimation) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mImageFetcher = imageFetcher;
        mShowAnimation = isAnimation;
    }

    protected int getItemLayoutId() {
        return R.layout.program_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Zero is the preview mode whenever the context is neither of the two activities that
        // supply one.
        int previewMode = 0;
        if (mContext instanceof ProgramListActivity) {
            previewMode = ((ProgramListActivity) mContext).getPreviewMode();
        } else if(mContext instanceof SubjectActivity){
            previewMode = ((SubjectActivity) mContext).getPreviewMode();
        }

        View itemView;
        // The image fetcher and animation flag are set only on fresh inflation, because recycled
        // views already carry them.
        if (convertView == null) {
            convertView = mInflater.inflate(getItemLayoutId(), null);
            itemView = convertView;
            // The cast requires the layout root to be a ProgramItem, otherwise it throws
            // ClassCastException.
            ProgramItem manyPeopleSaid = (ProgramItem) itemView;
            manyPeopleSaid.setImageFetcher(mImageFetcher);
            manyPeopleSaid.setIsShowAnimation(mShowAnimation);
        } else {
            itemView = convertView;
        }
        VideoDetail videoDetail = (VideoDetail) getItem(position);
        ((ProgramItem) itemView).setItemData(videoDetail, previewMode);
        return itemView;
    }

    public final void appendData(ItemList<VideoDetail> programsList) {
        // A null or empty list returns at once, so no change notification is sent.
        if (programsList == null || programsList.size() == 0) {
            return;
        }
        // With no list yet, the whole incoming list goes to the base setData instead of being
        // merged.
        if (mItems != null) {
            mItems.addAll(programsList);
            notifyDataSetChanged();
        } else {
            super.setData(programsList);
        }
    }

    public final void clearData() {
        if (mItems != null) {
            mItems.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public final void setData(ItemList<VideoDetail> data) {
        super.setData(data);
    }
}
