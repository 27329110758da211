package com.alvilin.common.fragment;

import android.support.v4.app.Fragment;

import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.PageResult;
import com.alvilin.common.api.impl.types.ProgramGroup;

import java.util.List;

/**
 * ProgramInfo tab content fragment base class.
 *
 */
public abstract class BaseProgramFragment extends Fragment {
    
    /**
     * Set Program recommend list
     * @param programs
     */
    public abstract void setProgramList(PageResult<ProgramGroup> programs,
            boolean isLast);
    
    /**
     * Set episodes of the program
     * @param episodes
     */
    public abstract void setEpisodePage(PageResult<Episode> episodes,
            int position, int pageSize, boolean delay);
    
    /**
     * Set episodes is page data. Episode type Program.
     */
    public abstract void setEpisodeList(List<Episode> episodes, int position);
    
    /**
     * 选中第position集
     */
    public abstract void selectEpisode(int position, boolean success);
    
    /**
     * Indicates whether there has any view in the fragment.
     */
    public abstract boolean isEmpty();
}
