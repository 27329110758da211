/*
 * Binds the views of a search screen into fields of SearchActivity and clears them again. bind
 * looks up each view by resource id in the source, casts it to the field's widget type, stores it
 * on the activity, and returns a ViewUnbinder that holds the same activity. Calling unbind on that
 * object nulls every field bound here, so bind must run first, and each unbinder can be used once.
 */
package com.alvilin.livevideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.widget.HorizontalEllipsisControlView;
import com.alvilin.livevideo.widget.InputKeyBoard;
import com.alvilin.livevideo.widget.SearchResultContentLayout;
import com.alvilin.livevideo.widget.SlideGridView;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    // The generic T is not used here; target is cast straight to SearchActivity, so any other
    // object fails with ClassCastException before a view is bound.
    SearchActivity activity = (SearchActivity) target;
    // The unbinder is made before the lookups; if a required view is missing, findRequiredView
    // throws, the unbinder is never returned, and fields set before the failure stay set.
    ViewUnbinder unbinder = new ViewUnbinder<>(activity);
    // The description string names the field so an error for a missing view points at it; the cast
    // fails if the layout puts another widget type at this id.
    activity.mResultLayout = (SearchResultContentLayout) Finder.a((View) finder.findRequiredView(source, R.id.result_panel, "field 'mResultLayout'"));
    activity.mProgramPanel = (ViewGroup) Finder.a((View) finder.findRequiredView(source, R.id.program_result_layout, "field 'mProgramPanel'"));
    activity.mProgramList = (SlideGridView) Finder.a((View) finder.findRequiredView(source, R.id.program_list, "field 'mProgramList'"));
    activity.mProgramSearchResult = (TextView) Finder.a((View) finder.findRequiredView(source, R.id.program_result_text, "field 'mProgramSearchResult'"));
    activity.mSearchFor = (TextView) Finder.a((View) finder.findRequiredView(source, R.id.search_for, "field 'mSearchFor'"));
    activity.mSearchContent = (TextView) Finder.a((View) finder.findRequiredView(source, R.id.search_result_content, "field 'mSearchContent'"));
    activity.mSearchKey = (TextView) Finder.a((View) finder.findRequiredView(source, R.id.search_key, "field 'mSearchKey'"));
    activity.mSearchInstructionView = (TextView) Finder.a((View) finder.findRequiredView(source, R.id.search_instruction, "field 'mSearchInstructionView'"));
    activity.mLoadingView = (LoadingView) Finder.a((View) finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'"));
    activity.mEmptyResult = (TextView) Finder.a((View) finder.findRequiredView(source, R.id.empty_result, "field 'mEmptyResult'"));
    activity.mInputKeyBoard = (InputKeyBoard) Finder.a((View) finder.findRequiredView(source, R.id.input_keyboard, "field 'mInputKeyBoard'"));
    activity.mActorsPanel = (ViewGroup) Finder.a((View) finder.findRequiredView(source, R.id.actors_layout, "field 'mActorsPanel'"));
    activity.mActorsSearchResult = (TextView) Finder.a((View) finder.findRequiredView(source, R.id.actor_result_text, "field 'mActorsSearchResult'"));
    activity.mActorsList = (HorizontalEllipsisControlView) Finder.a((View) finder.findRequiredView(source, R.id.horizontal_result_list, "field 'mActorsList'"));
    // This field alone is stored as a plain View, with no cast to a subtype and no pass through
    // Finder.a.
    activity.mFKey = (View) finder.findRequiredView(source, R.id.f, "field 'mFKey'");
    return unbinder;
  }

  /**
   * Must null the same fields that bind sets, so both lists change together.
   */
  protected static final class ViewUnbinder<T extends SearchActivity> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // After one unbind the target is null, so a second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mResultLayout = null;
      target.mProgramPanel = null;
      target.mProgramList = null;
      target.mProgramSearchResult = null;
      target.mSearchFor = null;
      target.mSearchContent = null;
      target.mSearchKey = null;
      target.mSearchInstructionView = null;
      target.mLoadingView = null;
      target.mEmptyResult = null;
      target.mInputKeyBoard = null;
      target.mActorsPanel = null;
      target.mActorsSearchResult = null;
      target.mActorsList = null;
      target.mFKey = null;
      // Clearing the reference releases the activity and marks this unbinder as used.
      this.target = null;
    }
  }
}
