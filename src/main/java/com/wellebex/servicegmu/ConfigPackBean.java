/*
 * Serializable value object describing a config pack: where to fetch it, its version, its network
 * rule, its update strategy and an optional validity window. Fields are filled through setters and
 * read back through getters or toJSON, which writes each field under its own name. network and
 * confLifeTimeSwitch have no getters, so toJSON is the only way to read them.
 */
package com.wellebex.servicegmu;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置包信息
 */
public class ConfigPackBean implements Serializable {
    /** 配置包URL */
    private String url;
    /** 配置包版本 */
    private String gmuConfVersion;
    /** 网络要求 */
    private String network;
    /** 更新策略 1:下次启动生效 2:提示更新 3:强制更新 */
    private int updateStrategy;
    /** 1:时效包 其他:非时效包 */
    private int confLifeTimeSwitch;
    /** 生效开始时间(毫秒) */
    private String startTime;
    /** 生效结束时间(毫秒) */
    private String endTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGmuConfVersion() {
        return gmuConfVersion;
    }

    public void setGmuConfVersion(String gmuConfVersion) {
        this.gmuConfVersion = gmuConfVersion;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public int getUpdateStrategy() {
        return updateStrategy;
    }

    public void setUpdateStrategy(int updateStrategy) {
        this.updateStrategy = updateStrategy;
    }

    public void setConfLifeTimeSwitch(int confLifeTimeSwitch) {
        this.confLifeTimeSwitch = confLifeTimeSwitch;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * String fields that are null are left out, because JSONObject.put with a null value removes
     * the key; int fields are always written, as 0 when never set.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", url);
            jsonObject.put("gmuConfVersion", gmuConfVersion);
            jsonObject.put("network", network);
            jsonObject.put("updateStrategy", updateStrategy);
            jsonObject.put("confLifeTimeSwitch", confLifeTimeSwitch);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
