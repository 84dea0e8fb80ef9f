/*
 * Every request is asynchronous and reports to a LightRequestCallback, tagged with a flag string.
 * The exception is syncRequest4TokenAndConfig, which returns its JSONObject directly and so holds
 * the calling thread until it is done. Downloads write to targetPath, and uploads send the file at
 * filepath.
 */
package com.wellebex.gmubase.Interface;

import com.wellebex.gmubase.network.LightRequestCallback;

import org.json.JSONObject;

import java.net.URL;
import java.util.Map;

/**
 * Gateway transport: signed requests, downloads and uploads.
 */
public interface IRpcMananger {
	void resetConfig();

	void preLoadDns(String host);

	JSONObject syncRequest4TokenAndConfig(URL url, Map<String, String> headers, JSONObject params);

	void rpcPost(URL url, String flag, JSONObject params, LightRequestCallback callback);

	void rpcGet(URL url, String flag, JSONObject reqParam, LightRequestCallback callback);

	void rpcHttpDownload(URL url, String appSecret, String flag, JSONObject params, String targetPath, LightRequestCallback callback);

	void rpcDownload(URL url, String appSecret, String flag, JSONObject params, String targetPath, LightRequestCallback callback);

	void rpcUpload(URL url, String filepath, String flag, JSONObject reqParam, LightRequestCallback callback);
}
