/*
 * Runs one non-blocking TCP connection to a push server on its own thread, sending a register
 * request as soon as the socket connects and then looping over selector passes until `running`
 * turns false. Any thread queues outgoing messages in `outputQueue`, guarded by its own lock. The
 * I/O thread writes them out and reads framed replies: a 7-byte header starting with STX, then a
 * payload ending with ETX. Heartbeat and register replies are handled here; push requests are
 * acked and handed to the listener. `startService` starts the thread, `run` alternates `connect`
 * and `doIO`, and any failure closes everything and fires the listener or callbacks.
 */
package com.tencent.oma.push.connection;

import com.tencent.oma.log.util.Log;
import com.tencent.oma.push.IMessage;
import com.tencent.oma.push.MessageListener;
import com.tencent.oma.push.WakeLock;
import com.tencent.oma.push.connection.io.IOUtils;
import com.tencent.oma.push.connection.io.NetUtils;
import com.tencent.oma.push.message.MessageHeader;
import com.tencent.oma.push.message.PushMessage;
import com.tencent.oma.push.message.PushRequest;
import com.tencent.oma.push.message.RegisterResponseEx;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SocketPushService extends Thread implements NetworkService {

	private static final int DEFAULT_SOCKET_TIMEOUT_IN_MILL = 3000;
	private static final int MAX_MSG_NUMBER_IN_ONE_GO = 10;
	/**
	 * Failure counters start at 0 and the exception is rethrown once the passed count reaches 3,
	 * so four attempts per exception kind; timeouts and other I/O errors count separately, so
	 * mixed failures allow up to seven attempts.
	 */
	private static final int MAX_RETRIES = 3;
	private static final long FAILURE_SLEEP = 1000L;
	/**
	 * 300000 ms; `select` waits half of this (150000 ms), so the heartbeat check runs at least
	 * that often.
	 */
	private static final long HEARTBEAT_INTERVAL_IN_MIL = 5 * 60 * 1000L;

	/**
	 * Largest byte count handed to one channel read or write; larger buffers are split into chunks
	 * by `channelIO`.
	 */
	private static int NIO_BUFFER_LIMIT = 8192;

	private InetSocketAddress remoteAddress;
	private boolean tcpNoDelay = true;
	private boolean tcpKeepAlive = true;

	private Selector selector = null;
	private SocketChannel channel = null;
	private Socket socket = null;

	private final LinkedList<PushMessage> outputQueue = new LinkedList<PushMessage>();

	/**
	 * One STX byte plus six header bytes; the header's length field counts these seven bytes plus
	 * the payload.
	 */
	private ByteBuffer headerBuff = ByteBuffer.allocate(7);
	private MessageHeader messageHeader = null;
	/**
	 * Null means no frame payload is being collected yet; it is allocated once a full header has
	 * been checked.
	 */
	private ByteBuffer receiveBuffer = null;
	/**
	 * Bytes of the message at the head of the queue that are still unsent; the message stays
	 * queued until this buffer drains.
	 */
	private ByteBuffer sendBuffer = null;

	/**
	 * Negative means no heartbeat sent yet, so the first `doIO` pass sends one.
	 */
	private long lastHeartBeatTime = -1;

	private volatile boolean running = false;
	/**
	 * Set only by `stopService`; it stops the close callback from firing on a requested stop.
	 */
	private volatile boolean stoppedByForce = false;

	private volatile ConnectCallback connectCallback = null;
	private volatile CloseCallback closeCallback = null;
	private MessageContext messageContext;
	private MessageListener listener;

	public SocketPushService(MessageContext messageContext,
			CloseCallback closeCallback, MessageListener listener) {
		this.closeCallback = closeCallback;
		this.listener = listener;
		this.messageContext = messageContext;
		setName("socket-service");
	}

	public void run() {
		try {
			this.remoteAddress = this.messageContext.getRemoteAddress();
		} catch (Throwable e) {
			Log.e("get remote address error " + e.toString());
			Log.i("Stopping " + getName());
			closeConnection();
			running = false;
			invokeCloseCallback();
			return;
		}
		Log.i(getName() + " starting");
		// `connect` does nothing while a channel exists, so after the first pass each iteration is
		// just one `doIO` pass.
		while (running) {
			try {
				connect();
			} catch (Throwable e) {
				Log.e("Can't connect to " + remoteAddress + e.toString(), e);
				closeConnection();
				running = false;
				// On connect failure the listener hears -1 once, then either the connect
				// callback's `onError` or the close callback runs, never both.
				if (listener != null) {
					listener.onConnect(-1, e.toString());
					listener = null;
				}
				if (connectCallback != null) {
					connectCallback.onError();
					connectCallback = null;
				}else{
					Log.d("connect error,invoke closeCallback");
					invokeCloseCallback();
				}
				return;
			}
			doIO();
		}
		Log.i("Stopping " + getName());
		closeConnection();
		running = false;
		invokeCloseCallback();
	}

	private void invokeCloseCallback() {
		if (closeCallback != null && !stoppedByForce) {
			closeCallback.onClose();
			closeCallback = null;
		}
	}

	private void connect() throws IOException {
		if (this.channel == null) {
			short ioFailures = 0;
			short timeoutFailures = 0;
			Log.d("Connecting to " + this.remoteAddress);
			while (running) {
				try {
					selector = Selector.open();
					channel = SocketChannel.open();
					channel.configureBlocking(false);
					socket = channel.socket();
					socket.setTcpNoDelay(this.tcpNoDelay);
					socket.setKeepAlive(this.tcpKeepAlive);
					NetUtils.connect(this.socket, this.remoteAddress,
							DEFAULT_SOCKET_TIMEOUT_IN_MILL);

					Log.e("Connected to " + this.remoteAddress);
				
					// Queuing the register request also registers write interest, because the
					// queue goes from empty to one entry.
					enqueueMessage((PushMessage) this.messageContext
							.getRegisterRequest());
					Log.i("Send register message");
					// Registering again on the same selector replaces the interest set, adding
					// read interest to the write interest set just above.
					channel.register(selector, SelectionKey.OP_READ
							| SelectionKey.OP_WRITE);
					if (this.connectCallback != null) {
						connectCallback.onSuccess();
					}
					listener.onConnect(0, "connected");
				
					return;
				} catch (SocketTimeoutException toe) {
					handleConnectionFailure(timeoutFailures++, MAX_RETRIES,
							toe);
				} catch (IOException ie) {
					handleConnectionFailure(ioFailures++, MAX_RETRIES, ie);
				}

			}
		}
	}

	private void doIO() {

		try {
			// Waits until no `enqueueMessage` call is between its `wakeup` and `register`, since a
			// `register` can block while a `select` is in progress.
			waitPending();
			selector.select(HEARTBEAT_INTERVAL_IN_MIL / 2);
			WakeLock.acquireServiceWakeLock();
			sendHeartbeatIfNecessary();
			Iterator<SelectionKey> iter = selector.selectedKeys().iterator();
			while (iter.hasNext()) {
				SelectionKey key = iter.next();
				// Removing the key keeps the same readiness from being handled again after the
				// next `select`.
				iter.remove();
				int count = 0;
				if (key.isValid()) {
					// Write readiness wins; a key that is also readable is read on a later pass.
					if (key.isWritable()) {
						count = doWrite(key);
					} else if (key.isReadable()) {
						count = doRead(key);
					}
				}
				if (count < 0) {
					throw new IOException("connection closed");
				}
			}
		} catch (Throwable e) {
			// Any error, including a negative count from a read or write, closes the connection
			// and clears `running`, so `run` leaves its loop and fires the close callback.
			Log.d(e.toString(), e);
			closeConnection();
			running = false;
		} finally {
			WakeLock.releaseServiceWakeLock();
		}

	}

	/**
	 * Returns 0 when the queue drains or after ten messages, the byte count of a partial write, or
	 * a negative value from the channel.
	 */
	private int doWrite(SelectionKey key) throws IOException {
		int msgSendNum = 0;
		synchronized (outputQueue) {
			try {
				while (msgSendNum++ < MAX_MSG_NUMBER_IN_ONE_GO) {
					if (sendBuffer == null) {
						PushMessage pushMessage = outputQueue.peek();
						if (pushMessage == null) {
							break;
						}
						sendBuffer = ByteBuffer.wrap(pushMessage.toBytes());
						Log.d("Send message : " + pushMessage.toString());
					}

					int count = channelWrite(channel, sendBuffer);
					if (count < 0) {
						Log.d("channel write error " + count);
						return count;
					}
					
					// On a partial write, the buffer is kept and the method returns, resuming on
					// the next writable event.
					if (sendBuffer.remaining() == 0) {
						outputQueue.poll();
						sendBuffer = null;
					} else {
						return count;
					}
				}
				return 0;
			} finally {
				// Drops write interest only when nothing is queued or half-sent; `enqueueMessage`
				// adds it back.
				if (outputQueue.size() == 0 && sendBuffer == null) {
					key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
					Log.d("unregister write interest");
				}
			}

		}
	}

	/**
	 * Reads one frame across as many events as needed. For example, a header length of 20 gives a
	 * 13-byte payload whose last byte must be 3.
	 */
	private int doRead(SelectionKey key) throws IOException {
		if (headerBuff.remaining() > 0) {
			int count = channelRead(channel, headerBuff);
			if(count<0){
				Log.d("channel read error " + count);
			}
			// A short header read returns 0 or a positive count; reading resumes on the next
			// readable event without touching `receiveBuffer`.
			if (count < 0 || headerBuff.remaining() > 0) {
				return count;
			}
		}
		if (receiveBuffer == null) {
			headerBuff.flip();
			byte stx = headerBuff.get();
			// 2 is STX
			if (stx != 2) {
				Log.e("error, received message don't start with STX");
				return -1;
			}
			messageHeader = MessageHeader.fromBytes(headerBuff);
			// Subtracts the STX byte and the six header bytes.
			int payloadLen = messageHeader.getLength() - 1 - 6;
			// payload must hold at least the ETX byte
			if (payloadLen < 1) {
				Log.e("error, received message has invalid length " + payloadLen);
				return -1;
			}
			receiveBuffer = ByteBuffer.allocate(payloadLen);
		}
		// A -1 here at end of stream is returned as is, which makes `doIO` close the connection.
		int count = channelRead(channel, receiveBuffer);
		if (receiveBuffer.remaining() == 0) {
			// 3 is ETX
			if (receiveBuffer.get(receiveBuffer.limit() - 1) != 3) {
				Log.e("error,received message don't end with ETX");
				count = -1;
			} else {
				// The header buffer is reset only after a complete, valid frame, so the next read
				// starts a new header.
				headerBuff.clear();
				receiveBuffer.flip();
				processData();
				receiveBuffer = null;
			}
		}
		return count;
	}

	private void processData() throws IOException {
		// After `flip` the position is 0, so the view spans `payloadLen - 1` bytes, leaving out
		// the trailing ETX.
		ByteBuffer buffer = ByteBuffer.wrap(receiveBuffer.array(),
				receiveBuffer.arrayOffset() + receiveBuffer.position(),
				receiveBuffer.limit() - 1); // ignore the ETX byte
		PushMessage pushMsg = PushMessage.deserializeResponse(messageHeader,
				buffer);
		if (pushMsg == null) {
			Log.e("Can't deserialize received response");
		} else {
			Log.d("receive message : " + pushMsg.toString());
			if (!interceptResponse(pushMsg)) {
				processPushRequest(pushMsg);
			}
		}
	}

	/**
	 * Returns true for heartbeat (258) and register (1793) responses. A register result other than
	 * 0 is reported by its low byte, and clearing `running` ends the loop after this pass.
	 */
	private boolean interceptResponse(PushMessage pushMsg) {
		boolean intercepted = true;
		// 258: heartbeat response, 1793: register response
		if (pushMsg.getCommand() == 258) {
			Log.d("receive heartbeat response");
		} else if (pushMsg.getCommand() == 1793) {
			RegisterResponseEx response = (RegisterResponseEx) pushMsg;
			if (response.getResult() == 0) {
				listener.onRegister(0,"success");
				Log.e("receive register success response");
			} else {
				listener.onRegister(response.getResult() & 0xff,
						"register error");
				running = false;
				Log.i("register failed, try to close connection");
			}
		} else {
			Log.d("push command type :" + (int) pushMsg.getCommand());
			intercepted = false;
		}
		return intercepted;
	}

	private void processPushRequest(PushMessage pushMsg) {
		if (!(pushMsg instanceof PushRequest)) {
			Log.e("receive message type error " + pushMsg.toString());
			return;
		}

		// The ack is queued before the listener runs, so it is sent even if delivery is slow.
		sendAckMessage((PushRequest) pushMsg);
		Log.d("deliver push message to listener");
		List<IMessage> msg = new ArrayList<IMessage>();
		msg.add(pushMsg);
		listener.onReceive(msg);
	}

	private void sendAckMessage(PushRequest push) {
		int seq = push.getSeq();
		PushMessage response = (PushMessage) this.messageContext
				.getAckResponse(push);
		enqueueMessage(response);
		Log.d("Send ack response for push message with seq  : " + seq);
	}

	private void sendHeartbeatIfNecessary() {
		long current = System.currentTimeMillis();
		Log.d("Check heartbeat is necessary, current :  " + current
				+ ", last : " + lastHeartBeatTime);
		if (lastHeartBeatTime < 0
				|| (current - lastHeartBeatTime) > HEARTBEAT_INTERVAL_IN_MIL) {
			enqueueMessage((PushMessage) this.messageContext.getHeartbeat());
			lastHeartBeatTime = current;
			Log.d("heartbeat is triggered");
		}
	}

	/**
	 * Counts `enqueueMessage` calls in progress; `waitPending` blocks the I/O thread until it
	 * drops to zero.
	 */
	private int pending = 0;

	private synchronized void incPending() {
		pending++;
	}

	private synchronized void decPending() {
		pending--;
		notify();
	}

	private synchronized void waitPending() throws InterruptedException {
		while (pending > 0) {
			wait();
		}
	}

	/**
	 * Drops any half-read frame, the half-sent buffer and every queued message, then closes the
	 * selector, channel and socket.
	 */
	private synchronized void closeConnection() {
		if (receiveBuffer != null) {
			receiveBuffer = null;
		}
		sendBuffer = null;
		messageHeader = null;
		headerBuff.clear();
		outputQueue.clear();
		closeSelector();
		if ((channel != null) && channel.isOpen())
			try {
				channel.close();
			} catch (Exception e) {
			}
		channel = null;
		IOUtils.closeSocket(socket);
		socket = null;
	}

	private synchronized void closeSelector() {
		if (selector != null) {
			try {
				selector.close();
			} catch (IOException e) {
			}
		}
		selector = null;
	}

	/**
	 * Callable from any thread. Write interest is registered only when the queue goes from empty
	 * to one entry, because a non-empty queue still has it set. `wakeup` comes first so a blocked
	 * `select` returns before `register`. A closed channel clears `running`.
	 */
	public void enqueueMessage(PushMessage message) {
		synchronized (outputQueue) {
			incPending();
			try {
				outputQueue.add(message);
				if (outputQueue.size() == 1) {
					selector.wakeup();
					SelectionKey key = channel.keyFor(selector);
					if (key == null) {
						channel.register(selector, SelectionKey.OP_WRITE);
					} else {
						channel.register(selector, key.interestOps()
								| SelectionKey.OP_WRITE);
					}

					Log.d("register write interest");
				}
			} catch (ClosedChannelException e) {
				Log.w(e.toString(), e);
				running = false;
			} finally {
				decPending();
			}
		}
	}

	@Override
	public synchronized void startService() {
		if (!running) {
			running = true;
			start();
		}
	}

	/**
	 * If the service is already running, the callback succeeds at once; otherwise it is stored for
	 * `connect` or `run` to fire.
	 */
	public synchronized void startService(ConnectCallback callback) {
		if (!running) {
			running = true;
			start();
			if (callback != null) {
				connectCallback = callback;
			}
		} else {
			if (callback != null) {
				callback.onSuccess();
			}
		}
	}

	@Override
	public synchronized void stopService() {
		// Sets `stoppedByForce` so no close callback fires, and wakes the selector so the loop
		// sees `running` false without waiting up to 150000 ms.
		if (running) {
			running = false;
			stoppedByForce  = true;
			if (selector != null) {
				selector.wakeup();
			}
		}

	}

	public synchronized void wakeup() {
		if (running && selector != null) {
			selector.wakeup();
		}
	}

	/**
	 * Closes the selector, channel and socket so the next attempt starts fresh. It rethrows once
	 * `curRetries` reaches `maxRetries`; otherwise it sleeps 1000 ms before returning to the retry
	 * loop.
	 */
	private void handleConnectionFailure(int curRetries, int maxRetries,
			IOException ioe) throws IOException {
		// close the channel so that the key state in selector would be cleared.
		closeSelector();
        
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				Log.w("Not able to close a socket channel", e);
			}
		}
		channel = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.w("Not able to close a socket", e);
			}
		}
		socket = null;

		if (curRetries >= maxRetries) {
			throw ioe;
		}
		try {
			Thread.sleep(FAILURE_SLEEP);
		} catch (InterruptedException e) {
		}
		Log.i("Retrying connect to server: " + remoteAddress.getAddress()
				+ " after sleeping " + FAILURE_SLEEP + "ms. Already tried "
				+ curRetries + " time(s).");

	}

	protected static int channelWrite(WritableByteChannel channel,
			ByteBuffer buffer) throws IOException {
		// Up to 8192 remaining bytes go in one call; more go through `channelIO` in chunks.
		return (buffer.remaining() <= NIO_BUFFER_LIMIT) ? channel.write(buffer)
				: channelIO(null, channel, buffer);
	}

	protected static int channelRead(ReadableByteChannel channel,
			ByteBuffer buffer) throws IOException {
		return (buffer.remaining() <= NIO_BUFFER_LIMIT) ? channel.read(buffer)
				: channelIO(channel, null, buffer);
	}

	/**
	 * Narrows the limit to an 8192-byte window per call and stops when a call moves fewer bytes
	 * than asked. For example, 20000 bytes go as 8192, 8192 and 3616. It returns the total moved,
	 * or the last call's result (0 or -1) if nothing moved.
	 */
	private static int channelIO(ReadableByteChannel readCh,
			WritableByteChannel writeCh, ByteBuffer buf) throws IOException {
		int originalLimit = buf.limit();
		int initialRemaining = buf.remaining();
		int ret = 0;

		while (buf.remaining() > 0) {
			try {
				int ioSize = Math.min(buf.remaining(), NIO_BUFFER_LIMIT);
				buf.limit(buf.position() + ioSize);

				ret = (readCh == null) ? writeCh.write(buf) : readCh.read(buf);

				if (ret < ioSize) {
					break;
				}

			} finally {
				// Restores the limit even when the call throws, so the caller's buffer keeps its
				// bounds.
				buf.limit(originalLimit);
			}
		}

		int nBytes = initialRemaining - buf.remaining();
		return (nBytes > 0) ? nBytes : ret;
	}

	/**
	 * `onSuccess` fires after the socket connects and the register request is queued; `onError`
	 * fires once connecting gives up.
	 */
	public interface ConnectCallback {
		void onSuccess();

		void onError();
	}

}
