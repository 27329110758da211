/*
 * RxJava error callback that prints the stack trace of the received Throwable and does nothing
 * else.
 */
package com.alvilin.backend.manager;

import rx.functions.Action1;

final class CheckUpdateErrorAction implements Action1 {

  final VideoManager videoManager;

  CheckUpdateErrorAction(VideoManager videoManager) {
    this.videoManager = videoManager;
  }

  @Override
  public final void call(Object t) {
    Throwable errorObj = (Throwable) t;
    if (errorObj != null) {
      errorObj.printStackTrace();
    }
  }
}
