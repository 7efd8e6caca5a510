package com.dorrerio.token.dto;

public class CavGenerateNewToken {

	private String node;
	private String token;
	private long generated_time;
	private long validity_ms;

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getGenerated_time() {
		return generated_time;
	}

	public void setGenerated_time(long generated_time) {
		this.generated_time = generated_time;
	}

	public long getValidity_ms() {
		return validity_ms;
	}

	public void setValidity_ms(long validity_ms) {
		this.validity_ms = validity_ms;
	}

}
