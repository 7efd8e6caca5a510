package com.dorrerio.token.dto;

import java.util.Map;

public class CavTokenRequest {

	private String url;
	private String baseUrl;
	private Map<String, String> queryParam;
	private Map<String, String> header;
	private String payload;
	private String authHeader;
	private int timeout;
	private boolean onlyCavToken;
	// set to false only when the server has no multi-node info
	private boolean hasCluster = true;
	private boolean hasTokenExpired;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public Map<String, String> getQueryParam() {
		return queryParam;
	}

	public void setQueryParam(Map<String, String> queryParam) {
		this.queryParam = queryParam;
	}

	public Map<String, String> getHeader() {
		return header;
	}

	public void setHeader(Map<String, String> header) {
		this.header = header;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getAuthHeader() {
		return authHeader;
	}

	public void setAuthHeader(String authHeader) {
		this.authHeader = authHeader;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public boolean isOnlyCavToken() {
		return onlyCavToken;
	}

	public void setOnlyCavToken(boolean onlyCavToken) {
		this.onlyCavToken = onlyCavToken;
	}

	public boolean isHasCluster() {
		return hasCluster;
	}

	public void setHasCluster(boolean hasCluster) {
		this.hasCluster = hasCluster;
	}

	public boolean isHasTokenExpired() {
		return hasTokenExpired;
	}

	public void setHasTokenExpired(boolean hasTokenExpired) {
		this.hasTokenExpired = hasTokenExpired;
	}

}
