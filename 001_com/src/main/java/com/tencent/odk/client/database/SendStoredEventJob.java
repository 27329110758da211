/*
 * Reads events from the store in batches, marks each batch as sending, and hands the compressed
 * batch to a SendEventTask on TaskExecutor. Each run is capped at ReportConfig.maxSendCount minus
 * the events already sending, and at the number of stored events not yet sending. The loop runs
 * for the rounded-up number of batches. It stops early when ReportService is unavailable, a query
 * returns nothing, or no row could be marked.
 */
package com.tencent.odk.client.database;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.exception.ExceptionCache;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.service.core.IdentityInfo;
import com.tencent.odk.client.service.core.ReportService;
import com.tencent.odk.client.utils.LogUtils;
import com.tencent.odk.client.utils.TaskExecutor;
import com.tencent.odk.client.utils.ThrowableUtils;

import java.util.List;

/**
 * 发送数据库里存储的数据。
 */
class SendStoredEventJob extends DaoTask {
    final EventSqliteDao store;

    SendStoredEventJob(EventSqliteDao store, String id) {
        super(store, id);
        this.store = store;
    }

    @Override
    public void run() {
        //1 如果数据库里已无可发送数据，则不继续发送
        if (store.eventCount.get() == 0 || store.eventCount.get() == store.sentCount.get() || store.sentCount.get() >= ReportConfig.maxSendCount()) {
            return;
        }
        //2 如果数据库中的数据不大于单次可发送上限，则直接发送之；否则多批一次发送
        int sentss = store.sentCount.get();
        int maxCanSendEvent = ReportConfig.maxSendCount();
        int needSendCount = (int) (store.eventCount.get() - sentss);
        if (store.sentCount.get() != 0) {
            maxCanSendEvent -= sentss;
        }
        // Example: maxSendCount 500, with 100 sending and 1000 stored, gives needSendCount 900 and
        // maxCanSendEvent 400. With a batch size of 50 that is 8 batches, while 410 would need 9.
        maxCanSendEvent = maxCanSendEvent >= needSendCount ? needSendCount : maxCanSendEvent;
        //设置每一批最多的发送数量
        int maxBatchReportCount = StatConfig.getMaxBatchReportCount();

        //每一批需要发送的次数，先进行转换计算，然后向上取整
        int sendTime = maxCanSendEvent / maxBatchReportCount;
        if (maxCanSendEvent % maxBatchReportCount != 0) {
            sendTime += 1;
        }
        LogUtils.debug("sendStoredEvent , totalCount : " + store.eventCount.get() + " , isSendingCount :  " + String.valueOf(store.sentCount) + " maxCanSendEvent : " + maxCanSendEvent);

        //执行多批发送
        StringBuilder contentSb = new StringBuilder();
        for (int i = 0; i < sendTime && ReportService.getInstance((Context) null).isAvailable(); i++) {
            List eventList;
            eventList = store.queryEvents(StatConfig.getMaxBatchReportCount());
            if (eventList == null || eventList.size() == 0) {
                return;
            }
            int updateSize = store.markEventsSending(eventList);
            if (updateSize == 0) {//没有更新任何消息，则不再继续发送消息
                ExceptionCache.getInstance(IdentityInfo.getContext())
                        .record(null, 7006,
                                "sendingEvent failed, this time not send store, need update count is  " + eventList.size(),
                                store.eventCount.get());
                return;
            }
            // A partial update is recorded as 7006, but the batch is still sent with every queried
            // event.
            if (updateSize != eventList.size()) {
                ExceptionCache.getInstance(IdentityInfo.getContext())
                        .record(null, 7006,
                                "sendingEvent excute error , need update count is  " + eventList.size() + " real update size = " + updateSize,
                                store.eventCount.get());

            }
            int count = eventList.size();

            contentSb.append("[");
            for (StoredEvent eve : (List<StoredEvent>) eventList) {
                String curEvent = ThrowableUtils.formatEvent(eve.getContent(), eve.getTimestamp());
                // Content is cleared once formatted, so the list passed to the send task does not
                // keep the raw text.
                eve.setContent(null);//已获取数据之后，将该event对象的content置空
                contentSb.append(curEvent).append(',');
            }

            contentSb.deleteCharAt(contentSb.length() - 1);
            contentSb.append("]");

            byte[] contentByte = ThrowableUtils.compress(contentSb.toString());
            //清除，方便下一轮执行
            contentSb.delete(0, contentSb.length());

            final String eventId = ThrowableUtils.buildBatchId(store.context, count);

            TaskExecutor.execute(new SendEventTask(this, eventList, eventId, contentByte));
        }
    }

}
