/*
 * Logs whether Glide loaded an episode poster, tagging each entry with the episode list adapter's
 * name.
 */
package com.alvilin.livevideo.adapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.Episode;

final class EpisodeImageListener implements RequestListener<Drawable> {
    final EpisodesListAdapter adapter;
    final Episode episode;
    
    EpisodeImageListener(EpisodesListAdapter adapter, Episode episode) {
        this.adapter = adapter;
        this.episode = episode;
    }

	@Override
	public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
			DataSource dataSource, boolean isFirstResource) {
		LogUtil.d("EpisodesListAdapter", "load " + episode.poster + "success");
		// Returning false lets Glide go on to set the image on the target itself.
		return false;
	}

	@Override
	public final boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target,
			boolean isFirstResource) {
		LogUtil.d("EpisodesListAdapter", "load " + episode.poster + "failed");
		// Returning false lets Glide carry on with its normal failure handling, such as showing an
		// error drawable.
		return false;
	}
}
