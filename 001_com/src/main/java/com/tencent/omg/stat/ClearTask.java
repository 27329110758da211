/*
 * Runnable that passes a list and a debug flag to the owning reporter's clear method on whatever
 * thread runs it.
 */
package com.tencent.omg.stat;

class ClearTask implements java.lang.Runnable {
	
	final java.util.List list;
	final boolean isDebug;
	final boolean clearAfterClear;
	final com.tencent.omg.stat.StatReporter owner;
	
	ClearTask(com.tencent.omg.stat.StatReporter owner, java.util.List list, boolean isDebug, boolean clearAfterClear)
	{
		this.owner = owner;
		this.list = list;
		this.isDebug = isDebug;
		this.clearAfterClear = clearAfterClear;
	}
	
	public void run()
	{
		this.owner.clear(this.list, this.isDebug);
		// The list is emptied only after clear returns, so the owner sees its full contents first.
		if (this.clearAfterClear) {
			this.list.clear();
		}
	}
}
