/*
 * Keeps an owned, never-null list of subject items that grows through addSubjects and empties
 * through clearSubjects. Each item is bound into a SubjectListItemView inflated from the subject
 * layout.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvilin.common.api.impl.types.SubjectList;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表
 */
public final class SubjectListAdapter extends BaseAdapter {
    private List<SubjectList.SubjectItem> subjects = new ArrayList<SubjectList.SubjectItem>();
    private Context context;

    boolean shouldAnimate = true;
    
    public SubjectListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list make ArrayList.get throw IndexOutOfBoundsException.
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated without a parent. The layout root must be a SubjectListItemView for the
            // cast below.
            view = View.inflate(context, R.layout.subject_list_item, null);
        }

        SubjectListItemView mListItemView = (SubjectListItemView) view;
        mListItemView.setData(subjects.get(position));
        return view;
    }

    public void addSubjects(List<SubjectList.SubjectItem> partSubjects) {
        // Null or empty batches are ignored without notification, whereas clearSubjects notifies
        // even when the list is already empty.
        if (partSubjects != null && partSubjects.size() > 0) {
            subjects.addAll(partSubjects);
            notifyDataSetChanged();
        }
    }

    public void clearSubjects() {
        subjects.clear();
        notifyDataSetChanged();
    }

}
