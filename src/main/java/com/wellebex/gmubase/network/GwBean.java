package com.wellebex.gmubase.network;

/**
 * One gateway from the app's config: its server address and the secret requests to it are signed with.
 */
public class GwBean {
	private String server;
	private String appsecret;

	public GwBean() {
	}

	public GwBean(String server, String appsecret) {
		this.server = server;
		this.appsecret = appsecret;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getAppsecret() {
		return appsecret;
	}

	public void setAppsecret(String appsecret) {
		this.appsecret = appsecret;
	}
}
