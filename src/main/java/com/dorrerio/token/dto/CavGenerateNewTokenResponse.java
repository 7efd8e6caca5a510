package com.dorrerio.token.dto;

import java.util.List;

public class CavGenerateNewTokenResponse {

	private List<CavGenerateNewToken> data;

	public List<CavGenerateNewToken> getData() {
		return data;
	}

	public void setData(List<CavGenerateNewToken> data) {
		this.data = data;
	}

}
