package com.tencent.odk.client.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists this device's own addresses, leaving out loopback ones.
 */
public class LocalIpUtils {

    public static List<String> getLocalIpAddresses() {
        List<String> ips = new ArrayList<String>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        ips.add(address.getHostAddress());
                    }
                }
            }
        } catch (Throwable t) {
            OdkLogger.logWarnWithThrowable("getLocalIpAddresses", t);
        }
        return ips;
    }
}
