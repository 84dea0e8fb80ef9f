/*
 * OkHttp Dns that answers from DnsManager's HTTP-DNS cache and falls back to the system resolver
 * when the cache has nothing usable.
 */
package com.wellebex.servicegmu.rpc.dns;

import android.text.TextUtils;

import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.servicegmu.rpc.utils.Tools;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * 域名先用 HTTP-DNS 已解析的地址（测速最快的在前），没有时用系统解析。HTTP-DNS 网关自身的域名总是系统解析，
 * 避免查询网关时再去查网关。
 */
public class HttpDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // The gateway host is taken from the configured gateway URL on every lookup.
        String gwHost = Tools.getHostName(LightRequestHelper.SERVER_DNS_GW);
        // IP 地址（换 IP 重试后的 URL）不再查询
        if (TextUtils.isEmpty(hostname) || hostname.equals(gwHost) || hostname.matches("[0-9.]+") || hostname.contains(":")) {
            // Digits and dots catch IPv4 literals and a colon catches IPv6; such hosts, and the
            // gateway itself, go straight to the system resolver.
            return Dns.SYSTEM.lookup(hostname);
        }
        List<InetAddress> addresses = new ArrayList<>();
        DnsManager manager = DnsManager.getInstance();
        IpModel fast = manager.getFastIp(hostname);
        if (fast != null && !TextUtils.isEmpty(fast.ip)) {
            // getByName parses an IP literal without a network query.
            addresses.add(InetAddress.getByName(fast.ip));
        }
        for (IpModel ipModel : manager.getIpsByHost(hostname)) {
            // 测速（80 端口）失败的地址也保留在最后：请求用的是 URL 的端口
            if (ipModel != null && !TextUtils.isEmpty(ipModel.ip)) {
                InetAddress address = InetAddress.getByName(ipModel.ip);
                // InetAddress equality compares addresses, so the fast IP, when it appears again
                // in the full list, is not added twice.
                if (!addresses.contains(address)) {
                    addresses.add(address);
                }
            }
        }
        return addresses.isEmpty() ? Dns.SYSTEM.lookup(hostname) : addresses;
    }
}
