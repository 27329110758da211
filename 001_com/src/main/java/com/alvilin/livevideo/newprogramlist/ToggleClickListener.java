/*
 * On click, when the controller has a filter category, this passes the view to checkView and makes
 * that category current. dispatchFilterLoad gets false if the category was already current and
 * true when it has just become current.
 */
package com.alvilin.livevideo.newprogramlist;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    ToggleClickListener(ProgramCategoryController programCategoryController) {
        this.owner = programCategoryController;
    }

    final ProgramCategoryController owner;

    @Override
    public void onClick(View v) {
        if (this.owner.filterCategory != null) {
            ProgramCategoryController.checkView(this.owner, v);
            if (this.owner.currentCategory == this.owner.filterCategory) {
                ProgramCategoryController.dispatchFilterLoad(this.owner, false);
                return;
            }
            this.owner.currentCategory = this.owner.filterCategory;
            ProgramCategoryController.dispatchFilterLoad(this.owner, true);
        }
    }
}
