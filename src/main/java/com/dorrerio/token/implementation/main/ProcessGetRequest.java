/*
 * Holds one request, its request-type code and the token-file directory, and hands them to
 * CommonUtility.processRequest for the get verb, returning the response text or a JSON status
 * string.
 */
package com.dorrerio.token.implementation.main;

import com.dorrerio.token.dto.CavTokenRequest;
import com.dorrerio.token.utils.CommonUtility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessGetRequest {

	private static final Logger log = LogManager.getLogger(ProcessGetRequest.class);

	private CavTokenRequest request;
	private int reqType;
	private String filePath;

	public ProcessGetRequest(CavTokenRequest request, int reqType, String filePath) {

		log.debug("Process Get Request Object | Request : {} | Request Type : {} | Filepath : {} ", request, reqType,
				filePath);

		this.request = request;
		this.reqType = reqType;
		this.filePath = filePath;
	}

	public Object processGetRequest() {

		log.debug("Processing Get Request");
		// Starting at retry count 0 allows one token refresh and resend when the server answers
		// 401.
		return CommonUtility.processRequest(request, reqType, filePath, 0);
	}

}
