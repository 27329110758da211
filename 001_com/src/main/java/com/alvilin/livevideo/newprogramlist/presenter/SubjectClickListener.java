/*
 * Sends a click on a subject card to the presenter's click listener with the row title, the
 * clicked item and the presenter's row item. It does nothing when no listener is set, and it
 * prints any error rather than passing it on.
 */
package com.alvilin.livevideo.newprogramlist.presenter;

import android.view.View;

class SubjectClickListener implements View.OnClickListener {
    final SubjectPresenter presenter;
    final Object item;

    SubjectClickListener(SubjectPresenter presenter, Object item) {
        this.presenter = presenter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (presenter.clickListener != null) {
            try {
                presenter.clickListener.onRecommendItemClick(presenter.getTitle(), item, presenter.getItem());
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }
}
