/*
 * Runnable that defers one request's dispatch to the owning reporter, running it on whatever
 * thread executes the task.
 */
package com.tencent.omg.stat;

class DispatchTask implements java.lang.Runnable {
	
	final com.tencent.omg.stat.StatRequest request;
	final com.tencent.omg.stat.StatReporter owner;
	
	DispatchTask(com.tencent.omg.stat.StatReporter owner, com.tencent.omg.stat.StatRequest request)
	{
		this.owner = owner;
		this.request = request;
	}
	
	public void run()
	{
		this.owner.dispatch(this.request);
	}
}
