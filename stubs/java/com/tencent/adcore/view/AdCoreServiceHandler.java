// Stands in for the Tencent ad core's host-service handler; only its loading-view service type is
// used here (TadServiceHandler.generateAdLoadingService), and no caller uses a member of that.
package com.tencent.adcore.view;

public interface AdCoreServiceHandler {
    interface LoadingService {
    }
}
