/*
 * Mutable record for one HTTP-DNS address; its statistics are kept as strings, with counts
 * starting at "0" and times empty.
 */
package com.wellebex.servicegmu.rpc.dns;

/**
 * HTTP-DNS 返回的一个服务器地址及其测速记录。rtt 为毫秒数（字符串），测速失败为 "9999"；port 为 -1 表示沿用 URL 的端口。
 */
public class IpModel {
    public String ip;
    public int port = -1;
    public String rtt = "0";
    public String success_num = "0";
    public String err_num = "0";
    public String finally_success_time = "";
    public String finally_fail_time = "";

    public IpModel(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }
}
