package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.api.impl.types.SmallSubjectInfo;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.SmallSubjectItemListView;
import com.alvilin.livevideo.widget.VerticalListView;

/**
 * The small subjects page's rows: a subject's title, date, intro and programme count above its
 * programmes (once its page is loaded), in a horizontal list whose programmes open their page.
 */
public class SmallSubjectAdapter extends BaseAdapter implements VerticalListView.OnScrollListener {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private EpisodeList<SmallSubjectInfo> mSubjects = new EpisodeList<SmallSubjectInfo>();
    private int mSelected;

    public SmallSubjectAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(EpisodeList<SmallSubjectInfo> subjects) {
        mSubjects = subjects;
        notifyDataSetChanged();
    }

    /** Puts a subject loaded with its programmes in its place. */
    public void setItem(SmallSubjectInfo subject, int position) {
        if (position >= 0 && position < mSubjects.size()) {
            mSubjects.set(position, subject);
            notifyDataSetChanged();
        }
    }

    /** The selected row is drawn in full, the others dimmed, as the page dims them on selection. */
    public void setSelected(int position) {
        mSelected = position;
    }

    @Override
    public int getCount() {
        return mSubjects.size();
    }

    @Override
    public Object getItem(int position) {
        return position < mSubjects.size() ? mSubjects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : mInflater.inflate(R.layout.small_subject_item, parent, false);
        SmallSubjectInfo subject = mSubjects.get(position);
        ((TextView) row.findViewById(R.id.small_subject_title)).setText(subject.title);
        ((TextView) row.findViewById(R.id.small_subject_date)).setText(
                subject.createdAt > 0 ? DateFormat.format("yyyy-MM-dd", subject.createdAt * 1000) : "");
        ((TextView) row.findViewById(R.id.small_subject_intro)).setText(subject.intro);
        ((TextView) row.findViewById(R.id.small_subject_count)).setText(
                mContext.getString(R.string.small_subject_count, subject.itemsCount));
        SmallSubjectItemListView programs = (SmallSubjectItemListView) row.findViewById(R.id.small_subject_programs);
        ProgramsAdapter adapter = (ProgramsAdapter) programs.getAdapter();
        if (adapter == null) {
            adapter = new ProgramsAdapter();
            programs.setAdapter(adapter);
            programs.setOnItemClickListener(adapter);
        }
        adapter.setPrograms(subject.items);
        programs.setItemTag(position, position == getCount() - 1, position == 0);
        row.setAlpha(position == mSelected ? 1f : 0.6f);
        return row;
    }

    /** Nothing is kept across scrolling: each row keeps its own place. */
    @Override
    public void saveScrollPositions(VerticalListView listView, ScrollState scrollState) {
    }

    private final class ProgramsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private EpisodeList<ProgramInfo> mPrograms;

        void setPrograms(EpisodeList<ProgramInfo> programs) {
            if (programs != mPrograms) {
                mPrograms = programs;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mPrograms == null ? 0 : mPrograms.size();
        }

        @Override
        public Object getItem(int position) {
            return mPrograms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView != null ? convertView
                    : mInflater.inflate(R.layout.small_subject_program, parent, false);
            ProgramInfo program = mPrograms.get(position);
            ((TextView) item.findViewById(R.id.program_title)).setText(program.title);
            ImageLoaderManager.getInstance().displayImageUrl(mContext,
                    (ImageView) item.findViewById(R.id.program_image), program.poster);
            return item;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProgramUtil.openProgramInfoActivity(mContext, mPrograms.get(position), null);
        }
    }
}
