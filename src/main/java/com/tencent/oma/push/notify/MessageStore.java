/*
 * Keeps the process-wide set of message records, loads it from a serialized file in a given
 * directory and writes it back after changes. Loading drops records stamped more than twelve hours
 * from now, and addMessage blocks on this monitor until loading has produced a set, pairing wait
 * with notifyAll. Readers pick unnotified recent records with at most 20 display attempts.
 */
package com.tencent.oma.push.notify;

import com.tencent.oma.log.util.Log;
import com.tencent.oma.push.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class MessageStore {
	
	/**
	 * 1000*60*60*12 = 43,200,000 ms, which fits in an int.
	 */
	private static final long HALF_DAY_IN_MILL = 1000 * 60 * 60 * 12;
	private static final int MAX_TRY_DISPLAY_TIMES = 20;
	private static final String MSG_HISTORY = "messagehhhistorys.d";
	private TreeSet<MessageRecord> msgSet = null;
	private String storeDir = null;
	
	private MessageStore() {
	}
	
	private static class MessageStoreHolder {
		private static final MessageStore instance = new MessageStore();
	}

	public static MessageStore getInstance() {
		return MessageStoreHolder.instance;
	}
	
	/**
	 * Must run before any method that needs the store file, or getStoreFile throws; a later call
	 * changes the directory but does not reload once a set exists.
	 */
	public void init(String path) {
		this.storeDir = path;
		
	    load();
	}

	private String getStoreFile() {
		if (storeDir == null) {
			throw new RuntimeException("message store directory is unset");
		}
		return storeDir + File.separator + MSG_HISTORY;
	}

	private void load() {
		if (msgSet == null) {
		    loadHistory();
		}
	}
	
	private Set<MessageRecord> loadHistory() {
		final long mid = System.currentTimeMillis() - HALF_DAY_IN_MILL;
		final long max = System.currentTimeMillis() + HALF_DAY_IN_MILL;
		return loadHistory(mid, max);
	}

	@SuppressWarnings("unchecked")
	private synchronized Set<MessageRecord> loadHistory(long timeMinLimited, long timeMaxLimited) {
		try {
		    // readObjectFromFile already returns null on I/O errors, so this catch mainly sees
		    // failures such as a ClassCastException from a file holding another type, and it
		    // deletes that file so loading starts empty.
		    msgSet = (TreeSet<MessageRecord>)FileUtils.readObjectFromFile(getStoreFile());
		} catch (Throwable e) {
			// The stored history is unreadable, so drop it.
			File f = new File(getStoreFile());
			if (f.exists()) {
				f.delete();
			}
			
			Log.e("Load history message from file error");
			msgSet = null;
		}
		
		if (msgSet == null) {
			msgSet = new TreeSet<MessageRecord>();
			Log.i("history message store is empty");
			// wake up callers waiting in addMessage for the store
			notifyAll();
			return msgSet;
		}
		
		if (msgSet.size() > 0) {
			Log.d("history message store size " + msgSet.size());
			Iterator<MessageRecord> itor = msgSet.iterator();
			while (itor.hasNext()) {
				MessageRecord msg = itor.next();
				// Example: with now at 1,000,000,000 ms the window is 956,800,000 to
				// 1,043,200,000, so a record stamped 950,000,000 is removed and one at
				// 1,000,000,000 is kept.
				if (!inRange(msg.getTime(), timeMinLimited, timeMaxLimited)) {
					itor.remove();
					Log.d("history message is removed:[" + msg.getMsg() + "]");
				}
			}
		}
		
		notifyAll();
		return msgSet;
	}
	
	private boolean inRange(long time, long min, long max) {
		return time >= min && time <= max;
	}
	
	public synchronized boolean flush() {
		return FileUtils.writeObjectToFile(msgSet, getStoreFile());
	}
	
	/**
	 * Add a new message to the storage.
	 * @param msg the message.
	 */
	private boolean addMessage(MessageRecord msg) {
		return addMessage(msg, true);
	}
	
	/**
	 * Add a new message to the storage.
	 * @param msg the message.
	 * @param save true store must be flush out after this method return
	 *        false don't flush out the value
	 * @return true add operation is successfully, otherwise fail
	 *         duplicated item also returns true.
	 */
	private boolean addMessage(MessageRecord msg, boolean save) {
		boolean ret = false;
		if (msg == null) {
			return ret;
		}

		// TreeSet.add keeps an existing equal element, so the old record is removed first; the new
		// one replaces it with a fresh time, received state and zero attempts.
		if (msgSet.contains(msg)) {
			System.out.println("contains message :[" + msg.toString() + "]");
			msgSet.remove(msg);
			msgSet.add(msg);
		} else {
			msgSet.add(msg);
		}

		if (save) {
			flush();
		}
		ret = true;
		return ret;
	}
	
	public synchronized int addMessage(List<String> msgs) {
		
		// Waits until loadHistory assigns the set; an interrupt is swallowed and the loop checks
		// again.
		while (msgSet == null) {
			Log.d("msgSet is null, going to wait");
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		
		Log.i("msgSet is be set already");
		
		if (msgs == null || msgs.size() == 0) {
			return 0;
		}
		
		int addne = 0;
		for (final String msg : msgs) {
			if (Utils.isEmptyOrNull(msg)) {
				Log.e("received message is null or empty");
				continue;
			}
			
			MessageRecord record = new MessageRecord(msg);
			// A text whose stored record is already notified is skipped; an unnotified duplicate
			// is replaced and still counted.
			if (!isDisplayed(record)) {
				addMessage(record, false);
				addne++;
			}
		}

		flush();
		
		return addne;
	}
	
	public synchronized ArrayList<MessageRecord> getNotifyMessage() {
		ArrayList<MessageRecord> ret = new ArrayList<MessageRecord>();
		final long mid = System.currentTimeMillis() - HALF_DAY_IN_MILL;
		final long max = System.currentTimeMillis() + HALF_DAY_IN_MILL;
		Iterator<MessageRecord> itor = msgSet.iterator();
		while (itor.hasNext()) {
			MessageRecord msg = itor.next();
			if (!msg.isNotified() && inRange(msg.getTime(), mid, max) && msg.getAttemptTimes() <= MAX_TRY_DISPLAY_TIMES) {
				ret.add(msg);
			}
		}
		return ret;
	}

	public synchronized ArrayList<MessageRecord> getNotifyMessage(int count) {
		ArrayList<MessageRecord> ret = new ArrayList<MessageRecord>();
		final long mid = System.currentTimeMillis() - HALF_DAY_IN_MILL;
		final long max = System.currentTimeMillis() + HALF_DAY_IN_MILL;
		int n = 0;
		Iterator<MessageRecord> itor = msgSet.iterator();
		while (itor.hasNext()) {
			MessageRecord msg = itor.next();
			if (!msg.isNotified() && inRange(msg.getTime(), mid, max) && msg.getAttemptTimes() <= MAX_TRY_DISPLAY_TIMES) {
				// n counts every eligible record, so nothing is added once count is reached, and
				// an eligible record with empty text uses a slot without being returned. Example:
				// count 2 over eligible texts a, empty, b returns only a.
				if (n++ < count) {
					if (!Utils.isEmptyOrNull(msg.getMsg())) {
						ret.add(msg);
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Find out the message is displayed out or not.
	 * @param message the message.
	 * @return true if this message has been displayed,
	 *         otherwise returns false.
	 */
	private boolean isDisplayed(MessageRecord message) {
		// Returns true for null and for a message whose equal stored record is notified; no match
		// or an unnotified match returns false.
		boolean result = true;
		if (message != null) {
			if (msgSet.contains(message)) {
				Iterator<MessageRecord> itor = msgSet.iterator();
				while (itor.hasNext()) {
					MessageRecord item = itor.next();
					if (item.equals(message)) {
						if (item.isNotified()) {
							Log.w("Duplicate message " + message);
							return result;
						}
					}
				}
				result = false;
			} else {
				result = false;
			}
		}
		return result;
	}

	public synchronized int grossMessageCount() {
		return msgSet.size();
	}

	/**
	 * Counts unnotified records regardless of their time or attempt count, unlike
	 * getNotifyMessage.
	 */
	public synchronized int figureOutUnNotifyMessageCount() {
		int count = 0;
		Iterator<MessageRecord> itor = msgSet.iterator();
		while (itor.hasNext()) {
			MessageRecord msg = itor.next();
			if (!msg.isNotified()) {
				count++;
			}
		}
		return count;
	}

}
