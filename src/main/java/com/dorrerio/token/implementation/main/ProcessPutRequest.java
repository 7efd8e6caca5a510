/*
 * Holds one request, its request-type code and the token-file directory, and hands them to
 * CommonUtility.processRequest for the put verb, returning the response text or a JSON status
 * string.
 */
package com.dorrerio.token.implementation.main;

import com.dorrerio.token.dto.CavTokenRequest;
import com.dorrerio.token.utils.CommonUtility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessPutRequest {

	private static final Logger log = LogManager.getLogger(ProcessPutRequest.class);

	private CavTokenRequest request;
	private int reqType;
	private String filePath;

	public ProcessPutRequest(CavTokenRequest request, int reqType, String filePath) {

		log.debug("Process Put Request Object | Request : {} | Request Type : {} | Filepath : {} ", request, reqType,
				filePath);

		this.request = request;
		this.reqType = reqType;
		this.filePath = filePath;
	}

	public Object processPutRequest() {

		log.debug("Processing Put Request");
		// Retry count 0 means a first 401 triggers one token refresh and resend; a second 401 is
		// returned as is.
		return CommonUtility.processRequest(request, reqType, filePath, 0);
	}

}
