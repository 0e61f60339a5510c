package com.utils.systeminfo;

import java.net.InetAddress;

// InetAddress to text: dotted quad for IPv4, the standard form otherwise.
public class IPConver {
    public static String getIP(InetAddress address) {
        byte[] b = address.getAddress();
        if (b.length != 4) return address.getHostAddress();
        // & 0xff maps signed bytes to 0..255, so -64 becomes 192.
        return (b[0] & 0xff) + "." + (b[1] & 0xff) + "." + (b[2] & 0xff) + "." + (b[3] & 0xff);
    }
}
