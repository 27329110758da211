/*
 * An RxJava error action: it prints the stack trace of a non-null throwable and does nothing else.
 */
package com.alvilin.backend.manager;

import rx.functions.Action1;

class ErrorCallback implements Action1<Throwable> {

    ErrorCallback(VideoManager videoManager) {
    }

    @Override
    public void call(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
