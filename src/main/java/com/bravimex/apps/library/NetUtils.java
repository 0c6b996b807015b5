/*
 * Static helper that walks the device's network interfaces to find a local IPv4 address, with a
 * system property able to override the walk.
 */
package com.bravimex.apps.library;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtils {

    /**
     * This device's IPv4 address on its network: the first non-loopback address of an interface
     * that is up, or null. The system property scanner.localip, when set, is returned instead.
     */
    public static String getLocalIpAddress()
    {
        // When the property is set, its value is returned as is, without any check or interface
        // lookup.
        String given = System.getProperty("scanner.localip");
        if(given != null)
        {
            return given;
        }
        try {
            for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                if(!ni.isUp())
                {
                    continue;
                }
                // Interface and address order come from the system, so with several interfaces up,
                // the first IPv4 address found wins. IPv6 and loopback addresses are skipped.
                for(InetAddress addr : Collections.list(ni.getInetAddresses()))
                {
                    if(addr instanceof Inet4Address && !addr.isLoopbackAddress())
                    {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch(Exception e) {
            // An exception while listing interfaces is printed and ends the search, which then
            // returns null.
            e.printStackTrace();
        }
        return null;
    }
}
