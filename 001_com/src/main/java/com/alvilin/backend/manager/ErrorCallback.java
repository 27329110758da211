package com.alvilin.backend.manager;

import async.callback.ResultCallback;

class ErrorCallback implements ResultCallback {

    ErrorCallback(VideoManager videoManager) {
    }

    @Override
    public void onResult(Object object) {
        // Errors are only printed. Nothing is retried, and null is ignored.
        Throwable throwable = (Throwable) object;
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
