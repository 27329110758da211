package com.alvilin.livevideo.adapter;

import com.bumptech.glide.d.b.o;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.Episode;

/**
 * Only logs the outcome of a poster load. Both callbacks return false and change nothing else.
 */
final class EpisodeImageListener implements com.bumptech.glide.g.c {
    final EpisodesListAdapter adapter;
    final Episode episode;
    
    EpisodeImageListener(EpisodesListAdapter adapter, Episode episode) {
        this.adapter = adapter;
        this.episode = episode;
    }

	@Override
	public final boolean a(
			Object resource) {
		LogUtil.d("EpisodesListAdapter", "load " + episode.poster + "success");
		return false;
	}

	@Override
	public final boolean a(
			o error) {
		LogUtil.d("EpisodesListAdapter", "load " + episode.poster + "failed");
		return false;
	}
}
