/*
 * Presenter contract for the recommend screen, adding nothing to BasePresenter.
 */
package com.alvilin.livevideo.recommend;

import app.pay.BasePresenter;

public interface RecommendPresenter extends BasePresenter {
}
