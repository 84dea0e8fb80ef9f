/*
 * Measures reachability latency of an IP by timing a TCP connect to port 80. It returns the
 * elapsed milliseconds, or -1 when the connect fails or times out.
 */
package com.wellebex.servicegmu.rpc.speedtest.impl;

import com.wellebex.servicegmu.rpc.speedtest.BaseSpeedTest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Socket 测速实现类, 共继承于BaseSpeedTest
 */
public class Socket80Test extends BaseSpeedTest {
    /**
     * Connect timeout in milliseconds; a slower connect throws, and the result stays -1.
     */
    static final int TIMEOUT = 5 * 1000;

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public boolean isActivate() {
        return true;
    }

    @Override
    public int speedTest(String ip, String host) {
        // Stays -1 unless the connect succeeds, so callers get -1 for any failure.
        long ipAccessTime = -1L;
        Socket sock = null;
        Boolean useSock = false;
        try {
            long start = System.currentTimeMillis(); //开始时间
            sock = new Socket();
            // Set right after the socket is created, so finally closes only a socket that exists.
            useSock = true;
            SocketAddress address = new InetSocketAddress(ip, 80);
            sock.connect(address, TIMEOUT); //尝试连接到服务器端
            long end = System.currentTimeMillis(); //结束时间
            ipAccessTime = end - start; //访问时间
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (useSock) {
                try {
                    sock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // For example, a connect that took 42 ms returns 42.
        return (int) ipAccessTime;
    }


}
