/*
 * Reports one game user from the core's task queue. It does nothing until the core has started and
 * drops a user whose account is null or empty. Otherwise it turns the user into a game-user event
 * and passes the JSON and the event's timestamp to trackKvEventTimed. Any Throwable is logged and
 * reported with code 8001 instead of being thrown.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.StatGameUser;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.service.event.GameUserEvent;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

class GameUserTask implements Runnable {

    final StatCore core;
    final StatGameUser gameUser;

    GameUserTask(StatCore core, StatGameUser gameUser) {
        this.core = core;
        this.gameUser = gameUser;
    }

    @Override
    public void run() {

        if (!core.started.get()) {
            return;
        }

        try {
            if (gameUser.getAccount() == null || gameUser.getAccount().length() <= 0) {
                OdkLogger.logError("The account of gameUser on StatService.reportGameUser() can not be null or empty!");
                return;
            }

            GameUserEvent gameUserEvent = new GameUserEvent(StatCore.appContext, gameUser);
            String gameUserContent = gameUserEvent.toJsonString();

            // The event's own timestamp becomes the stored event's time, instead of the moment
            // this task runs.
            core.trackKvEventTimed(gameUserContent, gameUserEvent.getTimestamp());

        } catch (Throwable t) {
            OdkLogger.logErrorWithThrowable("reportGameUser", t);

            ExceptionReportManager.getInstance(StatCore.appContext).handleException(t, 8001, LogHelper.begin("reportGameUser ").append(t.toString()).toString());
        }
    }
}
