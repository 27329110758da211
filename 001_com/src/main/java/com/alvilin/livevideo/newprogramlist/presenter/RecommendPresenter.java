/*
 * Shared base for the recommendation presenters. It holds the context, the row title, a row item
 * set through setItem, and the public click and focus listener fields that the per-card listeners
 * read when events fire. The constructor builds a default Glide image loader that a subclass may
 * replace in its own constructor.
 */
package com.alvilin.livevideo.newprogramlist.presenter;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.View;

import com.alvilin.launcher.newui.image.GlideImageLoader;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.livevideo.fragment.VideoRecommendFragment;

public abstract class RecommendPresenter extends Presenter {
	private Context context;
	private String title;
	/**
	 * The row item is null until setItem is called, and each card click passes its current value
	 * as the third argument.
	 */
	private Object item;
	public VideoRecommendFragment.RecommendClickListener clickListener;
	public VideoRecommendFragment.FocusChangeListener focusListener;
	protected ImageLoadManager imageLoader;

	public RecommendPresenter(Context context, String title, VideoRecommendFragment.RecommendClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
		this.title = title;
		this.imageLoader = new ImageLoadManager(new GlideImageLoader(context, 1));
	}

	public void setItem(Object item) {
		this.item = item;
	}

	public Context getContext() {
		return this.context;
	}

	public Object getItem() {
		return item;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Inner, not static, so subclasses create it with a qualified new inside their own instance
	 * methods.
	 */
	public class RecommendViewHolder extends Presenter.ViewHolder {
		public RecommendViewHolder(View view) {
			super(view);
		}
	}
}
