/*
 * Bridges a draw request to its ScoreView: a reply body goes to parseTogDataJson and any error
 * closes the countdown.
 */
package com.alvilin.tog.widget;

import com.alvilin.tog.utils.TogHttpUtil;

class ScoreViewListener implements TogHttpUtil.ResponseListener {

  final ScoreView scoreView;
  ScoreViewListener(ScoreView scoreView) {
    this.scoreView = scoreView;
  }

  @Override
  public void onSuccess(String info) {
    scoreView.parseTogDataJson(info);
  }

  @Override
  public void onError(String reason) {
    scoreView.cancelCountDown();
  }
}
