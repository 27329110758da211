/*
 * Holds pending events in memory as a FIFO queue of batches of at most maxBatchSize each, so a
 * sender can take one full batch at a time. eventCount counts all queued events and lastBatchSize
 * counts the newest batch.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.OdkLogger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class EventBatchCache
{
  private ArrayDeque batches = new ArrayDeque(10);
  private int eventCount = 0;
  private int lastBatchSize = 0;
  private int maxBatchSize = StatConfig.getMaxBatchReportCount();

  // Appends to the last batch, or opens a new one when it is full or the cache is empty.
  public void add(Object event)
  {
    if (event == null)
      return;
    int lastSize = this.lastBatchSize;
    List batch;
    // Example with maxBatchSize 3: four adds give batches [a,b,c] and [d], eventCount 4,
    // lastBatchSize 1. A zero eventCount always opens a new batch.
    if ((lastSize < this.maxBatchSize) && (this.eventCount != 0))
    {
      this.lastBatchSize = (lastSize + 1);
      batch = (List)this.batches.getLast();
    }
    else
    {
      this.lastBatchSize = 1;
      batch = new ArrayList(this.maxBatchSize);
      this.batches.add(batch);
    }
    this.eventCount += 1;
    batch.add(event);
    OdkLogger.logDebug("insert cache : " + event.toString() + " , current size :" + this.eventCount + " , list count : " + this.batches.size() + " , last list size : " + this.lastBatchSize);
  }

  public int size()
  {
    return this.eventCount;
  }

  public List pollBatch()
  {
    if (this.batches.size() == 0)
      return null;
    // pop takes the oldest batch from the head, while add appends at the tail.
    List batch = (List)this.batches.pop();
    this.eventCount -= batch.size();
    if (this.batches.size() == 0)
      this.lastBatchSize = 0;
    return batch;
  }
}
