/*
 * Shows ProgramInfo entries in a RecyclerView, binding each through LiveProgramHolder, and keeps
 * one selected index. setPrograms replaces the contents and moves the selected index to the entry
 * whose pid matches a search id. onBindViewHolder then marks that row selected and asks it to take
 * focus, and it deselects every other bound row.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.liveprogram.model.ProgramInfo;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.holder.LiveProgramHolder;

import java.util.ArrayList;
import java.util.List;

public class LiveProgramsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "LiveProgramsAdapter";
    /**
     * The adapter owns this list; setPrograms and clear change it in place rather than replacing
     * it.
     */
    private List<ProgramInfo> programs = new ArrayList<>();
    /**
     * Starts at 0 and changes only in setPrograms; clear leaves it as it is.
     */
    private int selectedIndex = 0;
    private LayoutInflater mInflater;

    public LiveProgramsAdapter(Context context) {
        new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LiveProgramHolder holder = (LiveProgramHolder) viewHolder;
        LogUtil.d(TAG, "onBindViewHolder: " + position);
        if (holder != null) {
            ProgramInfo programInfo = programs.get(position);
            holder.setItemData(programInfo, false);

            if(position == selectedIndex){
                holder.itemView.setSelected(true);
                holder.itemView.requestFocus();
            }else {
                holder.itemView.setSelected(false);
            }
        }
    }

    public Object getItem(int position){
        // Positions at or beyond the size return null instead of throwing.
        if (null != programs && programs.size() > position){
            return programs.get(position);
        }
        return null;
    }

    public void clear(){
        programs.clear();
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setPrograms(List<ProgramInfo> newProgramsList,boolean notifyDataSetChanged, String searchProgramId) {
        programs.clear();
        programs.addAll(newProgramsList);
        // The contents are replaced before the empty and search-id checks, so an empty list still
        // clears them; whether to notify is left to the caller's flag.
        if (notifyDataSetChanged){
            notifyDataSetChanged();
        }

        if (CollectionUtil.isEmpty(newProgramsList)){
            LogUtil.e(TAG, "LiveProgram data is empty.");
            return;
        }

        // A null or empty search id leaves selectedIndex unchanged. Otherwise the scan does not
        // stop at a match, so with duplicate pids the last one is selected, and with no match
        // selectedIndex keeps its previous value.
        if ((searchProgramId == null)||searchProgramId.isEmpty()){
            LogUtil.e(TAG, "LiveProgram search program id is empty.");
            return;
        }

        //查找特定的节目
        for (int index = 0;index < newProgramsList.size();index++){
            ProgramInfo p = newProgramsList.get(index);
            String pid = p.getPid();
            if (searchProgramId.equals(pid)){
                selectedIndex = index;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogUtil.d(TAG, "onCreateViewHolder~~~~~~~~~");
        View view = mInflater.inflate(R.layout.program_day_item, parent, false);
        LiveProgramHolder holder = new LiveProgramHolder(view);
        return holder;
    }
}
