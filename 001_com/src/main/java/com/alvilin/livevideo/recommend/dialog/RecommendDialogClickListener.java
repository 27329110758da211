/*
 * Handles a tap on a recommended program. It opens the program's info through ProgramInfoLauncher
 * with the application context, dismisses the dialog, then reports the click with the program's
 * category.
 */
package com.alvilin.livevideo.recommend.dialog;

import android.content.Context;

import com.alvilin.livevideo.recommend.ProgramInfoLauncher;
import com.alvilin.livevideo.recommend.RecommendAdapter;
import com.alvilin.livevideo.recommend.model.RecommendProgram;

class RecommendDialogClickListener implements RecommendAdapter.OnItemClickListener
{
    final RecommendDialog dialog;
    RecommendDialogClickListener(RecommendDialog dialog)
    {
        this.dialog = dialog;
    }
    @Override
    public void onItemClick(RecommendProgram program)
    {
        Context context = dialog.mContext.getApplicationContext();
        ProgramInfoLauncher.openProgramInfo(context, program);
        dialog.dismiss();
        dialog.reportClick(program);
    }
}
