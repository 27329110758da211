/*
 * Builds, once per process, the key-to-handler map used to find push handlers; its only entry is
 * "jump_activity", added when that handler is enabled.
 */
package com.alvilin.common.notification.popup;

import java.util.HashMap;

public class PushEntityRegistry {

    private static HashMap<String, AbstractPushMsgProcessEntity> entities
            = new HashMap<String, AbstractPushMsgProcessEntity>();
    private static boolean initialized = false;

    /**
     * Only the first call's listener is used, and later calls get the same shared map, which stays
     * empty outside the main process.
     */
    public static HashMap<String, AbstractPushMsgProcessEntity> getEntities(AbstractPushMsgProcessEntity.ProcessListener listener) {
        if (!initialized) {
            synchronized (PushEntityRegistry.class) {
                if (!initialized) {
                    initialized = true;
                    AbstractPushMsgProcessEntity entity = new JumpActivityPushMsgProcessEntity("jump_activity", listener);
                    if (entity.isEnabled()) {
                        entities.put(entity.getKey(), entity);
                    }
                }
            }
        }
        return entities;
    }
}
