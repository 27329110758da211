/*
 * Runs one background thread that keeps a non-blocking TCP connection to a command server. It
 * takes the address from the MessageContext, connects with retries and queues a register request,
 * then loops on select for reads and writes until running is cleared. Outgoing messages pass
 * through a shared queue: enqueueMessage adds write interest and wakes the selector, and doWrite
 * sends queued messages in order. Incoming bytes are framed as an 89-byte header plus a payload
 * ending in byte 3. Each frame is decoded; heartbeat and register replies are handled here, and
 * every other message goes to the listener. The close callback fires at most once, and not after
 * stopService.
 */
package com.tencent.oma.push.command;

import com.tencent.oma.log.util.Log;
import com.tencent.oma.push.IMessage;
import com.tencent.oma.push.MessageListener;
import com.tencent.oma.push.command.message.CommandMessage;
import com.tencent.oma.push.command.message.CommandPushMessage;
import com.tencent.oma.push.command.message.IpFetchRequest;
import com.tencent.oma.push.command.message.QmfMessageHeader;
import com.tencent.oma.push.command.message.RegisterResponse;
import com.tencent.oma.push.connection.CloseCallback;
import com.tencent.oma.push.connection.MessageContext;
import com.tencent.oma.push.connection.NetworkService;
import com.tencent.oma.push.connection.io.IOUtils;
import com.tencent.oma.push.connection.io.NetUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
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

/**
 * Service that connects to a command channel server.
 * <p/>
 * It uses TCP as its transport layer.
 */
public class CommandSocketConnection extends Thread implements NetworkService {
    private InetSocketAddress remoteAddress;
    private boolean tcpNoDelay = true;
    private boolean tcpKeepAlive = true;
    private Selector selector = null;
    private SocketChannel channel = null;
    private Socket socket = null;
    /**
     * The message at the head stays queued until all its bytes are written, so a partial write can
     * resume. enqueueMessage and doWrite lock the queue itself.
     */
    private final LinkedList<CommandMessage> outputQueue = new LinkedList<CommandMessage>();
    // fixed size of the message header
    private ByteBuffer headerBuff = ByteBuffer.allocate(89);
    private QmfMessageHeader messageHeader = null;
    /**
     * Null between frames. Otherwise it holds the payload of the frame being read.
     */
    private ByteBuffer receiveBuffer = null;
    /**
     * Non-null only while a message is partly written.
     */
    private ByteBuffer sendBuffer = null;
    /**
     * A value of -1 means no heartbeat has been sent yet, so the first select round queues one.
     */
    private long lastHeartBeatTime = -1;
    private volatile boolean running = false;
    /**
     * Set by stopService so that invokeCloseCallback skips the close callback.
     */
    private volatile boolean stoppedByForce = false;
    private volatile ConnectCallback connectCallback = null;
    private volatile CloseCallback closeCallback = null;
    private MessageListener listener;
    private MessageContext messageContext;
    /**
     * Counts enqueueMessage calls in progress. doIO waits for this to reach zero before it
     * selects, so a channel.register from another thread is not left waiting behind a blocking
     * select.
     */
    private int pending = 0;
    private static final int DEFAULT_SOCKET_TIMEOUT_IN_MILL = 10000;
    private static final int MAX_RETRIES = 3;
    private static final long FAILURE_SLEEP = 3000;
    /**
     * 300000 ms. doIO selects for half of this, 150000 ms, so a heartbeat is queued at most about
     * 2.5 minutes late.
     */
    private static final long HEARTBEAT_INTERVAL_IN_MIL = 5 * 60 * 1000;
    private static final int MAX_MSG_NUMBER_IN_ONE_GO = 10;

    /**
     * Maximum size of IO into / outof channel
     */
    private static int NIO_BUFFER_LIMIT = 8192;

    /**
     * Only stores its collaborators and names the thread. Nothing connects until startService
     * starts the thread.
     */
    public CommandSocketConnection(MessageContext messageContext, CloseCallback closeCb, MessageListener listener) {
        this.closeCallback = closeCb;
        this.listener = listener;
        this.messageContext = messageContext;
        setName("socket-service");
    }

    /**
     * Each pass of the loop connects when no channel is open, then runs one select round. In
     * steady state connect returns at once, so a pass is just doIO. The loop ends when doIO, a
     * failed register or stopService clears running.
     */
    @Override
    public void run() {
        try {
            remoteAddress = messageContext.getRemoteAddress();
        } catch (Throwable e) {
            Log.e("get remote address error " + e.toString());
            Log.i("Stopping " + getName());
            closeConnection();
            running = false;
            invokeCloseCallback();
            return;
        }
        Log.i(getName() + " starting");
        while (running) {
            try {
                connect();
            } catch (Throwable e) {
                Log.e("Can't connect to " + remoteAddress + e.toString(), e);
                closeConnection();
                running = false;
                if (listener != null) {
                    // The listener is told once, with code -1, and then dropped.
                    listener.onConnect(-1, e.toString());
                    listener =null;
                }
                // A caller that passed a callback to startService gets onError in place of the
                // close callback, never both.
                if (connectCallback != null) {
                    connectCallback.onError();
                    connectCallback = null;
                } else {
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

    /**
     * The callback is cleared after use, so it runs at most once. It is skipped entirely after
     * stopService.
     */
    private void invokeCloseCallback() {
        if (closeCallback != null && !stoppedByForce) {
            closeCallback.onClose();
            closeCallback = null;
        }
    }

    /**
     * Each attempt opens a new selector and a new non-blocking channel. Timeouts and other IO
     * errors are counted separately. Example: ioFailures 0, 1 and 2 lead to a 3 s sleep and a
     * retry, and at 3 handleConnectionFailure rethrows to run. Clearing running also ends the
     * attempts.
     */
    private void connect() throws IOException {
        if (channel == null) {
            short ioFailures = 0;
            short timeoutFailures = 0;
            Log.d("Connecting to " + remoteAddress);
            while (running) {
                try {
                    selector = Selector.open();
                    channel = SocketChannel.open();
                    channel.configureBlocking(false);
                    socket = channel.socket();
                    socket.setTcpNoDelay(tcpNoDelay);
                    socket.setKeepAlive(tcpKeepAlive);
                    NetUtils.connect(socket, remoteAddress, DEFAULT_SOCKET_TIMEOUT_IN_MILL);
                    Log.e("Connected to " + remoteAddress);
                    // With an empty queue, enqueueMessage registers the channel for write. The
                    // register call below then widens the interest to read and write.
                    enqueueMessage((CommandMessage) messageContext.getRegisterRequest());
                    Log.i("Send register message");
                    channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                    if (connectCallback != null) {
                        connectCallback.onSuccess();
                    }
                    listener.onConnect(0, "connected");
                    break;
                } catch (SocketTimeoutException toe) {
                    handleConnectionFailure(timeoutFailures, MAX_RETRIES, toe);
                    timeoutFailures++;
                    continue;
                } catch (IOException ie) {
                    handleConnectionFailure(ioFailures, MAX_RETRIES, ie);
                    ioFailures++;
                    continue;
                }
            }
        }
    }

    /**
     * Runs one select round, then services each ready key. A negative count from doWrite or
     * doRead, or any exception, closes the connection and clears running, which ends run's loop.
     */
    private void doIO() {
        try {
            waitPending();
            selector.select(HEARTBEAT_INTERVAL_IN_MIL / 2);
            // Runs after every select, whether it returned on timeout, on readiness or on a
            // wakeup.
            sendHeartbeatIfNecessary();
            final Iterator<SelectionKey> iter = selector.selectedKeys().iterator();
            while (iter.hasNext()) {
                final SelectionKey key = iter.next();
                iter.remove();
                int count = 0;
                if (key.isValid()) {
                    // When a key is both writable and readable, only the write runs in this round.
                    // The read waits for the next select.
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
            Log.d(e.toString(), e);
            closeConnection();
            running = false;
        }
    }

    /**
     * Sends up to 10 messages per call. Each message is serialised with toBytes only when it
     * reaches the head of the queue. A partial write returns early and leaves sendBuffer set, so
     * the next writable event resumes the same bytes.
     */
    private int doWrite(SelectionKey key) throws IOException {

        synchronized (outputQueue) {
            int msgSendNum = 0;
            int count = 0;
            try {
                while (msgSendNum++ < MAX_MSG_NUMBER_IN_ONE_GO) {
                    if (sendBuffer == null) {
                        //Send one message per times. It may use several times sendBuffer.
                        final CommandMessage pushMessage = outputQueue.peek();
                        if (pushMessage == null) {
                            break;
                        }
                        sendBuffer = ByteBuffer.wrap(pushMessage.toBytes());
                        Log.d("Send message : " + pushMessage.toString());
                    }

                    count = channelWrite(channel, sendBuffer);
                    if (count < 0) {
                        Log.d("channel write error " + count);
                        return count;
                    }
                    if (sendBuffer.remaining() == 0) {
                        //sendBuffer has been sent out, remove message from queue
                        outputQueue.poll();
                        sendBuffer = null;
                    } else {
                        //continue to send remaining bytes in sendBuffer until select() return ok.
                        return count;
                    }
                }
                return 0;
            } finally {
                if (outputQueue.size() == 0 && sendBuffer == null) {
                    // we don't have anything else to write, removing the interest
                    // of the write set. This will save us from selector busy loop
                    key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
                    Log.d("unregister write interest");
                }
            }
        }
    }

    /**
     * Fills headerBuff across calls until all 89 bytes arrive, then parses the header once and
     * checks magic 19, version 1 and enc 0. Returning -1 makes doIO drop the connection. A partly
     * read payload returns the read count and resumes on the next readable event.
     */
    private int doRead(SelectionKey key) throws IOException {
        int count;
        if (headerBuff.remaining() > 0) {
            count = channelRead(channel, headerBuff);
            if (count < 0) {
                Log.e("channel read error " + count);
            }
            if (headerBuff.remaining() > 0) {
                return count;
            }
        }
        // A null receiveBuffer means the header just completed. A non-null one means a payload
        // read is being resumed.
        if (receiveBuffer == null) {
            headerBuff.flip();
            messageHeader = QmfMessageHeader.of(headerBuff);
            if ((messageHeader.getMagic() & 0xFF) == 19 &&
                    (messageHeader.getVersion() & 0xFF) == 1 &&
                    (messageHeader.getEnc() & (0xff)) == 0) {
                //ok
            } else {
                Log.e("Format of received message is wrong,magic:" + messageHeader.getMagic() + ",version:" + messageHeader.getVersion() + ",enc:" + messageHeader.getEnc() + ",cmd:" + messageHeader.getCmd());
                return -1;
            }

            // The header length covers the header too. Example: len 120 gives a 31-byte payload
            // buffer whose last byte must be 3.
            int payloadLen = messageHeader.getLen() - 89;
            // payload holds at least the trailing ETX
            if (payloadLen < 1) {
                Log.e("Length of received message is wrong,len:" + messageHeader.getLen() + ",cmd:" + messageHeader.getCmd());
                return -1;
            }
            receiveBuffer = ByteBuffer.allocate(payloadLen);
        }
        count = channelRead(channel, receiveBuffer);
        if (receiveBuffer.remaining() == 0) {
            // payload must end with ETX
            if (receiveBuffer.get(receiveBuffer.limit() - 1) != 3) {
                Log.e("error,received message don't end with ETX,len:" + messageHeader.getLen() + ",payload size :" + receiveBuffer.limit());
                count = -1;
            } else {
                // headerBuff is cleared before dispatch so the next frame starts reading a fresh
                // header.
                headerBuff.clear();
                receiveBuffer.flip();
                processData();
                receiveBuffer = null;
            }
        }
        return count;
    }

    /**
     * Wraps the payload's array without its final ETX byte: limit minus one bytes from the
     * position. A 31-byte payload yields 30 bytes for deserializeResponse. A message that
     * interceptResponse does not consume goes on to the push path.
     */
    private void processData() throws IOException {
        //exclude ETX
        ByteBuffer buffer = ByteBuffer.wrap(receiveBuffer.array(), receiveBuffer.arrayOffset() + receiveBuffer.position(), receiveBuffer.limit() - 1);
        final CommandMessage pushMsg = CommandMessage.deserializeResponse(messageHeader, buffer);
        if (pushMsg == null) {
            Log.e("Can't deserialize received command response");
            return;
        }
        Log.d("receive message : " + pushMsg.toString());
        if (interceptResponse(pushMsg)) {
            return;
        } else {
            processPushRequest(pushMsg);
        }
    }

    /**
     * Returns true only for the two replies consumed here: 0xEF02, a heartbeat reply that is only
     * logged, and 0xEF01, the register reply. A non-zero register code is reported to the listener
     * and clears running, so run closes the connection after the current round.
     */
    private boolean interceptResponse(CommandMessage pushMsg) {
        // heartbeat response
        if ((pushMsg.getCmd() & 0xFFFF) == 0xEF02) {
            Log.d("Receive command heartbeat response");
        // register response
        } else if ((pushMsg.getCmd() & 0xFFFF) == 0xEF01) {
            RegisterResponse response = (RegisterResponse) pushMsg;
            if (response.getCode() == 0) {
                listener.onRegister(0, "success");
                Log.e("Receive command register success response");
            } else {
                listener.onRegister(response.getCode(), "register error");
                running = false;
                Log.i("Command register failed, try to close connection");
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * A command of 0xEF05 is acknowledged by queueing the context's ack before delivery. Every
     * message reaching here is then handed to the listener as a one-element list.
     */
    private void processPushRequest(CommandMessage pushMsg) {
        // push request, needs an ack
        if ((pushMsg.getCmd() & 0xFFFF) == 0xEF05) {
            sendAckMessage((CommandPushMessage) pushMsg);
        }
        Log.d("deliver push message to listener");
        List<IMessage> msgs = new ArrayList<>();
        msgs.add(pushMsg);
        listener.onReceive(msgs);
    }

    private void sendAckMessage(CommandMessage push) {
        final CommandMessage response = (CommandMessage) messageContext.getAckResponse(push);
        enqueueMessage(response);
        Log.d("Send ack response for command  message :" + response.toString());
    }

    /**
     * Queues a heartbeat on the first call, or once more than 300000 ms have passed since the last
     * one. It also queues an IP fetch request whenever the context, cast here to NetworkManager,
     * reports one pending.
     */
    private void sendHeartbeatIfNecessary() {
        long current = System.currentTimeMillis();
        Log.d("Check heartbeat is necessary, current :  " + current + ", last : " + lastHeartBeatTime);
        if (lastHeartBeatTime < 0 || current - lastHeartBeatTime > HEARTBEAT_INTERVAL_IN_MIL) {
          enqueueMessage((CommandMessage) messageContext.getHeartbeat());
          lastHeartBeatTime = current;
          Log.d("heartbeat is triggered");
        }

        NetworkManager networkManager = (NetworkManager) messageContext;
        if(networkManager.isIpFetchRequestPending()) {
          enqueueMessage(new IpFetchRequest());
          Log.i("ip fetch request triggered ");
        }
    }

    synchronized private void incPending() {
        pending++;
    }


    /**
     * pending is guarded by this object's monitor. The notify wakes the IO thread blocked in
     * waitPending.
     */
    synchronized private void decPending() {
        pending--;
        notify();
    }

    /**
     * Blocks the IO thread while any enqueueMessage sits between incPending and decPending.
     */
    synchronized private void waitPending() throws InterruptedException {
        while (pending > 0) {
            wait();
        }
    }

    /**
     * Drops partial read and write state and all queued messages, then closes the selector,
     * channel and socket. Each resource is set to null afterwards, so repeated calls skip what is
     * already closed.
     */
    synchronized private void closeConnection() {
        receiveBuffer = null;
        sendBuffer = null;
        messageHeader = null;
        headerBuff.clear();
        outputQueue.clear();
        closeSelector();
        if (channel != null && channel.isOpen()) {
            try {
                channel.close();
            } catch (Exception e) {
                // Can't do much here
            }
        }
        channel = null;
        IOUtils.closeSocket(socket);
        socket = null;
    }

    synchronized private void closeSelector() {
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                //Can't do much here. Stop
            }

        }
        selector = null;
    }

    /**
     * Other threads can call this. Only the change from an empty queue to one message wakes the
     * selector and adds OP_WRITE. Later messages rely on that interest staying set until doWrite
     * empties the queue. A closed channel clears running instead of throwing.
     */
    public void enqueueMessage(CommandMessage PushMessage) {
        synchronized (outputQueue) {
            incPending();
            try {
                outputQueue.add(PushMessage);
                if (outputQueue.size() == 1) {
                    // The wakeup makes a blocked select return, so the register below does not
                    // wait behind it.
                    selector.wakeup();
                    //use existed key
                    final SelectionKey selectionKey = channel.keyFor(selector);
                    if (selectionKey == null) {
                        channel.register(selector, SelectionKey.OP_WRITE);
                    } else {
                        //register more operations interests
                        channel.register(selector, selectionKey.interestOps() | SelectionKey.OP_WRITE);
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

    /**
     * Starts the thread only when it is not already running. Later calls while running do nothing.
     */
    @Override
    synchronized public void startService() {
        if (!running) {
            running = true;
            start();
        }
    }


    /**
     * If already running, the callback gets onSuccess at once on the caller's thread. Otherwise it
     * is stored, and connect fires onSuccess or run fires onError.
     */
    public synchronized void startService(ConnectCallback callback) {
        if (!running) {
            running = true;
            start();
            if (callback != null) {
                connectCallback = callback;
            }
        } else if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Clears running and wakes select so the loop exits promptly. stoppedByForce keeps run from
     * invoking the close callback.
     */
    @Override
    synchronized public void stopService() {
        if (running) {
            running = false;
            stoppedByForce = true;
            if (selector != null) {
                selector.wakeup();
            }
        }
    }

    /**
     * Makes the IO thread run another select round now, which also rechecks the heartbeat and IP
     * fetch conditions.
     */
    synchronized public void wakeup() {
        if (running && selector != null) {
            selector.wakeup();
        }
    }

    /**
     * Closes the failed attempt's selector, channel and socket. Then it rethrows once curRetries
     * reaches maxRetries, or sleeps 3000 ms so that connect tries again. An interrupt only cuts
     * the sleep short.
     */
    private void handleConnectionFailure(int curRetries, int maxRetries, IOException ioe) throws IOException {
        closeSelector();
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e2) {
                Log.w("Not able to close a socket channel", e2);
            }
        }
        channel = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e2) {
                Log.w("Not able to close a socket", e2);
            }
        }
        socket = null;
        if (curRetries >= maxRetries) {
            throw ioe;
        }
        // Sleep just a little bit
        try {
            Thread.sleep(FAILURE_SLEEP);
        } catch (InterruptedException e1) {
            // Do nothing
        }
        Log.i("Retrying connect to server: " + remoteAddress.getAddress() + " after sleeping " + FAILURE_SLEEP + "ms. Already tried " + curRetries + " time(s).");
    }


    /**
     * Writes channelBuffer to the socketChannel
     *
     * @param channel         socketChannel
     * @param bufferToWriteTo channelBuffer that needs to be written to the socketChannel
     * @return returns the number of bytes actually written to the channel. Return 0 in the case when socket is busy and cannot write anymore
     * @throws IOException if there is any error other than socket busy
     */
    protected static int channelWrite(WritableByteChannel channel, ByteBuffer bufferToWriteTo) throws IOException {
        // A buffer with up to 8192 bytes remaining is written in one call. A larger one goes
        // through channelIO in slices.
        return (bufferToWriteTo.remaining() <= NIO_BUFFER_LIMIT) ? channel.write(bufferToWriteTo) : channelIO(null, channel, bufferToWriteTo);
    }

    /**
     * Reads into channelBuffer from socketChannel
     *
     * @param channel          socketChannel
     * @param bufferToReadFrom channelBuffer that is read into from the socketChannel
     * @return returns number of bytes read
     * @throws IOException
     */
    protected static int channelRead(ReadableByteChannel channel, ByteBuffer bufferToReadFrom) throws IOException {
        // Uses the same size rule as channelWrite, but for reads.
        return (bufferToReadFrom.remaining() <= NIO_BUFFER_LIMIT) ? channel.read(bufferToReadFrom) : channelIO(channel, null, bufferToReadFrom);
    }

    /**
     * Helper function to read/write into channelBuffer
     *
     * @param readChannel      One of these channels could be NULL depending on operation
     * @param writeChannel     One of these channels could be NULL depending on operation
     * @param bufferToReadFrom channelBuffer that is written to or read from depending on read or write operation
     * @return
     * @throws IOException
     */
    private static int channelIO(ReadableByteChannel readChannel, WritableByteChannel writeChannel, ByteBuffer bufferToReadFrom) throws IOException {
        // Lowers the limit so each call moves at most 8192 bytes, and restores it in finally even
        // on error. It stops at the first short transfer. Example: with 20000 bytes remaining,
        // transfers of 8192, 8192 and 3616 return 20000; if the second moved only 100, it returns
        // 8292. If nothing moved, it returns the last raw result, such as 0 or -1.
        int originalLimit = bufferToReadFrom.limit();
        int initialRemaining = bufferToReadFrom.remaining();
        int ret = 0;

        while (bufferToReadFrom.remaining() > 0) {
            try {
                int ioSize = Math.min(bufferToReadFrom.remaining(), NIO_BUFFER_LIMIT);
                bufferToReadFrom.limit(bufferToReadFrom.position() + ioSize);
                ret = (readChannel == null) ? writeChannel.write(bufferToReadFrom) : readChannel.read(bufferToReadFrom);

                if (ret < ioSize) {
                    break;
                }
            } finally {
                bufferToReadFrom.limit(originalLimit);
            }
        }

        int nBytes = initialRemaining - bufferToReadFrom.remaining();
        return (nBytes > 0) ? nBytes : ret;
    }

    /**
     * onSuccess runs on the IO thread after a connect, or on the caller's thread when the service
     * is already running. onError runs on the IO thread when connecting finally fails.
     */
    public interface ConnectCallback {
        void onSuccess();

        void onError();
    }

}
