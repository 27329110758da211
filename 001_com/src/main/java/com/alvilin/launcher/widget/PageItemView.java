/*
 * Declares what a page item must support: focus, page selection, content or URL replacement,
 * pause, resume, destroy and notices.
 */
package com.alvilin.launcher.widget;

import android.view.View;

import com.alvilin.launcher.content.TileContent;

public interface PageItemView {

	public void focus();

	public void onPageSelect();

	boolean replaceContent(TileContent tile);

	void replaceUrl(String url);

	void destroy();

	void pause();

	void resume();

	View getView();

	boolean hasNotice();
}
