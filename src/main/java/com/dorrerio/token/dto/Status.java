package com.dorrerio.token.dto;

public class Status {

	private int code;
	private int httpCode;
	private String message;
	private String detail;

	public Status(int code, int httpCode, String message, String detail) {
		this.code = code;
		this.httpCode = httpCode;
		this.message = message;
		this.detail = detail;
	}

}
