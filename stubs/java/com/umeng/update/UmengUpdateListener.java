// Stands in for the Umeng update SDK's check listener (status 0: an update is offered).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
