/*
 * Opens the program detail screen when an item in a list of program groups is tapped. It passes
 * the tapped group's category id, program id, poster and title as intent extras, and it ignores
 * groups whose category id is 0.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alvilin.common.api.impl.types.ProgramGroup;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.livevideo.ProgramInfoActivity;

public final class ProgramClickListener implements AdapterView.OnItemClickListener {
  private Context context;

  public ProgramClickListener(Context context) {
    this.context = context;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View v, int position,
      long id) {
    ProgramGroup group = (ProgramGroup) parent.getItemAtPosition(position);
    // Items with category id 0 open nothing, because the method returns before it builds the
    // intent.
    if (group.categoryId == 0) {
      return;
    }

    Intent intent = new Intent(context, ProgramInfoActivity.class);
    intent.putExtra("intent.extra.CATEGORY_ID", group.categoryId);
    intent.putExtra("intent.extra.PROGRAM_ID", group.programId);
    intent.putExtra("intent.extra.PROGRAM_POSTER", group.getPoster());
    intent.putExtra("intent.extra.PROGRAM_TITLE", group.title);
    // The fetcher type is a fixed string for every tap and is not taken from the group.
    intent.putExtra("intent.extra.IMAGE_FETCHER_TYPE", "subject_image_fetcher");
    SystemUtil.startActivity(context, intent);
  }
}
