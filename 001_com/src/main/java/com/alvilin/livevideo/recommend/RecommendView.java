/*
 * Contract the presenter drives: update shows programs, and finish closes the screen.
 */
package com.alvilin.livevideo.recommend;

import java.util.List;

import app.pay.BaseView;
import com.alvilin.livevideo.recommend.model.RecommendProgram;

public interface RecommendView extends BaseView<RecommendPresenter> {
    void update(List<RecommendProgram> programs);

    void finish();
}
