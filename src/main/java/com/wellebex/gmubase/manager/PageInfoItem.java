package com.wellebex.gmubase.manager;

/**
 * 页面打开记录：页面 id、页面 url、打开它的 gmu 地址与 gmu 名称
 */
public class PageInfoItem {
	private String pageid;
	private String url;
	private String gmuurl;
	private String gmuname;

	public String getPageid() {
		return pageid;
	}

	public void setPageid(String pageid) {
		this.pageid = pageid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGmuurl() {
		return gmuurl;
	}

	public void setGmuurl(String gmuurl) {
		this.gmuurl = gmuurl;
	}

	public String getGmuname() {
		return gmuname;
	}

	public void setGmuname(String gmuname) {
		this.gmuname = gmuname;
	}
}
