package com.tencent.odk.client.service.report;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.OdkLogger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * FIFO of batches, each at most maxBatchSize long. eventCount totals events across all batches;
 * lastBatchSize is the size of the newest batch.
 */
public class EventBatchCache
{
  private ArrayDeque batches = new ArrayDeque(10);
  private int eventCount = 0;
  private int lastBatchSize = 0;
  private int maxBatchSize = StatConfig.getMaxBatchReportCount();

  // Appends to the last batch, or opens a new one when it is full or the cache is empty.
  public void add(Object paramObject)
  {
    if (paramObject == null)
      return;
    int i = this.lastBatchSize;
    List localList;
    // Example: with maxBatchSize 3, adding five events gives two batches of 3 and 2, and
    // lastBatchSize is 2.
    if ((i < this.maxBatchSize) && (this.eventCount != 0))
    {
      this.lastBatchSize = (i + 1);
      localList = (List)this.batches.getLast();
    }
    else
    {
      this.lastBatchSize = 1;
      localList = new ArrayList(this.maxBatchSize);
      this.batches.add(localList);
    }
    this.eventCount += 1;
    localList.add(paramObject);
    OdkLogger.logDebug("insert cache : " + paramObject.toString() + " , current size :" + this.eventCount + " , list count : " + this.batches.size() + " , last list size : " + this.lastBatchSize);
  }

  public int size()
  {
    return this.eventCount;
  }

  public List pollBatch()
  {
    if (this.batches.size() == 0)
      return null;
    // Takes the oldest batch. lastBatchSize is reset only when no batch remains, since the newest
    // batch is otherwise untouched.
    List localList = (List)this.batches.pop();
    this.eventCount -= localList.size();
    if (this.batches.size() == 0)
      this.lastBatchSize = 0;
    return localList;
  }
}
