package com.alvilin.livevideo.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.util.ProgramUtil;

/**
 * Opens the programme page of the clicked grid item.
 */
public final class ProgramItemClickListener implements AdapterView.OnItemClickListener {
    private final Context context;

    public ProgramItemClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProgramInfo program = (ProgramInfo) parent.getItemAtPosition(position);
        if (program != null) {
            ProgramUtil.openProgramInfoActivity(context, program, null);
        }
    }
}
