/*
 * Holds the server's description of one offline H5 package: where to download it, its version,
 * network and sync requirements, fallback and diff URLs and its JS API whitelist. It is plain
 * state read and written through accessors and is Serializable, so it can be passed whole. toJSON
 * exports a subset of the fields as a JSONObject.
 */
package com.wellebex.servicegmu;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflinePackBean implements Serializable {
    /** 离线包URL */
    private String url;
    /** 最新版本 */
    private String version;
    /** 网络要求 */
    private String network;
    /** 离线包类型 */
    private String type;
    /** 离线包加载失败备用URL */
    private String failbackUrl;
    private String h5AppId;
    private String virtualDomain;
    /** 是否同步加载 */
    private boolean isSync;
    /** 资源类型 */
    private String h5pkg_Type;
    /** 资源js白名单 */
    private List<String> jsApiPermission;
    /** 资源对应的源url */
    private String source_Url;
    /**
     * 增量包对应的全量包的下载链接
     */
    private String diffUrl;
    // 最新的版本
    private String recentVer;

    public String getH5AppId() {
        return h5AppId;
    }

    public void setH5AppId(String h5AppId) {
        this.h5AppId = h5AppId;
    }

    public String getVirtualDomain() {
        return virtualDomain;
    }

    public void setVirtualDomain(String virtualDomain) {
        this.virtualDomain = virtualDomain;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFailbackUrl() {
        return failbackUrl;
    }

    public void setFailbackUrl(String failbackUrl) {
        this.failbackUrl = failbackUrl;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    public String getRecentVer() {
        return recentVer;
    }

    public void setRecentVer(String recentVer) {
        this.recentVer = recentVer;
    }

    /**
     * Writes nine fields; h5pkg_Type, jsApiPermission, source_Url and diffUrl are never written.
     * org.json's put removes a key whose value is null, so unset strings are left out rather than
     * written as null, while isSync is always present. A JSONException is only printed, and the
     * object built so far is returned.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("h5AppId", h5AppId);
            jsonObject.put("url", url);
            jsonObject.put("version", version);
            jsonObject.put("network", network);
            jsonObject.put("type", type);
            jsonObject.put("failbackUrl", failbackUrl);
            jsonObject.put("isSync", isSync);
            jsonObject.put("virtualDomain", virtualDomain);
            jsonObject.put("recentVer",recentVer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getH5pkg_Type() {
        return h5pkg_Type;
    }

    public void setH5pkg_Type(String h5pkg_Type) {
        this.h5pkg_Type = h5pkg_Type;
    }

    /**
     * Returns the stored list itself, so changes made through it by the caller also change this
     * bean.
     */
    public List<String> getJsApiPermission() {
        return jsApiPermission;
    }

    public void setJsApiPermission(List<String> jsApiPermission) {
        this.jsApiPermission = jsApiPermission;
    }


    public String getSource_Url() {
        return source_Url;
    }

    public void setSource_Url(String source_Url) {
        this.source_Url = source_Url;
    }

    public String getDiffUrl() {
        return diffUrl;
    }

    public void setDiffUrl(String diffUrl) {
        this.diffUrl = diffUrl;
    }
}
