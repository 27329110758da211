/*
 * Runnable that passes a list, an index and a debug flag to the owning reporter's flush method on
 * the executing thread, then may empty the list.
 */
package com.tencent.omg.stat;

class FlushTask implements java.lang.Runnable {
	
	final java.util.List list;
	final int index;
	final boolean isDebug;
	final boolean clearAfterFlush;
	final com.tencent.omg.stat.StatReporter owner;
	
	FlushTask(com.tencent.omg.stat.StatReporter owner, java.util.List list, int index, boolean isDebug, boolean clearAfterFlush)
	{
		this.owner = owner;
		this.list = list;
		this.index = index;
		this.isDebug = isDebug;
		this.clearAfterFlush = clearAfterFlush;
	}
	
	public void run()
	{
		this.owner.flush(this.list, this.index, this.isDebug);
		// Clearing comes after flush, so flush always sees every element.
		if (this.clearAfterFlush) {
			this.list.clear();
		}
	}
}
