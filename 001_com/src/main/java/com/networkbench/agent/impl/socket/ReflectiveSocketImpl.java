/*
 * Wraps another SocketImpl and forwards every socket operation to it, mostly through reflection,
 * so the agent can observe connect timing, remote addresses and byte traffic. A static initializer
 * looks up SocketImpl's protected address, fd, localport and port fields and twenty of its methods
 * once. Each reflective call first copies this wrapper's four fields onto the delegate, invokes
 * the cached method, then copies the delegate's fields back, which keeps both objects in step.
 * Connect calls measure elapsed wall-clock time and either report a SocketData record or add one
 * to an event queue. The streams handed out are wrapped so that a per-instance TrafficCounter sees
 * the data.
 */
package com.networkbench.agent.impl.socket;

import android.text.TextUtils;

import com.networkbench.agent.impl.data.SocketData;
import com.networkbench.agent.impl.logging.AgentLog;
import com.networkbench.agent.impl.logging.AgentLogManager;
import com.networkbench.agent.impl.report.SocketReporter;
import com.networkbench.agent.impl.socket.MonitoredInputStream;
import com.networkbench.agent.impl.socket.MonitoredOutputStream;
import com.networkbench.agent.impl.socket.TrafficCounter;
import com.networkbench.agent.impl.socket.error.DelegateException;
import com.networkbench.agent.impl.util.AccessGuard;
import com.networkbench.agent.impl.util.AddressFilter;
import com.networkbench.agent.impl.util.AddressUtils;
import com.networkbench.agent.impl.util.ReflectionUtils;
import com.networkbench.agent.impl.util.SocketEventQueue;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

public final class ReflectiveSocketImpl
        extends SocketImpl {
    /**
     * Reflective handles on SocketImpl's protected fields, shared by all instances; they are set
     * only in the static block and are used both to read the delegate's state and to write this
     * wrapper's state onto it.
     */
    private static Field addressField = null;
    private static Field fdField = null;
    private static Field localPortField = null;
    private static Field portField = null;
    // SocketImpl methods of the delegate, looked up once; the index is the slot used by the callers below
    private static Method[] cachedMethods = new Method[20];
    /**
     * Becomes true only when every field lookup, method lookup and setAccessible call in the
     * static block returned without throwing.
     */
    private static boolean reflectionAvailable = false;
    /**
     * Holds the cause when the static block failed, either the original throwable or a
     * DelegateException naming the missing member.
     */
    private static Throwable initError = null;
    private static final AgentLog logger = AgentLogManager.getAgentLog();
    /**
     * Milliseconds taken by the most recent connect call, truncated from long to int.
     */
    private int connectDuration;
    private SocketImpl delegate;
    /**
     * IP of the last InetSocketAddress passed to connect(SocketAddress, int); it stays empty for
     * other address kinds.
     */
    private String remoteAddress = "";
    /**
     * One counter per wrapper, shared by the input and output streams it hands out.
     */
    private TrafficCounter trafficCounter;

    static {
        try {
            addressField = SocketImpl.class.getDeclaredField("address");
            fdField = SocketImpl.class.getDeclaredField("fd");
            localPortField = SocketImpl.class.getDeclaredField("localport");
            portField = SocketImpl.class.getDeclaredField("port");
            // Only the address field goes through AccessGuard.check before setAccessible; the
            // other three fields are made accessible in one batch.
            AccessibleObject firstField = addressField;
            AccessibleObject[] otherFields = {fdField, localPortField, portField};
            AccessGuard.check(firstField);
            if (firstField != null) {
                firstField.setAccessible(true);
            }
            ReflectionUtils.setAccessible(otherFields);
            // Slot numbers here must match the literal indices used by the forwarding methods, for
            // example 10 in getInputStream and 3 in close; reordering these lines without changing
            // the callers would invoke the wrong method.
            cachedMethods[0] = SocketImpl.class.getDeclaredMethod("accept", new Class[]{SocketImpl.class});
            cachedMethods[1] = SocketImpl.class.getDeclaredMethod("available", new Class[0]);
            cachedMethods[2] = SocketImpl.class.getDeclaredMethod("bind", new Class[]{InetAddress.class, Integer.TYPE});
            cachedMethods[3] = SocketImpl.class.getDeclaredMethod("close", new Class[0]);
            cachedMethods[4] = SocketImpl.class.getDeclaredMethod("connect", new Class[]{InetAddress.class, Integer.TYPE});
            cachedMethods[5] = SocketImpl.class.getDeclaredMethod("connect", new Class[]{SocketAddress.class, Integer.TYPE});
            cachedMethods[6] = SocketImpl.class.getDeclaredMethod("connect", new Class[]{String.class, Integer.TYPE});
            cachedMethods[7] = SocketImpl.class.getDeclaredMethod("create", new Class[]{Boolean.TYPE});
            cachedMethods[8] = SocketImpl.class.getDeclaredMethod("getFileDescriptor", new Class[0]);
            cachedMethods[9] = SocketImpl.class.getDeclaredMethod("getInetAddress", new Class[0]);
            cachedMethods[10] = SocketImpl.class.getDeclaredMethod("getInputStream", new Class[0]);
            cachedMethods[11] = SocketImpl.class.getDeclaredMethod("getLocalPort", new Class[0]);
            cachedMethods[12] = SocketImpl.class.getDeclaredMethod("getOutputStream", new Class[0]);
            cachedMethods[13] = SocketImpl.class.getDeclaredMethod("getPort", new Class[0]);
            cachedMethods[14] = SocketImpl.class.getDeclaredMethod("listen", new Class[]{Integer.TYPE});
            cachedMethods[15] = SocketImpl.class.getDeclaredMethod("sendUrgentData", new Class[]{Integer.TYPE});
            cachedMethods[16] = SocketImpl.class.getDeclaredMethod("setPerformancePreferences", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE});
            cachedMethods[17] = SocketImpl.class.getDeclaredMethod("shutdownInput", new Class[0]);
            cachedMethods[18] = SocketImpl.class.getDeclaredMethod("shutdownOutput", new Class[0]);
            cachedMethods[19] = SocketImpl.class.getDeclaredMethod("supportsUrgentData", new Class[0]);
            ReflectionUtils.setAccessible(cachedMethods);
            reflectionAvailable = true;
        } catch (SecurityException e) {
            reflectionAvailable = false;
            initError = e;
        } catch (NoSuchMethodException e) {
            reflectionAvailable = false;
            // the first empty slot is the method that could not be found
            int index = 0;
            // For example, if slots 0 to 5 were filled and the connect(String, int) lookup threw,
            // slot 6 is the first null and the message reads "Bad method: 6"; if no slot is null
            // the index ends at 20.
            for (; ; ) {
                if (index >= cachedMethods.length) {
                    index = cachedMethods.length;
                    break;
                }
                if (cachedMethods[index] == null) {
                    break;
                }
                index++;
            }
            initError = new DelegateException("Bad method: " + index, e);
        } catch (NoSuchFieldException e) {
            reflectionAvailable = false;
            String fieldName = "unknown";
            // Fields are looked up in the order address, fd, localport, port, so the first one
            // still null is the lookup that threw; "unknown" remains if all four were found.
            if (addressField == null) {
                fieldName = "address";
            } else if (fdField == null) {
                fieldName = "fd";
            } else if (localPortField == null) {
                fieldName = "localport";
            } else if (portField == null) {
                fieldName = "port";
            }
            initError = new DelegateException("No such field: " + fieldName, e);
        } catch (Throwable e) {
            reflectionAvailable = false;
            initError = e;
        }
    }


    /**
     * The counter is created before the null check, and the delegate is rejected if null, so every
     * later forward has a target; the delegate's current state is then copied in.
     */
    public ReflectiveSocketImpl(SocketImpl delegate) {
        this.trafficCounter = new TrafficCounter();
        if (delegate == null) {
            throw new NullPointerException("delegate was null");
        }
        this.delegate = delegate;
        syncFieldsFromDelegate();
    }

    // copies the delegate's state into this instance's SocketImpl fields
    private void syncFieldsFromDelegate() {
        try {
            this.address = ((InetAddress) addressField.get(this.delegate));
            this.fd = ((FileDescriptor) fdField.get(this.delegate));
            this.localport = localPortField.getInt(this.delegate);
            this.port = portField.getInt(this.delegate);
        } catch (IllegalArgumentException e) {
            throw new DelegateException(e);
        } catch (IllegalAccessException e) {
            throw new DelegateException(e);
        }
    }

    // pushes this instance's state to the delegate, calls the cached method and reads the state back
    private <T> T invokeDelegate(int index, Object[] args)
            throws Exception {
        // Failures while writing the fields are ignored, so the method call still goes ahead with
        // whatever state the delegate already holds.
        try {
            addressField.set(this.delegate, this.address);
            fdField.set(this.delegate, this.fd);
            localPortField.setInt(this.delegate, this.localport);
            portField.setInt(this.delegate, this.port);
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        try {
            // The cast to T is unchecked here, so a wrong result type only fails where the caller
            // casts or unboxes it.
            return (T) cachedMethods[index].invoke(this.delegate, args);
        } catch (IllegalArgumentException e) {
            throw new DelegateException(e);
        } catch (IllegalAccessException e) {
            throw
                    new DelegateException(e);
        } catch (InvocationTargetException e) {
            // The delegate's own exception is unwrapped and rethrown as is, so an IOException from
            // a delegate connect reaches callers unchanged; only a null cause or a throwable that
            // is neither Exception nor Error becomes a DelegateException.
            Throwable targetException = e.getTargetException();
            if (targetException == null) {
                throw
                        new DelegateException(e);
            }
            if ((targetException instanceof Exception)) {
                throw ((Exception) targetException);
            }
            if ((targetException instanceof Error)) {
                throw ((Error) targetException);
            }
            throw
                    new DelegateException((Throwable) targetException);
        } catch (ClassCastException e) {
            throw
                    new DelegateException(e);
        } catch (Exception e) {
            throw
                    new DelegateException(e);
        } finally {
            // Runs on success and on failure, so values the delegate changed during the call, such
            // as port or fd after a connect, show up on this wrapper even when the call throws.
            syncFieldsFromDelegate();
        }
    }

    /**
     * Used by SocketImpl methods that declare no checked exception: runtime exceptions pass
     * through, and any checked one is wrapped in the unchecked DelegateException so the signatures
     * still hold.
     */
    private <T> T invokeDelegateUnchecked(int index, Object[] args) {
        try {
            return (T) invokeDelegate(index, args);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw
                    new DelegateException(e);
        }
    }

    /**
     * Used by methods that declare IOException: IOException and runtime exceptions pass through
     * unchanged, and any other checked exception is wrapped.
     */
    private Object invokeDelegateIO(int index, Object[] args)
            throws IOException {
        try {
            return invokeDelegate(index, args);
        } catch (IOException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new DelegateException(e);
        }
    }


    @Override
    public final InputStream getInputStream()
            throws IOException {
        InputStream stream = (InputStream) invokeDelegateIO(10, new Object[0]);
        // A null stream from the delegate is returned as is, without monitoring.
        if (stream == null) {
            return null;
        }
        try {
            logger.debug("CustomPlainSocketImpl getInputStream time:" + System.currentTimeMillis());
            // A stream that is already a MonitoredInputStream is not wrapped again, which avoids
            // counting bytes twice; the counter is reset only when a new wrapper is made, so
            // counting starts from zero for that stream.
            if (!(stream instanceof MonitoredInputStream)) {
                this.trafficCounter.reset();
                stream = new MonitoredInputStream(this.trafficCounter, stream);
            }
        } catch (Exception e) {
            logger.debug("getInputStream error:" + e.getMessage());
        }
        return stream;
    }

    @Override
    public final OutputStream getOutputStream()
            throws IOException {
        OutputStream stream = (OutputStream) invokeDelegateIO(12, new Object[0]);
        if (stream == null) {
            return null;
        }
        try {
            logger.debug("customplainSocketImpl getOutputStream time:" + System.currentTimeMillis());
            // Unlike the input side, wrapping the output stream does not reset the counter, so
            // bytes written add to the totals kept since the last input-stream reset.
            if (!(stream instanceof MonitoredOutputStream)) {
                stream = new MonitoredOutputStream(this.trafficCounter, stream);
            }
        } catch (Exception e) {
            logger.debug("getOutputStream error:" + e.getMessage());
        }
        return stream;
    }

    @Override
    public final void create(boolean stream)
            throws IOException {
        invokeDelegateIO(7, new Object[]{Boolean.valueOf(stream)});
    }

    @Override
    public final void connect(String remoteHost, int remotePort)
            throws IOException {

        // Created outside the try block so that the finally block can report it whether or not the
        // connect succeeds.
        SocketData socketData = new SocketData();
        try {
            logger.debug("connect(String host, int port) host:" + remoteHost + ", port:" + remotePort);
            long startTime = System.currentTimeMillis();

            // The host string is recorded as the IP exactly as given, with no name resolution
            // here.
            socketData.setIp(remoteHost);
            socketData.setPort(remotePort);
            invokeDelegateIO(6, new Object[]{remoteHost, Integer.valueOf(remotePort)});
            // For example, a start at 1000 ms and a return at 1085 ms gives a connect time of 85.
            connectDuration = ((int) (System.currentTimeMillis() - startTime));

            socketData.setConnectTime(connectDuration);
        } catch (IOException e) {
            // A failed connect is marked with error code -1 and the exception message, then
            // rethrown after the finally block has reported it.
            socketData.setErrorCode(-1);
            socketData.setErrorMessage(e.getMessage());
            throw e;
        } finally {
            // Reporting happens on success and failure alike, unless no IP was recorded or
            // AddressFilter ignores it.
            if ((socketData.getIp() != null) && (!AddressFilter.isIgnored(socketData.getIp()))) {
                SocketReporter.report(socketData);
            }
        }
    }


    @Override
    public final void connect(InetAddress dstAddress, int dstPort)
            throws IOException {
        SocketData socketData = new SocketData();
        try {
            long startTime = System.currentTimeMillis();
            // Host and IP are taken from the address before the call, so a failed connect is still
            // reported with both.
            socketData.setHost(AddressUtils.getHost(dstAddress));
            socketData.setIp(AddressUtils.getIp(dstAddress));
            socketData.setPort(dstPort);
            invokeDelegateIO(4, new Object[]{dstAddress, Integer.valueOf(dstPort)});
            connectDuration = ((int) (System.currentTimeMillis() - startTime));

            socketData.setConnectTime(connectDuration);
        } catch (IOException e) {
            socketData.setErrorCode(-1);
            socketData.setErrorMessage(e.getMessage());
            throw e;
        } finally {
            if ((socketData.getIp() != null) && (!AddressFilter.isIgnored(socketData.getIp()))) {
                SocketReporter.report(socketData);
            }
        }
    }

    @Override
    public final void connect(SocketAddress remoteAddr, int timeout) throws IOException {
        // Both stay empty when remoteAddr is not an InetSocketAddress, and the record is then
        // queued with empty host and IP.
        String host ="";
        String ip ="";
        try {
            if ((remoteAddr instanceof InetSocketAddress)) {
                InetSocketAddress inetSocketAddress = (InetSocketAddress) remoteAddr;
                host = AddressUtils.getHost(inetSocketAddress);
                ip = AddressUtils.getIp(inetSocketAddress);
                this.remoteAddress = ip;
            }
            long startTime = System.currentTimeMillis();
            invokeDelegateIO(5, new Object[]{remoteAddr, Integer.valueOf(timeout)});
            this.connectDuration = ((int) (System.currentTimeMillis() - startTime));

            int duration = this.connectDuration;
            // Read after the call because invokeDelegate copied the delegate's fields back, so
            // this.port holds the port the delegate set during connect.
            int remotePort = this.port;

            SocketData socketData = new SocketData();
            socketData.setHost(host);
            socketData.setIp(ip);
            socketData.setPort(remotePort);
            socketData.setConnectTime(duration);
            // Error code 0 marks success; this overload builds a record only after the delegate
            // returns, so a failed connect is rethrown without one.
            socketData.setErrorCode(0);

            // The record is flagged as TLS when AddressUtils recognises the remote port.
            if (AddressUtils.isTlsPort(remotePort)) {
                socketData.markTls();
            }

            // Unlike the other two connect overloads, this one queues the record instead of
            // reporting it through SocketReporter.
            SocketEventQueue.add(socketData);

            // Gives the traffic counter the host name, so byte counts from the streams can be tied
            // to this connection.
            this.trafficCounter.setHost(host);
        } catch (IOException e) {
            TextUtils.isEmpty(ip);
            throw e;
        }
    }

    @Override
    public final void bind(InetAddress host, int port)
            throws IOException {
        invokeDelegateIO(2, new Object[]{host, Integer.valueOf(port)});
    }

    @Override
    public final void listen(int backlog)
            throws IOException {
        invokeDelegateIO(14, new Object[]{Integer.valueOf(backlog)});
    }

    @Override
    public final void accept(SocketImpl socketImpl)
            throws IOException {
        invokeDelegateIO(0, new Object[]{socketImpl});
    }

    @Override
    public final int available()
            throws IOException {
        Integer availableBytes = (Integer) invokeDelegateIO(1, new Object[0]);
        // A null result is rejected explicitly, because unboxing it would throw a bare
        // NullPointerException.
        if (availableBytes == null) {
            throw new DelegateException("Received a null Integer");
        }
        return availableBytes.intValue();
    }

    @Override
    public final void close()
            throws IOException {
        invokeDelegateIO(3, new Object[0]);
    }

    @Override
    public final void shutdownInput()
            throws IOException {
        invokeDelegateIO(17, new Object[0]);
    }

    @Override
    public final void shutdownOutput()
            throws IOException {
        invokeDelegateIO(18, new Object[0]);
    }

    @Override
    public final FileDescriptor getFileDescriptor() {
        return (FileDescriptor) invokeDelegateUnchecked(8, new Object[0]);
    }

    @Override
    public final InetAddress getInetAddress() {
        return (InetAddress) invokeDelegateUnchecked(9, new Object[0]);
    }

    @Override
    public final int getPort() {
        // The Integer result is unboxed directly, so a null from the delegate would throw a
        // NullPointerException here.
        return ((Integer) invokeDelegateUnchecked(13, new Object[0])).intValue();
    }

    @Override
    public final boolean supportsUrgentData() {
        return ((Boolean) invokeDelegateUnchecked(19, new Object[0])).booleanValue();
    }

    @Override
    public final void sendUrgentData(int data)
            throws IOException {
        invokeDelegateIO(15, new Object[]{Integer.valueOf(data)});
    }

    @Override
    public final int getLocalPort() {
        return ((Integer) invokeDelegateUnchecked(11, new Object[0])).intValue();
    }

    @Override
    public final String toString() {
        // Prints as the delegate, so logs show the underlying implementation rather than this
        // wrapper.
        return this.delegate.toString();
    }

    @Override
    public final void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        invokeDelegateUnchecked(16, new Object[]{Integer.valueOf(connectionTime), Integer.valueOf(latency), Integer.valueOf(bandwidth)});
    }

    @Override
    public final void setOption(final int optID, final Object value) throws SocketException {
        // Socket options go straight to the delegate without reflection or field copying, so they
        // neither push nor pull address and port state.
        delegate.setOption(optID, value);
    }

    @Override
    public final Object getOption(final int optID) throws SocketException {
        return delegate.getOption(optID);
    }
}
