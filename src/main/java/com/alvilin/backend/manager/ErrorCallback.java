package com.alvilin.backend.manager;

import rx.functions.Action1;

class ErrorCallback implements Action1<Throwable> {

    ErrorCallback(VideoManager videoManager) {
    }

    @Override
    public void call(Throwable object) {
        // Errors are only printed. Nothing is retried, and null is ignored.
        Throwable throwable = (Throwable) object;
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
