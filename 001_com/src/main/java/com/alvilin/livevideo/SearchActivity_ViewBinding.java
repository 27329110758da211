/*
 * Binds the search screen's views to fields of a SearchActivity. The constructor looks up each id
 * under the given source view and assigns it directly to the target field, checked against the
 * field's declared type; with Butter Knife's Utils, a missing view or wrong type fails with the
 * quoted field name in the message. The fields are package-visible, as direct assignment from this
 * class needs.
 */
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

public class SearchActivity_ViewBinding implements Unbinder {
	@UiThread
	public SearchActivity_ViewBinding(SearchActivity target, View source) {
		target.mResultLayout =  Utils.findRequiredViewAsType(source, R.id.search_tablet_layout, "field 'mResultLayout'", SearchResultContentLayout.class);
		target.mProgramPanel =  Utils.findRequiredViewAsType(source, R.id.program_panel, "field 'mProgramPanel'", ViewGroup.class);
		target.mProgramList =  Utils.findRequiredViewAsType(source, R.id.grid_search_result, "field 'mProgramList'", SlideGridView.class);
		target.mProgramSearchResult =  Utils.findRequiredViewAsType(source, R.id.program_result, "field 'mProgramSearchResult'", TextView.class);
		target.mSearchFor =  Utils.findRequiredViewAsType(source, R.id.tv_search_for, "field 'mSearchFor'", TextView.class);
		target.mSearchContent =  Utils.findRequiredViewAsType(source, R.id.keyword, "field 'mSearchContent'", TextView.class);
		target.mSearchKey =  Utils.findRequiredViewAsType(source, R.id.tv_search_key, "field 'mSearchKey'", TextView.class);
		target.mSearchInstructionView =  Utils.findRequiredViewAsType(source, R.id.search_instruction, "field 'mSearchInstructionView'", TextView.class);
		target.mLoadingView =  Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
		target.mEmptyResult =  Utils.findRequiredViewAsType(source, R.id.empty_search_result, "field 'mEmptyResult'", TextView.class);
		target.mInputKeyBoard =  Utils.findRequiredViewAsType(source, R.id.keyboard, "field 'mInputKeyBoard'", InputKeyBoard.class);
		target.mActorsPanel =  Utils.findRequiredViewAsType(source, R.id.actors_panel, "field 'mActorsPanel'", ViewGroup.class);
		target.mActorsSearchResult =  Utils.findRequiredViewAsType(source, R.id.actors_result, "field 'mActorsSearchResult'", TextView.class);
		target.mActorsList =  Utils.findRequiredViewAsType(source, R.id.actors_list, "field 'mActorsList'",  HorizontalEllipsisControlView.class);
		// mFKey is bound as a plain View, so no type check applies to it.
		target.mFKey = Utils.findRequiredView(source, R.id.key_f, "field 'mFKey'");
	}

	/**
	 * Empty: after unbind every bound field of the target still refers to its view.
	 */
	@Override
	@CallSuper
	public void unbind() {
	}
}
