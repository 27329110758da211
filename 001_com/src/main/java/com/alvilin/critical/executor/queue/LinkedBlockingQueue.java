/*
 * Implements a bounded blocking queue on top of a java.util.LinkedList. Producers use putLock with
 * the notFull condition and consumers use takeLock with the notEmpty condition. Every
 * single-element insert or removal at the ends also holds operateLock while it touches the list.
 * The AtomicInteger count, not the list size, drives the blocking loops, size and
 * remainingCapacity. A producer that makes the queue non-empty wakes one consumer through
 * signalNotEmpty, and a consumer that frees a slot in a full queue wakes one producer through
 * signalNotFull, each after releasing its own lock. Bulk operations take both main locks through
 * fullyLock.
 */
package com.alvilin.critical.executor.queue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 基于LinkedList链表实现的阻塞队列
 */
public class LinkedBlockingQueue<E> extends AbstractQueue<E> implements LockBlockingQueue<E>, Serializable{
	private static final long serialVersionUID = -6903933977591709194L;
	
	/** 当前元素数量 */
	private final  AtomicInteger count =new  AtomicInteger(0);
	/**
	 * Upper bound on count, fixed at construction; it is Integer.MAX_VALUE when no capacity is
	 * given.
	 */
	private final int capacity;
	/** 锁take接口等待队列元素的条件 */
	private final ReentrantLock takeLock = new ReentrantLock();
	/**
	 * Guards the list during single-element inserts and removals, because a producer holding only
	 * putLock and a consumer holding only takeLock can run at the same time.
	 */
	private final ReentrantLock operateLock = new ReentrantLock();
	/**
	 * Consumers wait on this while count is 0; it belongs to takeLock, so signalling it requires
	 * takeLock to be held.
	 */
	private final Condition notEmpty = takeLock.newCondition();
	/** 锁put接口等待队列条件可以插入一个元素 */
	private final ReentrantLock putLock = new ReentrantLock();
	/**
	 * Producers wait on this while count equals capacity; it belongs to putLock.
	 */
	private final Condition notFull = putLock.newCondition();
	/** 链表结构的容器 */
	private LinkedList<E> linkList;
	
	/**  默认无边界的容量队列.*/
	public LinkedBlockingQueue() {
		this(Integer.MAX_VALUE);
	}

	/**
	 * 
	 * 功能：创建指定容量的队列
	 */
	public LinkedBlockingQueue(int capacity) {
		// Zero or negative values are rejected, so capacity is always at least 1.
		if (capacity <= 0)
			throw new IllegalArgumentException();
		this.capacity = capacity;	
		this.linkList = new LinkedList<E>();
	}


	public LinkedBlockingQueue(Collection<? extends E> c) {
		this(Integer.MAX_VALUE);
		final ReentrantLock putLock = this.putLock;
		putLock.lock(); // 只是为了安全发布这里
		try {
			int n = 0;
			for (E e : c) {
				if (e == null)
					throw new NullPointerException();
				if (n == capacity)
					throw new IllegalStateException("Queue full");
				this.linkList.addLast(e);
				++n;
			}
			// count is set once after the loop, so it matches the number of elements appended.
			this.count.set(n);
		} finally {
			putLock.unlock();
		}
	}


    private E dequeue() {
    	// Returns null on an empty list instead of letting removeLast throw
    	// NoSuchElementException.
    	if(this.linkList.size() == 0)
    		return null;
    	
        // Removes from the tail, the same end enqueue appends to, so poll and take return the most
        // recently inserted element.
        E x = this.linkList.removeLast();
        return x;
    }
    
    private void enqueue(E e) {
    	this.linkList.addLast(e);
    }
	/**
	 * 功能：反序列化回复
	 */
	private void readObject(java.io.ObjectInputStream s) throws IOException,ClassNotFoundException {
		//默认的动作
		s.defaultReadObject();
		// 重置元素数量
		this.count.set(0);
		// Resets the count and list restored by defaultReadObject before refilling from the
		// element records that follow.
		this.linkList.clear();
		// Read in all elements and place in queue
		for (;;) {
			E item = (E)s.readObject();
			if (item == null)
				break;
			// Each element goes through add, which calls offer and throws IllegalStateException
			// once capacity is reached; the loop ends at the null sentinel written by writeObject.
			add(item);
		}
	}
	
	
	/**
	 * Called by producers after they release putLock; takeLock is held only briefly here, because
	 * signalling notEmpty requires it.
	 */
	private void signalNotEmpty() {
		final ReentrantLock takeLock = this.takeLock;
		takeLock.lock();
		try {
			notEmpty.signal();
		} finally {
			takeLock.unlock();
		}
	}
	
	/**
	 * Counterpart for consumers: briefly takes putLock to wake one producer waiting on notFull.
	 */
	private void signalNotFull() {
		final ReentrantLock putLock = this.putLock;
		putLock.lock();
		try {
			notFull.signal();
		} finally {
			putLock.unlock();
		}
	}

	/**
	 * 功能：序列化队列状态及所有元素
	 */
	private void writeObject(java.io.ObjectOutputStream s) throws IOException {
		
		// Holding both locks keeps producers and consumers out, so the written elements form one
		// consistent snapshot.
		fullyLock();
		try {
			// Write out any hidden stuff, plus capacity
			s.defaultWriteObject();

			// Write out all elements in the proper order.
			for (E e : this.linkList)
				s.writeObject(e);

			// Use trailing null as sentinel
			s.writeObject(null);
		} finally {
			fullyUnlock();
		}
	}
	
	/** 删除所有元素 */
	@Override
	public void clear() {
		fullyLock();
		try {
			this.linkList.clear();
			this.count.set(0);
			// Every slot is free now, so all waiting producers are woken rather than one.
			notFull.signalAll();
		} finally {
			fullyUnlock();
		}
	}
	
	/**
	 * 功能：返回true如果包括元素
	 */
	@Override
	public boolean contains(Object o) {
		// Null is never stored, so a null argument is answered false without locking.
		if (o == null)
			return false;
		fullyLock();
		try {
			return this.linkList.contains(o);
		} finally {
			fullyUnlock();
		}
	}
	
	
	@Override
	public int drainTo(Collection<? super E> c) {
		fullyLock();
		try {
			// Removes from the front of the list, unlike poll and take, and decrements count once
			// per element.
			while (this.linkList.size() > 0) {
				c.add(this.linkList.remove());
				this.count.getAndDecrement();
			}
			notFull.signalAll();
			// Returns c.size(), which also counts anything c held before the call, not only the
			// elements moved.
			return c.size();
		} finally {
			fullyUnlock();
		}
	}
	
	
	@Override
	public int drainTo(Collection<? super E> c, int maxElements) {
		fullyLock();
		try {
			int n = 0;
			// n is tested before it is incremented and only while the list is non-empty. With
			// maxElements 2 the test passes for n 0 and 1 and stops at n 2; with 0 or less nothing
			// moves.
			while (this.linkList.size() > 0 && n++ < maxElements) {
				c.add(this.linkList.remove());
				this.count.getAndDecrement();
			}
			notFull.signalAll();
			return c.size();
		} finally {
			fullyUnlock();
		}
	}

	@Override
	public void fullyLock() {
		// Takes the put lock first, then the take lock, and fullyUnlock releases them in reverse;
		// code that takes both must keep this order to avoid deadlock.
		this.putLock.lock();
		this.takeLock.lock();
	}
	
	@Override
	public void fullyUnlock() {
		this.takeLock.unlock();
		this.putLock.unlock();
	}

	/**
	 * 功能：将指定元素插入在这个队列的尾部
	 */
	@Override
	public boolean offer(E e) {
		if (e == null)
			throw new NullPointerException();
		final AtomicInteger count = this.count;
		// Unlocked fast path: a full queue is refused at once without waiting for putLock.
		if (count.get() == capacity)
			return false;
		int newCound = -1;
		ReentrantLock putLock = this.putLock;
		putLock.lock();
		this.operateLock.lock();
		try {
			// Checked again under the lock, because another producer may have taken the last slot
			// after the fast check.
			if (count.get() < capacity) {
				enqueue(e);
				// getAndIncrement returns the count before the insert. Example: capacity 3 and
				// count 1 give newCound 1 and a new count of 2, and since 2 < 3 another waiting
				// producer is woken.
				newCound = count.getAndIncrement() ;
				if(newCound + 1 < capacity)
					notFull.signal();
			}
		} finally {
			putLock.unlock();
			this.operateLock.unlock();
		}
		// newCound 0 means the queue went from empty to one element, the case in which consumers
		// may be waiting; -1 means nothing was inserted, so false is returned.
		if(newCound == 0)
			signalNotEmpty();
		return newCound >= 0;
	}

	/**
	 * 功能：在队列尾部插入指定元素，必要时等待可用空间，直到超时
	 */
	@Override
	public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {

		if (e == null)
			throw new NullPointerException();
		long nanos = unit.toNanos(timeout);
		int newCound = -1;
		ReentrantLock putLock = this.putLock;
		AtomicInteger count = this.count;
		putLock.lockInterruptibly();
		try {
			// Loops because another producer can take the freed slot. awaitNanos returns the time
			// left, and a zero or negative value ends the wait with false.
			while (count.get() == capacity) {
				if (nanos <= 0)
					return false;
				nanos = notFull.awaitNanos(nanos);
			}
			this.operateLock.lock();
			try {
				enqueue(e);
				newCound = count.getAndIncrement();
				if(newCound + 1 < capacity)
					notFull.signal();
			} finally {
				this.operateLock.unlock();
			}
		} finally {
			putLock.unlock();
		}
		
		if (newCound == 0)
			signalNotEmpty();
		return true;
	}


	/**
	 * 功能：检索，但不删除队列的头，
	 * 或者返回空如果这个队列为空
	 */
	@Override
	public E peek() {
		// Unlocked empty check; the list size is checked again under takeLock.
		if (this.count.get() == 0)
			return null;
		final ReentrantLock takeLock = this.takeLock;
		takeLock.lock();
		try {
			if(this.linkList.size() == 0)
				return null;
			// Reads the tail, the element that poll would return next.
			E x = linkList.getLast();
			return x;
		} finally {
			takeLock.unlock();
		}
	}

	/**
	 * 功能：检索并删除队列的头，
	 * 或者返回空如果这个队列为空
	 */
	@Override
	public E poll() {
		
		final AtomicInteger count = this.count;
		if (count.get() == 0)
			return null;
		E x = null;
		int newCound = -1;
		ReentrantLock takeLock = this.takeLock;
		takeLock.lock();
		this.operateLock.lock();
		try {
			if (count.get() > 0) {
				x = dequeue();
				// getAndDecrement returns the count before removal; a value above 1 means elements
				// remain, so another waiting consumer is woken.
				newCound = count.getAndDecrement();
				if (newCound > 1)
					notEmpty.signal();
			}
		} finally {
			takeLock.unlock();
			this.operateLock.unlock();
		}
		// A previous count equal to capacity means this removal opened the first free slot.
		// Example: capacity 2 and count 2 give newCound 2, which signals notFull.
		if (newCound == this.capacity)
			signalNotFull();
		return x;
	}

	/**
	 * 检索并删除队列的头部，必要时等待元素可用，直到超时。
	 */
	@Override
	public E poll(long timeout, TimeUnit unit) throws InterruptedException {
		long nanos = unit.toNanos(timeout);
		E x = null;
		int newCound = -1;
		final AtomicInteger count = this.count;
		ReentrantLock takeLock = this.takeLock;
		takeLock.lockInterruptibly();
		try {
			// Waits on notEmpty for the remaining time and returns null if the timeout runs out
			// while the queue is still empty.
			while (count.get() == 0) {
				if (nanos <= 0)
					return null;
				nanos = notEmpty.awaitNanos(nanos);
			}
			this.operateLock.lock();
			try {
				x = dequeue();
				newCound = count.getAndDecrement();
				if (newCound > 1)
					notEmpty.signal();
			} finally {
				this.operateLock.unlock();
			}
		} finally {
			takeLock.unlock();
		}
		if (newCound == this.capacity)
			signalNotFull();
		return x;
	}

	/**
	 * 功能：在指定的元素插入队列尾，等待空间，如果有必要
	 * 变得可用。
	 */
	@Override
	public void put(E e) throws InterruptedException {
		if (e == null)
			throw new NullPointerException();
		int newCound = -1;
		ReentrantLock putLock = this.putLock;
		AtomicInteger count = this.count;
		putLock.lockInterruptibly();
		try {
			// Waits without a timeout; an interrupt while waiting leaves through
			// InterruptedException with nothing inserted.
			while (count.get() == this.capacity) {
				notFull.await();
			}
			this.operateLock.lock();
			try {
				enqueue(e);
			} finally {
				this.operateLock.unlock();
			}
			// count is raised after operateLock is released but still under putLock, so producers
			// stay serialized.
			newCound = count.getAndIncrement();
			if(newCound + 1 < capacity)
				notFull.signal();	
		} finally {
			putLock.unlock();
		}
		
		if (newCound == 0)
			signalNotEmpty();
	}

	/**
	 * 功能：返回累计容量的队列的数量（只是一个估计，因为被线程修改。）
	 */
	@Override
	public int remainingCapacity() {
		// With the default capacity this is Integer.MAX_VALUE minus the current size.
		return this.capacity - this.count.get();
	}

	/**
	 * 功能：移除指定元素的一个实例，如果它是存在。
	 */
	@Override
	public boolean remove(Object o) {
		if (o == null)
			return false;
		fullyLock();
		try {
			// LinkedList.remove deletes only the first equal element, and count drops only when
			// something was removed.
			boolean removed = this.linkList.remove(o);
			if (removed)
				this.count.getAndDecrement();
			return removed;
		} finally {
			fullyUnlock();
		}
	}

	/**
	 * 功能：返回队列中的元素的数目
	 */
	@Override
	public int size() {
		return this.count.get();
	}

	/**
	 * 功能：检索并删除队列的头，等待如果必要的话，直到一个元素是可用的。
	 */
	@Override
	public E take() throws InterruptedException {
		E x = null;
		int newCound = -1;
		final AtomicInteger count = this.count;
		final ReentrantLock takeLock = this.takeLock;
		takeLock.lockInterruptibly();
		try {
			// Blocks without a timeout until a producer raises count above 0.
			while (count.get() == 0) {
				notEmpty.await();
			}
			this.operateLock.lock();
			try {
				x = dequeue();
				newCound = count.getAndDecrement();
			} finally {
				this.operateLock.unlock();
			}
			if (newCound > 1)
				notEmpty.signal();
		} finally {
			takeLock.unlock();
		}
		if (newCound == this.capacity)
			signalNotFull();
		return x;
	}

	/**
	 * 功能：返回一个数组包含所有的元素在这个队列里
	 */
	@Override
	public Object[] toArray() {
		fullyLock();
		try {
			return this.linkList.toArray();
		} finally {
			fullyUnlock();
		}
	}

	/**
	 * 功能：返回一个数组包含所有的元素在这个队列里
	 */
	@Override
	public <T> T[] toArray(T[] a) {
		fullyLock();
		try {
			return this.linkList.toArray(a);
		} finally {
			fullyUnlock();
		}
	}

	/**
	 * 功能： 返回一个String
	 */
	@Override
	public String toString() {
		fullyLock();
		try {
			return this.linkList.toString();
		} finally {
			fullyUnlock();
		}
	}


	@Override
	public Iterator<E> iterator() {
		final Iterator<E> it;
		fullyLock();
		try {
			// The iterator walks a copy taken under both locks, so later changes to the queue do
			// not appear in it.
			it = new LinkedList<E>(this.linkList).iterator();
		} finally {
			fullyUnlock();
		}
		return new Iterator<E>() {
			private E last;
			public boolean hasNext() {
				return it.hasNext();
			}
			public E next() {
				last = it.next();
				return last;
			}
			public void remove() {
				// Elements are never null, so a null last means next has not been called yet or
				// the element was already removed.
				if (last == null)
					throw new IllegalStateException();
				// Goes through the queue's remove(Object), which deletes the first equal element,
				// not necessarily the one at this position.
				LinkedBlockingQueue.this.remove(last);
				last = null;
			}
		};
	}

}
