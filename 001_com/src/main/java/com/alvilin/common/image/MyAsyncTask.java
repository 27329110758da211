/*
 * Runs background work on a fixed pool of low-priority worker threads and delivers results on the
 * Android main thread. create() must be called first to build the shared static state: a
 * main-looper handler, one blocking queue and the workers. A task's execute() posts a delayed
 * dispatch message. On the main thread the handler then enqueues the task's args and wakes the
 * workers. A worker polls the args, runs doInBackground and posts the result back. The handler
 * then calls finish, which reports either onPostExecute or onCancelled(result).
 */
package com.alvilin.common.image;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * AsyncTask
 * <p>使用固定数量的工作线程执行后台任务，结果通过主线程的Handler回调.</p>
 */
public abstract class MyAsyncTask<Params, Result> {
	private static final String TAG = "MyAsyncTask";
	/**
	 * Number of workers create() starts when no count is given.
	 */
	private static final int DEFAULT_THREAD_NUM = 8;
	
	private static final int STATE_IDLE = -1;  //实例对象已经创建，但还没有被执行.
	private static final int STATE_DISPATCHING = 0;  //任务已经添加到线程池的队列中，但还没有分配具体的线程去执行.
	private static final int STATE_RUNNING = 1;  //任务已经被执行
	private static final int STATE_FINISHED = 2; //执行结束
	private static final int STATE_CANCEL = 3; //取消
	static final int MSG_TASK_DISPATCH = 1;  //启动任务
	static final int MSG_POST_RESULT = 2; //结束任务
	
	private static InternalThread[] sThreads;
	private static LinkedBlockingQueue<MyAsyncTaskArgs> sTaskArgs;
	private static InternalHandler sHandler;
	
	/**
	 * Volatile because it is written on the main thread by execute, dispatchTask, cancel and
	 * finish, and on worker threads by doTaskAndPostResult.
	 */
	volatile int mState = STATE_IDLE;
	/**
	 * One args object per task, reused on every execute; it carries params to the worker and the
	 * result back.
	 */
	MyAsyncTaskArgs<Params, Result> mTaskArgs;
	
	public MyAsyncTask() {
		mTaskArgs = new MyAsyncTaskArgs<Params, Result>(this);
	}
	
	public static boolean create() {
		return create(DEFAULT_THREAD_NUM);
	}
	
	public static boolean create(int threadNum) {
		boolean success = false;
		// A second create keeps the first pool and returns false. create(0) returns true, yet
		// checkInitState stays false, so later calls log "not been init".
		if (checkInitState()) {
			Log.w(TAG, "MyAsyncTask has been init.");
		} else {
			// Bound to the main looper, so dispatch and result handling run on the UI thread
			// whichever thread calls create.
			sHandler = new InternalHandler();
			sTaskArgs = new LinkedBlockingQueue<MyAsyncTaskArgs>();
			sThreads = new InternalThread[threadNum];
			for(int i = 0; i < threadNum; i++) {
				InternalThread thread = new InternalThread("MyAsyncTaskThread " + i);
				thread.start();
				thread.setPriority(Thread.MIN_PRIORITY);
				sThreads[i] = thread;
			}
			success = true;
		}
		return success;
	}
	
	public static final boolean destroy() {
		boolean success = false;
		if (!checkInitState()) {
			Log.w(TAG, "MyAsyncTask has not been init.");
		} else {
			sHandler.removeCallbacksAndMessages(null);  //清除所有消息，主要针对PENDING状态的消息去掉
			sHandler = null;
			sTaskArgs.clear();
			// sThreads is nulled before the workers are stopped, so execute and cancel already see
			// the pool as uninitialized. A worker still inside doInBackground drops its result
			// because sHandler is null.
			InternalThread[] tmpThreads = sThreads;
			sThreads = null;
			// quit() only sets a flag, which each worker checks between tasks; idle workers are woken to see it.
			for(int i = tmpThreads.length - 1; i>= 0; i--) {
				tmpThreads[i].quit();
			}
			synchronized(sTaskArgs) {
				sTaskArgs.notifyAll();
			}
			success = true;
		}
		return success;
	}
	
	/**
	 * 清除所有尚未执行的任务
	 */
	public static final void clearAllTasks() {
		if (!checkInitState()) {
			Log.w(TAG, "MyAsyncTask has not been init.");
		} else {
			// Only tasks still waiting in the queue or in a delayed message are dropped; tasks
			// already on a worker still post results.
			sTaskArgs.clear();
			sHandler.removeCallbacksAndMessages(null);
		}
	}
	
	private static final boolean checkInitState() {
		return sThreads != null && sThreads.length > 0;
	}
	
	/**
	 * The delay applies only to handing the task to the workers; onPreExecute runs at once on the
	 * calling thread.
	 */
	public void execute(Params params, int delayMilliSeconds) {
		if (!checkInitState()) {
			Log.w(TAG, "MyAsyncTask has not been init.");
		} else {
			mState = STATE_DISPATCHING;
			mTaskArgs.params = params;
			Message msg = Message.obtain();
			msg.what = MSG_TASK_DISPATCH;
			msg.obj = mTaskArgs;
			if(null != sHandler) {
				sHandler.sendMessageDelayed(msg, delayMilliSeconds); //发送一个分配任务
				onPreExecute();
			}
		}
	}
	
	/**
	 * 取消任务，任务处于STATE_DISPATCHING状态时回调{@link #onCancelled()}.
	 */
	public void cancel() {
		if (!checkInitState()) return;
		// Only a task not yet dispatched gets onCancelled(). A task already dispatched later gets
		// onCancelled(result) through finish when its result arrives.
		if (mState == STATE_DISPATCHING) {
			cancelTask();
			onCancelled();
		} else {
			cancelTask();
		}
	}
	
	public boolean isCancelled() {
		return STATE_CANCEL == mState;
	}
	
	public boolean isFinished() {
		return STATE_FINISHED == mState;
	}
	
	private void cancelTask() {
		// Removal only reaches a task still waiting; one already inside doInBackground runs to
		// completion.
		if(mState == STATE_DISPATCHING || mState == STATE_RUNNING) {
			MyAsyncTaskArgs<Params, Result> tmpTaskArgs = mTaskArgs;
			// The handler removal matches this object; the queue removal matches by equals, which
			// compares the task and params.
			sHandler.removeMessages(MSG_TASK_DISPATCH, tmpTaskArgs);
			sTaskArgs.remove(tmpTaskArgs);
		}
		mState = STATE_CANCEL;
	}
	
	/**
	 * Called on the main thread; the state check decides which callback the result goes to.
	 */
	void finish(Result result) {
		if(isCancelled()) {
			onCancelled(result);
		} else {
			mState = STATE_FINISHED;
			onPostExecute(result);
		}
	}
	
	protected abstract Result doInBackground(Params params);
	
	protected void onPreExecute() {
		//nothing
	}
	
	/**
	 * 回调函数，运行在UI线程
	 * @param result
	 */
	protected void onPostExecute(Result result) {
		//nothing
	}
	
	protected void onCancelled() {
		//nothing
	}
	
	protected void onCancelled(Result result) {
		//nothing
	}
	
	/**
	 * 处理消息分配，运行在UI Thread
	 * @param taskArgs
	 */
	static final void dispatchTask(MyAsyncTaskArgs<?, ?> taskArgs) {
		// RUNNING is set when the task is queued, not when a worker takes it, so cancel() after
		// this point skips onCancelled().
		taskArgs.task.mState = STATE_RUNNING;
		LinkedBlockingQueue<MyAsyncTaskArgs> taskArgsQueue = sTaskArgs;
		synchronized(taskArgsQueue) {
			taskArgsQueue.offer(taskArgs);
			taskArgsQueue.notifyAll();
		}
	}
	
	static final void postResult(MyAsyncTaskArgs<?, ?> taskArgs) {
		@SuppressWarnings("unchecked")
		MyAsyncTaskArgs<Object, Object> result = (MyAsyncTaskArgs<Object, Object>) taskArgs;
		result.task.finish(result.result);
	}
	
	static final void doTaskAndPostResult(MyAsyncTaskArgs<?, ?> taskArgs) {
		@SuppressWarnings("unchecked")
		MyAsyncTaskArgs<Object, Object> argsNew = (MyAsyncTaskArgs<Object, Object>) taskArgs;
		MyAsyncTask<Object, Object> task = argsNew.task;
		// A task cancelled after being polled skips doInBackground but still posts, so finish
		// reports it through onCancelled(result).
		if (!task.isCancelled()) { 
			task.mState = STATE_RUNNING;
			argsNew.result = task.doInBackground(argsNew.params);
		}
		// Read once because destroy may null sHandler concurrently; after destroy the result is
		// dropped.
		InternalHandler handler = sHandler;
		if (null != handler) {
			handler.obtainMessage(MSG_POST_RESULT, argsNew).sendToTarget();
		}
	}
	
	static final class InternalThread extends Thread {
		private volatile boolean quit;
		
		public InternalThread(String name) {
			super(name);
		}
		
		public final void quit() {
			quit = true;
		}
		
		@Override
		public final void run() {
			MyAsyncTaskArgs<?, ?> taskArgs;
			LinkedBlockingQueue<MyAsyncTaskArgs> taskArgsQueue = sTaskArgs;
			while (!quit) {
				synchronized(taskArgsQueue) {
					taskArgs = taskArgsQueue.poll();
					// Polling and waiting happen under the monitor that dispatchTask notifies on,
					// so an offer cannot slip between them. continue re-checks quit after a wake
					// or interrupt.
					if (null == taskArgs) {
						try {
							taskArgsQueue.wait(); //挂起
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
				}
				MyAsyncTask.doTaskAndPostResult(taskArgs);
			}
		}
	}
	
	static final class InternalHandler extends Handler {
		public InternalHandler() {
			super(Looper.getMainLooper());
		}

		@Override
        public final void handleMessage(Message msg) {
			MyAsyncTaskArgs<?, ?> taskArgs = null;
            switch (msg.what) {
                case MSG_TASK_DISPATCH:
                	taskArgs = (MyAsyncTaskArgs<?, ?>) msg.obj;
                	MyAsyncTask.dispatchTask(taskArgs);
                    break;
                case MSG_POST_RESULT:
                	taskArgs = (MyAsyncTaskArgs<?, ?>) msg.obj;
                	MyAsyncTask.postResult(taskArgs);
                    break;
            }
        }
	}
	
	static class MyAsyncTaskArgs<Params, Result> {
		final MyAsyncTask<Params, Result> task; 
		Params params;
		Result result;
		
		MyAsyncTaskArgs(MyAsyncTask<Params, Result> task) {
			this.task = task;
		}
		
		@Override
		public boolean equals(Object o) {
			boolean equal = false;
			// Requires the same task instance and equal params, with two nulls counting as equal.
			if(o instanceof MyAsyncTaskArgs<?, ?> && ((MyAsyncTaskArgs<?, ?>) o).task == this.task) {
				@SuppressWarnings("unchecked")
				MyAsyncTaskArgs<Params, Result> oTaskArgs = (MyAsyncTaskArgs<Params, Result>)o;
				if (null == this.params) {
					equal = (null == oTaskArgs.params);
				} else {
					equal = this.params.equals(oTaskArgs.params);
				}
			}
			return equal;
		}
	}
}
