package com.alvilin.livevideo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.widget.HorizontalEllipsisControlView;
import com.alvilin.livevideo.widget.InputKeyBoard;
import com.alvilin.livevideo.widget.SearchResultContentLayout;
import com.alvilin.livevideo.widget.SlideGridView;

/**
 * Assigns SearchActivity's view fields from the views under source. Each listed id must be present
 * in that hierarchy, with the stated type. mFKey is bound as a plain View.
 */
public class SearchActivity_ViewBinding implements Unbinder {
	@UiThread
	public SearchActivity_ViewBinding(SearchActivity target, View source) {
		target.mResultLayout =  Utils.c(source, R.id.layout_search_result, "field 'mResultLayout'", SearchResultContentLayout.class);
		target.mProgramPanel =  Utils.c(source, R.id.panel_search_result, "field 'mProgramPanel'", ViewGroup.class);
		target.mProgramList =  Utils.c(source, R.id.program_list, "field 'mProgramList'", SlideGridView.class);
		target.mProgramSearchResult =  Utils.c(source, R.id.program_search_result, "field 'mProgramSearchResult'", TextView.class);
		target.mSearchFor =  Utils.c(source, R.id.search_for, "field 'mSearchFor'", TextView.class);
		target.mSearchContent =  Utils.c(source, R.id.search_content, "field 'mSearchContent'", TextView.class);
		target.mSearchKey =  Utils.c(source, R.id.search_key, "field 'mSearchKey'", TextView.class);
		target.mSearchInstructionView =  Utils.c(source, R.id.search_instruction_text, "field 'mSearchInstructionView'", TextView.class);
		target.mLoadingView =  Utils.c(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
		target.mEmptyResult =  Utils.c(source, R.id.empty_result, "field 'mEmptyResult'", TextView.class);
		target.mInputKeyBoard =  Utils.c(source, R.id.input_keyboard, "field 'mInputKeyBoard'", InputKeyBoard.class);
		target.mActorsPanel =  Utils.c(source, R.id.panel_actors_result, "field 'mActorsPanel'", ViewGroup.class);
		target.mActorsSearchResult =  Utils.c(source, R.id.actors_search_result, "field 'mActorsSearchResult'", TextView.class);
		target.mActorsList =  Utils.c(source, R.id.recommend_actors_scroll, "field 'mActorsList'",  HorizontalEllipsisControlView.class);
		target.mFKey = Utils.findRequiredView(source, R.id.f_key, "field 'mFKey'");
	}

	/**
	 * Nothing is released here, so the target keeps its view references after unbind.
	 */
	@Override
	@CallSuper
	public void unbind() {
	}
}
