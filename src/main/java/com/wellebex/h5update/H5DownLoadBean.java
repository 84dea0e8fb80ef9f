/*
 * Holds one download address, set and read with no validation.
 */
package com.wellebex.h5update;

/**
 * 资源下载描述：realUrl 为实际下载地址
 */
public class H5DownLoadBean {
	private String realUrl;

	public String getRealUrl() {
		return realUrl;
	}

	public void setRealUrl(String realUrl) {
		this.realUrl = realUrl;
	}
}
