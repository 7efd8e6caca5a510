package com.dorrerio.token.dto;

public class CavTokenResponse {

	private Object response;

	public Object getResponse() {
		return response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

}
